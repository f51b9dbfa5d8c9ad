package com.ixvotec.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixvotec.tile2.GameApp;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Service, activity, permission, locale, device and package helpers.
 */
public class AppServiceUtil {
    /** Request code of the Play services error dialog. */
    private static final int REQUEST_PLAY_SERVICES_ERROR = 1002;
    private static final String STORE_DETAILS_URI = "market://details?id=";

    public static void startService(Context ctx, Intent i) {
        try {
            ctx.startService(i);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * False when no activity handles the intent.
     */
    public static boolean startActivityForResult(Activity a, Intent i, int requestCode) {
        try {
            a.startActivityForResult(i, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static void startActivity(Context ctx, Intent i) {
        if (!(ctx instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean checkSelfPermission(String permission) {
        return GameApp.mContext.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity a, String permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            a.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    public static int dp2px(int dp) {
        float density = GameApp.mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * {width, height} of the app's display in pixels.
     */
    public static int[] getScreenSize() {
        DisplayMetrics dm = GameApp.mContext.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static String getAndroidID(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * An id made from the device's build fields: the same on every call on a device, and needs no
     * permission.
     */
    public static String getUniquePsuedoID(Context ctx) {
        String fields = Build.BOARD + "/" + Build.BRAND + "/" + Build.DEVICE + "/" + Build.HARDWARE
                + "/" + Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(fields.getBytes(Charset.forName("UTF-8"))).toString();
    }

    public static int getVersionCode(Context ctx, String packageName) {
        return PackageUtils.getVersionCode(ctx, packageName);
    }

    public static boolean isHasPackage(String packageName) {
        return PackageUtils.isHasPackage(GameApp.mContext, packageName);
    }

    /**
     * With showErrorDialog and an Activity, an unavailable result shows Play services' error
     * dialog.
     */
    public static boolean isHasGooglePlayServices(Context ctx, boolean showErrorDialog) {
        final int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx);
        if (code == 0) {
            return true;
        }
        if (showErrorDialog && ctx instanceof Activity) {
            final Activity activity = (Activity) ctx;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(code, activity, REQUEST_PLAY_SERVICES_ERROR);
                    if (dialog != null) {
                        dialog.show();
                    }
                }
            });
        }
        return false;
    }

    /**
     * A 50/50 split that stays the same on a device: the CRC32 of the android id (or of the
     * pseudo id when there is none) is even.
     */
    public static boolean getIs50Proba() {
        String id = getAndroidID(GameApp.mContext);
        if (id.length() == 0) {
            id = getUniquePsuedoID(GameApp.mContext);
        }
        CRC32 crc32 = new CRC32();
        crc32.update(id.getBytes(Charset.forName("UTF-8")));
        return crc32.getValue() % 2 == 0;
    }

    @SuppressWarnings("deprecation")
    public static void setLanguage(Context ctx, String language, String country) {
        Locale locale = new Locale(language, country == null ? "" : country);
        Locale.setDefault(locale);
        Resources res = ctx.getResources();
        Configuration config = res.getConfiguration();
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Opens this app's store page, or its web page when no store app is there.
     */
    public static void doRateUs(Context ctx) {
        String pkg = ctx.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_DETAILS_URI + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(SocialHelper.GOOGLE_PLAY_STR + pkg));
            startActivity(ctx, web);
        }
    }

    /**
     * Opens a store page in the store app; otherwise opens url as a plain link.
     */
    public static void showCMInPlayStore(final Context ctx, String url) {
        GooglePlayNavigator.go2GooglePlay(ctx, url, new GooglePlayNavigator.OpenCallback() {
            @Override
            public void onOpen(String url, boolean isGooglePlayUrl) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(ctx, intent);
            }
        });
    }

    /**
     * A copy of list with id moved to the front, the others in their order; list itself when id
     * is not in it.
     */
    public static Integer[] moveToFront(Integer[] list, int id) {
        List<Integer> result = new ArrayList<Integer>(list.length);
        boolean found = false;
        for (Integer value : list) {
            if (!found && value != null && value == id) {
                found = true;
            } else {
                result.add(value);
            }
        }
        if (!found) {
            return list;
        }
        result.add(0, id);
        return result.toArray(new Integer[result.size()]);
    }
}
