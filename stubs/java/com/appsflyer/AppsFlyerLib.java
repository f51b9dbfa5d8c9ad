// Stand-in for the AppsFlyer SDK's AppsFlyerLib: no network. It keeps the conversion listener init
// was given; the settings and tracked events are taken and not kept. The AppsFlyer uid is generated
// once and kept in the stand-in's own SharedPreferences file, so every process sees the same one.
// Conversion and attribution results come only from the simulate* hooks. Holds the SDK's static
// state, with reset() for tests.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {

    private static final String PREFS_NAME = "appsflyer_standin";
    private static final String KEY_UID = "uid";

    private static AppsFlyerLib sInstance;

    private AppsFlyerConversionListener conversionListener;
    private String uid;

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerLib();
        }
        return sInstance;
    }

    /** The stable uid; with a null context the one this process already has (or null). */
    public synchronized String getAppsFlyerUID(Context context) {
        if (uid == null && context != null) {
            SharedPreferences prefs =
                    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            uid = prefs.getString(KEY_UID, null);
            if (uid == null) {
                uid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString();
                prefs.edit().putString(KEY_UID, uid).commit();
            }
        }
        return uid;
    }

    public void setCollectIMEI(boolean collect) {
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.conversionListener = listener;
        return this;
    }

    public void startTracking(Application application) {
    }

    /** An in-app event (name plus values, which may be null). */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }

    /** Test hook: the install conversion data arrived. */
    public void simulateConversionData(Map<String, String> conversionData) {
        if (conversionListener != null) {
            conversionListener.onInstallConversionDataLoaded(conversionData);
        }
    }

    /** Test hook: the install conversion data could not be had. */
    public void simulateConversionFailure(String errorMessage) {
        if (conversionListener != null) {
            conversionListener.onInstallConversionFailure(errorMessage);
        }
    }

    /** Test hook: an app-open attribution arrived. */
    public void simulateAttribution(Map<String, String> attributionData) {
        if (conversionListener != null) {
            conversionListener.onAppOpenAttribution(attributionData);
        }
    }

    /** Test hook: the attribution could not be had. */
    public void simulateAttributionFailure(String errorMessage) {
        if (conversionListener != null) {
            conversionListener.onAttributionFailure(errorMessage);
        }
    }

    /**
     * Test hook: forgets all AppsFlyer stand-in state held in memory (Robolectric keeps statics
     * between tests). The persisted uid stays with the app's data.
     */
    public static synchronized void reset() {
        sInstance = null;
    }
}
