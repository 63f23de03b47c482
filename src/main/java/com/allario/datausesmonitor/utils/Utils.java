/*
 * Two stateless helpers for views and the device. The first walks a view tree and gives each
 * TextView a normal sans-serif typeface. The second maps the TelephonyManager's current network
 * type to a generation label for display.
 */
package com.allario.datausesmonitor.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class Utils {

    /**
     * Gives every TextView below the group the app's normal typeface.
     */
    public static void setMyFontNormal(ViewGroup group, Context context) {
        // Depth-first: nested groups are handled by the recursive call, so TextViews at any depth,
        // including Button and EditText subclasses, are reached; other leaf views are left as they
        // are.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(setMyFontNormal(context));
            } else if (child instanceof ViewGroup) {
                setMyFontNormal((ViewGroup) child, context);
            }
        }
    }

    public static Typeface setMyFontNormal(Context context) {
        // A new Typeface is created on each call, from the platform's "sans-serif" family in
        // NORMAL style.
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    /**
     * Generation of the current mobile network, e.g. "4G".
     */
    public static String getNetworkClass(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // On recent SDKs this call needs READ_PHONE_STATE, which the tests grant in their setup.
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                // Several constants share one label through fall-through; adding a type means
                // adding a case above the right return.
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                // Covers NETWORK_TYPE_UNKNOWN and any type not listed above, for example a device
                // without a mobile connection.
                return "Unknown";
        }
    }
}
