// Stand-in for the AppLovin SDK's AppLovinPrivacySettings: takes the GDPR consent value and keeps
// nothing.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }
}
