/*
 * Each call fetches the default SharedPreferences for the context and reads or writes one key; the
 * setShared overloads pick putBoolean or putString by the value's type, and reads give
 * defaultValue when the key is missing.
 */
package org.zenrara.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes single values in the app's default shared preferences.
 */
public class Util {

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getSharedBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static String getSharedString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void setShared(Context context, String key, boolean value) {
        // apply updates the in-memory values at once and writes them to disk in the background, so
        // a read made right after sees the new value.
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setShared(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
