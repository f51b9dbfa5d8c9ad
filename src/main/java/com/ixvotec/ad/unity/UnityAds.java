package com.ixvotec.ad.unity;

import com.ixvotec.ad.BaseAdProvider;

/**
 * Rewarded-video provider for ad id 1001. This build has no SDK behind it, so it keeps the
 * BaseAdProvider defaults: never ready, never shows, and the ad walk moves on to the next id.
 */
public class UnityAds extends BaseAdProvider {
    private static final UnityAds instance = new UnityAds();

    private UnityAds() {
    }

    public static UnityAds getInstance() {
        return instance;
    }
}
