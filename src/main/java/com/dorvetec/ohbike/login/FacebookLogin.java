/*
 * Wraps LoginManager: login registers the callback on this instance's CallbackManager and starts a
 * read-permission login for profile and email. The result reaches that callback only when the
 * activity forwards onActivityResult here.
 */
package com.dorvetec.ohbike.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookLogin {

    private final Activity activity;
    private final CallbackManager callbackManager;
    public boolean loggedIn;

    public FacebookLogin(Activity activity) {
        this.activity = activity;
        this.callbackManager = CallbackManager.Factory.create();
    }

    public void login(FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
        // loggedIn turns true as soon as the login starts, before any result arrives.
        loggedIn = true;
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
