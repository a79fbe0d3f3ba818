package com.dorvetec.ohbike.service;

import com.dorvetec.ohbike.i.f;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIDService extends FirebaseInstanceIdService {

    @Override
    public void li() {
        // Passes the current instance ID token to f.e under a fixed first argument.
        String refreshedToken = FirebaseInstanceId.wt().getToken();
        f.e("dwefegt", refreshedToken);
    }
}
