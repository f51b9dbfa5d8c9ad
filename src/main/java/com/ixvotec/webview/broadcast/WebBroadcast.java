package com.ixvotec.webview.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the web page (":web" process) that values stored in WebViewStore changed.
 */
public class WebBroadcast {
    public static final String ACTION_STORE_CHANGED = "com.ixvotec.webview.action.STORE_CHANGED";
    public static final String EXTRA_WHAT = "what";
    public static final String WHAT_LOGIN_STATE = "login_state";
    public static final String WHAT_SONG_LOCK = "song_lock";

    public static void updateLoginState(Context ctx) {
        send(ctx, WHAT_LOGIN_STATE);
    }

    public static void updateSongLockCallback(Context ctx) {
        send(ctx, WHAT_SONG_LOCK);
    }

    private static void send(Context ctx, String what) {
        Intent intent = new Intent(ACTION_STORE_CHANGED);
        intent.setPackage(ctx.getPackageName());
        intent.putExtra(EXTRA_WHAT, what);
        ctx.sendBroadcast(intent);
    }
}
