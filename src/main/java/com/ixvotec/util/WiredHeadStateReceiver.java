package com.ixvotec.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Headset plug state (android.intent.action.HEADSET_PLUG), kept for the game and passed on to it.
 */
public class WiredHeadStateReceiver extends BroadcastReceiver {
    private static final String ACTION_HEADSET_PLUG = "android.intent.action.HEADSET_PLUG";

    /** True while a wired headset is plugged in. */
    public static boolean mCurrentState = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            return;
        }
        boolean plugged = intent.getIntExtra("state", 0) == 1;
        mCurrentState = plugged;
        NativeUtil.getNativeInterface().notifyWiredHeadStateToNative(plugged);
    }
}
