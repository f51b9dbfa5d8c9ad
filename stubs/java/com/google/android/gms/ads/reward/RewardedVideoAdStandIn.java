// Stand-in implementation of the Google Mobile Ads SDK's RewardedVideoAd (not a type of the real
// SDK): no network and no video. loadAd counts the requests (getLoadCount()); the ad loads when a
// run or test calls simulateLoaded(). show() on a loaded ad uses it up and later, on the main
// looper, reports onRewardedVideoAdOpened then onRewardedVideoStarted. Hooks, which call the
// listener at once: simulateLoaded(), simulateFailed(code), simulateStarted(), simulateRewarded(),
// simulateClosed().
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.common.PlayServicesStandIn;

public class RewardedVideoAdStandIn implements RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private int loadCount;

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd(String adUnitId, AdRequest request) {
        loadCount++;
    }

    @Override
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        PlayServicesStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                }
                if (listener != null) {
                    listener.onRewardedVideoStarted();
                }
            }
        });
    }

    public int getLoadCount() {
        return loadCount;
    }

    public void simulateLoaded() {
        loaded = true;
        if (listener != null) {
            listener.onRewardedVideoAdLoaded();
        }
    }

    public void simulateFailed(int errorCode) {
        loaded = false;
        if (listener != null) {
            listener.onRewardedVideoAdFailedToLoad(errorCode);
        }
    }

    public void simulateStarted() {
        if (listener != null) {
            listener.onRewardedVideoStarted();
        }
    }

    public void simulateRewarded() {
        if (listener != null) {
            listener.onRewarded(new RewardItem() {
            });
        }
    }

    public void simulateClosed() {
        if (listener != null) {
            listener.onRewardedVideoAdClosed();
        }
    }
}
