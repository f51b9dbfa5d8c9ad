// Stand-in for Play services' GoogleApiAvailability: answers the availability code a run or test
// set with the hook setAvailability(code) (0 = available, the default).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return PlayServicesStandIn.availability;
    }

    public static void setAvailability(int code) {
        PlayServicesStandIn.availability = code;
    }
}
