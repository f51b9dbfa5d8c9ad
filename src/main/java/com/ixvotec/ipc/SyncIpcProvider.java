package com.ixvotec.ipc;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.AppServiceUtil;

/**
 * Pushes UI-process state to the ":service" process, where this provider runs. The static setters
 * are called in the UI process and reach the provider through ContentResolver.call.
 */
public class SyncIpcProvider extends CallProvider {
    private static final String TAG = "SyncIpcProvider";

    public static final String AUTHORITY = "com.ixvotec.lptms1.sync_ipc";
    private static final Uri URI = Uri.parse("content://" + AUTHORITY);
    private static final String METHOD_SET_DMC_SDK_ENABLED = "set_dmc_sdk_enabled";
    private static final String METHOD_SET_LANGUAGE = "set_language";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_COUNTRY = "country";

    /** The "DMC SDK enabled" flag as last pushed by the UI process (service-process copy). */
    private static volatile boolean sDmcSdkEnabled = true;

    public static void setDmcSdkEnabled(boolean on) {
        Bundle extras = new Bundle();
        extras.putBoolean(KEY_ENABLED, on);
        send(METHOD_SET_DMC_SDK_ENABLED, extras);
    }

    public static void setLanguage(String language, String country) {
        Bundle extras = new Bundle();
        extras.putString(KEY_LANGUAGE, language);
        extras.putString(KEY_COUNTRY, country);
        send(METHOD_SET_LANGUAGE, extras);
    }

    private static void send(String method, Bundle extras) {
        try {
            GameApp.mContext.getContentResolver().call(URI, method, null, extras);
        } catch (Exception e) {
            Log.e(TAG, method + " failed: " + e);
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (extras == null) {
            return null;
        }
        if (METHOD_SET_DMC_SDK_ENABLED.equals(method)) {
            sDmcSdkEnabled = extras.getBoolean(KEY_ENABLED, true);
            Log.d(TAG, "dmc sdk enabled: " + sDmcSdkEnabled);
        } else if (METHOD_SET_LANGUAGE.equals(method)) {
            // Texts this process shows (notifications) follow the language chosen in the game.
            String language = extras.getString(KEY_LANGUAGE);
            if (language != null) {
                AppServiceUtil.setLanguage(getContext(), language, extras.getString(KEY_COUNTRY, ""));
            }
        }
        return null;
    }
}
