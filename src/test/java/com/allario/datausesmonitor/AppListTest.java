/*
 * Robolectric tests of the App view on HomeActivity. They cover the per-app list and its three
 * sort orders, the row context menu, the usage-access flow through AppService, the detail screen
 * for a tapped row, the stored category totals, the AlarmService daily-limit notification and
 * AppUtil.getTimeRange. Most tests seed three apps, start Home and click the type label to reach
 * the App view. They then read the row texts after laying out the RecyclerView by hand so that
 * every view holder is bound.
 */
package com.allario.datausesmonitor;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;

import com.allario.datausesmonitor.actvity.DetailActivity;
import com.allario.datausesmonitor.actvity.HomeActivity;
import com.allario.datausesmonitor.service.AlarmService;
import com.allario.datausesmonitor.service.AppService;
import com.allario.datausesmonitor.utils.AppUtil;
import com.allario.datausesmonitor.utils.SortEnum;
import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppListTest extends AppTestCase {

    /**
     * Usage 6 s (opened twice), 3 s and 1 s; last used in the reverse order; mobile data 10, 30
     * and 20 MB.
     */
    private HomeActivity startAppView() {
        installThreeApps();
        return switchToApps(startHome());
    }

    private void installThreeApps() {
        // Derivation: com.example.a is in the foreground from 1000 to 3000 and from 5000 to 9000,
        // which is 2 s plus 4 s, so 6 s over two openings; b has 13000 minus 10000, so 3 s; c has
        // 1 s, ending last at 15000.
        installApp("com.example.a", 10001, 10 * MB, 0, today(1000), today(3000), today(5000), today(9000));
        installApp("com.example.b", 10002, 30 * MB, 0, today(10000), today(13000));
        installApp("com.example.c", 10003, 20 * MB, 0, today(14000), today(15000));
    }

    private static HomeActivity switchToApps(HomeActivity home) {
        // From the default Total view, one click on the type label switches to the App view.
        click(home, R.id.txtType);
        return home;
    }

    private static RecyclerView list(HomeActivity home) {
        RecyclerView list = (RecyclerView) home.findViewById(R.id.list);
        // An explicit measure and layout at 480 by 2000 px binds the rows so that
        // findViewHolderForAdapterPosition finds them; a row laid out below 2000 px would come
        // back null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static List<String> rows(HomeActivity home, int id) {
        RecyclerView list = list(home);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Texts are collected in adapter order, so the list reflects the current sort.
            texts.add(text(list.findViewHolderForAdapterPosition(i).itemView, id));
        }
        return texts;
    }

    private static void sortBy(int radioButton) {
        // Works on the most recently shown dialog, so it must follow the click that opens the sort
        // dialog; idle lets the list re-sort before its rows are read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(radioButton)).setChecked(true);
        dialog.findViewById(R.id.btnOk).performClick();
        idle();
    }

    @Test
    public void appListShowsUsageAndSortsInEachOrder() {
        HomeActivity home = startAppView();

        assertEquals(Arrays.asList("Label of com.example.a", "Label of com.example.b", "Label of com.example.c"), rows(home, R.id.app_name));
        assertEquals(Arrays.asList("0h 0m 6s", "0h 0m 3s", "0h 0m 1s"), rows(home, R.id.app_usage));
        // Each share is the app's usage over the 10 s total: 6 of 10 gives 60%, then 3 gives 30%
        // and 1 gives 10%.
        assertEquals(Arrays.asList("60%", "30%", "10%"), rows(home, R.id.txtPersantage));
        // Only the end of the row is compared: a's two openings and its 10 MB of mobile data,
        // formatted by humanReadableByteCount.
        assertTrue(rows(home, R.id.app_time).get(0).endsWith(" \u00b7 2 times \u00b7 10.0 MB"));
        assertEquals("Usage time", text(home, R.id.txtSortName));

        click(home, R.id.btnSort);
        sortBy(R.id.radioButton2);
        assertEquals("Last used", text(home, R.id.txtSortName));
        // "Last used" orders newest first: c ended at 15000, b at 13000 and a at 9000.
        assertEquals(Arrays.asList("Label of com.example.c", "Label of com.example.b", "Label of com.example.a"), rows(home, R.id.app_name));

        // The toolbar's sort item opens the same dialog as the sort button.
        assertTrue(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.sort, 0));
        sortBy(R.id.radioButton3);
        assertEquals(2, prefs().getInt("sort_list"));
        // The third option is stored as 2 under "sort_list" and orders by mobile data, largest
        // first: b with 30 MB, c with 20 MB and a with 10 MB.
        assertEquals(Arrays.asList("Label of com.example.b", "Label of com.example.c", "Label of com.example.a"), rows(home, R.id.app_name));
    }

    @Test
    public void rowMenuOpensAppInfoAndIgnoresForGood() {
        installThreeApps();
        // A launcher activity is registered for com.example.a so that the Open item has something
        // to start.
        ComponentName launcher = new ComponentName("com.example.a", "com.example.a.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        HomeActivity home = switchToApps(startHome());

        ContextMenuBuilder menu = new ContextMenuBuilder(home);
        list(home).findViewHolderForAdapterPosition(0).itemView.createContextMenu(menu);
        // The row menu has three items: open, more and ignore.
        assertEquals(3, menu.size());
        home.onMenuItemSelected(android.view.Window.FEATURE_CONTEXT_MENU, menu.findItem(R.id.open));
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
        home.onMenuItemSelected(android.view.Window.FEATURE_CONTEXT_MENU, menu.findItem(R.id.more));
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        // "More" opens the system app-details screen for the row's package through a package: URI.
        assertEquals("package:com.example.a", info.getDataString());

        home.onMenuItemSelected(android.view.Window.FEATURE_CONTEXT_MENU, menu.findItem(R.id.ignore));
        idle();
        assertEquals("The app is ignored", ShadowToast.getTextOfLatestToast());
        // Ignoring removes a, which was row 0 under the usage sort, and confirms with a toast.
        assertEquals(Arrays.asList("Label of com.example.b", "Label of com.example.c"), rows(home, R.id.app_name));

        HomeActivity again = switchToApps(startHome());
        // A fresh Home start still hides a, so the ignore outlives the activity.
        assertEquals(Arrays.asList("Label of com.example.b", "Label of com.example.c"), rows(again, R.id.app_name));
    }

    @Test
    public void enableMonitoringWaitsForUsageAccessThenReturnsHome() {
        setUsageAccess(android.app.AppOpsManager.MODE_IGNORED);
        HomeActivity home = startHome();
        // With usage access denied, Home hides the period spinner and the App view shows a switch
        // and a prompt instead of the list.
        assertEquals(View.GONE, home.findViewById(R.id.spinner).getVisibility());
        click(home, R.id.txtType);
        assertEquals(View.VISIBLE, home.findViewById(R.id.enable_switch).getVisibility());
        assertEquals("Allow usage access to monitor apps", text(home, R.id.enable_text));

        ((Switch) home.findViewById(R.id.enable_switch)).setChecked(true);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("service_action_check", start.getStringExtra("service_action"));
        // The service is run by hand from the intent that the switch produced, and it sends the
        // user to the usage-access settings screen.
        AppService service = Robolectric.buildService(AppService.class, start).create().startCommand(0, 1).get();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        idleFor(1000);
        // For 1000 ms of looper time with access still denied, nothing more is started.
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
        setUsageAccess(android.app.AppOpsManager.MODE_ALLOWED);
        idleFor(300);
        // Within 300 ms of access being granted, the service brings Home back and stops itself.
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void tappedRowOpensItsDetail() throws Exception {
        HomeActivity home = startAppView();

        // Under the default usage sort, position 1 is com.example.b.
        list(home).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Builds DetailActivity from the intent that Home started, as the system would.
        DetailActivity detail = follow(home);

        assertEquals("Label of com.example.b", text(detail, R.id.app_name));
        assertEquals("0h 0m 3s", text(detail, R.id.app_usage));
        assertEquals("1 times", text(detail, R.id.txtCount));
        assertEquals("30.0 MB", text(detail, R.id.txtMobile));
    }

    @Test
    public void categoryTotalsAreStoredWhenNoStorePageLoads() throws Exception {
        startAppView();

        // Waits in real time, not looper time, up to 600 times 50 ms, which is 30 s, and ends as
        // soon as a value appears; getString returns "" while the key is absent.
        for (int i = 0; i < 600 && prefs().getString("Creativity").isEmpty(); i++) {
            Thread.sleep(50);
        }

        assertEquals("Total : 0h 0m 0s", prefs().getString("Social"));
        assertEquals("Total : 0h 0m 0s", prefs().getString("Productivity"));
        // All three categories get a zero total.
        assertEquals("Total : 0h 0m 0s", prefs().getString("Creativity"));
    }

    @Test
    public void alarmNotifiesOnlyAtTheDailyLimitWhenItIsOn() {
        installApp("com.example.a", 10001, 0, 0, today(1000), today(2000));

        // Only the last case posts: 1024 MB stays under the limit, and 2048 MB posts nothing while
        // DailyLimit is off.
        assertEquals(0, notificationsAfterAppView(1024 * MB, true));
        assertEquals(0, notificationsAfterAppView(2048 * MB, false));
        // The count covers every notification posted so far, so the cases must stay in this order;
        // a notification posted by an earlier case would raise the later counts.
        assertEquals(1, notificationsAfterAppView(2048 * MB, true));
    }

    private int notificationsAfterAppView(long mobileBytes, boolean dailyLimit) {
        // Clearing the buckets drops the rows that installApp added, so that uid 10001 has only
        // the mobile bytes given here.
        ShadowNetworkStatsManager.buckets.clear();
        ShadowNetworkStatsManager.add(ConnectivityManager.TYPE_MOBILE, 10001, mobileBytes);
        HomeActivity home = startHome();
        // The flag is set after Home starts but before the App view is opened, and that switch is
        // what starts AlarmService.
        prefs().putBoolean("DailyLimit", dailyLimit);
        click(home, R.id.txtType);

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), start.getComponent().getClassName());
        // The service runs one start command synchronously and is expected to stop itself
        // afterwards.
        AlarmService service = Robolectric.buildService(AlarmService.class, start).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    @Test
    public void periodsRunFromTheirStartToNow() {
        // Captured before the calls, so the end of a range that runs to now can only be equal to
        // it or later.
        long now = System.currentTimeMillis();
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);

        long[] today = AppUtil.getTimeRange(SortEnum.TODAY);
        assertEquals(midnight.getTimeInMillis(), today[0]);
        assertTrue(today[1] >= now);
        long[] yesterday = AppUtil.getTimeRange(SortEnum.YESTERDAY);
        assertEquals(midnight.getTimeInMillis(), yesterday[1]);
        midnight.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals(midnight.getTimeInMillis(), yesterday[0]);

        Calendar week = Calendar.getInstance();
        week.setTimeInMillis(AppUtil.getTimeRange(SortEnum.THIS_WEEK)[0]);
        assertEquals(week.getFirstDayOfWeek(), week.get(Calendar.DAY_OF_WEEK));
        // The week's start lies within the last seven days whichever day the locale takes as its
        // first.
        assertTrue(now - week.getTimeInMillis() < 7 * 24 * HOUR);
        Calendar month = Calendar.getInstance();
        month.setTimeInMillis(AppUtil.getTimeRange(SortEnum.THIS_MONTH)[0]);
        assertEquals(1, month.get(Calendar.DAY_OF_MONTH));
        Calendar year = Calendar.getInstance();
        year.setTimeInMillis(AppUtil.getTimeRange(SortEnum.THIS_YEAR)[0]);
        assertEquals(1, year.get(Calendar.DAY_OF_YEAR));
        // The year's start is at midnight on 1 January, not at the current hour.
        assertEquals(0, year.get(Calendar.HOUR_OF_DAY));
    }
}
