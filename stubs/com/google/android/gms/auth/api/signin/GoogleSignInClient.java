// Stand-in for Play services' GoogleSignInClient (Google sign-in is a sign-in service): its sign-in intent opens the stand-in sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(context, SignInHubActivity.class);
        intent.putExtra(SignInHubActivity.EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
        return intent;
    }

    public void signOut() {
        GoogleSignIn.setLastSignedInAccount(null);
    }
}
