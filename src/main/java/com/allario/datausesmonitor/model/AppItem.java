package com.allario.datausesmonitor.model;

/**
 * One app's use in a period: usage time and last event in ms, times opened, mobile bytes.
 */
public class AppItem {
    public String mName;
    public String mPackageName;
    public long mEventTime;
    public long mUsageTime;
    public int mCount;
    public long mMobile;
    public boolean mCanOpen;
}
