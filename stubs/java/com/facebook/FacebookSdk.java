// Stand-in for the Facebook SDK's FacebookSdk: keeps the application context (AccessToken
// broadcasts through it) and the two collection flags in FacebookStandIn. Hook:
// getApplicationContext().
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            FacebookStandIn.applicationContext = app != null ? app : context;
        }
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        FacebookStandIn.autoLogAppEventsEnabled = enabled;
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        FacebookStandIn.advertiserIDCollectionEnabled = enabled;
    }

    public static Context getApplicationContext() {
        return FacebookStandIn.applicationContext;
    }
}
