// Stand-in for Play services' InstanceID: answers a stable fake token per sender id. It throws
// IOException("SERVICE_NOT_AVAILABLE") while the availability code is not 0.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.PlayServicesStandIn;

import java.io.IOException;

public class InstanceID {
    private static final InstanceID INSTANCE = new InstanceID();

    private InstanceID() {
    }

    public static InstanceID getInstance(Context context) {
        return INSTANCE;
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (PlayServicesStandIn.availability != 0) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        return "stand-in-token-" + authorizedEntity;
    }
}
