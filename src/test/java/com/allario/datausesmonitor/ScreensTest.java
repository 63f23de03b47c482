/*
 * Drives the home, settings and speed screens through Robolectric and checks what they display.
 * The limit test opens settings from home's first row, changes limits through the dialog that
 * enterLimit fills in, and expects the new figures on both screens without restarting home. The
 * speed test moves the shadowed traffic counters between clock advances and checks the rates
 * before and after the screen is paused.
 */
package com.allario.datausesmonitor;

import android.app.Dialog;
import android.widget.EditText;

import com.allario.datausesmonitor.actvity.HomeActivity;
import com.allario.datausesmonitor.actvity.SettingsActivity;
import com.allario.datausesmonitor.speed.activity.InternetSpeedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTrafficStats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestCase {

    /**
     * Opens the limit dialog for the given row and types size. switchUnit clicks the unit toggle
     * before OK, which in the first test turns the default GB into MB.
     */
    private static void enterLimit(SettingsActivity settings, int row, String size, boolean switchUnit) {
        click(settings, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etDataNumber)).setText(size);
        if (switchUnit) {
            dialog.findViewById(R.id.layMemoryType).performClick();
        }
        dialog.findViewById(R.id.btnOk).performClick();
        idle();
    }

    @Test
    public void settingsChangeTheLimitsShownHereAndAtHome() throws Exception {
        installApp("com.example.mail", 10001, 125 * MB, 0, today(1000), today(2000));
        HomeActivity home = startHome();
        // 125 MB of mobile data against the default 2 GB (2048 MB) daily limit: 125 / 2048 ≈ 6.1%.
        assertEquals("6.1%", text(home, R.id.txtPersantage));
        clickRow(home, 1);
        SettingsActivity settings = follow(home);
        assertEquals("2", text(settings, R.id.txtDailySize));
        assertEquals("GB", text(settings, R.id.txtDailyType));

        enterLimit(settings, R.id.layDailyLimit, "500", true);
        assertEquals("500", text(settings, R.id.txtDailySize));
        assertEquals("MB", text(settings, R.id.txtDailyType));
        assertEquals("500", text(home, R.id.txtDataLimit));
        assertEquals("MB", text(home, R.id.txtDataType));
        // The same 125 MB against the new 500 MB limit gives 125 / 500 = 25%, so home follows the
        // changed limit.
        assertEquals("25%", text(home, R.id.txtPersantage));

        // An empty entry leaves the daily limit at 500 rather than clearing it.
        enterLimit(settings, R.id.layDailyLimit, "", false);
        assertEquals("500", text(settings, R.id.txtDailySize));
        // Without the unit switch the monthly limit keeps GB, and the untouched weekly limit keeps
        // its default 2.
        enterLimit(settings, R.id.layMonthlyLimit, "40", false);
        assertEquals("40", text(settings, R.id.txtMonthlySize));
        assertEquals("GB", text(settings, R.id.txtMonthlyType));
        assertEquals("2", text(settings, R.id.txtWeeklySize));
    }

    @Test
    public void speedScreenShowsBytesPerSecondWhileShown() throws Exception {
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(1000);
        HomeActivity home = startHome();
        clickRow(home, 2);
        ActivityController<InternetSpeedActivity> controller = Robolectric.buildActivity(InternetSpeedActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        InternetSpeedActivity speed = controller.get();

        // 3 MB received and 1 MB sent within idleFor(1000) read as 3.0 and 1.0 MB/s.
        ShadowTrafficStats.setTotalRxBytes(1000 + 3 * (int) MB);
        ShadowTrafficStats.setTotalTxBytes(1000 + (int) MB);
        idleFor(1000);
        assertEquals("3.0 MB/s", text(speed, R.id.txtDownload));
        assertEquals("1.0 MB/s", text(speed, R.id.txtUpload));

        // While paused, 5 MB more arrives over 3000 ms, which would read about 1.7 MB/s if
        // sampled; the unchanged 3.0 MB/s shows sampling stops.
        controller.pause();
        ShadowTrafficStats.setTotalRxBytes(1000 + 8 * (int) MB);
        idleFor(3000);
        assertEquals("3.0 MB/s", text(speed, R.id.txtDownload));
    }
}
