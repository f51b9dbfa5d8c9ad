package com.ixvotec.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.prefs.PrefsImpl;

/**
 * The app-wide key/value store, one preferences file shared by every process. Writes are
 * committed at once so that the other processes read them.
 */
public class SharedPrefs {
    private static final String NAME_SUFFIX = "_preferences_app";

    private static PrefsImpl prefs;

    public static void init(Context app, PrefsImpl impl) {
        prefs = impl;
    }

    public static String getPreferencesName() {
        return GameApp.mContext.getPackageName() + NAME_SUFFIX;
    }

    public static String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    /**
     * A null value removes the key.
     */
    public static void setString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public static void setBoolean(String key, boolean v) {
        prefs.edit().putBoolean(key, v).commit();
    }

    public static int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static void setInt(String key, int v) {
        prefs.edit().putInt(key, v).commit();
    }

    public static long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public static void setLong(String key, long v) {
        prefs.edit().putLong(key, v).commit();
    }
}
