/*
 * Shows device-wide throughput by sampling TrafficStats' total received and sent byte counters
 * once a second and displaying the difference from the previous sample. onResume takes a fresh
 * baseline and starts the loop; onPause removes it, so no sampling runs while the screen is
 * hidden.
 */
package com.allario.datausesmonitor.speed.activity;

import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allario.datausesmonitor.R;
import com.allario.datausesmonitor.actvity.BaseActivity;
import com.allario.datausesmonitor.utils.AppUtil;
import com.allario.datausesmonitor.utils.Utils;

/**
 * The device's download and upload speed, from TrafficStats' totals, refreshed every second
 * while the screen is shown.
 */
public class InternetSpeedActivity extends BaseActivity {

    /**
     * Created on the main thread, so showSpeed runs where it may update the TextViews.
     */
    private final Handler handler = new Handler();
    private TextView txtDownload, txtUpload;
    private long lastRxBytes, lastTxBytes;

    /**
     * Each run shows the bytes moved since the last sample and reposts itself. For example,
     * received totals of 5,000,000 then 5,250,000 show 250,000 bytes, formatted by AppUtil, per
     * second.
     */
    private final Runnable showSpeed = new Runnable() {
        @Override
        public void run() {
            long rxBytes = TrafficStats.getTotalRxBytes();
            long txBytes = TrafficStats.getTotalTxBytes();
            txtDownload.setText(AppUtil.humanReadableByteCount(rxBytes - lastRxBytes) + "/s");
            txtUpload.setText(AppUtil.humanReadableByteCount(txBytes - lastTxBytes) + "/s");
            lastRxBytes = rxBytes;
            lastTxBytes = txBytes;
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speed_activity);
        ((TextView) findViewById(R.id.txtTitle)).setText("Internet Speed");
        txtDownload = (TextView) findViewById(R.id.txtDownload);
        txtUpload = (TextView) findViewById(R.id.txtUpload);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Utils.setMyFontNormal((LinearLayout) findViewById(R.id.main), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new baseline on each resume keeps bytes moved while paused out of the first reading.
        lastRxBytes = TrafficStats.getTotalRxBytes();
        lastTxBytes = TrafficStats.getTotalTxBytes();
        handler.postDelayed(showSpeed, 1000);
    }

    @Override
    protected void onPause() {
        // Removing the callback ends the loop, since showSpeed continues only by reposting itself.
        handler.removeCallbacks(showSpeed);
        super.onPause();
    }
}
