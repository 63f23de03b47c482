/*
 * Plain bean for one stored day, filled from JSON by Gson in WIFIMonitorActivity. There the Wi-Fi
 * date string is used for its part before the first '/', as the day number, and the float amount
 * becomes a bar height. The field names double as the JSON keys Gson matches, so renaming a field
 * stops its value from being read.
 */
package com.allario.datausesmonitor.model;

import java.util.Date;

/**
 * One day of the stored history ("prefWifiData"): Wi-Fi and mobile MB with their dates.
 */
public class NetWokData {
    private String wifi_date;
    private String mobile_date;
    private float wifi_data;
    private float mobile_data;
    private Date date;

    public String getWifi_date() {
        return wifi_date;
    }

    public void setWifi_date(String wifi_date) {
        this.wifi_date = wifi_date;
    }

    public String getMobile_date() {
        return mobile_date;
    }

    public void setMobile_date(String mobile_date) {
        this.mobile_date = mobile_date;
    }

    public float getWifi_data() {
        return wifi_data;
    }

    public void setWifi_data(float wifi_data) {
        this.wifi_data = wifi_data;
    }

    public float getMobile_data() {
        return mobile_data;
    }

    public void setMobile_data(float mobile_data) {
        this.mobile_data = mobile_data;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
