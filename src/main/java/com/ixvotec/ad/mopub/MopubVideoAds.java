/*
 * Wraps MoPub rewarded video as a lazily created singleton BaseAdProvider. onCreate keeps a weak
 * reference to the activity, forwards it to MoPub and starts SDK initialization. Only when
 * initialization finishes are consent applied, the rewarded-video listener registered and the
 * first video loaded. After each close, the completion result is derived from rewardGranted and a
 * new load starts for the next show. The lifecycle methods forward each activity event to MoPub,
 * and loading is skipped whenever the weak reference no longer yields an activity.
 */
package com.ixvotec.ad.mopub;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ixvotec.ad.AdListener2;
import com.ixvotec.ad.BaseAdProvider;
import com.ixvotec.policy.gdpr.GdprPolicy;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class MopubVideoAds extends BaseAdProvider {

    /**
     * Gates log(); at false, log() writes nothing.
     */
    private boolean debugEnabled = false;
    private static MopubVideoAds instance;
    private AdListener2 listener;
    /**
     * Weak, so the singleton does not keep the activity alive; written in onCreate and read by the
     * init callback and by loadRewardedVideoAd.
     */
    private static WeakReference<Activity> activityRef;
    private int reportState = 1;
    /**
     * Set by onRewardedVideoCompleted, then read and cleared in onRewardedVideoClosed.
     */
    private boolean rewardGranted = false;

    private void log(String log) {
        if (debugEnabled) {
            Log.d("MopubVideoAds", log);
        }
    }

    private MopubVideoAds() {

    }

    public static MopubVideoAds getInstance() {
        if (instance == null) {
            synchronized (MopubVideoAds.class) {
                if (instance == null) {
                    instance = new MopubVideoAds();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean canShow(int placement) {
        // Ready state of the single ad unit; the placement argument is not used.
        return MoPubRewardedVideos.hasRewardedVideo("YOUR_MOPUB_AD_UNIT_ID");
    }

    /**
     * Set to true in onCreate; nothing in this class sets it back.
     */
    public boolean isCreate = false;


    /**
     * @return The current Activity, or null if none is held.
     */
    public Activity getActivityRef() {
        // Null before onCreate has run, or once the activity has been garbage-collected.
        return activityRef == null ? null :  activityRef.get();
    }

    /**
     * Loads a MoPub rewarded video if an Activity is available.
     */
    public void loadRewardedVideoAd() {
        log("loadRewardedVideoAd");
        // Without a live activity the call does nothing, and no video becomes ready until a later
        // load succeeds.
        if (getActivityRef() != null) {
            MoPubRewardedVideos.loadRewardedVideo("YOUR_MOPUB_AD_UNIT_ID");
        }
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);

        isCreate = true;

        // Both SDK calls below read the reference right after it is made, while the parameter
        // still holds the activity strongly.
        activityRef = new WeakReference<Activity>(activity);
        MoPub.onCreate(activityRef.get());

        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder("YOUR_MOPUB_SDK_AD_UNIT_ID").build();
        MoPub.initializeSdk(activityRef.get(), sdkConfiguration, new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {

                Log.d("MoPub", "onInitializationFinished#");

                PersonalInfoManager manager = MoPub.getPersonalInformationManager();
                // Agreed GDPR status grants consent in the SDK; anything else revokes it.
                if(GdprPolicy.checkIfGDPRAgreedAdStayInformed(activityRef.get())) {
                    manager.grantConsent();
                }
                else {
                    manager.revokeConsent();
                }

                // Registered inside the init callback, so until initialization finishes this class
                // has set no listener.
                MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
                    @Override
                    public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {

                    }

                    @Override
                    public void onRewardedVideoLoadFailure(@NonNull String adUnitId,
                                                           @NonNull MoPubErrorCode errorCode) {
                    }

                    @Override
                    public void onRewardedVideoStarted(@NonNull String adUnitId) {
                        if (listener != null) {
                            listener.onVideoStarted();
                        }
                    }

                    @Override
                    public void onRewardedVideoPlaybackError(@NonNull String adUnitId,
                                                             @NonNull MoPubErrorCode errorCode) {
                    }

                    @Override
                    public void onRewardedVideoClicked(@NonNull String adUnitId) {
                    }

                    @Override
                    public void onRewardedVideoClosed(@NonNull String adUnitId) {
                        if (listener != null) {
                            // Completed then closed gives onVideoCompleted(false); closed early
                            // gives true, the same inverted convention as the IronSource provider.
                            if (rewardGranted) {
                                listener.onVideoCompleted(false);
                            } else {
                                listener.onVideoCompleted(true);
                            }
                        }
                        // Cleared on every close, listener or not, so one completion affects only
                        // this close.
                        rewardGranted = false;
                        // Starts the next load right after each close, so a later show can find a
                        // video.
                        loadRewardedVideoAd();
                    }

                    @Override
                    public void onRewardedVideoCompleted(
                            @NonNull Set<String> adUnitIds,
                            @NonNull MoPubReward reward) {
                        rewardGranted = true;
                    }
                });
                // First load, made only after consent and the listener are in place.
                loadRewardedVideoAd();
            }
        });
        // Reset here only; this class sends no report with it.
        reportState = 1;
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
    }


    @Override
    public void onPaused(Activity activity) {
        // These lifecycle methods only forward each activity event to the MoPub SDK.
        MoPub.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        MoPub.onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        MoPub.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        MoPub.onStop(activity);
    }

    @Override
    public void prepare() {
        // Only triggers a load, which still depends on a live activity.
        loadRewardedVideoAd();
    }

    @Override
    public void setListener(AdListener2 listener) {
        this.listener = listener;
    }

    @Override
    public boolean show(int placement) {
        boolean ret = false;
        // False when nothing is loaded; the placement argument is ignored, and true means a show
        // was requested.
        if (MoPubRewardedVideos.hasRewardedVideo("YOUR_MOPUB_AD_UNIT_ID")) {
            MoPubRewardedVideos.showRewardedVideo("YOUR_MOPUB_AD_UNIT_ID");
            ret = true;
        }
        return ret;
    }

    // Mediation adapter class names.
    private static final List<String> PLATFORM_CLASSES = Arrays.asList(
            "com.mopub.mobileads.UnityRewardedVideo",
            "com.mopub.mobileads.FacebookRewardedVideo",
            "com.mopub.mobileads.GooglePlayServicesRewardedVideo",
            "com.mopub.mobileads.IronSourceRewardedVideo"
    );
}
