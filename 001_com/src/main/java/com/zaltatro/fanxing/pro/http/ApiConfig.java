/*
 * Static, mutable settings read app-wide; defaultUrl keeps the base address as first initialized.
 */
package com.zaltatro.fanxing.pro.http;

public class ApiConfig {

    public static boolean logEnabled = true;
    /**
     * 服务器base地址
     */
    public static String baseUrl = "http://api.example/app";

    public static final String defaultUrl = baseUrl;

    public static boolean debugMode = false;

}
