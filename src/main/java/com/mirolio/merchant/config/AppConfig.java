/*
 * Holds static addresses and keys; loginUrl is joined from baseUrl once at class load, so later
 * assignments to baseUrl leave it unchanged.
 */
package com.mirolio.merchant.config;

public class AppConfig {

    public static String baseUrl = "https://www.shop.example";

    public static String loginUrl = baseUrl + "/emcapp/cust/toCustLogin";
    public static String versionRecordPath = "emallapp/setting/versionRecord";
    public static final String firstOpenKey = "first_open";
}
