/*
 * Wraps the IronSource rewarded-video SDK behind the BaseAdProvider interface as a lazily created
 * singleton. onCreate initializes the SDK with the app key and the GDPR consent state, registers
 * one callback object, validates the integration and sends a request report. show plays a video
 * only when the SDK reports one available. The callbacks share the listener and rewarded fields
 * with the rest of the class: the reward callback sets the flag, and the close callback turns it
 * into the completion result before clearing it. Until setListener has been called, started and
 * closed events reach no one.
 */
package com.ixvotec.ad.ironsource;

import android.app.Activity;

import com.ixvotec.ad.AdManager;
import com.ixvotec.ad.AdListener2;
import com.ixvotec.ad.BaseAdProvider;
import com.ixvotec.base.util.DebugLog;
import com.ixvotec.policy.gdpr.GdprPolicy;
import com.ixvotec.util.report2.VideoRequestReport;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSourceVideoAds extends BaseAdProvider {

    /**
     * Null until the first getInstance call, then the same object for the life of the process.
     */
    private static IronSourceVideoAds instance;
    private final String TAG = "IronSourceAds";
    private final String APP_KEY = "YOUR_IRONSOURCE_APP_KEY";

    private AdListener2 listener;
    /**
     * Passed as the third argument of the request report in onCreate, which first resets it to 1.
     */
    private int reportState = 1;
    /** Set when the shown video earns its reward; read and cleared when it closes. */
    private boolean rewarded = false;

    private IronSourceVideoAds() {

    }

    /**
     * The method-level lock already serializes callers, so the instance is built at most once.
     */
    public static synchronized IronSourceVideoAds getInstance() {
        if (instance == null) {
            synchronized (IronSourceVideoAds.class) {
                if (instance == null) {
                    instance = new IronSourceVideoAds();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean canShow(int placement) {
        // The answer comes straight from the SDK; the placement argument is not consulted.
        boolean available = IronSource.isRewardedVideoAvailable();
        DebugLog.d(TAG, "canShow = " + available);
        return available;
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);

        IronSource.init(activity, APP_KEY);
        // The GDPR policy check for this activity decides the consent flag handed to the SDK.
        IronSource.setConsent(GdprPolicy.checkIfGDPRAgreedAdStayInformed(activity));
        // Only the started and closed events reach the app listener; the reward event sets the
        // flag, and the rest only log.
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {
                DebugLog.d(TAG, "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                DebugLog.d(TAG, "onRewardedVideoAdClosed");
                if (listener != null) {
                    // Rewarded gives false, closed early gives true, as with the other providers.
                    listener.onVideoCompleted(!rewarded);
                }
                // Cleared after each close, with or without a listener, so a reward cannot carry
                // over to the next video: rewarded then closed gives onVideoCompleted(false),
                // closed without reward gives true.
                rewarded = false;
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                DebugLog.d(TAG, "onRewardedVideoAvailabilityChanged    available:"+available);
            }

            @Override
            public void onRewardedVideoAdStarted() {
                DebugLog.d(TAG, "onRewardedVideoAdStarted");
                if (listener != null) {
                    listener.onVideoStarted();
                }
            }

            @Override
            public void onRewardedVideoAdEnded() {
                DebugLog.d(TAG, "onRewardedVideoAdEnded");

            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                DebugLog.d(TAG, "onRewardedVideoAdRewarded");
                rewarded = true;
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                DebugLog.d(TAG, "onRewardedVideoAdShowFailed");

            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                DebugLog.d(TAG, "onRewardedVideoAdClicked");
            }

        });


        IntegrationHelper.validateIntegration(activity);

        reportState = 1;
        // Sends the request report with reportState just set to 1 and the shared report source
        // held by AdManager.
        new VideoRequestReport().report(1, 0, reportState, 10, AdManager.mReportFrom);
    }

    @Override
    public void onPaused(Activity activity) {
        IronSource.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    @Override
    public void setListener(AdListener2 listener) {
        this.listener = listener;
    }

    @Override
    public boolean show(int placement) {
        boolean ret = false;
        boolean available = IronSource.isRewardedVideoAvailable();
        // With no video available the SDK is not called and false is returned; true means a show
        // was requested, not that the video finished.
        if (available) {
            // The placement argument is ignored and a fixed placement name is passed.
            IronSource.showRewardedVideo("New_video_20180103");
            ret = true;
            DebugLog.d(TAG, "show  IronSource.showRewardedVideo");
        }
        return ret;
    }

}
