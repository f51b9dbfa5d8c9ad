// Stand-in for the IronSource mediation SDK's IronSource facade (rewarded video only): no network
// and no UI. It holds all of the stand-in's static state, with reset() for tests. No video is
// available until a test calls simulateAvailability(true); showRewardedVideo posts the opened and
// started callbacks to the main looper; the other simulate* hooks call the listener on the
// caller's thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {

    private static String sAppKey;
    private static Boolean sConsent;
    private static RewardedVideoListener sListener;
    private static boolean sAvailable;

    private IronSource() {
    }

    public static void init(Activity activity, String appKey) {
        sAppKey = appKey;
    }

    public static void setConsent(boolean consent) {
        sConsent = consent;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sListener = listener;
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static boolean isRewardedVideoAvailable() {
        return sAvailable;
    }

    /** Shows the available video; with none available the listener hears a show failure. */
    public static void showRewardedVideo(String placementName) {
        final boolean shown = sAvailable;
        sAvailable = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoListener listener = sListener;
                if (listener == null) {
                    return;
                }
                if (shown) {
                    listener.onRewardedVideoAdOpened();
                    listener.onRewardedVideoAdStarted();
                } else {
                    listener.onRewardedVideoAdShowFailed(new IronSourceError());
                }
            }
        });
    }

    /** Test hook: the app key init was given, or null before init. */
    public static String getAppKey() {
        return sAppKey;
    }

    /** Test hook: the consent last set, or null if it was never set. */
    public static Boolean getConsent() {
        return sConsent;
    }

    /** Test hook: sets availability and tells the listener. */
    public static void simulateAvailability(boolean available) {
        sAvailable = available;
        if (sListener != null) {
            sListener.onRewardedVideoAvailabilityChanged(available);
        }
    }

    /** Test hook: the shown video was closed. */
    public static void simulateClosed() {
        if (sListener != null) {
            sListener.onRewardedVideoAdClosed();
        }
    }

    /** Test hook: the user earned the reward. */
    public static void simulateRewarded() {
        if (sListener != null) {
            sListener.onRewardedVideoAdRewarded(new Placement());
        }
    }

    /** Test hook: the video played to its end. */
    public static void simulateEnded() {
        if (sListener != null) {
            sListener.onRewardedVideoAdEnded();
        }
    }

    /** Test hook: the video could not be shown. */
    public static void simulateShowFailed() {
        if (sListener != null) {
            sListener.onRewardedVideoAdShowFailed(new IronSourceError());
        }
    }

    /** Test hook: the user clicked the video. */
    public static void simulateClicked() {
        if (sListener != null) {
            sListener.onRewardedVideoAdClicked(new Placement());
        }
    }

    /** Test hook: forgets all IronSource stand-in state (Robolectric keeps statics across tests). */
    public static void reset() {
        sAppKey = null;
        sConsent = null;
        sListener = null;
        sAvailable = false;
    }
}
