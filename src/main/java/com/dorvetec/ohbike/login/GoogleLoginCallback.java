/*
 * Receives the Google sign-in outcome: the signed-in account, or a failure.
 */
package com.dorvetec.ohbike.login;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface GoogleLoginCallback {
    void onGoogleLoginSuccess(GoogleSignInAccount account);

    void onGoogleLoginFailed();
}
