// Stand-in for the Facebook SDK's login screen (a sign-in service): it signs nobody in and answers RESULT_CANCELED at once.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    /** Extras of a RESULT_OK answer: the signed-in user's access token and user id. */
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.ACCESS_TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.USER_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
