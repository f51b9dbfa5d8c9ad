// Stand-in for the AdTiming SDK's Callback: result of AdtAds.init.
package com.aiming.mdt.sdk;

public interface Callback {

    void onError(String message);

    void onSuccess();
}
