// Stand-in for Play services' Google sign-in screen (a sign-in service): it signs nobody in and answers RESULT_CANCELED at once.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    /** Extra of a RESULT_OK answer: the signed-in GoogleSignInAccount. */
    public static final String EXTRA_SIGN_IN_ACCOUNT = "googleSignInAccount";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
