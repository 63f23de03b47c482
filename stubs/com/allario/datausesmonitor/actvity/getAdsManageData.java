/*
 * Stand-in for the task that fetches the ad settings (Constant.adsManageUrl). No ad server is
 * reachable here: it fetches and changes nothing.
 */
package com.allario.datausesmonitor.actvity;

import android.os.AsyncTask;

public class getAdsManageData extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }
}
