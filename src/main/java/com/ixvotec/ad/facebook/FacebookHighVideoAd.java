/*
 * Wraps a Facebook rewarded video placement as one shared provider with debug logging turned on.
 * onCreate stores the activity weakly and loads. loadAd builds the RewardedVideoAd on first use,
 * with this object as its listener, and only reloads on later calls. The SDK callbacks drive the
 * rest: an impression tells the listener the video started, completion sets rewardCompleted, and
 * close reports the outcome, clears the flag and loads the next ad.
 */
package com.ixvotec.ad.facebook;

import android.app.Activity;
import android.util.Log;

import com.ixvotec.ad.AdManager;
import com.ixvotec.ad.AdListener2;
import com.ixvotec.ad.BaseAdProvider;
import com.ixvotec.util.report2.VideoRequestReport;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.lang.ref.WeakReference;

public class FacebookHighVideoAd extends BaseAdProvider implements RewardedVideoAdListener {
    private static FacebookHighVideoAd instance;
    /**
     * Static weak reference; getActivityRef returns null before onCreate or once the activity is
     * collected, and loadAd then does nothing.
     */
    private static WeakReference<Activity> activityRef;
    private RewardedVideoAd rewardedVideoAd;
    private AdListener2 listener;
    private boolean logEnabled = true;
    private int adState = 1;
    /**
     * Set by onRewardedVideoCompleted, then read and cleared by onRewardedVideoClosed, so it
     * covers exactly one viewing.
     */
    private boolean rewardCompleted = false;

    public static FacebookHighVideoAd getInstance() {
        if (instance == null) {
            synchronized (FacebookHighVideoAd.class) {
                if (instance == null) {
                    instance = new FacebookHighVideoAd();
                }
            }
        }
        return instance;
    }

    private FacebookHighVideoAd() {

    }

    @Override
    public void setListener(AdListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void prepare() {
        loadAd();
    }

    @Override
    public boolean canShow(int scenario) {
        logDebug("canshow()" + (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()));
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean show(int scenario) {

        // Returns false without trying when nothing is loaded; otherwise the SDK's own show result
        // is passed back.
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
            logDebug("rewardedVideoAd.show()");
            return rewardedVideoAd.show();
        }
        return false;
    }

    public Activity getActivityRef() {
        return activityRef == null ? null : activityRef.get();
    }

    private void loadAd() {
        if (getActivityRef() != null) {
            // Built once and bound to the activity current at that moment; onDestroy nulls it, so
            // the next load builds a fresh one for the new activity.
            if (rewardedVideoAd == null) {
                rewardedVideoAd = new RewardedVideoAd(getActivityRef(), "YOUR_FB_HIGH_PLACEMENT_ID");
                rewardedVideoAd.setAdListener(this);
            }
            rewardedVideoAd.loadAd();
            logDebug("loadRewardedVideoAd");
        }
    }

    private void logDebug(String content) {
        if (logEnabled) Log.d("FacebookHightVideoAds", content);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        logDebug("onLoggingImpression" + ad.getPlacementId());
        // The start is signalled at the SDK impression, not in show.
        if (listener != null) listener.onVideoStarted();
    }

    /**
     * Empty and without super, so pause and resume do nothing for this provider.
     */
    @Override
    public void onPaused(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        activityRef = new WeakReference<>(activity);
        adState = 1;
        loadAd();
        new VideoRequestReport().report(1, 0, adState, 6, AdManager.mReportFrom);
    }

    @Override
    public void onDestroy(Activity activity) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        super.onDestroy(activity);
    }

    @Override
    public void onError(Ad ad, AdError error) {
        logDebug("onError" + error.getErrorMessage());
        // The SDK error code goes in the second argument, which is 0 in every other report here.
        new VideoRequestReport().report(3, error.getErrorCode(), adState, 6, AdManager.mReportFrom);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        logDebug("onAdLoaded" + ad.getPlacementId());
        new VideoRequestReport().report(2, 0, adState, 6, AdManager.mReportFrom);
    }

    @Override
    public void onAdClicked(Ad ad) {
        logDebug("onAdClicked" + ad.getPlacementId());
    }

    @Override
    public void onRewardedVideoClosed() {
        logDebug("onRewardedVideoClosed");
        // Reports from now on carry adState 2, marking that a video has been closed.
        adState = 2;
        if (listener != null) {
            // Reward reached gives false, closed early gives true.
            if (rewardCompleted) {
                listener.onVideoCompleted(false);
            } else {
                listener.onVideoCompleted(true);
            }
        }
        // Cleared even without a listener, so the next view starts unset.
        rewardCompleted = false;

        // Loads the next ad at once so canShow can become true again.
        loadAd();
        new VideoRequestReport().report(1, 0, adState, 6, AdManager.mReportFrom);
    }

    @Override
    public void onRewardedVideoCompleted() {
        logDebug("onRewardedVideoCompleted");
        rewardCompleted = true;
    }


}
