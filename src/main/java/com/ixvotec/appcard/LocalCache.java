package com.ixvotec.appcard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small persistent string cache (card id to install time), kept in the app's own preferences file
 * for it.
 */
public class LocalCache {
    private static final String FILE_NAME = "appcard_local_cache";

    private final SharedPreferences prefs;

    private LocalCache(Context ctx) {
        prefs = ctx.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The app's cache (the preferences file behind it is one per app).
     */
    public static LocalCache get(Context ctx) {
        return new LocalCache(ctx);
    }

    public String getAsString(String key) {
        return prefs.getString(key, null);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
