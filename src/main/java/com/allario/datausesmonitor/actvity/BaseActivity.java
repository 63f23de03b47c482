/*
 * Common superclass of the screens: after the AppCompat setup in onCreate it fetches the shared
 * PreferenceManager, so subclasses may use preferenceManager only after calling super.onCreate.
 */
package com.allario.datausesmonitor.actvity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.allario.datausesmonitor.utils.PreferenceManager;

/**
 * Base of the app's screens: gives them the shared preferences.
 */
public class BaseActivity extends AppCompatActivity {

    public PreferenceManager preferenceManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = PreferenceManager.getInstance();
    }
}
