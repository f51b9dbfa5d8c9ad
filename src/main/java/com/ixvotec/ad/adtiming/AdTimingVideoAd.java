/*
 * Wraps the AdTiming video SDK as one shared rewarded-video provider. onCreate stores the activity
 * weakly, writes the IAB GDPR preference and starts SDK init. A successful init, or an SDK that
 * was already up, leads to initVideoAd, which registers one listener and requests the first ad.
 * That listener reloads after each finish or failure, limited by retryCount, and reports each step
 * through VideoRequestReport. canShow and show depend on sdkInitialized and videoAd, which only
 * the init path fills in, so no ad can play before init succeeds.
 */
package com.ixvotec.ad.adtiming;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.aiming.mdt.sdk.AdtAds;
import com.aiming.mdt.sdk.Callback;
import com.aiming.mdt.sdk.ad.videoad.VideoAd;
import com.aiming.mdt.sdk.ad.videoad.VideoAdListener;
import com.ixvotec.ad.AdManager;
import com.ixvotec.ad.AdListener2;
import com.ixvotec.ad.BaseAdProvider;
import com.ixvotec.policy.gdpr.GdprPolicy;
import com.ixvotec.util.report2.VideoRequestReport;

import java.lang.ref.WeakReference;

public class AdTimingVideoAd extends BaseAdProvider {
    private static AdTimingVideoAd instance;
    private VideoAd videoAd = null;
    /**
     * Static weak reference so a destroyed activity is not kept alive; getActivityRef returns null
     * before onCreate or once the activity is collected.
     */
    private static WeakReference<Activity> activityRef;
    private AdListener2 listener;
    private boolean sdkInitialized = false;
    /**
     * Counts failures since the last ready ad; loadVideoAd only sends a request while it is below
     * 1.
     */
    private int retryCount = 0;
    /**
     * 1 after onCreate and 2 once a video has finished; sent as the third report argument.
     */
    private int adState = 1;

    private AdTimingVideoAd() {
    }

    public static AdTimingVideoAd getInstance() {
        if (instance == null) {
            synchronized (AdTimingVideoAd.class) {

                if (instance == null) {
                    instance = new AdTimingVideoAd();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean canShow(int scenario) {
        // Until init succeeds, each query starts another init attempt and answers not ready, so a
        // failed init is retried from here.
        if (!sdkInitialized) {
            initAdTiming(AdTimingVideoAd.getInstance().getActivityRef());
            return false;
        } else {
            return videoAd.isReady("3728");
        }
    }

    public Activity getActivityRef() {
        return activityRef == null ? null : activityRef.get();
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        adState = 1;
        // The first report argument is 1 here and after each load request, 2 on ready, 3 on
        // failure and 4 when an ad was already loaded.
        new VideoRequestReport().report(1, 0, adState, 11, AdManager.mReportFrom);
        activityRef = new WeakReference<>(activity);
        // Tell the ad SDK through the IAB consent preference whether GDPR applies
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (!GdprPolicy.checkIfGDPRAgreedAdStayInformed(activity)) {
            // commit writes synchronously, so the flag is stored before initAdTiming runs below.
            mPrefs.edit().putString("IABConsent_SubjectToGDPR", "1").commit();
            Log.d("AdSDK", "IABConsent_SubjectToGDPR1");
        } else {
            mPrefs.edit().putString("IABConsent_SubjectToGDPR", "0").commit();
            Log.d("AdSDK", "IABConsent_SubjectToGDPR0");
        }
        initAdTiming(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        if (videoAd != null)
            videoAd.destroy(activity);
        super.onDestroy(activity);
    }

    @Override
    public void setListener(AdListener2 listener) {
        this.listener = listener;
    }

    private void initAdTiming(Activity activity) {

        if (!AdtAds.isInitialized()) {
            Log.d("AdSDK", "initAdTiming");
            AdtAds.init(activity, "YOUR_ADTIMING_APP_KEY",
                    new Callback() {
                        @Override
                        public void onError(String message) {
                            Log.d("AdSDK", "Adtiming SDK init Error" + message);
                            // Leaving the flag false makes the next canShow call try init again.
                            sdkInitialized = false;
                        }

                        @Override
                        public void onSuccess() {
                            Log.d("AdSDK", "Adtiming SDK init Success");
                            sdkInitialized = true;
                            initVideoAd();
                        }
                    });
        } else {
            sdkInitialized = true;
            initVideoAd();
        }
    }

    private void initVideoAd() {
        // Runs only while videoAd is null, and nothing in this class sets it back to null, so the
        // listener is registered once.
        if (videoAd == null) {
            Log.d("AdSDK", "initVideoAd");

            videoAd = VideoAd.getInstance();
            videoAd.setListener(new VideoAdListener() {
                @Override
                public void onAdFinish(String pid, boolean isComplete) {
                    adState = 2;
                    Log.d("AdSDK", "onAdFinish3728" + isComplete);
                    // The flag is inverted: true means the video was not watched to the end, the
                    // same convention the Facebook providers use.
                    listener.onVideoCompleted(!isComplete);
                    loadVideoAd();
                }

                @Override
                public void onADReady(String pid) {
                    Log.d("AdSDK", "onADReady" + pid);
                    new VideoRequestReport().report(2, 0, adState, 11, AdManager.mReportFrom);
                    retryCount = 0;
                }

                @Override
                public void onADClick(String pid) {
                    Log.d("AdSDK", "onADClick" + pid);
                }

                @Override
                public void onADFail(String error) {
                    Log.d("AdSDK", "onADFail" + error);
                    new VideoRequestReport().report(3, 0, adState, 11, AdManager.mReportFrom);
                    // The reload comes before the increment. On the first failure retryCount is 0,
                    // so one reload is sent and the count becomes 1. A second failure finds 1,
                    // sends nothing and raises it to 2, and loading stays stopped until onADReady
                    // resets the count.
                    loadVideoAd();
                    retryCount++;
                }
            });
            loadVideoAd();
        }
    }

    private void loadVideoAd() {
        Log.d("AdSDK", "loadVideoAd");

        if (retryCount < 1) {
            Log.d("AdSDK", "retryCount < 1");
            if (videoAd.isReady("3728")) {
                Log.d("AdSDK", "videoAd isReady");
                new VideoRequestReport().report(4, 0, adState, 11, AdManager.mReportFrom);
            } else {
                Log.d("AdSDK", "videoAd loadAd");
                videoAd.loadAd(AdTimingVideoAd.getInstance().getActivityRef(), "3728");
                new VideoRequestReport().report(1, 0, adState, 11, AdManager.mReportFrom);
            }
        }
    }

    @Override
    public boolean show(int scenario) {

        try {
            // canShow may start init and return false; onVideoStarted fires before the SDK show
            // call, and any exception falls through to false.
            if (canShow(scenario)) {
                listener.onVideoStarted();
                videoAd.show(AdTimingVideoAd.getInstance().getActivityRef(), "3728");
                Log.d("AdSDK", "videoAd show");
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

}
