package com.dorvetec.ohbike.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dorvetec.bleeperbike.R;
import com.dorvetec.ohbike.data.LoginConfig;
import com.dorvetec.ohbike.model.AppState2;
import com.dorvetec.ohbike.util.ServiceInitializer;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;

/**
 * The launcher: starts the third-party services, fills the app state from the app, the device and
 * the user stored by WXEntryActivity.userdatacallback (a guest with empty values when none is
 * stored), then opens WXEntryActivity and finishes. WXEntryActivity comes back here only while
 * AppState2.userInfo is null, which this sets.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ServiceInitializer.initThirdPartySdks(this);
        AppState2.init(this);
        loadStoredUser();

        // A push message opens the launcher with its data ("custom"); WXEntryActivity reads it.
        startActivity(new Intent(this, WXEntryActivity.class).putExtras(getIntent()));
        finish();
    }

    private void loadStoredUser() {
        SharedPreferences userPreferences = getSharedPreferences(getString(R.string.key_ohbike_user_info), MODE_PRIVATE);

        AppState2.UserInfo userInfo = new AppState2.UserInfo();
        userInfo.userToken = userPreferences.getString("userToken", "");
        userInfo.setNickName(userPreferences.getString("nickName", ""));
        userInfo.email = userPreferences.getString("userEmailAddressOrPhoneNumber", "");
        userInfo.checkBoxState = Integer.valueOf(userPreferences.getString("isCheckBox", "0"));
        userInfo.userId = userPreferences.getInt("userId", 0);
        userInfo.chosenArea = userPreferences.getString("userChooseArea", "");
        userInfo.orderId = userPreferences.getString("orderId", "");
        LoginConfig.loginType = userPreferences.getInt("loginType", 0);

        AppState2.userInfo = userInfo;
    }
}
