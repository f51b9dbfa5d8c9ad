// Stand-in for the AppLovin SDK's AppLovinPrivacySettings: keeps the GDPR consent value readable.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        AppLovinSdk.sHasUserConsent = hasUserConsent;
    }

    /** Test hook: the consent last set, or null if it was never set. */
    public static Boolean getHasUserConsent() {
        return AppLovinSdk.sHasUserConsent;
    }
}
