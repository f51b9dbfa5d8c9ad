/*
 * Answers which process of the app the code runs in by comparing the current process name with the
 * package name and with the ":service" and ":web" suffixes. The name and package are cached in
 * volatile statics: init fills them, and each query first calls ensureInit, which reads them
 * lazily from GameApp.mContext when init has not run or found no name.
 */
package com.ixvotec.channel;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.ixvotec.tile2.GameApp;

import java.util.List;

/**
 * Tells which process the code runs in: the UI process (named after the package), ":service"
 * or ":web".
 */
public class ProcessUtil {
    private static final String SERVICE_SUFFIX = ":service";
    private static final String WEB_SUFFIX = ":web";

    /**
     * Stays null until a read succeeds, so every query retries the read while it is null;
     * meanwhile the boolean queries answer false and getProcessName gives null.
     */
    private static volatile String processName = null;
    private static volatile String packageName = null;

    /**
     * Reads the current process name again and caches it.
     */
    public static void init(Context ctx) {
        packageName = ctx.getPackageName();
        processName = readProcessName(ctx);
    }

    public static boolean IsUIProcess() {
        ensureInit();
        // The main process carries exactly the package name while the others add a suffix, so
        // equality marks the UI process.
        return processName != null && processName.equals(packageName);
    }

    public static boolean IsServiceProcess() {
        ensureInit();
        return processName != null && processName.endsWith(SERVICE_SUFFIX);
    }

    public static boolean IsWebProcess() {
        ensureInit();
        return processName != null && processName.endsWith(WEB_SUFFIX);
    }

    public static String getProcessName() {
        ensureInit();
        return processName;
    }

    private static void ensureInit() {
        // Without GameApp.mContext no read is possible, and the name stays null.
        if (processName == null && GameApp.mContext != null) {
            init(GameApp.mContext);
        }
    }

    private static String readProcessName(Context ctx) {
        // API 28 and up name the current process directly; older versions search the running
        // processes for this pid and give null when none matches.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        if (infos != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
