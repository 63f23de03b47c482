/*
 * Base for the Robolectric tests. Before each test it captures the application, makes AsyncTask
 * work run inline, empties the traffic buckets, registers a binder for the network stats service
 * and grants READ_PHONE_STATE. Its helpers seed installed packages with usage events and traffic,
 * start Home as a launcher would, follow started activities, drive the main looper and read
 * TextViews. The two shadows serve NetworkStatsManager.querySummary and NetworkStats iteration
 * from the static buckets map, so traffic must be seeded before the app queries it.
 */
package com.allario.datausesmonitor;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.INetworkStatsService;
import android.os.Looper;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allario.datausesmonitor.actvity.HomeActivity;
import com.allario.datausesmonitor.utils.PreferenceManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from HomeActivity with seeded installed apps, usage events and traffic. Robolectric
 * has no NetworkStatsManager on SDK 35: the shadows below give one, summing seeded buckets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestCase.ShadowNetworkStatsManager.class, AppTestCase.ShadowNetworkStats.class})
public abstract class AppTestCase {

    // One hour in milliseconds.
    static final long HOUR = 3600_000;
    // 1048576 bytes, matching the 1024-based units of humanReadableByteCount, so 10 * MB shows as
    // "10.0 MB".
    static final long MB = 1024 * 1024;

    protected Application app;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTask work runs on the calling thread, so background loads finish within the call or
        // idle that triggers them.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // The map is static and outlives a single test in the same JVM, so each test starts from
        // an empty map.
        ShadowNetworkStatsManager.buckets.clear();
        // A proxy whose methods return default values is enough for the service lookup to succeed;
        // the actual queries are answered by the shadow.
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class,
                ReflectionHelpers.createNullProxy(INetworkStatsService.class));
        // Needed by TelephonyManager.getNetworkType in Utils.getNetworkClass.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
    }

    protected PreferenceManager prefs() {
        return PreferenceManager.getInstance();
    }

    protected void setUsageAccess(int mode) {
        // Sets the usage-stats app-op for this app's own uid, for example MODE_IGNORED to deny and
        // MODE_ALLOWED to grant.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Installs a package with a uid and label, used in the foreground for the given spans
     * ({start, end} pairs in ms) and with the given mobile and Wi-Fi bytes.
     */
    protected void installApp(String packageName, int uid, long mobileBytes, long wifiBytes, long... spans) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = "Label of " + packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Spans are read in pairs, so a list of odd length fails at spans[i + 1].
        for (int i = 0; i < spans.length; i += 2) {
            shadowOf(usage).addEvent(packageName, spans[i], UsageEvents.Event.MOVE_TO_FOREGROUND);
            shadowOf(usage).addEvent(packageName, spans[i + 1], UsageEvents.Event.MOVE_TO_BACKGROUND);
        }
        // One row is added for each network type even when the bytes are 0.
        ShadowNetworkStatsManager.add(android.net.ConnectivityManager.TYPE_MOBILE, uid, mobileBytes);
        ShadowNetworkStatsManager.add(android.net.ConnectivityManager.TYPE_WIFI, uid, wifiBytes);
    }

    /**
     * Today's midnight plus the given ms, so that the spans fall in Today.
     */
    protected static long today(long offset) {
        // Negative offsets reach into yesterday: today(-5 * HOUR) is 19:00 the day before.
        return com.allario.datausesmonitor.utils.AppUtil.getTimeRange(
                com.allario.datausesmonitor.utils.SortEnum.TODAY)[0] + offset;
    }

    /**
     * A new process with no connection: the shared ad object is not made yet. Returns the network
     * that was active, to bring the connection back.
     */
    protected android.net.NetworkInfo goOffline() {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo active = manager.getActiveNetworkInfo();
        // Clearing the active network makes the device look offline to code that asks
        // ConnectivityManager.
        shadowOf(manager).setActiveNetworkInfo(null);
        HomeActivity.adsClass = null;
        return active;
    }

    protected HomeActivity startHome() {
        // A MAIN and LAUNCHER intent matches a start from the home screen; setup() runs the
        // activity through create, start, resume and becoming visible.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Runs the tasks posted during start-up before the test reads any view.
        idle();
        return home;
    }

    /**
     * Starts the activity the given one asked for last, as the system would.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        // Takes, and so uses up, the next started intent; it is null if none is queued, and the
        // next line then fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The cast is not checked, so the caller's T must match the class that was started.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs only the tasks that are due now, without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        // Moves the looper clock ahead and runs every task that falls due on the way, such as
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Runs the drawer's slide to its end: Robolectric draws no frames, which would drive it.
     */
    static void settleDrawer() {
        // Sixty steps of 16 ms, about 960 ms of looper time, with computeScroll advancing the
        // slide at each step as a drawn frame would.
        for (int i = 0; i < 60; i++) {
            HomeActivity.drawer.computeScroll();
            idleFor(16);
        }
    }

    static void clickRow(HomeActivity home, int position) {
        ((RecyclerView) home.findViewById(R.id.rvNavigation)).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Implements(NetworkStatsManager.class)
    public static class ShadowNetworkStatsManager {
        /**
         * Keyed by ConnectivityManager network type; each row is {uid, received bytes, sent
         * bytes}.
         */
        static final Map<Integer, List<long[]>> buckets = new HashMap<>();

        static void add(int networkType, int uid, long bytes) {
            if (!buckets.containsKey(networkType)) {
                buckets.put(networkType, new ArrayList<long[]>());
            }
            // two thirds received, one third sent
            buckets.get(networkType).add(new long[]{uid, bytes - bytes / 3, bytes / 3});
        }

        @Implementation
        protected NetworkStats querySummary(int networkType, String subscriberId, long startTime, long endTime) {
            NetworkStats stats = Shadow.newInstanceOf(NetworkStats.class);
            List<long[]> rows = buckets.get(networkType);
            ((ShadowNetworkStats) Shadow.extract(stats)).rows = new ArrayDeque<>(rows == null ? new ArrayList<long[]>() : rows);
            return stats;
        }
    }

    @Implements(NetworkStats.class)
    public static class ShadowNetworkStats {
        Deque<long[]> rows;

        @Implementation
        protected boolean hasNextBucket() {
            // rows is set only by querySummary above.
            return !rows.isEmpty();
        }

        @Implementation
        protected boolean getNextBucket(NetworkStats.Bucket bucket) {
            // Rows come out in the order they were added; on an empty deque poll returns null and
            // the next line fails, so callers must check hasNextBucket first.
            long[] row = rows.poll();
            // Bucket has no setters, so its private fields are written by reflection.
            ReflectionHelpers.setField(bucket, "mUid", (int) row[0]);
            ReflectionHelpers.setField(bucket, "mRxBytes", row[1]);
            ReflectionHelpers.setField(bucket, "mTxBytes", row[2]);
            return true;
        }
    }
}
