/*
 * Holds global key strings, including the SharedPreferences file name, plus two mutable static
 * ints for rating and priority flags, all shared process-wide.
 */
package com.allario.datausesmonitor.utils;

public class ConstantFlag {

    public static int rateFlag = 1;
    public static int Priority = 2;
    public static final String SHOWNOTIFICATION = "SHOWNOTIFICATION";
    public static final String SHARED_PREFS = "SppedTestMeter";
    public static final String Speed = "Speed";
    public static final String MobileWifiData = "MobileWifiData";
    public static final String ONETIME_NOTIFICATION = "ONETIME_NOTIFICATION";
    public static final String HistoryData = "HistoryData";
    public static final String Sp = "sp";
}
