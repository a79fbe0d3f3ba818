/*
 * Receives the status string that PaymentBridge.startPayment reports.
 */
package com.dorvetec.ohbike.payment;

public interface PaymentCallback {
    void OnStatusCallback(String status);
}
