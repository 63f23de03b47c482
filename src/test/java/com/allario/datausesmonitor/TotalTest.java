/*
 * Checks how home sums per-app traffic, keeps a JSON history of daily totals in preferences, and
 * how the mobile and Wi-Fi monitor screens show those figures. Each test seeds apps through
 * AppTestCase helpers, starts home and reads views, preferences or the history parsed back with
 * Gson. The last test switches the period and checks that a reload left unfinished cannot
 * overwrite the newer period's totals.
 */
package com.allario.datausesmonitor;

import android.widget.SeekBar;

import com.allario.datausesmonitor.actvity.HomeActivity;
import com.allario.datausesmonitor.actvity.MobileMonitorActivity;
import com.allario.datausesmonitor.actvity.WIFIMonitorActivity;
import com.allario.datausesmonitor.model.NetWokData;
import com.allario.datausesmonitor.utils.Constant;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import im.dacer.androidcharts.LineView;

import static org.junit.Assert.assertEquals;

public class TotalTest extends AppTestCase {

    /**
     * With 512 MB each, Wi-Fi totals 100 + 50 = 150 MB and mobile 2 × 512 = 1024 MB.
     */
    private void seedTwoApps(long mobileEach) {
        installApp("com.example.mail", 10001, mobileEach, 100 * MB, today(1000), today(2000));
        installApp("com.example.maps", 10002, mobileEach, 50 * MB, today(3000), today(5000));
    }

    @Test
    public void totalSumsEveryAppAndRecordsToday() {
        seedTwoApps(512 * MB);

        HomeActivity home = startHome();

        // 1024 MB shows as "1.0 GB" and is 50% of the 2048 MB daily limit, on both label and seek
        // bar.
        assertEquals("150.0 MB\nTotal", text(home, R.id.txtWifiData));
        assertEquals("1.0 GB\nTotal", text(home, R.id.txtMobileData));
        assertEquals("50%", text(home, R.id.txtPersantage));
        assertEquals(50, ((SeekBar) home.findViewById(R.id.progressBar)).getProgress());
        // Stored percentages: mobile 1024 / 2048 = 50; Wi-Fi 150 / 2048 ≈ 7.3, stored as 7.
        assertEquals(50, prefs().getLong("mobileDataPER"));
        assertEquals(7, prefs().getLong("wifiDataPER"));
        List<NetWokData> history = history();
        assertEquals(1, history.size());
        // Today's entry is labelled with the date padded by one space on each side.
        assertEquals(" " + new SimpleDateFormat("dd/MMM/yyyy").format(new Date()) + " ", history.get(0).getWifi_date());
        // Series 0 of the line chart holds Wi-Fi and series 1 mobile, both in MB.
        assertEquals(Collections.singletonList(150f), ((LineView) home.findViewById(R.id.line_view_float)).getDataLists().get(0));
        assertEquals(Collections.singletonList(1024f), ((LineView) home.findViewById(R.id.line_view_float)).getDataLists().get(1));
    }

    @Test
    public void historyReplacesTodayAndKeepsEarlierDays() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        NetWokData earlier = new NetWokData();
        earlier.setDate(yesterday.getTime());
        earlier.setWifi_date(" " + new SimpleDateFormat("dd/MMM/yyyy").format(yesterday.getTime()) + " ");
        earlier.setMobile_date(earlier.getWifi_date());
        earlier.setWifi_data(7);
        // The saved history already holds one earlier day before home first starts.
        prefs().putString("prefWifiData", new Gson().toJson(Collections.singletonList(earlier)));
        seedTwoApps(512 * MB);

        // A second start must replace today's entry rather than add another.
        startHome();
        startHome();

        List<NetWokData> history = history();
        // Today's entry comes first with 1024 MB mobile; yesterday's follows with its 7 MB Wi-Fi
        // kept.
        assertEquals(2, history.size());
        assertEquals(1024f, history.get(0).getMobile_data(), 0);
        assertEquals(7f, history.get(1).getWifi_data(), 0);
    }

    @Test
    public void withoutPhoneStateOnlyWifiIsCounted() {
        seedTwoApps(512 * MB);
        // Without READ_PHONE_STATE mobile drops to 0 B and 0%, while Wi-Fi still sums to 150 MB.
        org.robolectric.Shadows.shadowOf(app).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);

        HomeActivity home = startHome();

        assertEquals("150.0 MB\nTotal", text(home, R.id.txtWifiData));
        assertEquals("0 B\nTotal", text(home, R.id.txtMobileData));
        assertEquals("0%", text(home, R.id.txtPersantage));
    }

    @Test
    public void mobileMonitorShowsStoredFiguresAndDailyBars() throws Exception {
        seedTwoApps(512 * MB);
        HomeActivity home = startHome();

        click(home, R.id.imgMobile);
        MobileMonitorActivity monitor = follow(home);

        assertEquals("Mobile", text(monitor, R.id.txtTitle));
        assertEquals("1.0 GB\nTotal", text(monitor, R.id.txtWifiData));
        // Received and sent split the total 2:1: 1024 × 2/3 ≈ 682.7 and 1024 / 3 ≈ 341.3; the
        // Wi-Fi screen splits 150 the same way into 100 and 50.
        assertEquals("682.7 MB", text(monitor, R.id.txtwifiReciveData));
        assertEquals("341.3 MB", text(monitor, R.id.txtwifiSentData));
        assertBars((BarChart) monitor.findViewById(R.id.chart1), 1024f);
    }

    @Test
    public void wifiMonitorShowsStoredFiguresAndDailyBars() throws Exception {
        seedTwoApps(512 * MB);
        HomeActivity home = startHome();

        click(home, R.id.imgWifi);
        WIFIMonitorActivity monitor = follow(home);

        assertEquals("Wi-Fi", text(monitor, R.id.txtTitle));
        assertEquals("150.0 MB\nTotal", text(monitor, R.id.txtWifiData));
        assertEquals("100.0 MB", text(monitor, R.id.txtwifiReciveData));
        assertEquals("50.0 MB", text(monitor, R.id.txtwifiSentData));
        assertBars((BarChart) monitor.findViewById(R.id.chart1), 150f);
    }

    @Test
    public void mobileMonitorOpensOfflineWithNativeAdsOn() throws Exception {
        // Passes once the monitor opens and sets its title while offline with native-ad priority
        // 1.
        goOffline();
        prefs().putInt(Constant.NativePriority, 1);
        HomeActivity home = startHome();

        click(home, R.id.imgMobile);
        MobileMonitorActivity monitor = follow(home);

        assertEquals("Mobile", text(monitor, R.id.txtTitle));
    }

    @Test
    public void periodPickedWhileTotalsLoadCountsOnlyThatPeriod() {
        seedTwoApps(512 * MB);
        HomeActivity home = startHome();
        prefs().putInt("Day", 1);
        Constant.filterBrodcast(home);
        idle();

        // back to Today, and to Yesterday again before Today's apps are all counted
        prefs().putInt("Day", 0);
        Constant.filterBrodcast(home);
        // Only one queued main-looper task runs, so Today's reload is left part way when Yesterday
        // is picked again; idle() here would have finished it.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        prefs().putInt("Day", 1);
        Constant.filterBrodcast(home);
        idle();

        // All seeded usage falls on today, so Yesterday totals 0 B; any other figure means Today's
        // late results overwrote it.
        assertEquals("0 B\nTotal", text(home, R.id.txtWifiData));
        assertEquals("0 B\nTotal", text(home, R.id.txtMobileData));
    }

    /**
     * One bar for today, at its day of the month, under the 2 GB (2048 MB) daily limit line.
     */
    private static void assertBars(BarChart chart, float megabytes) {
        List<BarEntry> bars = chart.getData().getDataSets().get(0).getValues();
        assertEquals(1, bars.size());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), bars.get(0).getX(), 0);
        assertEquals(megabytes, bars.get(0).getY(), 0);
        assertEquals(2048f, chart.getAxisLeft().getLimitLines().get(0).getLimit(), 0);
    }

    /**
     * Reads the history back from prefWifiData; the TypeToken keeps the element type, so Gson
     * builds NetWokData objects rather than maps.
     */
    private List<NetWokData> history() {
        return new Gson().fromJson(prefs().getString("prefWifiData"), new TypeToken<ArrayList<NetWokData>>() {
        }.getType());
    }
}
