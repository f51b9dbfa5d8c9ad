/*
 * Serves AdMob interstitials through one shared instance that holds a single InterstitialAd, loads
 * it, reloads it after failures and closes, and shows it on demand. The constructor picks the ad
 * unit from the build flavor into the static RESULT_IDS. onCreate starts the AppLovin SDK and the
 * first load through init, and prepare or an unready show ask newRequest for a reload. The
 * anonymous listener drives the lifecycle: it counts retries, forwards open and close to the
 * registered AdListener2, and discards the ad after it closes so the next request builds a new
 * one. Each request, load and failure is reported through AdRequestReport.
 */
package com.ixvotec.ad.Admob;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.sdk.AppLovinSdk;
import com.ixvotec.ad.AdListener2;
import com.ixvotec.ad.AdManager;
import com.ixvotec.ad.BaseAdProvider;
import com.ixvotec.policy.gdpr.GdprPolicy;
import com.ixvotec.report.AdFailureReport;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.FlavorUtil;
import com.ixvotec.util.Logger;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.report2.AdRequestReport;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

public class AdmobAds extends BaseAdProvider {
    private static AdmobAds sInstance;
    /**
     * Null until init builds it, and null again after onAdClosed; newRequest takes null as the cue
     * to build a fresh ad through init instead of reloading.
     */
    private InterstitialAd mInterstitialAd;
    public static String DEV_ID = "YOUR_ADMOB_DEV_INTERSTITIAL_ID";
    public static String RESULT_IDS;
    private AdListener2 mIAdListener;
    /**
     * Counts the retries left after failed loads, and a successful load restores it to 3. From 3,
     * failures retry at 3, 2 and 1, and the fourth failure in a row stops retrying. Closing an ad
     * or calling prepare does not restore it.
     */
    private int mRetryTime = 3;
    /**
     * Third report argument. init sets 1 and prepare sets 2, but when prepare finds no ad,
     * newRequest goes through init and the value reported is 1 again.
     */
    private int mReqAdSource = 1;
    private AdListener mAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            new AdRequestReport().report(2, 0, mReqAdSource, 101);
            Logger.info("admob", "onAdLoaded");
            mRetryTime = 3;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            new AdFailureReport().report(AdManager.TYPE_AD_IMAGE, errorCode, "");

            // Folds the SDK error into the report code: a network error gives 2, no fill gives 1
            // and anything else 4. For example, ERROR_CODE_NO_FILL is reported as 3, 1, source,
            // 101.
            int myErrorCode;
            switch (errorCode) {
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    myErrorCode = 2;
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    myErrorCode = 1;
                    break;
                default:
                    myErrorCode = 4;
                    break;
            }
            new AdRequestReport().report(3, myErrorCode, mReqAdSource, 101);
            Logger.info("admob", "onAdFailedToLoad = "+errorCode +"  myErrorCode:"+myErrorCode+ "   mRetryTime:"+mRetryTime);
            // The same ad object is reloaded before the decrement, so the check sees the count
            // from before this failure.
            if(mRetryTime >0){
                newRequest();
                mRetryTime--;
                Logger.info("admob", "onAdFailedToLoad Retry  newRequest()   mRetryTime:"+mRetryTime);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            Logger.info("admob", "onAdOpened");

            // With no listener registered, open and close are only logged.
            if (null != mIAdListener) {
                mIAdListener.onInterstitialShow();
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();

            if (null != mIAdListener) {
                mIAdListener.onInterstitialClose();
            }

            Logger.info("admob", "onAdClosed");
            // Dropping the shown ad makes newRequest call init, which builds a new InterstitialAd
            // and resets the source to 1.
            mInterstitialAd = null;
            newRequest();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            Logger.info("admob", "onAdLeftApplication");
        }
    };

    /**
     * Checks the flavors in order and takes the first match. A cleanInstance followed by
     * getInstance runs this choice again.
     */
    public AdmobAds() {

        if (FlavorUtil.isAmazonFlavor()) {
            RESULT_IDS = "YOUR_ADMOB_FLAVOR_A_INTERSTITIAL_ID";
        } else if (FlavorUtil.isNaranyaFlavor()) {
            RESULT_IDS = "YOUR_ADMOB_FLAVOR_B_INTERSTITIAL_ID";
        } else if (FlavorUtil.isTapTapFlavor()) {
            RESULT_IDS = "YOUR_ADMOB_FLAVOR_C_INTERSTITIAL_ID";
        } else {
            RESULT_IDS = "YOUR_ADMOB_DEFAULT_INTERSTITIAL_ID";
        }
    }


    /**
     * Lazily creates the shared instance, with a second check under the class lock so that
     * concurrent first calls build it only once.
     */
    public static AdmobAds getInstance() {
        if (null == sInstance) {
            synchronized (AdmobAds.class) {
                if (null == sInstance) {
                    sInstance = new AdmobAds();
                }
            }
        }
        return sInstance;
    }

    /**
     * Drops the shared instance; the next getInstance builds a new one with a fresh listener and
     * no loaded ad.
     */
    public static void cleanInstance() {
        sInstance = null;
    }


    @Override
    public void onCreate(Activity activity) {
        // The activity argument is used only to start AppLovin; the ad itself is bound to
        // AppActivity.getActivityRef().
        AppLovinSdk.initializeSdk(activity);

        new AdRequestReport().report(1, 0, 1, 3);

        init();
    }

    private void init() {
        mReqAdSource = 1;
        try {
            // Does nothing when an ad object already exists, so repeated onCreate calls do not
            // stack requests.
            if (null == mInterstitialAd) {
                mInterstitialAd = new InterstitialAd(AppActivity.getActivityRef());
                mInterstitialAd.setAdUnitId(RESULT_IDS);
                mInterstitialAd.setAdListener(mAdListener);

                AdRequest request;
                // Without the stay-informed GDPR consent, the request carries the AdMob npa extra
                // set to 1, which asks for non-personalized ads; otherwise a plain request is
                // built.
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

                mInterstitialAd.loadAd(request);
                new AdRequestReport().report(1, 0, mReqAdSource,101);
                Logger.info("admob", "prepare");
            }
        } catch (Exception e) {
            // Any exception from building or loading is printed and swallowed, so the caller gets
            // no signal.
            e.printStackTrace();
        }
    }

    @Override
    public void prepare() {
        mReqAdSource = 2;
        newRequest();
    }

    /**
     * Builds a new ad when none exists. Otherwise it reloads only if the current ad is not loaded,
     * so a ready ad is never replaced.
     */
    private void newRequest() {
        if (null == mInterstitialAd) {
            init();
        } else {
            if(!mInterstitialAd.isLoaded()){
                Logger.info("admob", "prepare");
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
                mInterstitialAd.loadAd(request);
                new AdRequestReport().report(1, 0, mReqAdSource,101);
            }
        }
    }


    @Override
    public boolean canShow(int adChanceID) {
        // Always true; readiness is decided in show, which returns false when nothing is loaded.
        return true;
    }

    /**
     * False when no ad object exists yet or after a close.
     */
    public boolean isLoaded(){
        if(null != mInterstitialAd){
            return  mInterstitialAd.isLoaded();
        }
        return false;
    }

    @Override
    public boolean show(int showPosition) {
        boolean isShow = false;
        try {
            if (null != mInterstitialAd) {
                // An unloaded ad triggers a reload instead of a show and the call returns false;
                // only a loaded ad is shown and returns true.
                if (!mInterstitialAd.isLoaded()){
                    newRequest();
                }
                else{
                    Logger.info("admob", "show---adapter name = "+
                            mInterstitialAd.getMediationAdapterClassName());
                    mInterstitialAd.show();
                    isShow = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.info("admob", "show() + isShow = " + isShow);

        return isShow;
    }


    /**
     * Sends the message as a Umeng event with the network MCC and the current time in whole
     * seconds. It then sends a second event named message plus _1 with no parameters.
     */
    private static void reportToUmeng(String message) {
        HashMap<String, String> param = new HashMap<String, String>();
        String mcc =  NetworkUtil.getMCC(GameApp.mContext);
        param.put("mcc", mcc);

        param.put("time",String.valueOf(System.currentTimeMillis()/1000));
        UMGameAgent.onEvent(GameApp.mContext, message, param);
        UMGameAgent.onEvent(GameApp.mContext, message + "_1");

    }

    @Override
    public void setListener(AdListener2 listener) {
        mIAdListener = listener;
    }

}
