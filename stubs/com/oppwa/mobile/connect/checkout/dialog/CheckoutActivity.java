// Stand-in for the HyperPay (OPPWA) checkout screen (a billing service): it takes no payment and answers RESULT_CANCELED at once.
package com.oppwa.mobile.connect.checkout.dialog;

import android.app.Activity;
import android.os.Bundle;

public class CheckoutActivity extends Activity {

    public static final int REQUEST_CODE_CHECKOUT = 242;
    public static final int RESULT_OK = 100;
    public static final int RESULT_CANCELED = 101;
    public static final int RESULT_ERROR = 102;
    public static final String CHECKOUT_RESULT_RESOURCE_PATH = "com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_RESULT_RESOURCE_PATH";
    public static final String CHECKOUT_ID = "com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_ID";
    public static final String PAYMENT_BRANDS = "com.oppwa.mobile.connect.checkout.dialog.PAYMENT_BRANDS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
