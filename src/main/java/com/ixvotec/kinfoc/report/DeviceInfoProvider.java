/*
 * Gathers the device and app values that reports use: a cached DeviceInfo built from Build and the
 * versionCode, a per-install UUID kept in SharedPrefs, the Android id and the version name. Both
 * synchronized methods guard lazy creation, so concurrent first calls build one DeviceInfo and
 * store one UUID.
 */
package com.ixvotec.kinfoc.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.ixvotec.util.AppServiceUtil;
import com.ixvotec.util.PackageUtils;
import com.ixvotec.util.SharedPrefs;

import java.util.UUID;

/**
 * Device ids and app versions.
 */
public class DeviceInfoProvider {
    private static final String KEY_INSTALL_UUID = "key_install_uuid";

    private static DeviceInfo deviceInfo = null;

    public static synchronized DeviceInfo getDeviceInfo(Context ctx) {
        // The info is built on the first call and reused, so ctx is only read that first time.
        if (deviceInfo == null) {
            DeviceInfo info = new DeviceInfo();
            info.strBrand = Build.BRAND;
            info.strModel = Build.MODEL;
            info.sdk = Build.VERSION.SDK_INT;
            info.strVersionCode = getVersionCode(ctx);
            deviceInfo = info;
        }
        return deviceInfo;
    }

    /**
     * An id for this install: made once and kept in the app preferences.
     */
    public static synchronized String getUUID(Context ctx) {
        String uuid = SharedPrefs.getString(KEY_INSTALL_UUID, "");
        // An empty stored value means no id exists yet; the new one is written back so later calls
        // return the same id.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPrefs.setString(KEY_INSTALL_UUID, uuid);
        }
        return uuid;
    }

    public static String getAndroidId(Context ctx) {
        return AppServiceUtil.getAndroidID(ctx);
    }

    public static String getVersionCode(Context ctx) {
        return PackageUtils.getAppVersion(ctx);
    }

    public static String getVersionName(Context ctx) {
        PackageInfo info = PackageUtils.getPackageInfo(ctx, ctx.getPackageName());
        if (info == null || info.versionName == null) {
            // A missing package or version name gives an empty string rather than null.
            return "";
        }
        return info.versionName;
    }
}
