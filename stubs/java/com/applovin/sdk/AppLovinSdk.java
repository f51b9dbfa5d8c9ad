// Stand-in for the AppLovin SDK's AppLovinSdk: records that the SDK was initialised and holds the
// stand-in's static state (the init flag) with the reset() hook for tests.
package com.applovin.sdk;

import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;

public class AppLovinSdk {

    private static boolean sInitialized;

    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
        sInitialized = true;
    }

    /** Test hook: true once initializeSdk has been called. */
    public static boolean isInitialized() {
        return sInitialized;
    }

    /** Test hook: forgets all AppLovin stand-in state (Robolectric keeps statics between tests). */
    public static void reset() {
        sInitialized = false;
        AppLovinIncentivizedInterstitial.reset();
    }
}
