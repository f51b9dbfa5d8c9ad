// Stand-in for the Facebook Audience Network SDK's RewardedVideoAd: no network and no video.
// loadAd only counts the request (getLoadCount()); the ad loads when a run or test calls
// simulateLoaded(). show() answers whether an ad was loaded and uses it up. Hooks, which call the
// listener at once: simulateLoaded(), simulateError(code, message), simulateImpression(),
// simulateCompleted(), simulateClosed().
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private int loadCount;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loadCount++;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        boolean shown = loaded;
        loaded = false;
        return shown;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    public int getLoadCount() {
        return loadCount;
    }

    public void simulateLoaded() {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public void simulateError(int code, String message) {
        loaded = false;
        if (listener != null) {
            listener.onError(this, new AdError(code, message));
        }
    }

    public void simulateImpression() {
        if (listener != null) {
            listener.onLoggingImpression(this);
        }
    }

    public void simulateCompleted() {
        if (listener != null) {
            listener.onRewardedVideoCompleted();
        }
    }

    public void simulateClosed() {
        if (listener != null) {
            listener.onRewardedVideoClosed();
        }
    }
}
