package com.dorvetec.ohbike.model;

/**
 * The payment the page asked for (openNativePayment) and the payment channel's settings.
 */
public class PaymentInfo {
    // 支付方式为此值时, 回调地址带上它
    public static String KEY_REFUND_SYMBOL = "refund";

    public double amount;
    public String currency = "";
    public String orderId = "";
    public int quantity;
    public String paymentMethod = "";
    public String status;
    public String description;
    public String receiptUrl;
    public String refundId;
}
