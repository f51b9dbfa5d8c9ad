// Stand-in state of Google Play services (com.google.android.gms.*): not a type of the real SDK.
// Every static value the stand-in keeps lives here, so one reset() call clears it between tests
// (Robolectric keeps statics). The availability code (0 = available) is what
// GoogleApiAvailability answers; any other code also makes the advertising id, auth token and
// instance id calls fail as they do on a device without Play services.
package com.google.android.gms.common;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAdStandIn;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlayServicesStandIn {
    public static final String DEFAULT_ADVERTISING_ID = "00000000-0000-4000-8000-000000000001";

    /** Set with GoogleApiAvailability.setAvailability. */
    public static volatile int availability = 0;
    /** Set with AdvertisingIdClient.setId. */
    public static volatile String advertisingId = DEFAULT_ADVERTISING_ID;
    /** Auth tokens by account name, set with GoogleAuthUtil.setToken. */
    public static final Map<String, String> authTokens = new ConcurrentHashMap<>();
    /** Every topic GcmPubSub.subscribe was given, in order. */
    public static final List<String> gcmTopics = new CopyOnWriteArrayList<>();
    /** The one rewarded video ad MobileAds hands out; made on first use. */
    public static volatile RewardedVideoAdStandIn rewardedVideoAd;

    private PlayServicesStandIn() {
    }

    public static void reset() {
        availability = 0;
        advertisingId = DEFAULT_ADVERTISING_ID;
        authTokens.clear();
        gcmTopics.clear();
        rewardedVideoAd = null;
    }

    /** Runs r later on the main looper, as the SDK delivers its asynchronous callbacks. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
