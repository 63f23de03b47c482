/*
 * Thin wrapper over one private SharedPreferences file, opened through the MyApplication instance,
 * that gives one-call typed reads and writes. Each getInstance call builds a new wrapper, but
 * every wrapper reads the same file, so a value written through one is visible through the others.
 * Reads return "", 0 or false for a missing key, so a missing key cannot be told apart from a
 * stored default.
 */
package com.allario.datausesmonitor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.allario.datausesmonitor.MyApplication;

/**
 * Reads and writes the app's preferences, the file ConstantFlag.SHARED_PREFS.
 */
public class PreferenceManager {

    private final SharedPreferences preferences;

    public PreferenceManager() {
        // MyApplication.getInstance() must already be set, so this can only be used once the
        // application object exists.
        preferences = MyApplication.getInstance().getSharedPreferences(ConstantFlag.SHARED_PREFS, Context.MODE_PRIVATE);
    }

    public static PreferenceManager getInstance() {
        return new PreferenceManager();
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after a put sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }
}
