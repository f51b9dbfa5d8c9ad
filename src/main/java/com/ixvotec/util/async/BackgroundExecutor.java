package com.ixvotec.util.async;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread with a Looper. Posted work runs there in order; code running on it may
 * create its own Handler.
 */
public class BackgroundExecutor {
    private static Handler handler = null;

    private static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("BackgroundExecutor");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public static void post(Runnable r) {
        getHandler().post(r);
    }
}
