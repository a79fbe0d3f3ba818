// Stand-in for Play services' GoogleSignInResult (Google sign-in is a sign-in service): the account, or none when sign-in was cancelled or failed.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

    private final GoogleSignInAccount signInAccount;

    public GoogleSignInResult(GoogleSignInAccount signInAccount) {
        this.signInAccount = signInAccount;
    }

    public boolean isSuccess() {
        return signInAccount != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return signInAccount;
    }
}
