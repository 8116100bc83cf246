/*
 * Keeps one private SharedPreferences file, "settings", behind a lazily created shared instance;
 * reads take a default and writes go through apply().
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store (one SharedPreferences file).
 */
public class PrefsUtils {
    private static PrefsUtils instance;
    private final SharedPreferences prefs;

    private PrefsUtils(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static PrefsUtils getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the instance never holds an activity;
            // contexts passed after the first call are ignored.
            instance = new PrefsUtils(context.getApplicationContext());
        }
        return instance;
    }

    // "" when the key is not set.
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates memory at once and writes the file in the background, so a following get
        // already sees the value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
