/*
 * Static helpers with no shared state: they map a package name to its uid or icon, turn a SortEnum
 * period into a {start, end} range in milliseconds, and format byte counts and durations for
 * display. Periods are worked out on a Calendar in the device's default time zone and locale, and
 * each call reads the clock afresh. For a package that is not installed, the two package lookups
 * return -1 or null rather than throwing.
 */
package com.allario.datausesmonitor.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.Calendar;
import java.util.Locale;

public final class AppUtil {

    /**
     * Returns -1 when the package is not installed, so it matches no traffic bucket.
     */
    public static int getAppUid(PackageManager packageManager, String packageName) {
        try {
            return packageManager.getApplicationInfo(packageName, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            // A uid of -1 is never assigned to a real package.
            return -1;
        }
    }

    /**
     * {start, end} of the period in ms: from its start to now; yesterday ends at today's midnight.
     */
    public static long[] getTimeRange(SortEnum sort) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        // Truncating to midnight first makes every case below start on a day boundary; TODAY falls
        // to the default branch and gives {today 00:00, now}.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        switch (sort) {
            case YESTERDAY:
                // For example, at 14:30 on the 10th this gives {00:00 on the 9th, 00:00 on the
                // 10th}, a range that no longer moves with the clock.
                long midnight = calendar.getTimeInMillis();
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                return new long[]{calendar.getTimeInMillis(), midnight};
            case THIS_WEEK:
                // The first day of the week depends on the locale, for example Sunday in the US
                // and Monday in much of Europe; setting DAY_OF_WEEK stays within the current week.
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                break;
            case THIS_MONTH:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case THIS_YEAR:
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                break;
            default:
                break;
        }
        // The end is the moment the method was called, read before the fields were reset, so it is
        // never earlier than the start.
        return new long[]{calendar.getTimeInMillis(), now};
    }

    /**
     * For example 1572864 gives "1.5 MB".
     */
    public static String humanReadableByteCount(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        // The integer part of log base 1024 picks the unit, for example 1023 gives "1023 B"
        // through the early return and 1024 gives exp 1 and "1.0 KB"; Locale.US keeps the decimal
        // point a period on any device.
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
    }

    /**
     * Whole MB, the unit the data limits are kept in.
     */
    public static long humanReadableByte(long bytes) {
        // Integer division truncates, so 1.5 MB gives 1 and 2048 MB, which is 2 GB, gives 2048.
        return bytes / (1024 * 1024);
    }

    /**
     * For example 3723000 gives "1h 2m 3s".
     */
    public static String formatMilliSeconds(long milliSeconds) {
        long seconds = milliSeconds / 1000;
        // Hours are not wrapped at 24, so 90000000 ms gives "25h 0m 0s"; leftover milliseconds
        // below a second are dropped.
        return String.format(Locale.US, "%dh %dm %ds", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    public static Drawable getPackageIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // Callers get null for a package that is not installed and must handle it.
            return null;
        }
    }
}
