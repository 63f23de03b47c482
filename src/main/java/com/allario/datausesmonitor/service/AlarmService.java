/*
 * Each time it is started, checks two stored preferences. If the daily-limit switch is on and the
 * mobile percentage is at least 100, it posts a data-limit notification, then stops itself either
 * way. Only stored values are read, so whatever writes mobileDataPER decides when the alert can
 * fire.
 */
package com.allario.datausesmonitor.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.allario.datausesmonitor.R;
import com.allario.datausesmonitor.utils.PreferenceManager;

/**
 * Posts one notification when "DailyLimit" is on and the stored mobile use ("mobileDataPER") has
 * reached 100% of the daily limit, then stops.
 */
public class AlarmService extends Service {

    private static final String CHANNEL_ID = "data_limit";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PreferenceManager preferenceManager = PreferenceManager.getInstance();
        if (preferenceManager.getBoolean("DailyLimit") && preferenceManager.getLong("mobileDataPER") >= 100) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from Android O on; creating one with an existing id
            // again does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.data_limit), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // The fixed id 1 makes a later alert replace the earlier one rather than stacking.
            manager.notify(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.data_limit))
                    .setContentText(getString(R.string.daily_limit_reached))
                    .build());
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
