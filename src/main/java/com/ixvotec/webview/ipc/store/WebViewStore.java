package com.ixvotec.webview.ipc.store;

import android.content.Context;

import com.ixvotec.util.SharedPrefs;

/**
 * Values the UI process hands to the web page. They live in the app-wide SharedPrefs store, which
 * every process reads through, so WebViewActivity in ":web" sees what the UI process wrote.
 */
public class WebViewStore {
    private static final String PREFIX = "web_store_";
    private static final String KEY_LOGIN_STATUS = "login_status";
    private static final String KEY_LOGIN_GAME_SERVICE = "login_game_service";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_SONG_LOCK_CALLBACK = "song_lock_callback";

    private static final WebViewStore instance = new WebViewStore();

    private WebViewStore() {
    }

    public static WebViewStore getInstanse(Context ctx) {
        return instance;
    }

    public void setLoginStatus(String status) {
        SharedPrefs.setString(PREFIX + KEY_LOGIN_STATUS, status);
    }

    public String getLoginStatus() {
        return SharedPrefs.getString(PREFIX + KEY_LOGIN_STATUS, "");
    }

    public void setLoginGameService(boolean b) {
        SharedPrefs.setBoolean(PREFIX + KEY_LOGIN_GAME_SERVICE, b);
    }

    public boolean isLoginGameService() {
        return SharedPrefs.getBoolean(PREFIX + KEY_LOGIN_GAME_SERVICE, false);
    }

    public void setUseInfo(String json) {
        SharedPrefs.setString(PREFIX + KEY_USER_INFO, json);
    }

    public String getUseInfo() {
        return SharedPrefs.getString(PREFIX + KEY_USER_INFO, "");
    }

    public void setIntValue(String key, int v) {
        SharedPrefs.setInt(PREFIX + key, v);
    }

    public int getIntValue(String key) {
        return SharedPrefs.getInt(PREFIX + key, 0);
    }

    public void setStringValue(String key, String v) {
        SharedPrefs.setString(PREFIX + key, v);
    }

    public String getStringValue(String key) {
        return SharedPrefs.getString(PREFIX + key, "");
    }

    public void setSongLockCallback(String json) {
        SharedPrefs.setString(PREFIX + KEY_SONG_LOCK_CALLBACK, json);
    }

    public String getSongLockCallback() {
        return SharedPrefs.getString(PREFIX + KEY_SONG_LOCK_CALLBACK, "");
    }
}
