/*
 * Static helpers over PackageManager that look up package info, version codes and launch intents,
 * and start another app. Each helper swallows lookup exceptions and falls back to null, -1 or
 * false. Callers must therefore check these values instead of catching errors.
 */
package com.ixvotec.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Package Utils
 *
 */
public class PackageUtils {


    /**
     * get app version code as string
     *
     * @param context
     * @return version code, or null on failure
     */
    public static String getAppVersion(Context context) {
        // Stays null if the lookup throws.
        String versionCode = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // The version code as decimal text; for example, 42 gives "42".
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }



    public static Intent getLaunchIntentForPackage(Context context, String pkgName) {

        PackageManager pm = context.getPackageManager();

        Intent mainIntent = null;

        try {
            // Stays null when the package has no launcher entry or the call throws.
            mainIntent = pm.getLaunchIntentForPackage(pkgName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mainIntent;
    }

    public static PackageInfo getPackageInfo(Context context, String name) {
        PackageInfo info = null;
        // A null context, a null name or a package that is not installed all yield null, and
        // exceptions are dropped silently.
        if (context != null && name != null) {
            try {
                PackageManager pm = context.getPackageManager();
                info = pm.getPackageInfo(name, 0);
            } catch (Exception e) {

            }
        }
        return info;
    }

    public static int getVersionCode(Context context, String packageName) {
        int versionCode = -1;

        // Returns -1 for a null context, a null or empty name, or a failed lookup.
        if (context != null && packageName != null && packageName.length() > 0) {

            PackageManager manager = context.getPackageManager();

            try {
                versionCode = manager.getPackageInfo(packageName, 0).versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return versionCode;
    }

    /**
     * 判断设备是否安装了GooglePlay
     *
     * @param context
     * @return true（安装了GooglePlay）、false（没有安装GooglePlay）
     */
    public static boolean isGPAvailable(Context context) {
        // True only when both packages are installed; if either is missing, the result is false.
        if (isHasPackage(context, "com.andnmsl.vending")) {
            PackageInfo info = PackageUtils.getPackageInfo(context, "com.google.android.gsf");
            if (info != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断设备是否安装指定包名的包
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isHasPackage(Context context, String packageName) {
        if (context != null && packageName != null) {
            try {
                PackageManager pm = context.getPackageManager();
                // Only whether the call throws matters; the returned info is discarded, and any
                // exception gives false.
                pm.getPackageInfo(packageName, PackageManager.GET_GIDS);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = getLaunchIntentForPackage(context, packageName);
        // Nothing happens when no launch intent is found. Start failures below are also ignored,
        // so the caller gets no sign that nothing opened.
        if (intent != null) {
            if (!(context instanceof Activity)) {
                // non activity to start activity , should add new task flag
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (Exception e) {

            }
        }

    }
}
