// Stand-in for Play services' GcmPubSub: records each subscribed topic in
// PlayServicesStandIn.gcmTopics.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.PlayServicesStandIn;

import java.io.IOException;

public class GcmPubSub {
    private static final GcmPubSub INSTANCE = new GcmPubSub();

    private GcmPubSub() {
    }

    public static GcmPubSub getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Sends no subscription request, unlike Play services; token and extras are ignored.
     */
    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        PlayServicesStandIn.gcmTopics.add(topic);
    }
}
