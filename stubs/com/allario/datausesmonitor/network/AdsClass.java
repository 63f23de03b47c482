/*
 * Stand-in for the app's ad layer (full-screen and native ads of an ad network). No ad network is
 * reachable here: it loads and shows nothing.
 */
package com.allario.datausesmonitor.network;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdsClass {

    public AdsClass(Activity activity) {
    }

    public void loadFacebookFullscreenAds() {
    }

    public void showFbInterstitial() {
    }

    public void netivefacebookbig(LinearLayout adsLayout, Activity activity, int position, boolean big) {
    }

    public void loadFacebookNativeAds(LinearLayout adsLayout, Activity activity, int position, boolean big) {
    }
}
