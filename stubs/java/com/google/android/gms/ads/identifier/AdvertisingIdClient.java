// Stand-in for Play services' AdvertisingIdClient: answers a fixed fake id, or the one a run or
// test set with the hook setId(id). It throws GooglePlayServicesNotAvailableException while the
// availability code (GoogleApiAvailability.setAvailability) is not 0.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.PlayServicesStandIn;

import java.io.IOException;

public final class AdvertisingIdClient {
    public static class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        int code = PlayServicesStandIn.availability;
        if (code != 0) {
            throw new GooglePlayServicesNotAvailableException(code);
        }
        return new Info(PlayServicesStandIn.advertisingId);
    }

    public static void setId(String id) {
        PlayServicesStandIn.advertisingId = id;
    }
}
