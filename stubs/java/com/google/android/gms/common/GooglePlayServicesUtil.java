// Stand-in for Play services' GooglePlayServicesUtil: the error dialog is a plain empty Dialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /** A plain Dialog for activity; null only when activity is null. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return activity != null ? new Dialog(activity) : null;
    }
}
