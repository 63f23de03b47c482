/*
 * Guides the user through granting usage access. A start with the check action opens the system
 * settings screen and polls DataManager.hasPermission every 250 ms on a Handler created with the
 * service on the main thread. When the grant appears, it brings HomeActivity forward with
 * CLEAR_TOP and stops; onDestroy drops any pending check.
 */
package com.allario.datausesmonitor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import com.allario.datausesmonitor.actvity.HomeActivity;
import com.allario.datausesmonitor.model.DataManager;

/**
 * With "service_action_check" it opens the usage-access settings, checks four times a second for
 * the grant, and once granted brings HomeActivity back and stops.
 */
public class AppService extends Service {

    private final Handler handler = new Handler();

    private final Runnable checkPermission = new Runnable() {
        @Override
        public void run() {
            if (DataManager.getInstance().hasPermission(AppService.this)) {
                Intent intent = new Intent(AppService.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                stopSelf();
            } else {
                handler.postDelayed(this, 250);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action does nothing, and START_NOT_STICKY keeps the system
        // from restarting the service with no intent.
        if (intent != null && "service_action_check".equals(intent.getStringExtra("service_action"))) {
            Intent settings = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(settings);
            // Removing first keeps repeated starts from running two polling loops.
            handler.removeCallbacks(checkPermission);
            handler.postDelayed(checkPermission, 250);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkPermission);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
