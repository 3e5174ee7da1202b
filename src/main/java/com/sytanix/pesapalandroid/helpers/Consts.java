/*
 * Holds shared string constants used across the app: a base address for API requests, short keys
 * for credentials and configuration, and key names for payment fields and results.
 */
package com.sytanix.pesapalandroid.helpers;

public class Consts {
    /**
     * The base URL ends with a slash, which Retrofit requires so that relative paths such as those
     * in RetrofitInterface resolve beneath it.
     */
    public static String API = "https://sdk.payments.example/";

    public static String key = "k";
    public static String secret = "s";
    public static String isDemo = "d";
    public static String pkg = "pkg";
    public static String url = "u";

    public static String pr = "com.sytanix.android";
    public static String merchantId = "merchantId";
    public static String error = "error";
    public static String message = "msg";

    /**
     * SytanixWebInterface uses this as the extra key for the payment details it returns to the
     * calling activity.
     */
    public static String payment = "payment";
    public static String status = "status";

    public static String amount = "a";
    public static String account = "ac";
    public static String description = "d";
    public static String currency = "c";
    public static String email = "e";
    public static String firstName = "fn";
    public static String lastName = "ln";
    public static String phoneNumber = "p";
    public static String reference = "r";
}
