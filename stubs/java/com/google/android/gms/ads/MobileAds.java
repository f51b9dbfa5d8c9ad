// Stand-in for the Google Mobile Ads SDK's MobileAds: initialize does nothing; every caller gets
// the one shared rewarded video ad (a RewardedVideoAdStandIn, kept in PlayServicesStandIn).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdStandIn;
import com.google.android.gms.common.PlayServicesStandIn;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (PlayServicesStandIn.rewardedVideoAd == null) {
            PlayServicesStandIn.rewardedVideoAd = new RewardedVideoAdStandIn();
        }
        return PlayServicesStandIn.rewardedVideoAd;
    }
}
