// Stand-in for the AppLovin SDK's AppLovinAd: the ad handed to the listeners; the project only
// passes it around.
package com.applovin.sdk;

public interface AppLovinAd {
}
