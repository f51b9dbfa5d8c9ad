/*
 * Wraps an AppLovin rewarded (incentivized interstitial) video as one shared ad provider. onCreate
 * initializes the SDK, passes the GDPR consent result to AppLovin, creates the ad object and
 * starts preloading it, and canShow and show then use that same ad field. When a shown ad is
 * hidden, the next one is preloaded. Load requests and the first load's result go to
 * VideoRequestReport, and playback start and end go to the listener set through setListener.
 */
package com.ixvotec.ad.applovin;

import android.app.Activity;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.ixvotec.ad.AdListener2;
import com.ixvotec.ad.AdManager;
import com.ixvotec.ad.BaseAdProvider;
import com.ixvotec.policy.gdpr.GdprPolicy;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.Logger;
import com.ixvotec.util.report2.VideoRequestReport;

public class AppLovinVideoAd extends BaseAdProvider {

    private AppLovinIncentivizedInterstitial ad;
    private AdListener2 listener;
    private int reportCode = 1;
    private static AppLovinVideoAd instance;

    private AppLovinVideoAd() {
    }

    public static AppLovinVideoAd getInstance() {
        if (instance == null) {
            synchronized (AppLovinVideoAd.class) {
                if (instance == null) {
                    instance = new AppLovinVideoAd();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean canShow(int style) {
        // Lets canShow work before onCreate by creating the ad from the current activity
        // reference, but no preload is started here.
        if (ad == null) {
            ad = AppLovinIncentivizedInterstitial.create(AppActivity.getActivityRef());
        }
        return ad.isAdReadyToDisplay();
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        AppLovinSdk.initializeSdk(activity);
        //set gdpr
        boolean consent = GdprPolicy.checkIfGDPRAgreedAdStayInformed(AppActivity.getActivityRef());
        // Set before the preload below, so the load started in this method runs after consent has
        // been passed to the SDK.
        AppLovinPrivacySettings.setHasUserConsent(consent, activity);

        ad = AppLovinIncentivizedInterstitial.create(activity);
        ad.preload(new AppLovinAdLoadListener() {
            public void adReceived(AppLovinAd ad) {
                Logger.info("ApplovinVideoADS", "----applovin video  ok");
                VideoRequestReport requestReport = new VideoRequestReport();
                // A successful load is reported with first value 2 and error 0; the request itself
                // is reported with 1 at the end of onCreate.
                requestReport.report(2, 0, reportCode, 4, AdManager.mReportFrom);
            }

            public void failedToReceiveAd(int errorCode) {
                Logger.info("ApplovinVideoADS",
                        "----applovin video  failed---" + errorCode);
                VideoRequestReport requestReport = new VideoRequestReport();
                // A failed load is reported with first value 3 and the SDK's error code as the
                // second value.
                requestReport.report(3, errorCode, reportCode, 4, AdManager.mReportFrom);
            }

        });
        reportCode = 1;
        VideoRequestReport requestReport = new VideoRequestReport();
        requestReport.report(1, 0, reportCode, 4, AdManager.mReportFrom);
    }

    @Override
    public void setListener(AdListener2 listener) {
        this.listener = listener;
    }

    @Override
    public boolean show(int style) {
        try {
            // If ad is still null (neither onCreate nor canShow has run), the exception is
            // swallowed here and nothing counts as shown.
            ad.show(AppActivity.getActivityRef(), null,
                    new AppLovinAdVideoPlaybackListener() {
                        @Override
                        public void videoPlaybackBegan(AppLovinAd ad) {
                        }

                        @Override
                        public void videoPlaybackEnded(AppLovinAd ad,
                                                       double percentViewed,
                                                       boolean fullyWatched) {
                            if (listener != null) {
                                // The flag is inverted: a video that is not fully watched gives
                                // onVideoCompleted(true), and a complete view gives false.
                                listener.onVideoCompleted(!fullyWatched);
                            }
                        }
                    }, new AppLovinAdDisplayListener() {

                        @Override
                        public void adDisplayed(AppLovinAd ad) {
                            if (listener != null) {
                                listener.onVideoStarted();
                            }
                        }

                        @Override
                        public void adHidden(AppLovinAd ad) {
                            // Preloads the next ad with a null listener, so for this reload only
                            // the request report below is sent, never a success or failure report.
                            AppLovinVideoAd.this.ad.preload(null);
                            reportCode = 1;
                            VideoRequestReport requestReport = new VideoRequestReport();
                            requestReport.report(1, 0, reportCode, 4, AdManager.mReportFrom);
                        }
                    });
            // True means only that the show call returned without throwing, not that the ad was
            // ready or displayed; adDisplayed is where the start is confirmed.
            return true;
        } catch (Exception e) {

        }
        return false;
    }
}
