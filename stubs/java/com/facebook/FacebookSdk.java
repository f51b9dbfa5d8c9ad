// Stand-in for the Facebook SDK's FacebookSdk: keeps the application context (AccessToken
// broadcasts through it); the two collection flags are taken and not kept. Hook:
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
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
    }

    public static Context getApplicationContext() {
        return FacebookStandIn.applicationContext;
    }
}
