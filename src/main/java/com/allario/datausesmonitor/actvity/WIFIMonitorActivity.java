/*
 * Fills the shared mobilemonitor layout with Wi-Fi figures: the connected SSID, the total,
 * received and sent strings, and the percentage stored in preferences. It then builds a bar chart
 * from the JSON history. initLineView parses "prefWifiData" into the static Constant.networkData
 * and places one bar per stored day at the day number taken from its date string. It draws the
 * daily limit, converted to MB, as a red line whose value also sets the top of the left axis. Only
 * stored values are shown; nothing here measures traffic.
 */
package com.allario.datausesmonitor.actvity;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allario.datausesmonitor.R;
import com.allario.datausesmonitor.model.NetWokData;
import com.allario.datausesmonitor.utils.Constant;
import com.allario.datausesmonitor.utils.PreferenceManager;
import com.allario.datausesmonitor.utils.Utils;
import com.allario.datausesmonitor.view.CircleProgressBar;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Wi-Fi twin of MobileMonitorActivity: the stored Wi-Fi totals, a per-day bar chart of wifi_data
 * and the daily limit as a line.
 */
public class WIFIMonitorActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The full-screen flag is set on the window before super.onCreate and setContentView, so
        // the layout is inflated into a window that is already full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobilemonitor_activity);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ((TextView) findViewById(R.id.txtMobileName)).setText(wifiManager.getConnectionInfo().getSSID());
        ((TextView) findViewById(R.id.txtTitle)).setText("Wi-Fi");
        ((TextView) findViewById(R.id.txtWifiData)).setText(preferenceManager.getString("wifiData") + "\nTotal");
        ((TextView) findViewById(R.id.txtwifiReciveData)).setText(preferenceManager.getString("wifiReciveData"));
        ((TextView) findViewById(R.id.txtwifiSentData)).setText(preferenceManager.getString("wifiSentData"));
        ((CircleProgressBar) findViewById(R.id.seekbarMobile)).setProgress(preferenceManager.getLong("wifiDataPER"));
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Utils.setMyFontNormal((LinearLayout) findViewById(R.id.main), this);
        initLineView((BarChart) findViewById(R.id.chart1));
    }

    /**
     * One bar per stored day of "prefWifiData", at the day of the month, under the daily limit.
     */
    private void initLineView(BarChart chart) {
        Constant.networkData = new Gson().fromJson(preferenceManager.getString("prefWifiData"), new TypeToken<ArrayList<NetWokData>>() {
        }.getType());
        // A missing or empty preference makes Gson return null; the static list is then reset to
        // empty and the chart gets no data.
        if (Constant.networkData == null) {
            Constant.networkData = new ArrayList<>();
            return;
        }
        ArrayList<BarEntry> entries = new ArrayList<>();
        for (NetWokData netWokData : Constant.networkData) {
            String date = netWokData.getWifi_date();
            // The x value is the text before the first '/' in the date, so a date starting "14/"
            // gives a bar at x = 14; the full date string is kept as the entry's data.
            entries.add(new BarEntry(Float.parseFloat(date.split("/")[0]), netWokData.getWifi_data(), date));
        }
        int color = ContextCompat.getColor(this, R.color.textbg);
        BarDataSet set = new BarDataSet(entries, "");
        set.setColor(color);
        set.setValueTextSize(0f);
        BarData data = new BarData();
        data.addDataSet(set);
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(false);

        long netUsagePerDay = PreferenceManager.getInstance().getLong("PREF_MEMORY_DAILY_SIZE");
        // Type 2 means GB, so the limit is turned into MB to match the MB of the stored history;
        // for example, a limit of 2 becomes 2048.
        if (PreferenceManager.getInstance().getInt("PREF_MEMORY_DAILY_TYPE") == 2) {
            netUsagePerDay *= 1024;
        }
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(color);
        // The x axis runs up to 31 so every day number of a month fits.
        xAxis.setAxisMaxValue(31);
        chart.setData(data);

        LimitLine limitLine = new LimitLine(netUsagePerDay, "Daily Limit");
        limitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        limitLine.setTextColor(ContextCompat.getColor(this, R.color.red));
        YAxis lefty = chart.getAxisLeft();
        lefty.setTextColor(color);
        lefty.addLimitLine(limitLine);
        // The left axis ends 100 above the limit, for example at 2148 for a 2 GB limit, so the
        // limit line and its label stay inside the chart.
        lefty.setAxisMaxValue(netUsagePerDay + 100);
        chart.getAxisRight().setEnabled(false);
    }
}
