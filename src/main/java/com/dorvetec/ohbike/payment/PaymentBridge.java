/*
 * Starts a payment through one of two provider SDKs. startPayment builds a CCAvenue order bundle
 * and passes the transaction status string to the registered PaymentCallback. openWebView launches
 * the OPPWA checkout screen for a checkout id, and its result returns to the activity's
 * onActivityResult under REQUEST_CODE_CHECKOUT. setCallback must be called before a CCAvenue
 * transaction finishes, or its status is not reported.
 */
package com.dorvetec.ohbike.payment;

import android.app.Activity;
import android.os.Bundle;

import com.ccavenue.sdk.AvenuesPayment;
import com.oppwa.mobile.connect.checkout.dialog.CheckoutActivity;
import com.oppwa.mobile.connect.checkout.meta.CheckoutSettings;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class PaymentBridge {
    /**
     * Card brands offered by the checkout screen; the linked set keeps them in insertion order.
     */
    private static final Set<String> PAYMENT_BRANDS = new LinkedHashSet<>(Arrays.asList("VISA", "MASTER"));
    protected PaymentCallback callback;
    public void setCallback(PaymentCallback callback) {
        this.callback = callback;
    }
    public void startPayment(String accessCode, String merchantId, double amount, String redirectUrl, String serialNo, String userId, Activity activity) {
        Bundle order = new Bundle();
        order.putString(AvenuesPayment.ACCESS_CODE, accessCode);
        order.putString(AvenuesPayment.MERCHANT_ID, merchantId);
        // The amount is sent as Java's double text, for example 12.5 becomes "12.5" and 10 becomes
        // "10.0".
        order.putString(AvenuesPayment.AMOUNT, String.valueOf(amount));
        order.putString(AvenuesPayment.REDIRECT_URL, redirectUrl);
        // The cancel URL is the same address, so a cancelled payment also returns to redirectUrl.
        order.putString(AvenuesPayment.CANCEL_URL, redirectUrl);
        order.putString(AvenuesPayment.ORDER_ID, serialNo);
        order.putString(AvenuesPayment.CUSTOMER_ID, userId);
        AvenuesPayment.startTransaction(activity, order, new AvenuesPayment.TransactionCallback() {
            @Override
            public void onTransactionResponse(String status) {
                // With no callback set, the status is dropped.
                if (callback != null) {
                    callback.OnStatusCallback(status);
                }
            }
        });
    }
    public void openWebView(String checkoutId, Activity activity) {
        CheckoutSettings checkoutSettings = new CheckoutSettings(checkoutId, PAYMENT_BRANDS);
        activity.startActivityForResult(checkoutSettings.createCheckoutActivityIntent(activity), CheckoutActivity.REQUEST_CODE_CHECKOUT);
    }
}
