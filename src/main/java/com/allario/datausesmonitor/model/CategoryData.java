/*
 * Plain holder for an app's developer name, store category and usage time in milliseconds, set and
 * read through getters and setters. No field is checked, so any value, including a null string, is
 * kept exactly as given and returned unchanged.
 */
package com.allario.datausesmonitor.model;

/**
 * An app's developer and store category, with its usage time in ms.
 */
public class CategoryData {
    private String devloperName;
    private String appCategory;
    private long usageTime;

    public String getDevloperName() {
        return devloperName;
    }

    public void setDevloperName(String devloperName) {
        this.devloperName = devloperName;
    }

    public String getAppCategory() {
        return appCategory;
    }

    public void setAppCategory(String appCategory) {
        this.appCategory = appCategory;
    }

    public long getUsageTime() {
        return usageTime;
    }

    public void setUsageTime(long usageTime) {
        this.usageTime = usageTime;
    }
}
