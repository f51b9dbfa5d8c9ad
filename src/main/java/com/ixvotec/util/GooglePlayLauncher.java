package com.ixvotec.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a store URL in the store app.
 */
public class GooglePlayLauncher {
    /** The store app's package, as PackageUtils.isGPAvailable spells it. */
    private static final String STORE_PACKAGE = "com.andnmsl.vending";

    /**
     * True if the store app was started. There is no browser fallback here.
     */
    public static boolean startGooglePlayByUrl(String url, Context ctx) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(STORE_PACKAGE);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
