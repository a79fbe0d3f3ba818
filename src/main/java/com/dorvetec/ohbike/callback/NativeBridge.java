package com.dorvetec.ohbike.callback;

import android.app.Activity;

public class NativeBridge {
    protected Callback callback;
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
    public void startPayment(String amount, String type, double price, String signature, String paymentType, String paymentChannel, Activity activity) {}
    public void openWebView(String url, Activity activity){}
}
