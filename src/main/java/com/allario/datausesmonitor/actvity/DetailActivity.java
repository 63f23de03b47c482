/*
 * Shows one app's details by reloading the whole app list for the period in Constant.selectedDay.
 * It picks the entry whose package equals Constant.selectedPakage and fills the icon, name, usage
 * time, open count, last event time and mobile bytes from it. Both Constant fields must be set
 * before this screen starts. If no entry matches, the views keep their layout defaults.
 */
package com.allario.datausesmonitor.actvity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allario.datausesmonitor.R;
import com.allario.datausesmonitor.model.AppItem;
import com.allario.datausesmonitor.model.DataManager;
import com.allario.datausesmonitor.utils.AppUtil;
import com.allario.datausesmonitor.utils.Constant;
import com.allario.datausesmonitor.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The use of the app Constant.selectedPakage over the period Constant.selectedDay.
 */
public class DetailActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity);
        ((TextView) findViewById(R.id.txtTitle)).setText("Detail");
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // getApps yields at most one item per package, so at most one pass of this loop fills the
        // views; sort 0 is arbitrary here.
        for (AppItem item : DataManager.getInstance().getApps(this, 0, Constant.selectedDay)) {
            // A null Constant.selectedPakage never equals a package name, so the screen then stays
            // unfilled.
            if (item.mPackageName.equals(Constant.selectedPakage)) {
                ((ImageView) findViewById(R.id.app_image)).setImageDrawable(AppUtil.getPackageIcon(this, item.mPackageName));
                ((TextView) findViewById(R.id.app_name)).setText(item.mName);
                ((TextView) findViewById(R.id.app_usage)).setText(AppUtil.formatMilliSeconds(item.mUsageTime));
                ((TextView) findViewById(R.id.txtCount)).setText(item.mCount + " " + getString(R.string.times_only));
                ((TextView) findViewById(R.id.app_time)).setText(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault()).format(new Date(item.mEventTime)));
                ((TextView) findViewById(R.id.txtMobile)).setText(AppUtil.humanReadableByteCount(item.mMobile));
            }
        }
        Utils.setMyFontNormal((LinearLayout) findViewById(R.id.main), this);
    }
}
