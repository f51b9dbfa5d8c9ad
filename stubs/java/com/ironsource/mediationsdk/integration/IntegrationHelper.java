// Stand-in for the IronSource SDK's IntegrationHelper: the integration check has nothing to check.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {

    private IntegrationHelper() {
    }

    public static void validateIntegration(Activity activity) {
    }
}
