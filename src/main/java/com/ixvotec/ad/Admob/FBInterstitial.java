/*
 * Fills a mediation interstitial slot with a Facebook Audience Network interstitial and relays its
 * display, dismiss, error and load events to the mediation listener. requestInterstitialAd builds
 * the ad and its listener once, then loads that ad on every call. showInterstitial and destroy act
 * on the same object. Requests, loads and errors are reported through AdRequestReport with source
 * 3 and type 12.
 */
package com.ixvotec.ad.Admob;

import android.app.Activity;
import android.text.TextUtils;

import com.ixvotec.util.Logger;
import com.ixvotec.util.report2.AdRequestReport;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * @description： 支持Facebook单独代码内容
 */
public class FBInterstitial implements CustomEventInterstitial {
    private static final String TAG = "FBInterstitial_cust";
    private CustomEventInterstitialListener mListener;
    private InterstitialAd interstitialAd;

    @Override
    public void requestInterstitialAd(CustomEventInterstitialListener customEventInterstitialListener, Activity activity, String label, String adUnitID, MediationAdRequest mediationAdRequest, Object customEventExtra) {
        // The ad and the mediation listener are captured only on the first call that has an
        // activity and a non-empty unit ID. Later calls reuse both and ignore the new listener and
        // unit ID.
        if (interstitialAd == null && activity != null && !TextUtils.isEmpty(adUnitID)) {
            interstitialAd = new InterstitialAd(activity, adUnitID);
            mListener = customEventInterstitialListener;

            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    if(mListener != null){
                        mListener.onPresentScreen();
                    }
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    if(mListener != null){
                        mListener.onDismissScreen();
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // The Facebook error code is reported as it is, with no mapping.
                    Logger.info(TAG , "onError " + adError.getErrorMessage());
                    if(mListener != null){
                        mListener.onFailedToReceiveAd();
                    }
                    new AdRequestReport().report(3, adError.getErrorCode(), 3, 12);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Logger.info(TAG ,  "onAdLoaded");
                    if(mListener != null){
                        mListener.onReceivedAd();
                    }
                    new AdRequestReport().report(2, 0, 3, 12);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
        }
        // Reloads the existing ad on every request. When no ad could be built, nothing loads, but
        // the request report below is still sent.
        if(interstitialAd != null){
            interstitialAd.loadAd();
        }
        Logger.info(TAG, "loadAd");
        new AdRequestReport().report(1, 0, 3, 12);
    }

    @Override
    public void showInterstitial() {
        // No load check is made here; the call goes straight to the SDK.
        if(interstitialAd != null){
            interstitialAd.show();
            Logger.info(TAG, "ad show");
        }
    }

    @Override
    public void destroy() {
        // Releases the SDK ad but keeps the field set, so a later request skips the build step and
        // loads this object again.
        if(interstitialAd != null){
            interstitialAd.destroy();
        }
    }
}
