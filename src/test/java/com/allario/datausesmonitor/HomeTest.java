/*
 * Robolectric tests of HomeActivity itself. They cover the defaults on a first start, the period
 * spinner reloading the Total view, and the type label swapping fragments under the tag "SOMETAG".
 * They also cover the drawer rows, back presses with the exit dialog, and how many broadcast
 * receivers the Total view registers across resumes. Drawer checks call settleDrawer after each
 * open or close, and store-page checks read the next intent that the activity started.
 */
package com.allario.datausesmonitor;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.allario.datausesmonitor.actvity.HomeActivity;
import com.allario.datausesmonitor.fragment.AppFragment;
import com.allario.datausesmonitor.fragment.TotalFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestCase {

    @Test
    public void startShowsHomeWithDefaults() {
        HomeActivity home = startHome();

        assertEquals("Data Usage", text(home, R.id.toolbar_tvTitle));
        assertEquals("Total", text(home, R.id.txtType));
        // The default limit shows as 2 GB.
        assertEquals("2", text(home, R.id.txtDataLimit));
        assertEquals("GB", text(home, R.id.txtDataType));
        assertEquals(View.VISIBLE, home.findViewById(R.id.spinner).getVisibility());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("SOMETAG") instanceof TotalFragment);
        // The navigation drawer has six rows, and the drawer starts closed.
        assertEquals(6, ((RecyclerView) home.findViewById(R.id.rvNavigation)).getAdapter().getItemCount());
        assertFalse(HomeActivity.drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void periodFilterReloadsTotalForThePeriod() {
        installApp("com.example.today", 10001, 0, 4 * MB, today(HOUR), today(2 * HOUR));
        // Wi-Fi only: 4 MB used from 01:00 to 02:00 today, and 6 MB from 19:00 to 20:00 yesterday.
        installApp("com.example.yesterday", 10002, 0, 6 * MB, today(-5 * HOUR), today(-4 * HOUR));
        HomeActivity home = startHome();
        // Today's total counts only the 4 MB app.
        assertEquals("4.0 MB\nTotal", text(home, R.id.txtWifiData));

        ((Spinner) home.findViewById(R.id.spinner)).setSelection(1);
        idle();

        // Spinner position 1 is YESTERDAY, stored under "Day" as the enum's ordinal.
        assertEquals(1, prefs().getInt("Day"));
        assertEquals("6.0 MB\nTotal", text(home, R.id.txtWifiData));
    }

    @Test
    public void typeLabelSwapsTotalAndAppViews() {
        HomeActivity home = startHome();

        click(home, R.id.txtType);
        assertEquals("App", text(home, R.id.txtType));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("SOMETAG") instanceof AppFragment);

        click(home, R.id.txtType);
        assertEquals("Total", text(home, R.id.txtType));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("SOMETAG") instanceof TotalFragment);

        // a new start after leaving from the App view begins at Total again
        click(home, R.id.txtType);
        HomeActivity again = startHome();
        // The new activity opens at Total, so one click yields App.
        click(again, R.id.txtType);
        assertEquals("App", text(again, R.id.txtType));
    }

    @Test
    public void drawerRowsCloseShareAndOpenStorePages() {
        HomeActivity home = startHome();
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + home.getPackageName()));
        // Registering a resolver for the market URI gives the Rate row a store to open.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());

        click(home, R.id.toolbar_ivNavigation);
        settleDrawer();
        assertTrue(HomeActivity.drawer.isDrawerOpen(Gravity.LEFT));
        // Row 0 closes the open drawer.
        clickRow(home, 0);
        settleDrawer();
        assertFalse(HomeActivity.drawer.isDrawerOpen(Gravity.LEFT));

        // Row 3 opens the developer's page in the public Play Store.
        clickRow(home, 3);
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio",
                shadowOf(home).getNextStartedActivity().getDataString());
        clickRow(home, 4);
        // Row 4 starts a chooser; the ACTION_SEND intent inside it carries a text that ends with
        // the app's store id.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + home.getPackageName()));
        clickRow(home, 5);
        assertEquals(market.getData(), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void rateRowStartsNothingWithoutAStore() {
        HomeActivity home = startHome();

        // With no resolver for the market URI, the Rate row starts nothing.
        clickRow(home, 5);

        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeExit() {
        HomeActivity home = startHome();
        click(home, R.id.toolbar_ivNavigation);
        settleDrawer();

        // While the drawer is open, the first back press only closes it and shows no dialog.
        home.onBackPressed();
        settleDrawer();
        assertFalse(HomeActivity.drawer.isDrawerOpen(Gravity.LEFT));
        assertNull(ShadowDialog.getLatestDialog());

        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the ad stand-in shows nothing in the dialog's ad slot
        assertEquals(0, ((LinearLayout) dialog.findViewById(R.id.adslayout)).getChildCount());
        // Cancelling dismisses the dialog and keeps the activity running.
        dialog.findViewById(R.id.imgCancle).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        // The exit button finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExit).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backAsksBeforeExitWhenTheConnectionCameBackAfterAnOfflineStart() {
        NetworkInfo network = goOffline();
        HomeActivity home = startHome();
        // The connection comes back after Home has started offline and before back is pressed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);

        home.onBackPressed();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void totalViewListensOnceHoweverOftenHomeResumes() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Pausing and resuming twice must not add receivers: exactly one comes from TotalFragment.
        controller.pause().resume().pause().resume();
        assertEquals(1, totalViewReceivers());

        // a start cut short before Home is shown
        Robolectric.buildActivity(HomeActivity.class).create().start().stop().destroy();
    }

    private int totalViewReceivers() {
        int count = 0;
        // Counts the receivers registered for packageName + ".USER_ACTION" whose class is nested
        // in TotalFragment.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent(app.getPackageName() + ".USER_ACTION"))) {
            if (receiver.getClass().getEnclosingClass() == TotalFragment.class) {
                count++;
            }
        }
        return count;
    }
}
