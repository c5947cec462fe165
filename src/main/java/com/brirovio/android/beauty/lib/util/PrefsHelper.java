/*
 * Holds the app-wide shared preferences and the database helper in static fields; each getter
 * returns null until its init method has run.
 */
package com.brirovio.android.beauty.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lansabex.android.sdk.lib.database.Database;
import com.lansabex.android.sdk.lib.database.DatabaseHelper;

public final class PrefsHelper {
    private static SharedPreferences preferences;
    private static DatabaseHelper tracker;

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static void initPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Every model class is registered before open(), and a second call replaces the helper without
     * closing the first one.
     */
    public static void initTracker(Context context, Class[] modelClasses, String databaseName, DatabaseHelper.Callback listener) {
        tracker = new DatabaseHelper(context, databaseName, listener);
        for (Class modelClass: modelClasses) {
            tracker.registerModel(modelClass);
        }
        tracker.open();
    }

    public static Database getTracker() {
        return tracker;
    }

    /**
     * Closes the helper but keeps the reference, so getTracker still returns the closed helper.
     */
    public static void stopTracker() {
        if(tracker != null) {
            tracker.close();
        }
    }
}
