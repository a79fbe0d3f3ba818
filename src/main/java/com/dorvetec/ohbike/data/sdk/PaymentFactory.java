/*
 * Hands out one shared PaymentBridge, made on the first call under the class lock.
 */
package com.dorvetec.ohbike.data.sdk;

import com.dorvetec.ohbike.payment.PaymentBridge;

public class PaymentFactory {

    private static PaymentBridge bridge;

    public static synchronized PaymentBridge getBridge() {
        if (bridge == null) {
            bridge = new PaymentBridge();
        }
        return bridge;
    }
}
