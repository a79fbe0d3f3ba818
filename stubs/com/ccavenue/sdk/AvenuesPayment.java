// Stand-in for the CCAvenue payment SDK (a billing service): answers every transaction unpaid unless a test sets the next one paid.
package com.ccavenue.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class AvenuesPayment {

    public static final String ACCESS_CODE = "access_code";
    public static final String MERCHANT_ID = "merchant_id";
    public static final String AMOUNT = "amount";
    public static final String REDIRECT_URL = "redirect_url";
    public static final String CANCEL_URL = "cancel_url";
    public static final String ORDER_ID = "order_id";
    public static final String CUSTOMER_ID = "customer_id";

    /** The status text the SDK hands back when a transaction ends. */
    public interface TransactionCallback {
        void onTransactionResponse(String status);
    }

    private static boolean nextTransactionPaid;

    /** The order of the last transaction started (what the SDK received). */
    public static volatile Bundle lastOrder;

    private AvenuesPayment() {
    }

    /** For tests only: the next transaction is answered as paid. */
    public static synchronized void setNextTransactionPaid() {
        nextTransactionPaid = true;
    }

    private static synchronized boolean takePaid() {
        boolean paid = nextTransactionPaid;
        nextTransactionPaid = false;
        return paid;
    }

    public static void startTransaction(Activity activity, Bundle order, final TransactionCallback callback) {
        lastOrder = new Bundle(order);
        final String status;
        if (takePaid()) {
            JSONObject result = new JSONObject();
            try {
                result.put("order_status", "Success");
                result.put("order_id", order.getString(ORDER_ID));
                result.put("amount", order.getString(AMOUNT));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            status = result.toString();
        } else {
            status = "Transaction unpaid";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(status);
            }
        });
    }
}
