/*
 * Google sign-in that asks for an ID token for the server client id and for the email. signIn
 * stores the callback and starts the sign-in activity with request code 9001; the host activity's
 * onActivityResult must be forwarded so the result is parsed and reported as the account or as a
 * failure. One instance is kept, tied to one activity.
 */
package com.dorvetec.ohbike.login;

import android.app.Activity;
import android.content.Intent;

import com.dorvetec.bleeperbike.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class GoogleLogin {

    private static final int RC_SIGN_IN = 9001;

    private static GoogleLogin instance;

    private final Activity activity;
    private final GoogleSignInOptions signInOptions;
    private final GoogleSignInClient signInClient;
    private GoogleLoginCallback callback;

    private GoogleLogin(Activity activity) {
        this.activity = activity;
        this.signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.google_server_client_id))
                .requestEmail()
                .build();
        this.signInClient = GoogleSignIn.getClient(activity, signInOptions);
    }

    public static synchronized GoogleLogin getInstance(Activity activity) {
        // A different activity replaces the shared instance, dropping the earlier instance's
        // pending callback.
        if (instance == null || instance.activity != activity) {
            instance = new GoogleLogin(activity);
        }
        return instance;
    }

    public void signIn(GoogleLoginCallback callback) {
        this.callback = callback;
        activity.startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Builds a client for the given activity with the same options rather than reusing
     * signInClient.
     */
    public void signOut(Activity activity) {
        GoogleSignIn.getClient(activity, signInOptions).signOut();
    }

    public void onActivityResult(int requestCode, Intent data) {
        // Other request codes, and results arriving before any signIn, are ignored.
        if (requestCode != RC_SIGN_IN || callback == null) {
            return;
        }
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result.isSuccess()) {
            callback.onGoogleLoginSuccess(result.getSignInAccount());
        } else {
            callback.onGoogleLoginFailed();
        }
    }
}
