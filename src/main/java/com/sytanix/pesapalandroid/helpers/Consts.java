package com.sytanix.pesapalandroid.helpers;

public class Consts {
    public static String API = "https://sdk.payments.example/";

    public static String key = "k";
    public static String secret = "s";
    public static String isDemo = "d";
    public static String pkg = "pkg";
    public static String url = "u";

    public static String pr = "com.sytanix.android";
    public static String mr = "merchantId";
    public static String er = "error";
    public static String message = "msg";

    public static String pyment = "payment";
    public static String status = "status";

    public static String a = "a";
    public static String ac = "ac";
    public static String d = "d";
    public static String c = "c";
    public static String e = "e";
    public static String fn = "fn";
    public static String ln = "ln";
    public static String p = "p";
    public static String r = "r";
}
