// Stand-in for the AdTiming SDK's VideoAd (rewarded video, one shared instance): no network and no
// UI. loadAd does nothing; a test delivers the results with the simulate* hooks, which call the
// listener on the caller's thread. show() uses up the placement's ready video. Its state
// is cleared by AdtAds.reset().
package com.aiming.mdt.sdk.ad.videoad;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class VideoAd {

    private static final VideoAd sInstance = new VideoAd();

    private VideoAdListener listener;
    /** Placements with a ready video. */
    private final Set<String> ready = new HashSet<String>();

    private VideoAd() {
    }

    public static VideoAd getInstance() {
        return sInstance;
    }

    public void setListener(VideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public void loadAd(Activity activity, String placementId) {
    }

    public void show(Activity activity, String placementId) {
        ready.remove(placementId);
    }

    /** Nothing is held per activity. */
    public void destroy(Activity activity) {
    }

    /** Test hook: a video for the placement is ready. */
    public void simulateReady(String placementId) {
        ready.add(placementId);
        if (listener != null) {
            listener.onADReady(placementId);
        }
    }

    /** Test hook: loading failed. */
    public void simulateFail(String error) {
        if (listener != null) {
            listener.onADFail(error);
        }
    }

    /** Test hook: the user clicked the video. */
    public void simulateClick(String placementId) {
        if (listener != null) {
            listener.onADClick(placementId);
        }
    }

    /** Test hook: the video was closed, watched to the end or not. */
    public void simulateFinish(String placementId, boolean isComplete) {
        if (listener != null) {
            listener.onAdFinish(placementId, isComplete);
        }
    }

    /** Part of AdtAds.reset(): the shared instance forgets its listener and ready videos. */
    public static void reset() {
        sInstance.listener = null;
        sInstance.ready.clear();
    }
}
