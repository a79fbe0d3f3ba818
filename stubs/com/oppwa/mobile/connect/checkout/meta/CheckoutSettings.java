// Stand-in for the HyperPay (OPPWA) checkout settings: carries the checkout id to the stand-in CheckoutActivity.
package com.oppwa.mobile.connect.checkout.meta;

import android.content.Context;
import android.content.Intent;

import com.oppwa.mobile.connect.checkout.dialog.CheckoutActivity;

import java.util.ArrayList;
import java.util.Set;

public class CheckoutSettings {

    private final String checkoutId;
    private final Set<String> paymentBrands;

    /**
     * There is no provider mode (test or live) here, which the OPPWA constructor takes as a third
     * argument.
     */
    public CheckoutSettings(String checkoutId, Set<String> paymentBrands) {
        this.checkoutId = checkoutId;
        this.paymentBrands = paymentBrands;
    }

    public Intent createCheckoutActivityIntent(Context context) {
        Intent intent = new Intent(context, CheckoutActivity.class);
        intent.putExtra(CheckoutActivity.CHECKOUT_ID, checkoutId);
        intent.putStringArrayListExtra(CheckoutActivity.PAYMENT_BRANDS, new ArrayList<>(paymentBrands));
        return intent;
    }
}
