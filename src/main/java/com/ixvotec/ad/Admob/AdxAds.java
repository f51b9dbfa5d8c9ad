/*
 * Acts as a mediation custom event that fills an interstitial slot with a Google InterstitialAd
 * for the ad unit the mediation layer passes in. requestInterstitialAd stores the mediation
 * listener, then builds and loads a new ad. The inner AdListener turns that ad's callbacks into
 * the mediation listener's received, failed, present and dismiss calls. showInterstitial and
 * destroy act on the ad from the latest request, and requests, loads and failures go to
 * AdRequestReport with source 3 and type 2.
 */
package com.ixvotec.ad.Admob;

import android.app.Activity;
import android.os.Bundle;

import com.ixvotec.base.util.DebugLog;
import com.ixvotec.policy.gdpr.GdprPolicy;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.report2.AdRequestReport;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdxAds implements CustomEventInterstitial {
    private InterstitialAd mInterstitial;
    private CustomEventInterstitialListener mCustomEventListener = null;
    private AdListener mAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
            if(mCustomEventListener!=null) {
                mCustomEventListener.onDismissScreen();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if(mCustomEventListener!=null) {
                // The failure is forwarded first, then the error is mapped: a network error gives
                // 2, no fill 1 and any other code 4. So a no-fill is reported as 3, 1, 3, 2.
                mCustomEventListener.onFailedToReceiveAd();
            }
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
            new AdRequestReport().report(3, myErrorCode, 3, 2);
            DebugLog.d("zzb_adx", "onAdFailedToLoad ---"+errorCode +"  myErrorCode:"+myErrorCode);
        }

        @Override
        public void onAdOpened() {
            if(mCustomEventListener!=null) {
                mCustomEventListener.onPresentScreen();
            }
            DebugLog.d("zzb_adx", "onAdOpened ---");
        }

        // Leaving the app is not forwarded to the mediation listener.
        @Override
        public void onAdLeftApplication() {

        }

        @Override
        public void onAdLoaded() {
            DebugLog.d("zzb_adx", "onAdLoaded ---");
            if(mCustomEventListener!=null) {
                mCustomEventListener.onReceivedAd();
            }
            new AdRequestReport().report(2, 0, 3, 2);
        }
    };

    @Override
    public void requestInterstitialAd(CustomEventInterstitialListener customEventInterstitialListener, Activity activity, String label, String admobID, MediationAdRequest mediationAdRequest, Object customEventExtra) {
        DebugLog.d("zzb_adx", "requestInterstitialAd ---" + admobID);
        mCustomEventListener = customEventInterstitialListener;
        // Each request replaces any earlier ad with a new one, using the admobID argument as its
        // ad unit.
        mInterstitial = new InterstitialAd(activity);
        mInterstitial.setAdUnitId(admobID);

        mInterstitial.setAdListener(mAdListener);

        AdRequest request;
        // When GDPR stay-informed consent is missing, npa set to 1 asks for non-personalized ads.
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
        mInterstitial.loadAd(request);
        new AdRequestReport().report(1, 0, 3, 2);
    }

    @Override
    public void showInterstitial() {
        // Does nothing unless the latest ad has finished loading.
        if(mInterstitial!=null && mInterstitial.isLoaded()) {
            mInterstitial.show();
        }
    }

    @Override
    public void destroy() {
        // Only drops the reference, so a later showInterstitial does nothing until the next
        // request.
        mInterstitial = null;
    }
}
