// Stand-in for the app-links helper that reads an inbound app link: a small working parser of the
// launch intent (the al_applink_data bundle's target_url, else the intent's data URI).
package applinks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class InboundLinkResolver {

    private static final String APPLINK_DATA_KEY = "al_applink_data";
    private static final String TARGET_URL_KEY = "target_url";

    private InboundLinkResolver() {
    }

    /** The link's target url, or null for a null intent or one that carries no link. */
    public static String getTargetUrlFromInboundIntent(Context context, Intent intent) {
        if (intent == null) {
            return null;
        }
        try {
            Bundle appLinkData = intent.getBundleExtra(APPLINK_DATA_KEY);
            if (appLinkData != null) {
                String targetUrl = appLinkData.getString(TARGET_URL_KEY);
                if (!TextUtils.isEmpty(targetUrl)) {
                    return targetUrl;
                }
            }
            Uri data = intent.getData();
            return data == null ? null : data.toString();
        } catch (RuntimeException e) {
            // extras that cannot be unparcelled carry no readable link
            return null;
        }
    }
}
