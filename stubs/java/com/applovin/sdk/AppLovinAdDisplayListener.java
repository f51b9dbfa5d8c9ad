// Stand-in for the AppLovin SDK's AppLovinAdDisplayListener: the ad was shown or closed.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {

    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
