// Stand-in for the AppLovin SDK's AppLovinIncentivizedInterstitial (rewarded video): no network and
// no UI. preload keeps the load listener; a test delivers the load result and the playback events
// with the simulate* hooks, which call the listeners on the caller's thread. show() posts
// adDisplayed and videoPlaybackBegan to the main looper.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinIncentivizedInterstitial {

    /** The last instance create() returned, so a test can drive it; cleared by AppLovinSdk.reset(). */
    private static AppLovinIncentivizedInterstitial sLastCreated;

    private AppLovinAdLoadListener loadListener;
    /** The loaded ad; null while none is ready. */
    private AppLovinAd readyAd;
    /** The ad being shown and the listeners show() was given. */
    private AppLovinAd shownAd;
    private AppLovinAdVideoPlaybackListener playbackListener;
    private AppLovinAdDisplayListener displayListener;

    private AppLovinIncentivizedInterstitial() {
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        AppLovinIncentivizedInterstitial ad = new AppLovinIncentivizedInterstitial();
        sLastCreated = ad;
        return ad;
    }

    public boolean isAdReadyToDisplay() {
        return readyAd != null;
    }

    public void preload(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    /** Shows the ready ad; with none ready nothing is shown. */
    public void show(Context context, AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener) {
        if (readyAd == null) {
            return;
        }
        final AppLovinAd ad = readyAd;
        readyAd = null;
        shownAd = ad;
        this.playbackListener = playbackListener;
        this.displayListener = displayListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) {
                    displayListener.adDisplayed(ad);
                }
                if (playbackListener != null) {
                    playbackListener.videoPlaybackBegan(ad);
                }
            }
        });
    }

    /** Test hook: the last instance create() returned, or null. */
    public static AppLovinIncentivizedInterstitial getLastCreated() {
        return sLastCreated;
    }

    /** Part of AppLovinSdk.reset(). */
    public static void reset() {
        sLastCreated = null;
    }

    /** Test hook: an ad arrived; it becomes ready and the load listener hears adReceived. */
    public void simulateReceived() {
        readyAd = new AppLovinAd() {
        };
        if (loadListener != null) {
            loadListener.adReceived(readyAd);
        }
    }

    /** Test hook: the preload failed with this code. */
    public void simulateFailed(int errorCode) {
        if (loadListener != null) {
            loadListener.failedToReceiveAd(errorCode);
        }
    }

    /** Test hook: the shown video ended. */
    public void simulatePlaybackEnded(double percentViewed, boolean fullyWatched) {
        if (playbackListener != null) {
            playbackListener.videoPlaybackEnded(shownAd, percentViewed, fullyWatched);
        }
    }

    /** Test hook: the shown ad was closed. */
    public void simulateHidden() {
        if (displayListener != null) {
            displayListener.adHidden(shownAd);
        }
    }
}
