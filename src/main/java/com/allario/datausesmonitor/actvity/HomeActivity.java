/*
 * Hosts the main screen: a drawer holding a navigation fragment, a content frame that switches
 * between a totals fragment and a per-app fragment, and a period spinner whose choice is saved and
 * broadcast. onCreate starts ad loading only when connected and seeds default limit preferences on
 * first run. It then binds the views and wires the listeners, in that order, since the listeners
 * and SettingsActivity.showLimit need the bound views. The static fields keep their values beyond
 * any one instance, and adsClass is both read and created by MobileMonitorActivity. A back press
 * closes the drawer or opens an exit dialog, and destroying the activity stops AppService.
 */
package com.allario.datausesmonitor.actvity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.allario.datausesmonitor.R;
import com.allario.datausesmonitor.fragment.AppFragment;
import com.allario.datausesmonitor.fragment.NavigationFragment;
import com.allario.datausesmonitor.fragment.TotalFragment;
import com.allario.datausesmonitor.model.DataManager;
import com.allario.datausesmonitor.network.AdsClass;
import com.allario.datausesmonitor.network.ConnectivityReceiver;
import com.allario.datausesmonitor.service.AppService;
import com.allario.datausesmonitor.utils.Constant;
import com.allario.datausesmonitor.utils.PreferenceManager;
import com.allario.datausesmonitor.utils.Utils;

public class HomeActivity extends BaseActivity {


    /**
     * Shared ad helper that stays null until an activity creates it while connected, so each user
     * checks for null first.
     */
    public static AdsClass adsClass;
    public static TextView txtDataLimit, txtDataType;
    /**
     * True while the per-app fragment fills the content frame and false while the totals fragment
     * does; being static, it keeps its value when the activity is recreated.
     */
    public static Boolean isTotal = false;
    public static DrawerLayout drawer;
    LinearLayout adslayout;
    Toolbar toolbar;
    TextView tvTitle;
    ImageView btnOpenDrawer;
    TextView txtType;
    private RelativeLayout main;
    private Spinner spinner;
    private ImageView imgCancle;
    TextView btnExit, btnRate;
    /**
     * Labels for the period spinner; position i is paired with entry i of R.array.duration_int, so
     * that array needs at least as many entries as this list.
     */
    String []list={"Today","Yesterday","Weekly","Monthly","Yearly"};


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The window flags are set before super.onCreate and setContentView so full-screen mode
        // applies when the content is laid out.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homeactvitity);
        if (ConnectivityReceiver.isConnected()) {
            adsClass = new AdsClass(this);
            new getAdsManageData().execute();
            adsClass.loadFacebookFullscreenAds();
        }

        // On recreation the fragment manager restores the fragment that was showing, so the totals
        // fragment is placed only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frameGallery, new TotalFragment(), "SOMETAG").commit();
            isTotal = false;
        }
        // These two values are rewritten on every launch, unlike the first-run defaults below.
        PreferenceManager.getInstance().putString(Constant.adsType, Constant.facebook);
        PreferenceManager.getInstance().putInt(Constant.Priority, 3);
        // A first run is detected by reading 0 for "oneTime", and setting it to 1 first keeps the
        // defaults from being written again. The daily, weekly and monthly limits each start with
        // type 2 and size 2; MobileMonitorActivity reads type 2 as size times 1024, so the daily
        // limit becomes 2048.
        if (preferenceManager.getInt("oneTime") == 0) {
            preferenceManager.putInt("oneTime", 1);
            preferenceManager.putBoolean("DisplayDataTrafi", true);
            preferenceManager.putBoolean("ExcludeWifiData", true);
            PreferenceManager.getInstance().putInt("sort_list", 0);
            preferenceManager.putBoolean("DailyLimit", true);
            PreferenceManager.getInstance().putInt("PREF_MEMORY_DAILY_TYPE", 2);
            PreferenceManager.getInstance().putInt("PREF_MEMORY_WEEKLY_TYPE", 2);
            PreferenceManager.getInstance().putInt("PREF_MEMORY_MONTHLY_TYPE", 2);

            PreferenceManager.getInstance().putLong("PREF_MEMORY_DAILY_SIZE", 2);
            PreferenceManager.getInstance().putLong("PREF_MEMORY_WEEKLY_SIZE", 2);
            PreferenceManager.getInstance().putLong("PREF_MEMORY_MONTHLY_SIZE", 2);
        }
        drawer = (DrawerLayout) findViewById(R.id.drawerLayout);
        main = (RelativeLayout) findViewById(R.id.main);
        tvTitle = (TextView) findViewById(R.id.toolbar_tvTitle);
        btnOpenDrawer = (ImageView) findViewById(R.id.toolbar_ivNavigation);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        txtType = (TextView) findViewById(R.id.txtType);
        txtDataLimit = (TextView) findViewById(R.id.txtDataLimit);
        txtDataType = (TextView) findViewById(R.id.txtDataType);
        // Needs txtDataLimit and txtDataType, which are bound just above.
        SettingsActivity.showLimit(txtDataLimit, txtDataType, "DAILY");
        spinner=(Spinner)findViewById(R.id.spinner);
        setToolbarTitle("Data Usage");
        // The drawer opens from the custom toolbar image instead of a navigation icon; the toggle
        // gets no toolbar, and syncState keeps its state in line with the drawer.
        toolbar.setNavigationIcon(null);
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        replaceNavigationFragment();
        initSpinner();
        // Toggles the content frame. When isTotal is true the app fragment is showing, so a click
        // shows totals and clears the flag; otherwise it shows the app fragment and sets the flag.
        // The label names the fragment now shown.
        txtType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTotal) {
                    txtType.setText("Total");
                    getSupportFragmentManager().beginTransaction().replace(R.id.frameGallery, new TotalFragment(), "SOMETAG").commit();
                    isTotal = false;
                } else {
                    txtType.setText("App");
                    getSupportFragmentManager().beginTransaction().replace(R.id.frameGallery, new AppFragment(), "SOMETAG").commit();
                    isTotal = true;
                }
            }
        });
        btnOpenDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCloseDrawer();
            }
        });
        Utils.setMyFontNormal(main, this);

    }

    /**
     * The spinner is made visible and filled only when DataManager reports the permission;
     * otherwise its visibility stays as the layout set it.
     */
    private void initSpinner() {
        if (DataManager.getInstance().hasPermission(this)) {
            spinner.setVisibility(View.VISIBLE);
            initSpinnerAdapter();
        }
    }

    public void initSpinnerAdapter() {
        spinner=(Spinner)findViewById(R.id.spinner);
        // The collapsed view uses white text and the drop-down rows use gray, both at size 13 in
        // the app's normal font.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_view,list) {

            public View getView(int position, View convertView, ViewGroup parent) {

                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(Utils.setMyFontNormal(HomeActivity.this));
                v.setTextColor(HomeActivity.this.getResources().getColor(R.color.white));
                v.setTextSize(13);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(Utils.setMyFontNormal(HomeActivity.this));
                v.setTextColor(HomeActivity.this.getResources().getColor(R.color.colorGray));
                v.setTextSize(13);

                return v;
            }
        };
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int[] per = getResources().getIntArray(R.array.duration_int);
                preferenceManager.putInt("Day", per[position]);
                Constant.filterBrodcast(HomeActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        dataAdapter.setDropDownViewResource(R.layout.spinner_view);
        spinner.setAdapter(dataAdapter);
    }


    /**
     * Sets the left and right margins of each tab to marginOffset; for example, 4 gives every tab
     * 4 px on both sides. The first child of the TabLayout is taken as the strip holding the tab
     * views, and if it isn't a ViewGroup nothing changes. requestLayout makes the new margins take
     * effect.
     */
    public static void reduceMarginsInTabs(TabLayout tabLayout, int marginOffset) {
        View tabStrip = tabLayout.getChildAt(0);
        if (tabStrip instanceof ViewGroup) {
            ViewGroup tabStripGroup = (ViewGroup) tabStrip;
            for (int i = 0; i < tabStripGroup.getChildCount(); i++) {
                View tabView = tabStripGroup.getChildAt(i);
                if (tabView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).leftMargin = marginOffset;
                    ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).rightMargin = marginOffset;
                }
            }
            tabLayout.requestLayout();
        }
    }


    @SuppressLint("RtlHardcoded")
    @Override
    public void onBackPressed() {
        // With the drawer open, a back press only closes it; otherwise a new exit dialog is built
        // on each press.
        if (drawer.isDrawerOpen(Gravity.LEFT))
            drawer.closeDrawer(Gravity.LEFT);
        else {
            final Dialog exitDialog = new Dialog(HomeActivity.this);
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setContentView(R.layout.exitdialog);
            // Because the dialog is not cancelable, back presses and outside touches leave it
            // open, and only its three buttons dismiss it.
            exitDialog.setCancelable(false);
            btnExit = (TextView) exitDialog.findViewById(R.id.btnExit);
            btnRate = (TextView) exitDialog.findViewById(R.id.btnRate);
            imgCancle = (ImageView) exitDialog.findViewById(R.id.imgCancle);
            adslayout = (LinearLayout) exitDialog.findViewById(R.id.adslayout);
            // The native ad is placed only when online and the shared helper exists; onCreate
            // creates adsClass only when connected.
            if (ConnectivityReceiver.isConnected() && adsClass != null) {
                adsClass.netivefacebookbig(adslayout, HomeActivity.this, 0, true);
                adslayout.setVisibility(View.VISIBLE);
            } else {
                adslayout.setVisibility(View.GONE);
                Log.e("Test", "RewardAd No Internet Connected:");
            }
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before finish so its window closes together with the
                    // activity.
                    exitDialog.dismiss();
                    finish();
                }
            });
            btnRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rateApp(HomeActivity.this);
                    exitDialog.dismiss();
                }
            });
            imgCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.dismiss();
                }
            });
            exitDialog.show();
        }
    }

    /**
     * Opens the app's store details page through a market: URI, but only if some activity resolves
     * it; when none does, nothing happens and startActivity is never reached.
     */
    public static void rateApp(Activity mActHome) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActHome.getPackageName()));
        if (mActHome.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() >= 1) {
            mActHome.startActivity(intent);
        }
    }

    /**
     * Called from the toolbar image: it closes the left drawer if it is open and opens it
     * otherwise.
     */
    private void openCloseDrawer() {
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        } else {
            drawer.openDrawer(Gravity.LEFT);
        }
    }

    public void replaceNavigationFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainerNavigationMenu, NavigationFragment.newInstance(), "Navigation").commit();
    }

    public void setToolbarTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Closes the drawer only when it is open; at any other time the call does nothing.
     */
    public void closeNavigationDrawer() {
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops AppService whenever this activity is destroyed, before the base class tears down.
        stopService(new Intent(getApplicationContext(), AppService.class));
        super.onDestroy();
    }
}
