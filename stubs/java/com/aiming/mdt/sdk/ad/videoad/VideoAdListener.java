// Stand-in for the AdTiming SDK's VideoAdListener: rewarded-video events per placement.
package com.aiming.mdt.sdk.ad.videoad;

public interface VideoAdListener {

    void onAdFinish(String placementId, boolean isComplete);

    void onADReady(String placementId);

    void onADClick(String placementId);

    void onADFail(String error);
}
