/*
 * Writes and reads string values in the default shared preferences of the context held in
 * App_cte.appctx, which must be set before either call.
 */
package com.velralin.util;

import android.preference.PreferenceManager;

import com.velralin.App_cte;

/**
 * Plain string settings in the app's default preferences.
 */
public class SpUtil {

    public static void storeString(String key, String value) {
        // apply writes to disk in the background, while the new value is readable at once.
        PreferenceManager.getDefaultSharedPreferences(App_cte.appctx).edit().putString(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(App_cte.appctx).getString(key, defaultValue);
    }
}
