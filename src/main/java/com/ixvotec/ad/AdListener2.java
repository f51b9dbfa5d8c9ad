/*
 * Callbacks an ad provider reports for video playback and interstitial display.
 */
package com.ixvotec.ad;

public interface AdListener2 {
    void onVideoStarted();

    void onVideoCompleted(boolean skipped);

    void onInterstitialClose();

    void onInterstitialShow();
}
