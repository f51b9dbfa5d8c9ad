package com.ixvotec.util.prefs;

import com.ixvotec.util.SharedPrefs;

/**
 * The app-card counters and lists, kept in the app preferences. Absent keys read as -1, false
 * and "".
 */
public class PrefStore {

    public static int getInt(String key) {
        return SharedPrefs.getInt(key, -1);
    }

    public static void putInt(String key, int v) {
        SharedPrefs.setInt(key, v);
    }

    public static boolean getBoolean(String key) {
        return SharedPrefs.getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean v) {
        SharedPrefs.setBoolean(key, v);
    }

    public static String getString(String key) {
        return SharedPrefs.getString(key, "");
    }

    public static void putString(String key, String v) {
        SharedPrefs.setString(key, v);
    }
}
