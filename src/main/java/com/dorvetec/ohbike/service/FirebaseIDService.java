package com.dorvetec.ohbike.service;

import com.dorvetec.ohbike.util.LogUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Passes the current instance ID token to LogUtil.logDebug under a fixed first argument.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        LogUtil.logDebug("dwefegt", refreshedToken);
    }
}
