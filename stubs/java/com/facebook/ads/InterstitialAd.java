// Stand-in for the Facebook Audience Network SDK's InterstitialAd: no network and no screen.
// loadAd only counts the request (getLoadCount()); the ad loads when a run or test calls
// simulateLoaded(). show() on a loaded ad uses it up and later, on the main looper, reports
// onInterstitialDisplayed. Hooks, which call the listener at once: simulateLoaded(),
// simulateError(code, message), simulateDismissed().
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private int loadCount;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loadCount++;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDisplayed(InterstitialAd.this);
                }
            }
        });
        return true;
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

    public void simulateDismissed() {
        if (listener != null) {
            listener.onInterstitialDismissed(this);
        }
    }
}
