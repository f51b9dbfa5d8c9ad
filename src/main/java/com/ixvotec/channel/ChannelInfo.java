/*
 * Derives channel identifiers from the installed APK file: a numeric channel id, a child channel
 * string and a "umeng" channel string. Each getter scans the APK as a zip for the first META-INF
 * entry starting with a fixed prefix and takes one underscore-separated piece of its name. The
 * numeric id and the umeng value fall back to manifest meta-data, and all three fall back to zero
 * or "0". Results are cached in unsynchronized static fields. A separate helper resolves, and
 * tries to create, the app's external files directory.
 */
package com.ixvotec.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelInfo {
    /**
     * Caches for the getters; -1 in channelId marks "not resolved yet".
     */
    private static String childChannel = null;
    private static int channelId = -1;
    private static String umengChannel = null;

    /**
     * Turns a NullPointerException, SecurityException or ArrayIndexOutOfBoundsException from
     * getExternalFilesDir into a null result.
     */
    private static File getExternalFilesDirSafe(Context context) {
        try {
            return context.getExternalFilesDir(null);
        } catch (NullPointerException e) {
        } catch (SecurityException e) {
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return null;
    }

    /**
     * Null when there is no PackageManager, the package is not found, meta-data is absent, or the
     * key is missing or not stored as a string.
     */
    private static String getMetaDataString(Context context, String name) {
        String result = null;
        PackageManager manager = context.getPackageManager();
        if (manager != null) {
            try {
                String packageName = context.getPackageName();
                ApplicationInfo info = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    result = info.metaData.getString(name);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return result;
    }

    // Returns the name of the first entry in the APK whose name starts with the given prefix.
    private static String findApkEntry(String apkPath, String prefix) {
        // Gives null when nothing matches or the zip cannot be read. The finally block closes the
        // file on every path, including the early return of a match.
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(apkPath);
            Enumeration entries = zipfile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String name = entry.getName();
                // Plain prefix test. "META-INF/cn" matches "META-INF/cn_1024" but not
                // "META-INF/ccn_7", so the two getters do not pick each other's entries.
                if (name.startsWith(prefix)) {
                    return name;
                }
            }
            return null;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public static int getChannelId(Context context) {
        // Only a positive id counts as cached. A final result of 0 makes every later call rescan
        // the APK, and on a rescan the meta-data step is skipped because channelId is no longer
        // below zero.
        if (channelId > 0) {
            return channelId;
        }

        ApplicationInfo info = context.getApplicationInfo();
        String apkPath = info.sourceDir;
        String entry = findApkEntry(apkPath, "META-INF/cn");
        if (!TextUtils.isEmpty(entry)) {
            // Example: "META-INF/cn_1024" splits into ["META-INF/cn", "1024"] and gives 1024.
            // "META-INF/cn_12_x" gives 12. A non-numeric piece is ignored, leaving the earlier
            // value.
            String[] strs = entry.split("_");
            if (strs != null && strs.length >= 2) {
                try {
                    channelId = Integer.parseInt(strs[1]);
                } catch (NumberFormatException e) {
                }
            }
        }
        if (channelId < 0) {
            channelId = getChannelIdFromMetaData(context);
        }
        // A parsed negative such as "META-INF/cn_-5" also ends up here after the meta-data lookup,
        // so the method never returns a negative id.
        if (channelId < 0) {
            channelId = 0;
        }
        return channelId;
    }

    public static int getChannelIdFromMetaData(Context context) {
        return getMetaDataInt(context, "channel_id");
    }

    public static String getChildChannel(Context context) {
        if (!TextUtils.isEmpty(childChannel)) {
            return childChannel;
        }
        ApplicationInfo info = context.getApplicationInfo();
        String apkPath = info.sourceDir;

        String entry = findApkEntry(apkPath, "META-INF/ccn");
        if (!TextUtils.isEmpty(entry)) {
            // Example: "META-INF/ccn_abc" gives "abc". There is no meta-data step, so a missing
            // entry yields "0".
            String[] strs = entry.split("_");
            if (strs != null && strs.length >= 2) {
                childChannel = strs[1];
            }
        }
        if (TextUtils.isEmpty(childChannel)) {
            childChannel = "0";
        }
        return childChannel;
    }

    public static String getExternalStorageDirectoryx(Context context) {
        String result = null;
        File file = null;
        try {
            file = getExternalFilesDirSafe(context);
        } catch (NullPointerException e) {
        }
        // Uses the app-specific directory only when it already exists. Otherwise the path is built
        // by hand as <external storage>/Android/data/<package>/files.
        if ((file != null) && (file.exists())) {
            result = file.getAbsolutePath();
        }
        try {
            if ((result == null) && (Environment.getExternalStorageDirectory() != null)) {
                StringBuilder builder = new StringBuilder();
                String separator = File.separator;
                builder.append("Android");
                builder.append(separator);
                builder.append("data");
                builder.append(separator);
                builder.append(context.getPackageName());
                builder.append(separator);
                builder.append("files");
                File externalStorage = Environment.getExternalStorageDirectory();
                file = new File(externalStorage, builder.toString());
                result = file.getAbsolutePath();
            }
            File dir = new File(result + File.separator);
            // The return value of mkdirs is ignored, so the returned path may still not exist.
            dir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Gives -1 when there is no PackageManager, the package is not found, or the key or all
     * meta-data is absent.
     */
    public static int getMetaDataInt(Context context, String name) {
        int result = -1;
        PackageManager manager = context.getPackageManager();
        if (manager != null) {
            try {
                String packageName = context.getPackageName();
                ApplicationInfo info = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    // Bundle.getInt returns -1 both for a missing key and for a value stored with
                    // another type, such as a string.
                    result = info.metaData.getInt(name, -1);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return result;
    }

    public static String getUmengChannel(Context context) {
        if (!TextUtils.isEmpty(umengChannel)) {
            return umengChannel;
        }
        ApplicationInfo info = context.getApplicationInfo();
        String apkPath = info.sourceDir;
        String entry = findApkEntry(apkPath, "META-INF/umeng_cn");
        if (!TextUtils.isEmpty(entry)) {
            String[] strs = entry.split("_");
            // The prefix itself holds an underscore, so the value is the third piece:
            // "META-INF/umeng_cn_store" splits into ["META-INF/umeng", "cn", "store"] and gives
            // "store".
            if (strs != null && strs.length >= 3) {
                umengChannel = strs[2];
            }
        }
        if (TextUtils.isEmpty(umengChannel)) {
            // Meta-data stored as a number makes getMetaDataString return null, which ends in "0"
            // below.
            umengChannel = getUmengChannelFromMetaData(context);
        }
        if (TextUtils.isEmpty(umengChannel)) {
            umengChannel = "0";
        }
        return umengChannel;
    }

    public static String getUmengChannelFromMetaData(Context context) {
        return getMetaDataString(context, "UMENG_CHANNEL");
    }
}
