// Stand-in for Play services' GoogleSignInApi (Google sign-in is a sign-in service): reads the account out of the sign-in screen's answer.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public interface GoogleSignInApi {

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    final class Impl implements GoogleSignInApi {
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            GoogleSignInAccount account = data == null ? null
                    : (GoogleSignInAccount) data.getSerializableExtra(SignInHubActivity.EXTRA_SIGN_IN_ACCOUNT);
            if (account != null) {
                GoogleSignIn.setLastSignedInAccount(account);
            }
            return new GoogleSignInResult(account);
        }
    }
}
