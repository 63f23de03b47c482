/*
 * Lists the daily, weekly and monthly data limits stored in preferences and lets each row edit
 * one. onCreate binds the six TextViews, wires each row to Constant.limitDialog with type 1, 2 or
 * 3, draws the stored values, and then registers a receiver for the package's USER_ACTION
 * broadcast; onDestroy unregisters it. When that broadcast carries the data-limit flag, the three
 * rows are redrawn and HomeActivity's static daily-limit views are updated through the same
 * showLimit.
 */
package com.allario.datausesmonitor.actvity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allario.datausesmonitor.R;
import com.allario.datausesmonitor.utils.Constant;
import com.allario.datausesmonitor.utils.PreferenceManager;
import com.allario.datausesmonitor.utils.Utils;

/**
 * Daily, weekly and monthly data limits. Each row opens Constant.limitDialog; its data-limit
 * broadcast refreshes the rows and the daily limit shown on the home screen.
 */
public class SettingsActivity extends BaseActivity {

    private TextView txtDailySize, txtDailyType, txtWeeklySize, txtWeeklyType, txtMonthlySize, txtMonthlyType;

    /**
     * Only intents whose Constant.BRODCAST_DATA_LIMIT extra is true cause a refresh; a missing
     * extra counts as false.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra(Constant.BRODCAST_DATA_LIMIT, false)) {
                refreshLimits();
                showLimit(HomeActivity.txtDataLimit, HomeActivity.txtDataType, "DAILY");
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        ((TextView) findViewById(R.id.txtTitle)).setText("Settings");
        txtDailySize = (TextView) findViewById(R.id.txtDailySize);
        txtDailyType = (TextView) findViewById(R.id.txtDailyType);
        txtWeeklySize = (TextView) findViewById(R.id.txtWeeklySize);
        txtWeeklyType = (TextView) findViewById(R.id.txtWeeklyType);
        txtMonthlySize = (TextView) findViewById(R.id.txtMonthlySize);
        txtMonthlyType = (TextView) findViewById(R.id.txtMonthlyType);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        openLimitDialog(R.id.layDailyLimit, 1);
        openLimitDialog(R.id.layWeeklyLimit, 2);
        openLimitDialog(R.id.layMonthlyLimit, 3);
        refreshLimits();
        Utils.setMyFontNormal((LinearLayout) findViewById(R.id.main), this);
        // Registered last, after the TextViews exist, because onReceive writes to them; the
        // matching unregister is in onDestroy.
        registerReceiver(broadcastReceiver, new IntentFilter(getPackageName() + ".USER_ACTION"));
    }

    /**
     * type is final so the anonymous listener can capture it; it tells limitDialog which period
     * the row edits (1 daily, 2 weekly, 3 monthly, as passed in onCreate).
     */
    private void openLimitDialog(int rowId, final int type) {
        findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.limitDialog(SettingsActivity.this, type);
            }
        });
    }

    private void refreshLimits() {
        showLimit(txtDailySize, txtDailyType, "DAILY");
        showLimit(txtWeeklySize, txtWeeklyType, "WEEKLY");
        showLimit(txtMonthlySize, txtMonthlyType, "MONTHLY");
    }

    /**
     * Shows the stored limit of the period (DAILY, WEEKLY or MONTHLY): its size and its unit, MB
     * for type 1 and GB for type 2.
     */
    public static void showLimit(TextView txtSize, TextView txtType, String period) {
        // The period builds the key: for example, WEEKLY reads PREF_MEMORY_WEEKLY_SIZE and
        // PREF_MEMORY_WEEKLY_TYPE.
        txtSize.setText("" + PreferenceManager.getInstance().getLong("PREF_MEMORY_" + period + "_SIZE"));
        // Any stored type other than 1 shows GB.
        txtType.setText(PreferenceManager.getInstance().getInt("PREF_MEMORY_" + period + "_TYPE") == 1 ? "MB" : "GB");
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
