// Stand-in for the AppLovin SDK's AppLovinAdRewardListener: only the parameter type of
// AppLovinIncentivizedInterstitial.show (the project passes null).
package com.applovin.sdk;

public interface AppLovinAdRewardListener {
}
