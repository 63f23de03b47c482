/*
 * Shows how much Wi-Fi and mobile data the installed apps used over a chosen period, and keeps a
 * daily history for a line chart. process() starts MyAsyncTask, which loads the app list.
 * startLoop() then runs one MyDataAsyncTask per app, strictly one after another. Each task queries
 * NetworkStatsManager for that app's uid and adds its bytes to the fragment's shared counters,
 * then calls startLoop() for the next index. After the last app, the totals are shown and stored,
 * the percentages of the daily limit are refreshed, and for the current day the history JSON and
 * chart are updated. A broadcast receiver reruns this when the period or the limit changes.
 */
package com.allario.datausesmonitor.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.allario.datausesmonitor.R;
import com.allario.datausesmonitor.actvity.HomeActivity;
import com.allario.datausesmonitor.actvity.MobileMonitorActivity;
import com.allario.datausesmonitor.actvity.WIFIMonitorActivity;
import com.allario.datausesmonitor.model.AppItem;
import com.allario.datausesmonitor.model.DataManager;
import com.allario.datausesmonitor.model.NetWokData;
import com.allario.datausesmonitor.utils.AppUtil;
import com.allario.datausesmonitor.utils.Constant;
import com.allario.datausesmonitor.utils.PreferenceManager;
import com.allario.datausesmonitor.utils.SortEnum;
import com.allario.datausesmonitor.utils.Utils;
import com.allario.datausesmonitor.view.CircleProgressBar;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import im.dacer.androidcharts.LineView;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TotalFragment extends Fragment {
    private static final String TAG = "TotalFragment";
    private Activity activity;
    private TextView txtWifiData;
    private TextView txtMobileData;
    private ImageView btnMobileData;
    private ImageView btnWifi;
    private TextView txtPersantage;
    /**
     * Linear bar for the mobile percentage, shown beside the circular seekbarMobile.
     */
    private SeekBar progressBar;
    private CircleProgressBar seekbarWifi, seekbarMobile;

    private PackageManager mPackageManager;
    private LinearLayout main;

    /**
     * Replaced as a whole by MyAsyncTask's result; startLoop() indexes into it by position.
     */
    public List<AppItem> appItems;

    /**
     * Period value passed to DataManager.getApps and SortEnum.getSortEnum; starts at 0 and is
     * later taken from R.array.duration_int.
     */
    private int mDay;

    /**
     * Running byte totals over all apps, kept separately for Wi-Fi and mobile, each as a sum and
     * as its received and sent parts.
     */
    private long wifiData = 0, mobileData = 0, wifiReciveData = 0, wifiSentData = 0, mobileReciveData = 0, mobileSentData = 0;

    /**
     * Package of the app being measured; startLoop() sets it and MyDataAsyncTask reads it, which
     * only works because one data task runs at a time.
     */
    private String mPackageName;

    /**
     * Holds whichever task was started last: MyAsyncTask, or later the current MyDataAsyncTask,
     * since startLoop() reassigns it.
     */
    private AsyncTask<?, ?, ?> task;

    private PreferenceManager preferenceManager;

    /**
     * Chart of the stored daily history, one Wi-Fi series and one mobile series.
     */
    private LineView line_view_float;

    LineChart mChart;

    /**
     * The arguments bundle is empty; all state comes from preferences and broadcasts.
     */
    public static TotalFragment newInstance() {

        Bundle args = new Bundle();

        TotalFragment fragment = new TotalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.total_fragment, container, false);

        preferenceManager = new PreferenceManager();

        // activity was set in onAttach, which runs before onCreateView, so it is not null here.
        mPackageManager = activity.getPackageManager();

        main = (LinearLayout) rootView.findViewById(R.id.main);

        appItems = new ArrayList<>();

        txtWifiData = (TextView) rootView.findViewById(R.id.txtWifiData);

        btnWifi = (ImageView) rootView.findViewById(R.id.imgWifi);

        txtPersantage = (TextView) rootView.findViewById(R.id.txtPersantage);

        progressBar = (SeekBar) rootView.findViewById(R.id.progressBar);

        seekbarWifi = (CircleProgressBar) rootView.findViewById(R.id.seekbarWifi);

        seekbarMobile = (CircleProgressBar) rootView.findViewById(R.id.seekbarMobile);

        btnMobileData = (ImageView) rootView.findViewById(R.id.imgMobile);

        txtMobileData = (TextView) rootView.findViewById(R.id.txtMobileData);

        mChart = (LineChart) rootView.findViewById(R.id.lineChart);

        // Called before line_view_float is assigned below, which is fine: the task results arrive
        // on the main thread only after onCreateView returns, so startLoop() sees the assigned
        // view.
        process();

        Utils.setMyFontNormal(main, getActivity());

        line_view_float = (LineView) rootView.findViewById(R.id.line_view_float);

        line_view_float.setBottom(0);

        initLineView(line_view_float);

        btnWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, WIFIMonitorActivity.class);
                activity.startActivity(intent);
            }
        });


        btnMobileData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(activity, MobileMonitorActivity.class);
                activity.startActivity(intent);
            }
        });

        return rootView;

    }


    private void process() {
        if (DataManager.getInstance().hasPermission(activity)) {
            int sortType = PreferenceManager.getInstance().getInt("sort_list");
            wifiData = 0;
            mobileData = 0;
            wifiReciveData = 0;
            wifiSentData = 0;
            mobileReciveData = 0;
            mobileSentData = 0;
            // The counters are zeroed first because each MyDataAsyncTask adds its app's bytes onto
            // these fields. Without the reset, a second run would add onto the previous totals.
            // A run still in progress is cancelled, so that only this one adds to them.
            if (task != null) task.cancel(false);
            task = new MyAsyncTask().execute(sortType, mDay);
        }
    }

    /**
     * Rebuilds the chart from the JSON list stored under "prefWifiData" and also overwrites the
     * shared Constant.networkData with it. When nothing is stored, the parse gives null, the list
     * is reset to empty and the chart is left untouched.
     */
    private void initLineView(LineView chart) {

        ArrayList<Float> yAxisValues = new ArrayList<>();

        ArrayList<Float> yAxisValuesPhone = new ArrayList<>();

        ArrayList<String> xAxisValues = new ArrayList<>();

        Type type = new TypeToken<ArrayList<NetWokData>>() {
        }.getType();

        Constant.networkData = new Gson().fromJson(preferenceManager.getString("prefWifiData"), type);

        if (Constant.networkData == null) {

            Constant.networkData = new ArrayList<>();

        } else {

            for (int j = 0; j < Constant.networkData.size(); j++) {

                yAxisValues.add(Constant.networkData.get(j).getWifi_data());

                yAxisValuesPhone.add(Constant.networkData.get(j).getMobile_data());

                // Dates are stored as " dd/MMM/yyyy " with a space on each side, so the first two
                // parts give a label such as " dd/MMM", with the leading space kept.
                String[] split = Constant.networkData.get(j).getWifi_date().split("/");

                xAxisValues.add(split[0] + "/" + split[1]);


            }

            ArrayList<ArrayList<Float>> dataLists = new ArrayList<>();
            // Order matters: setColorArray below pairs the first colour with the Wi-Fi series and
            // the second with the mobile series.
            dataLists.add(yAxisValues);
            dataLists.add(yAxisValuesPhone);

            chart.setBottomTextList(xAxisValues);

            chart.setColorArray(new int[]{Color.parseColor("#fe3056"), Color.parseColor("#0674ff")});

            chart.setDrawDotLine(true);//optional

            chart.animate();

            chart.setShowPopup(3);


            chart.setFloatDataList(dataLists);

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once, until onDestroy, and kept while paused so that a daily limit changed in
        // Settings still refreshes the percentage. The receiver only hears broadcasts whose action
        // is the package name followed by ".USER_ACTION".
        activity.registerReceiver(broadcastReceiver, new IntentFilter(activity.getPackageName() + ".USER_ACTION"));
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before anything else runs, because onCreate, onCreateView and every task use this
        // reference.
        this.activity = activity;
        super.onAttach(activity);
    }

    @SuppressLint("StaticFieldLeak")
    class MyAsyncTask extends AsyncTask<Integer, Void, List<AppItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected List<AppItem> doInBackground(Integer... integers) {
            // integers[0] is the sort type and integers[1] the period, in the order process()
            // passes them.
            return DataManager.getInstance().getApps(activity, integers[0], integers[1]);
        }

        @Override
        protected void onPostExecute(List<AppItem> appItems) {
            TotalFragment.this.appItems = appItems;
            for (AppItem item : TotalFragment.this.appItems) {
                // The launch check is done only for apps with usage time; the others keep their
                // existing mCanOpen value.
                if (item.mUsageTime > 0) {
                    item.mCanOpen = mPackageManager.getLaunchIntentForPackage(item.mPackageName) != null;

                }
            }

            // Starting at -1 makes the first step measure index 0. With three apps, startLoop(-1),
            // (0) and (1) start the tasks for indexes 0 to 2, and startLoop(2) finishes. An empty
            // list finishes at once with zero totals.
            startLoop(-1);

            Log.e(TAG, "onPostExecute: ");

        }
    }

    // Queries the usage of each app in turn; once all are done, the totals are shown and stored
    public void startLoop(int pos) {

        // pos arrives as the index just measured; the increment turns it into the next one to
        // measure.
        pos = pos + 1;

        if (pos < appItems.size()) {

            mPackageName = appItems.get(pos).mPackageName;

            task = new MyDataAsyncTask(pos).execute();

        } else {

            refreshPersantage();

            Log.e(TAG, "startLoop: Complate ");

            // Shows the formatted total with "Total" on a second line.
            txtWifiData.setText(AppUtil.humanReadableByteCount(wifiData) + "\nTotal");
            // The totals are saved as formatted strings, not as byte counts.
            preferenceManager.putString("wifiData", AppUtil.humanReadableByteCount(wifiData));

            txtMobileData.setText(AppUtil.humanReadableByteCount(mobileData) + "\nTotal");
            preferenceManager.putString("mobileData", AppUtil.humanReadableByteCount(mobileData));

            preferenceManager.putString("wifiReciveData", AppUtil.humanReadableByteCount(wifiReciveData));
            preferenceManager.putString("wifiSentData", AppUtil.humanReadableByteCount(wifiSentData));

            preferenceManager.putString("mobileReciveData", AppUtil.humanReadableByteCount(mobileReciveData));
            preferenceManager.putString("mobileSentData", AppUtil.humanReadableByteCount(mobileSentData));

            PreferenceManager.getInstance().putLong("PREF_MOBILE_LIMIT", AppUtil.humanReadableByte(wifiData));

            // The history gets a point only for period 0 and only when HomeActivity.isTotal is
            // false.
            if (!HomeActivity.isTotal && mDay == 0) {

                Date currentTime = Calendar.getInstance().getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy");
                String today = sdf.format(currentTime);

                Date todayStart = null;
                try {
                    // Parsing the formatted date drops the time of day, so todayStart is midnight
                    // of the current day.
                    todayStart = sdf.parse(today);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Type type = new TypeToken<ArrayList<NetWokData>>() {
                }.getType();

                Constant.networkData = new Gson().fromJson(preferenceManager.getString("prefWifiData"), type);

                if (Constant.networkData == null) {

                    Constant.networkData = new ArrayList<>();
                }

                Constant.networkData = Constant.sortByDate(Constant.networkData);

                // After sorting, only the first entry is compared with today. If its date matches,
                // that entry is replaced with the new totals; otherwise a new entry is appended.
                // The spaces added to the date must match exactly for the comparison to succeed.
                if (Constant.networkData.size() < 1) {
                    NetWokData netWokData = new NetWokData();
                    netWokData.setWifi_date(" " + today + " ");
                    netWokData.setDate(todayStart);
                    netWokData.setWifi_data(AppUtil.humanReadableByte(wifiData));
                    netWokData.setMobile_date(" " + today + " ");
                    netWokData.setMobile_data(AppUtil.humanReadableByte(mobileData));

                    Constant.networkData.add(netWokData);

                } else {
                    if (Constant.networkData.get(0).getWifi_date().equals(" " + today + " ")) {

                        NetWokData netWokData = new NetWokData();
                        netWokData.setWifi_date(" " + today + " ");
                        netWokData.setDate(todayStart);
                        netWokData.setWifi_data(AppUtil.humanReadableByte(wifiData));
                        netWokData.setMobile_date(" " + today + " ");
                        netWokData.setMobile_data(AppUtil.humanReadableByte(mobileData));
                        Constant.networkData.set(0, netWokData);

                    } else {

                        NetWokData netWokData = new NetWokData();
                        netWokData.setWifi_date(" " + today + " ");
                        netWokData.setDate(todayStart);
                        netWokData.setWifi_data(AppUtil.humanReadableByte(wifiData));
                        netWokData.setMobile_date(" " + today + " ");
                        netWokData.setMobile_data(AppUtil.humanReadableByte(mobileData));

                        Constant.networkData.add(netWokData);
                    }

                }

                Gson gson = new Gson();
                String json = gson.toJson(Constant.networkData);
                Log.e(TAG, "startLoop: " + json);
                preferenceManager.putString("prefWifiData", json);
                Log.e(TAG, "startLoop: ");
                // Redraws the chart from the list just saved, so today's point shows at once.
                initLineView(line_view_float);
                refreshPersantage();

            }
        }
    }

    /**
     * Turns the mobile and Wi-Fi totals into percentages of the stored daily limit. Limit type 2
     * multiplies the stored size by 1024. For example, with type 2, size 2 and a humanReadableByte
     * result of 512, the mobile value is 100 * 512 / 2048 = 25, shown as "25%". With any other
     * type both values stay 0 and the label is left unchanged.
     */
    public void refreshPersantage() {

        double value = 0;
        if (PreferenceManager.getInstance().getInt("PREF_MEMORY_DAILY_TYPE") == 1) {
            long memory = PreferenceManager.getInstance().getLong("PREF_MEMORY_DAILY_SIZE");
            value = 100.0 * AppUtil.humanReadableByte(mobileData);
            // This is a double division, so a stored limit of zero gives infinity, or NaN when
            // usage is also zero, rather than an exception.
            value /= memory;
            // "##.##" keeps at most two decimals and never cuts integer digits, so 33.3333 shows
            // as "33.33" and 150 as "150".
            DecimalFormat df = new DecimalFormat("##.##");

            txtPersantage.setText(df.format(value) + "%");
        } else if (PreferenceManager.getInstance().getInt("PREF_MEMORY_DAILY_TYPE") == 2) {
            double memory = 1024.0 * PreferenceManager.getInstance().getLong("PREF_MEMORY_DAILY_SIZE");
            value = 100.0 * AppUtil.humanReadableByte(mobileData);
            value /= memory;
            DecimalFormat df = new DecimalFormat("##.##");
            txtPersantage.setText(df.format(value) + "%");
        }

        // The stored and bar values are truncated, not rounded: 33.33 becomes 33.
        PreferenceManager.getInstance().putLong("mobileDataPER", (long) value);

        progressBar.setProgress((int) value);

        seekbarMobile.setProgress((int) value);


        // The Wi-Fi share uses the same formula in float and has no text label; only the circular
        // bar shows it.
        float value1 = 0;
        if (PreferenceManager.getInstance().getInt("PREF_MEMORY_DAILY_TYPE") == 1) {
            long memory = PreferenceManager.getInstance().getLong("PREF_MEMORY_DAILY_SIZE");
            value1 = 100 * (float) AppUtil.humanReadableByte(wifiData);
            value1 /= memory;
        } else if (PreferenceManager.getInstance().getInt("PREF_MEMORY_DAILY_TYPE") == 2) {
            float memory = 1024 * (float) PreferenceManager.getInstance().getLong("PREF_MEMORY_DAILY_SIZE");
            value1 = 100 * (float) AppUtil.humanReadableByte(wifiData);
            value1 /= memory;
        }

        PreferenceManager.getInstance().putLong("wifiDataPER", (long) value1);

        seekbarWifi.setProgress(value1);
    }

    /**
     * Measures one app, given by mPackageName, over the period in mDay. Both are read from the
     * fragment at run time; execute() passes no arguments.
     */
    class MyDataAsyncTask extends AsyncTask<String, Void, Long[]> {

        int pos;

        public MyDataAsyncTask(int pos) {
            this.pos = pos;
        }

        @Override
        protected Long[] doInBackground(String... strings) {

            // Local totals that shadow the fragment's fields; they are merged in onPostExecute on
            // the main thread.
            long wifiData = 0, mobileData = 0, wifiReciveData = 0, wifiSentData = 0, mobileReciveData = 0, mobileSentData = 0;
            // NetworkStatsManager needs API 23 or later; below that every value returned is zero.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                final NetworkStatsManager networkStatsManager = (NetworkStatsManager) activity.getSystemService(Context.NETWORK_STATS_SERVICE);

                int uid = AppUtil.getAppUid(activity.getPackageManager(), mPackageName);

                final long[] range = AppUtil.getTimeRange(SortEnum.getSortEnum(mDay));

                if (networkStatsManager != null) {

                    try {
                        // Summary buckets cover all apps, so only those whose uid matches this app
                        // are added, each contributing its sent plus received bytes.
                        NetworkStats networkStatsWifi = networkStatsManager.querySummary(ConnectivityManager.TYPE_WIFI, "", range[0], range[1]);

                        if (networkStatsWifi != null) {

                            while (networkStatsWifi.hasNextBucket()) {
                                final NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                                networkStatsWifi.getNextBucket(bucket);
                                if (bucket.getUid() == uid) {
                                    wifiData += bucket.getTxBytes() + bucket.getRxBytes();
                                    wifiReciveData += bucket.getRxBytes();
                                    wifiSentData += bucket.getTxBytes();
                                    Log.e(TAG, "doInBackground: ");

                                }
                            }

                            networkStatsWifi.close();
                        }

                        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            // Without phone state access only the Wi-Fi usage is reported
                            return new Long[]{wifiData, 0L, wifiReciveData, wifiSentData, 0L, 0L};
                        }
                        // getSubscriberId needs READ_PHONE_STATE, which is why the permission is
                        // checked just above.
                        NetworkStats networkStatsMobile = networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, telephonyManager.getSubscriberId(), range[0], range[1]);

                        if (networkStatsMobile != null) {

                            while (networkStatsMobile.hasNextBucket()) {
                                final NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                                networkStatsMobile.getNextBucket(bucket);
                                if (bucket.getUid() == uid) {
                                    mobileData += bucket.getTxBytes() + bucket.getRxBytes();
                                    mobileReciveData += bucket.getRxBytes();
                                    mobileSentData += bucket.getTxBytes();

                                }
                            }
                            networkStatsMobile.close();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }


                }
            }
            // Result order: Wi-Fi total, mobile total, Wi-Fi received, Wi-Fi sent, mobile
            // received, mobile sent. onPostExecute relies on these indexes.
            return new Long[]{wifiData, mobileData, wifiReciveData, wifiSentData, mobileReciveData, mobileSentData};

        }

        @Override
        protected void onPostExecute(Long[] aLong) {

            TotalFragment.this.wifiData += aLong[0];
            TotalFragment.this.mobileData += aLong[1];
            TotalFragment.this.wifiReciveData += aLong[2];
            TotalFragment.this.wifiSentData += aLong[3];
            TotalFragment.this.mobileReciveData += aLong[4];
            TotalFragment.this.mobileSentData += aLong[5];

            // Chains to the next app only after this result has been added, so the counters are
            // complete when the loop finishes.
            startLoop(pos);

        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // BRODCAST_FILTER means the period changed. The stored "Day" index is mapped through
            // R.array.duration_int into mDay, and the whole measurement is rerun.
            if (intent.getBooleanExtra("BRODCAST_FILTER", false)) {
                int day = preferenceManager.getInt("Day");
                if (mDay != day) {
                    int[] ints = getResources().getIntArray(R.array.duration_int);
                    mDay = ints[day];
                    process();
                }
            }

            // BRODCAST_PERSANTAGE only recomputes the percentages from the existing totals. One
            // intent may carry both extras, and then both are handled.
            if (intent.getBooleanExtra("BRODCAST_PERSANTAGE", false)) {
                refreshPersantage();
            }

        }
    };

    @Override
    public void onDestroy() {
        // Matches the single registration in onCreate.
        activity.unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Nothing is reloaded on resume; the figures change only through process(), on creation or
     * after a period broadcast.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
