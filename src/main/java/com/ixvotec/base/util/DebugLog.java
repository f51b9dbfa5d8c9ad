package com.ixvotec.base.util;

import android.util.Log;

/**
 * Debug log with an on/off switch. Nothing is written while the switch is off.
 */
public class DebugLog {
    private static final String TAG = "DebugLog";

    private static volatile boolean debug = false;

    public static void setDebugModel(boolean on) {
        debug = on;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
