package com.ixvotec.base.util;

import com.ixvotec.tile2.GameApp;

/**
 * Posts work to the main thread.
 */
public class MainThreadUtil {

    public static void postDelay(Runnable r, long delayMs) {
        GameApp.getInstance().postDelayed(r, delayMs);
    }
}
