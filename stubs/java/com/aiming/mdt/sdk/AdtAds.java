// Stand-in for the AdTiming SDK's AdtAds: no network. init posts Callback.onSuccess to the main
// looper, after which isInitialized() is true; a test can make the next init fail instead. Holds
// the SDK's init state; reset() clears it and the video-ad state for tests.
package com.aiming.mdt.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.aiming.mdt.sdk.ad.videoad.VideoAd;

public class AdtAds {

    private static boolean sInitialized;
    private static String sAppKey;
    /** When set, the next init reports this error instead of success. */
    private static String sNextInitError;

    private AdtAds() {
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void init(Activity activity, String appKey, final Callback callback) {
        sAppKey = appKey;
        final String error = sNextInitError;
        sNextInitError = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    sInitialized = true;
                }
                if (callback == null) {
                    return;
                }
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    /** Test hook: the app key init was last given, or null. */
    public static String getAppKey() {
        return sAppKey;
    }

    /** Test hook: the next init reports onError(message) and leaves the SDK uninitialised. */
    public static void failNextInit(String message) {
        sNextInitError = message;
    }

    /** Test hook: forgets all AdTiming stand-in state (Robolectric keeps statics between tests). */
    public static void reset() {
        sInitialized = false;
        sAppKey = null;
        sNextInitError = null;
        VideoAd.reset();
    }
}
