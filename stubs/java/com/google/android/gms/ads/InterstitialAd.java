// Stand-in for the Google Mobile Ads SDK's InterstitialAd: no network and no screen. loadAd
// counts the requests (getLoadCount()); the ad loads when a run or test calls simulateLoaded().
// show() on a loaded ad uses it up and later, on the main looper, reports onAdOpened. Hooks,
// which call the listener at once: simulateLoaded(), simulateFailed(code), simulateClosed().
package com.google.android.gms.ads;

import android.content.Context;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.common.PlayServicesStandIn;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;
    private int loadCount;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loadCount++;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        PlayServicesStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdOpened();
                }
            }
        });
    }

    /** The adapter that filled the loaded ad (AdMob), or null while none is loaded. */
    public String getMediationAdapterClassName() {
        return loaded ? AdMobAdapter.class.getName() : null;
    }

    public int getLoadCount() {
        return loadCount;
    }

    public void simulateLoaded() {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public void simulateFailed(int errorCode) {
        loaded = false;
        if (listener != null) {
            listener.onAdFailedToLoad(errorCode);
        }
    }

    public void simulateClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
