/*
 * Groups the string values for payment type, payment channel and payment outcome; the fields are
 * static but not final, so they can be reassigned.
 */
package com.dorvetec.ohbike.constant;

public class PayConstants {
    public static String depositType = "deposit";
    public static String normalType = "normal";
    public static String alipayChannel = "alipay";
    public static String emptyValue = "";
    public static String successResult = "success";
    public static String failResult = "fail";
    public static String cancelResult = "cancel";
    public static String invalidResult = "invalid";
}
