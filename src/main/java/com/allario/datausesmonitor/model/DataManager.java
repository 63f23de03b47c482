/*
 * Builds per-app usage lists from system services. getApps turns the day index into a time range
 * through SortEnum and AppUtil, then replays the usage events in that range. It pairs each
 * foreground event with the next background event of the same package to add up usage time, and
 * counts the foreground events. It then attaches mobile bytes from getMobileBytes by uid and sorts
 * the list. hasPermission tells callers whether usage access has been granted.
 */
package com.allario.datausesmonitor.model;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Process;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.allario.datausesmonitor.db.DbIgnoreExecutor;
import com.allario.datausesmonitor.utils.AppUtil;
import com.allario.datausesmonitor.utils.SortEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Per-app usage of a period, read from UsageStatsManager events and NetworkStatsManager.
 */
public class DataManager {

    private static final DataManager instance = new DataManager();

    public static DataManager getInstance() {
        return instance;
    }

    /**
     * True once the user has granted usage access to this app.
     */
    public boolean hasPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow reports the mode without throwing; any mode other than MODE_ALLOWED,
        // including the default, counts as not granted.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * One item per package brought to the foreground in the period of day (SortEnum), ignored
     * packages left out, ordered by sort (R.array.sort): 0 usage time, 1 last used, 2 mobile data,
     * largest first.
     */
    public List<AppItem> getApps(Context context, int sort, int day) {
        long[] range = AppUtil.getTimeRange(SortEnum.getSortEnum(day));
        PackageManager packageManager = context.getPackageManager();
        // DbIgnoreExecutor must already be initialised, as MyApplication.onCreate does.
        Set<String> ignored = DbIgnoreExecutor.getInstance().getIgnoredPackages();
        // LinkedHashMap keeps packages in the order they first came to the foreground, and the
        // stable sort keeps that order for equal keys.
        Map<String, AppItem> items = new LinkedHashMap<>();
        Map<String, Long> foregroundSince = new HashMap<>();

        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = usageStatsManager.queryEvents(range[0], range[1]);
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            String packageName = event.getPackageName();
            if (ignored.contains(packageName)) {
                continue;
            }
            AppItem item = items.get(packageName);
            // Each foreground event counts one open and restarts the package's open interval; a
            // second foreground with no background in between just moves the start.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                if (item == null) {
                    item = new AppItem();
                    item.mPackageName = packageName;
                    item.mName = getLabel(packageManager, packageName);
                    items.put(packageName, item);
                }
                item.mCount++;
                foregroundSince.put(packageName, event.getTimeStamp());
            } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND && foregroundSince.containsKey(packageName)) {
                item.mUsageTime += event.getTimeStamp() - foregroundSince.remove(packageName);
            }
            // The last event of any type for a known package becomes mEventTime; events before its
            // first foreground are not recorded.
            if (item != null) {
                item.mEventTime = event.getTimeStamp();
            }
        }

        Map<Integer, Long> mobileBytes = getMobileBytes(context, range);
        for (AppItem item : items.values()) {
            // Bytes are matched by uid, so packages sharing a uid each show that uid's full total;
            // a uid with no entry gets 0.
            Long bytes = mobileBytes.get(AppUtil.getAppUid(packageManager, item.mPackageName));
            item.mMobile = bytes == null ? 0 : bytes;
        }

        List<AppItem> list = new ArrayList<>(items.values());
        Collections.sort(list, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem left, AppItem right) {
                // Any sort other than 1 or 2 falls back to usage time; comparing right to left
                // puts the largest first.
                if (sort == 1) {
                    return Long.compare(right.mEventTime, left.mEventTime);
                } else if (sort == 2) {
                    return Long.compare(right.mMobile, left.mMobile);
                }
                return Long.compare(right.mUsageTime, left.mUsageTime);
            }
        });
        return list;
    }

    private String getLabel(PackageManager packageManager, String packageName) {
        try {
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // Uninstalled or unknown packages are shown by their package name.
            return packageName;
        }
    }

    /**
     * Mobile bytes per uid in the range; empty without READ_PHONE_STATE or the stats service.
     */
    private Map<Integer, Long> getMobileBytes(Context context, long[] range) {
        Map<Integer, Long> bytes = new HashMap<>();
        NetworkStatsManager networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
        // Without the stats service or READ_PHONE_STATE, which getSubscriberId needs, the map
        // stays empty and every app gets 0.
        if (networkStatsManager == null || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return bytes;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            NetworkStats networkStats = networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, telephonyManager.getSubscriberId(), range[0], range[1]);
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            while (networkStats.hasNextBucket()) {
                networkStats.getNextBucket(bucket);
                Long sum = bytes.get(bucket.getUid());
                // Buckets of one uid are summed as received plus sent bytes: buckets of 100+50 and
                // 30+20 give 200.
                bytes.put(bucket.getUid(), (sum == null ? 0 : sum) + bucket.getRxBytes() + bucket.getTxBytes());
            }
            networkStats.close();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
