/*
 * Writes debug lines naming the context's class and the process, and reads this process's total
 * PSS from ActivityManager by its own pid.
 */
package com.ixvotec.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;
import android.util.Log;

import com.ixvotec.channel.ProcessUtil;

/**
 * Activity lifecycle log and memory use.
 */
public class ActivityLogger {
    private static final String TAG = "ActivityLogger";

    public static void log(String msg, Context ctx) {
        // A null context is logged as the text null instead of failing.
        String name = ctx == null ? "null" : ctx.getClass().getSimpleName();
        Log.d(TAG, msg + " [" + name + ", process " + ProcessUtil.getProcessName() + "]");
    }

    /**
     * Total PSS of this process in KB.
     */
    public static int getTotalPssUsed(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{Process.myPid()});
        // A missing or empty result yields 0, which callers cannot tell apart from a real zero
        // reading.
        if (infos == null || infos.length == 0) {
            return 0;
        }
        return infos[0].getTotalPss();
    }
}
