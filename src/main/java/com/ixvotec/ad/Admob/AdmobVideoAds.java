/*
 * Serves rewarded video ads from AdMob or AdX through one shared instance whose ad unit and report
 * type switch on each getInstance call. onCreate initializes MobileAds, keeps the activity as
 * context and calls init, which binds a listener to the SDK's rewarded video object and starts a
 * load. The listener sets the isLoaded flag that canShow and show depend on, forwards start and
 * reward to the AdListener2, and on close runs init again to load the next video. Requests, loads
 * and failures go to VideoRequestReport, with 8 for AdMob and 9 for AdX.
 */
package com.ixvotec.ad.Admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ixvotec.ad.AdListener2;
import com.ixvotec.ad.AdManager;
import com.ixvotec.ad.BaseAdProvider;
import com.ixvotec.policy.gdpr.GdprPolicy;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.report2.VideoRequestReport;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdmobVideoAds extends BaseAdProvider {
    private static AdmobVideoAds sInstance;
    private RewardedVideoAd mAd;
    private AdListener2 mListener;
    /**
     * The ad unit loadAd uses; getInstance sets it from ADMOB_IDS or ADX_IDS.
     */
    public static String RESULT_IDS = "YOUR_ADMOB_DEFAULT_REWARDED_ID";
    public static final String ADMOB_IDS = "YOUR_ADMOB_REWARDED_ID";
    public static final String ADX_IDS = "YOUR_ADX_REWARDED_ID";
    public static final int ADMOB_AD_TYPE = 1;
    public static final int ADX_AD_TYPE = 2;
    /**
     * Static and shared by all callers, so the most recent getInstance call decides the type.
     */
    private static int adtype = ADMOB_AD_TYPE;
    private String TAG = "AdmobVideoAds";
    private Context context;
    /**
     * Third report argument: 1 for the load that onCreate starts, and 2 once a video has closed
     * and init has reloaded.
     */
    private int source=1;
    /**
     * Every call, not only the first, switches the static type and ad unit, and an id other than 1
     * or 2 keeps the previous choice. A switch does not reload; it applies from the next loadAd.
     */
    public static AdmobVideoAds getInstance(int adTypeID) {
        if (null == sInstance) {
            synchronized (AdmobVideoAds.class) {
                if (null == sInstance) {
                    sInstance = new AdmobVideoAds();
                }
            }
        }
        if(adTypeID ==ADMOB_AD_TYPE){
            adtype = ADMOB_AD_TYPE;
            RESULT_IDS = ADMOB_IDS;
        }else if(adTypeID == ADX_AD_TYPE){
            adtype = ADX_AD_TYPE;
            RESULT_IDS = ADX_IDS;
        }
        return sInstance;
    }

    private AdmobVideoAds() {
    }


    @Override
    public void onCreate(Activity activity) {
        Log.d(TAG,"onCreate");
        MobileAds.initialize(activity);

        // init does nothing while the context is null, so onCreate must run first. A prepare
        // before onCreate loads nothing because mAd is still null.
        context = activity;
        init();

        source = 1;
        if(adtype ==ADMOB_AD_TYPE){
            new VideoRequestReport().report(1, 0, source, 8, AdManager.mReportFrom);
        }else if(adtype == ADX_AD_TYPE){
            new VideoRequestReport().report(1, 0, source, 9, AdManager.mReportFrom);
        }
    }

    private void init(){
        if(context!=null){
            // Cleared before each new load, so canShow stays false until onRewardedVideoAdLoaded
            // runs.
            isLoaded = false;
            mAd = MobileAds.getRewardedVideoAdInstance(context);
            mAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewarded(RewardItem rewardItem) {
                    Log.d(TAG,"rewardItem");
                    if(null != mListener){
                        // The reward callback reports completion with false;
                        // onRewardedVideoCompleted forwards nothing.
                        mListener.onVideoCompleted(false);
                    }
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    Log.d(TAG,"on ad onRewardedVideoAdLeftApplication");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    Log.d(TAG,"on ad onFinished");
                    // Reloading here keeps a video ready after each view. init also clears
                    // isLoaded, so the closed video cannot be shown again.
                    init();
                    source=2;
                    if(adtype ==ADMOB_AD_TYPE){
                        new VideoRequestReport().report(1, 0, source, 8, AdManager.mReportFrom);
                    }else if(adtype == ADX_AD_TYPE){
                        new VideoRequestReport().report(1, 0, source, 9, AdManager.mReportFrom);
                    }
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    Log.d(TAG,"on ad onViewShowFail" + errorCode);
                    if(adtype ==ADMOB_AD_TYPE){
                        // Unlike the interstitial path, the raw SDK error code is reported, and
                        // isLoaded is left as it was.
                        new VideoRequestReport().report(3, errorCode, source, 8, AdManager.mReportFrom);
                    }else if(adtype == ADX_AD_TYPE){
                        new VideoRequestReport().report(3, errorCode, source, 9, AdManager.mReportFrom);
                    }
                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    isLoaded = true;
                    Log.d(TAG,"on ad onRewardedVideoAdLoaded");
                    if(adtype ==ADMOB_AD_TYPE){
                        new VideoRequestReport().report(2, 0, source, 8, AdManager.mReportFrom);
                    }else if(adtype == ADX_AD_TYPE){
                        new VideoRequestReport().report(2, 0, source, 9, AdManager.mReportFrom);
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    Log.d(TAG,"on ad onRewardedVideoAdOpened");
                }

                @Override
                public void onRewardedVideoStarted() {
                    Log.d(TAG,"on ad start");
                    if(null != mListener){
                        mListener.onVideoStarted();
                    }
                }

                @Override
                public void onRewardedVideoCompleted() {
                }
            });

            loadAd();
            Log.d(TAG,RESULT_IDS);
        }

    }

    /**
     * Package-visible readiness flag. Only the load callback sets it and only init clears it, so a
     * failed prepare leaves it unchanged.
     */
    boolean isLoaded = false;

    private void loadAd(){
        if(null != mAd){

            AdRequest request;
            if (!GdprPolicy.checkIfGDPRAgreedAdStayInformed(AppActivity.getActivityRef())){
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                //这个广告请求是包含自定义参数Bundle
                request = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

            }
            else {
                request = new AdRequest.Builder()
                        .build();
            }

            // Reads RESULT_IDS at call time, so the type chosen by the latest getInstance applies.
            mAd.loadAd(RESULT_IDS, request);
            Log.d(TAG,"loadAd");
        }

    }

    @Override
    public boolean show(int showPosition) {
        boolean isSuccess = false;
        try {
            // Shows only when an ad object exists and isLoaded is set. Any exception is printed
            // and the call returns false.
            if(canShow(showPosition)){
                mAd.show();
                isSuccess = true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return isSuccess;
    }

    @Override
    public void prepare() {
        Log.d(TAG,"prepare");
        // Reloads the existing object without clearing isLoaded or changing the source.
        loadAd();
    }

    @Override
    public boolean canShow(int adChanceID) {
        return null != mAd && isLoaded;
    }

    @Override
    public void setListener(AdListener2 adListener2) {
        mListener = adListener2;
    }
}
