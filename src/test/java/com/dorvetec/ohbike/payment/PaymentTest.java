/*
 * Covers payments the page starts with openNativePayment or userrecharge. Each test sends the
 * command, then answers every signing request the page is asked for with signWhenAsked, which also
 * returns the params to check. Results are read from page calls, shown dialogs and the payment SDK
 * classes: AvenuesPayment.lastOrder for CCAvenue and the CheckoutActivity intent and result for
 * HyperPay. count and dialogShown compare before and after, because page calls and dialogs add up
 * over the test.
 */
package com.dorvetec.ohbike.payment;

import static com.dorvetec.ohbike.PageFlows.signWhenAsked;
import static com.dorvetec.ohbike.PageFlows.startedForResult;
import static com.dorvetec.ohbike.VendorServerSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.ccavenue.sdk.AvenuesPayment;
import com.dorvetec.ohbike.PageDriver;
import com.dorvetec.ohbike.VendorServerSupport;
import com.oppwa.mobile.connect.checkout.dialog.CheckoutActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Payments as the page starts them: openNativePayment (CCAvenue 42/43, HyperPay 46/242/47) and userrecharge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageDriver.PageWebView.class)
public class PaymentTest {
    @Rule
    public final TestRule endsItsApp = PageDriver.endsItsApp();


    /** openNativePayment with [amount, type, channel, quantity, method], each base64 as the page sends it. */
    private static void pay(PageDriver app, Object... payDatas) throws Throwable {
        // The arguments become one JSON array, e.g. [5,"normal","ccavenue",1,"card"], then base64
        // as one string.
        app.call("openNativePayment", PageDriver.base64(new JSONArray(payDatas).toString()));
    }

    private static long count(PageDriver app, String call) {
        // Counts exact matches only, so callers compare the count before and after an action.
        return app.pageCalls().stream().filter(call::equals).count();
    }

    private static boolean dialogShown(String message) {
        // Every shown dialog is scanned, not just the latest, so a dialog followed by another one
        // still counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a missing message into "null" instead of throwing.
            if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void paidCcavenueOrderReachesTheSdkAndThePageHearsSuccess() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        // Set before paying, so the next CCAvenue transaction is reported as paid.
        AvenuesPayment.setNextTransactionPaid();
        pay(app, 5, "normal", "ccavenue", 1, "card");
        // The loading bar is shown straight away, before anything is signed.
        assertNotNull(app.pageCall("callH5Function('setLoadingBarType','1')"));
        // Config is signed first, then the charge; signWhenAsked waits for each request in turn.
        signWhenAsked(app, "getPaymentConfigSignature");
        JSONObject charge = signWhenAsked(app, "getTransactionIDSignature");
        assertEquals("ccavenue", charge.getString("channel"));
        await("paymentSucess", () -> app.pageCall("callH5Function('paymentSucess')") != null);

        // The SDK got the merchant's config (code 42) and the server's charge (code 43).
        Bundle order = AvenuesPayment.lastOrder;
        assertEquals("M-1001", order.getString(AvenuesPayment.MERCHANT_ID));
        assertEquals("ACCESS-1001", order.getString(AvenuesPayment.ACCESS_CODE));
        // The amount was sent as the integer 5 but reaches the SDK as "5.0".
        assertEquals("5.0", order.getString(AvenuesPayment.AMOUNT));
        // The order id comes from the server's charge, whose serial numbers begin with "SN".
        assertTrue(order.getString(AvenuesPayment.ORDER_ID).startsWith("SN"));
        assertEquals("https://payment.example/revice_sdk-1031-", order.getString(AvenuesPayment.REDIRECT_URL));
    }

    @Test
    public void hyperPayCheckoutResultGoesBackToTheServerAndThePageHearsSuccess() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        pay(app, 5, "normal", "hyperpay", 1, "card");
        JSONObject charge = signWhenAsked(app, "getHyperPayPaymentConfigSignature");
        assertEquals("hyperpay", charge.getString("channel"));
        ShadowActivity.IntentForResult checkout = startedForResult(app.activity, CheckoutActivity.class);
        // 242 is the request code the app uses for the HyperPay checkout screen.
        assertEquals(242, checkout.requestCode);
        String checkoutId = checkout.intent.getStringExtra(CheckoutActivity.CHECKOUT_ID);
        // The checkout id carries the server's "SN" serial, and it is also the assertion message
        // on failure.
        assertTrue(checkoutId, checkoutId.startsWith("checkout-SN"));

        // The shopper pays: the checkout screen answers 100 with the resource path.
        shadowOf(app.activity).receiveResult(checkout.intent, CheckoutActivity.RESULT_OK,
                new Intent().putExtra(CheckoutActivity.CHECKOUT_RESULT_RESOURCE_PATH, "/v1/checkouts/" + checkoutId + "/payment"));
        // The checkout result makes the app ask the page to sign the result report, with the
        // checkout id as "id".
        JSONObject result = signWhenAsked(app, "sendPaymentResultBackToServer");
        assertEquals(checkoutId, result.getString("id"));
        await("paymentSucess", () -> app.pageCall("callH5Function('paymentSucess')") != null);
    }

    @Test
    public void unpaidCancelledAndMalformedPaymentsNeverReportSuccess() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        // CCAvenue as the stand-in answers by itself: unpaid.
        pay(app, 5, "normal", "ccavenue", 1, "card");
        signWhenAsked(app, "getPaymentConfigSignature");
        signWhenAsked(app, "getTransactionIDSignature");
        await("paymentFailure", () -> app.pageCall("callH5Function('paymentFailure')") != null);
        // The unpaid result also shows a native dialog with the SDK's message.
        assertTrue(dialogShown("Transaction unpaid"));

        // HyperPay: the stand-in checkout screen cancels; the loading bar goes and nothing is sent on.
        pay(app, 5, "normal", "hyperpay", 1, "card");
        signWhenAsked(app, "getHyperPayPaymentConfigSignature");
        ShadowActivity.IntentForResult started = startedForResult(app.activity, CheckoutActivity.class);
        // The checkout screen is built from the intent the app started, so its own result code and
        // data are what go back.
        Activity screen = Robolectric.buildActivity(CheckoutActivity.class, started.intent).setup().get();
        // Hide count taken before, because earlier steps may already have hidden the bar.
        long hidden = count(app, "callH5Function('setLoadingBarType','0')");
        shadowOf(app.activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // A cancelled checkout hides the loading bar exactly once.
        assertEquals(hidden + 1, count(app, "callH5Function('setLoadingBarType','0')"));
        // No result report is asked for, so nothing reaches the server about this checkout.
        assertNull(app.pageCall("callH5Function('createSignature','{\"t\":\"hyperpay_payment_revice\""));

        // Payment data short of its five fields: the error dialog, no charge.
        long shown = count(app, "callH5Function('setLoadingBarType','1')");
        // Only three of the five fields: no quantity and no method.
        pay(app, 5, "normal", "ccavenue");
        assertTrue(dialogShown("payment data have error,pls contact with admin"));
        // The loading bar was not shown, which means the payment stopped before any charge began.
        assertEquals(shown, count(app, "callH5Function('setLoadingBarType','1')"));
        assertNull(app.pageCall("callH5Function('paymentSucess')"));
    }

    @Test
    public void userRechargeAsksThePageToSignAChargeThatReachesTheServer() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        // Charges already made are counted first, since the count is shared across tests.
        int charges = VendorServerSupport.requestCount("charge");
        app.activity.userrecharge("alipay", "5");
        JSONObject params = signWhenAsked(app, "recharge");
        // The amount string "5" turns into the number 5, and the keys appear in this exact order
        // in the signed params.
        assertEquals("{\"channel\":\"alipay\",\"amount\":5,\"type\":\"normal\",\"t\":\"charge\"}", params.toString());
        // Checked exceptions from requestCount are wrapped so the call fits inside await's lambda.
        await("the charge", () -> {
            try {
                return VendorServerSupport.requestCount("charge") == charges + 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
