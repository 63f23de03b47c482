/*
 * Shows mobile-data usage: the stored figures for total, received and sent data, a circular
 * progress value, and a bar chart of stored per-entry mobile usage drawn against a daily limit
 * line. onCreate handles the shared ad helper, then findViews binds the views, fills the texts
 * from preferences and calls initLineView to build the chart. The chart data is parsed from JSON
 * kept in preferences into the shared Constant.networkData list. Leaving by a back press repeats
 * the ad handling from onCreate.
 */
package com.allario.datausesmonitor.actvity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allario.datausesmonitor.R;
import com.allario.datausesmonitor.model.NetWokData;
import com.allario.datausesmonitor.network.AdsClass;
import com.allario.datausesmonitor.network.ConnectivityReceiver;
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

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MobileMonitorActivity extends BaseActivity {
    private static final String TAG = "MobileMonitorActivity";


    private LinearLayout main;
    private BarChart chart;
    private TextView txtMobileName, txtMobileData, txtMobileReciveData, txtMobileSentData;
    private ImageView btnBack;
    private TextView txtTitle;
    private CircleProgressBar seekbarMobile;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobilemonitor_activity);
        // When online, an existing shared helper shows its interstitial; if none exists, one is
        // created and starts loading so a later screen can show it.
        if (ConnectivityReceiver.isConnected()) {
            if (HomeActivity.adsClass != null) {
                HomeActivity.adsClass.showFbInterstitial();
            } else {
                HomeActivity.adsClass = new AdsClass(this);
                HomeActivity.adsClass.loadFacebookFullscreenAds();
            }
        }
        findViews();
    }

    private void findViews() {
        chart = (BarChart) findViewById(R.id.chart1);
        main = (LinearLayout) findViewById(R.id.main);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtMobileName = (TextView) findViewById(R.id.txtMobileName);
        txtMobileReciveData = (TextView) findViewById(R.id.txtwifiReciveData);
        txtMobileData = (TextView) findViewById(R.id.txtWifiData);
        txtMobileSentData = (TextView) findViewById(R.id.txtwifiSentData);
        seekbarMobile = (CircleProgressBar) findViewById(R.id.seekbarMobile);
        txtMobileName.setText(Utils.getNetworkClass(this));
        txtTitle.setText("Mobile");
        // The stored strings are shown as they are, with no formatting done here.
        txtMobileData.setText(preferenceManager.getString("mobileData") + "\nTotal");
        txtMobileReciveData.setText(preferenceManager.getString("mobileReciveData"));
        txtMobileSentData.setText(preferenceManager.getString("mobileSentData"));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Utils.setMyFontNormal(main, this);
        initLineView();
        // The progress value is taken directly from the stored long "mobileDataPER".
        seekbarMobile.setProgress(PreferenceManager.getInstance().getLong("mobileDataPER"));


        // The native ad is placed only when NativePriority is 1 and the shared ad object exists.
        // Otherwise the value is logged.
        if (PreferenceManager.getInstance().getInt(Constant.NativePriority) == 1 && HomeActivity.adsClass != null) {
            LinearLayout adsContainer = (LinearLayout) findViewById(R.id.adsContainer);
            HomeActivity.adsClass.loadFacebookNativeAds(adsContainer, MobileMonitorActivity.this, 0, true);
        } else {
            Log.e(TAG, "NativePriority: " + PreferenceManager.getInstance().getInt(Constant.NativePriority));
        }
    }

    /**
     * Parses the stored JSON list into Constant.networkData, a static list shared through
     * Constant. If the stored value parses to null, the list is reset to empty and the chart gets
     * no data or styling.
     */
    private void initLineView() {
        Type type = new TypeToken<ArrayList<NetWokData>>() {
        }.getType();
        Constant.networkData = new Gson().fromJson(preferenceManager.getString("prefWifiData"), type);
        if (Constant.networkData == null) {
            Constant.networkData = new ArrayList<>();
        } else {

            ArrayList<BarEntry> entries = new ArrayList<>();

            // Each entry's x value is the number before the first slash of its date string; a date
            // starting "12/" plots at x 12, and the full date is kept as the entry's data. A date
            // with no number before its first slash throws NumberFormatException.
            for (int i = 0; i < Constant.networkData.size(); i++) {
                float val = Constant.networkData.get(i).getMobile_data();
                String date = Constant.networkData.get(i).getMobile_date();
                String[] dateParts = date.split("/");
                entries.add(new BarEntry(Float.parseFloat(dateParts[0]), val, date));
            }

            BarDataSet dataSet = new BarDataSet(entries, "");
            dataSet.setColor(ContextCompat.getColor(this,R.color.textbg));
            dataSet.setValueTextColor(ContextCompat.getColor(this,R.color.textbg));
            // A text size of 0 hides the value labels on the bars.
            dataSet.setValueTextSize(0f);
            BarData data = new BarData();
            data.addDataSet(dataSet);
            chart.setDrawBarShadow(false);
            chart.setDrawValueAboveBar(false);
            chart.getDescription().setEnabled(false);
            chart.setMaxVisibleValueCount(10);
            chart.setPinchZoom(false);
            chart.setDoubleTapToZoomEnabled(false);
            chart.setDrawGridBackground(false);
            chart.animateY(1000);
            chart.setTouchEnabled(false);
            chart.setBorderColor(ContextCompat.getColor(this,R.color.textbg));

            // The daily limit depends on its type: type 1 uses the stored size as it is, type 2
            // multiplies it by 1024, and any other type leaves 0. With the first-run defaults of
            // type 2 and size 2, the limit is 2048.
            long netUsagePerDay=0;
            if (PreferenceManager.getInstance().getInt("PREF_MEMORY_DAILY_TYPE") == 1) {
                netUsagePerDay = PreferenceManager.getInstance().getLong("PREF_MEMORY_DAILY_SIZE");
            } else if (PreferenceManager.getInstance().getInt("PREF_MEMORY_DAILY_TYPE") == 2) {
                netUsagePerDay = PreferenceManager.getInstance().getLong("PREF_MEMORY_DAILY_SIZE")*1024;
            }
            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTypeface(Utils.setMyFontNormal(this));
            xAxis.setTextColor(ContextCompat.getColor(this,R.color.textbg));
            xAxis.setAxisLineColor(getResources().getColor(R.color.textbg));
            xAxis.enableGridDashedLine(5, 5, 0f);
            // The x axis is capped at 31.
            xAxis.setAxisMaxValue(31);
            chart.setData(data);

            LimitLine limitLine = new LimitLine(netUsagePerDay, "Daily Mobile Limit");
            limitLine.setLineWidth(1f);
            limitLine.enableDashedLine(10f, 10f, 0f);
            limitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            limitLine.setTextColor(ContextCompat.getColor(this,R.color.red));
            limitLine.setTextSize(10f);
            limitLine.setTypeface(Utils.setMyFontNormal(this));

            YAxis lefty = chart.getAxisLeft();
            lefty.setTextColor(ContextCompat.getColor(this,R.color.textbg));
            lefty.setTypeface(Utils.setMyFontNormal(this));
            lefty.setAxisLineColor(getResources().getColor(R.color.textbg));
            lefty.enableGridDashedLine(5, 5, 0f);
            lefty.addLimitLine(limitLine);
            // The top of the left axis sits 100 above the limit so the limit line and its label
            // stay in view; a 2048 limit puts the axis end at 2148.
            lefty.setAxisMaxValue(netUsagePerDay+100);

            YAxis righty = chart.getAxisRight();
            // Only the left axis is drawn, and it carries the limit line.
            righty.setEnabled(false);
            righty.setTextColor(ContextCompat.getColor(this,R.color.textbg));
            righty.setTypeface(Utils.setMyFontNormal(this));
            righty.setAxisLineColor(getResources().getColor(R.color.textbg));
            righty.enableGridDashedLine(5, 5, 0f);

        }
    }
    @Override
    public void onBackPressed() {
        // Runs the same ad handling as onCreate before super.onBackPressed finishes the screen.
        if (ConnectivityReceiver.isConnected()) {
            if (HomeActivity.adsClass != null) {
                HomeActivity.adsClass.showFbInterstitial();
            } else {
                HomeActivity.adsClass = new AdsClass(this);
                HomeActivity.adsClass.loadFacebookFullscreenAds();
            }
        }
        super.onBackPressed();
    }
}
