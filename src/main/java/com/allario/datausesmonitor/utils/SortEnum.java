package com.allario.datausesmonitor.utils;

/**
 * Periods of the home spinner, in its order: the value stored under "Day" is the ordinal.
 */
public enum SortEnum {
    TODAY, YESTERDAY, THIS_WEEK, THIS_MONTH, THIS_YEAR;

    public static SortEnum getSortEnum(int day) {
        return values()[day];
    }
}
