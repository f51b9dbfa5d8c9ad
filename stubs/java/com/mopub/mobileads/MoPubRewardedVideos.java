// Stand-in for the MoPub SDK's MoPubRewardedVideos: no network and no UI. loadRewardedVideo does
// nothing; a test delivers the result with the simulate* hooks, which call the listener on the
// caller's thread. showRewardedVideo posts onRewardedVideoStarted to the main
// looper. Its state is cleared by MoPub.reset().
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {

    private static MoPubRewardedVideoListener sListener;
    /** Ad units with a loaded video. */
    private static final Set<String> sLoaded = new HashSet<String>();

    private MoPubRewardedVideos() {
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        sListener = listener;
    }

    public static void loadRewardedVideo(String adUnitId) {
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return sLoaded.contains(adUnitId);
    }

    /** Shows the unit's loaded video; with none loaded the listener hears a playback error. */
    public static void showRewardedVideo(final String adUnitId) {
        final boolean shown = sLoaded.remove(adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideoListener listener = sListener;
                if (listener == null) {
                    return;
                }
                if (shown) {
                    listener.onRewardedVideoStarted(adUnitId);
                } else {
                    listener.onRewardedVideoPlaybackError(adUnitId,
                            MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                }
            }
        });
    }

    /** Test hook: a video for the unit loaded. */
    public static void simulateLoadSuccess(String adUnitId) {
        sLoaded.add(adUnitId);
        if (sListener != null) {
            sListener.onRewardedVideoLoadSuccess(adUnitId);
        }
    }

    /** Test hook: loading a video for the unit failed. */
    public static void simulateLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
        if (sListener != null) {
            sListener.onRewardedVideoLoadFailure(adUnitId, errorCode);
        }
    }

    /** Test hook: the unit's video was watched to the end (the reward is earned). */
    public static void simulateCompleted(String adUnitId) {
        if (sListener != null) {
            sListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
        }
    }

    /** Test hook: the unit's video was closed. */
    public static void simulateClosed(String adUnitId) {
        if (sListener != null) {
            sListener.onRewardedVideoClosed(adUnitId);
        }
    }

    /** Part of MoPub.reset(). */
    public static void reset() {
        sListener = null;
        sLoaded.clear();
    }
}
