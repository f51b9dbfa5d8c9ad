// Stand-in for the AppsFlyer SDK's AppsFlyerLib: no network. It keeps what init and the settings
// were given and records every tracked event for tests to read. The AppsFlyer uid is generated
// once and kept in the stand-in's own SharedPreferences file, so every process sees the same one.
// Conversion and attribution results come only from the simulate* hooks. Holds the SDK's static
// state, with reset() for tests.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {

    private static final String PREFS_NAME = "appsflyer_standin";
    private static final String KEY_UID = "uid";

    private static AppsFlyerLib sInstance;

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean collectImei = true;
    private boolean collectAndroidId = true;
    private boolean tracking;
    private String uid;
    private final List<TrackedEvent> events = new ArrayList<TrackedEvent>();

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
        collectImei = collect;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    public void startTracking(Application application) {
        tracking = true;
    }

    /** An in-app event (name plus values, which may be null). */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> values = eventValues == null
                ? null : new HashMap<String, Object>(eventValues);
        synchronized (events) {
            events.add(new TrackedEvent(eventName, values));
        }
    }

    /** Test hook: the dev key init was given, or null. */
    public String getDevKey() {
        return devKey;
    }

    /** Test hook. */
    public boolean isCollectIMEI() {
        return collectImei;
    }

    /** Test hook. */
    public boolean isCollectAndroidID() {
        return collectAndroidId;
    }

    /** Test hook: true once startTracking has been called. */
    public boolean isTracking() {
        return tracking;
    }

    /** Test hook: every event trackEvent recorded, in order. */
    public List<TrackedEvent> getTrackedEvents() {
        synchronized (events) {
            return Collections.unmodifiableList(new ArrayList<TrackedEvent>(events));
        }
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

    /** One event recorded by trackEvent. */
    public static class TrackedEvent {
        public final String name;
        public final Map<String, Object> values;

        TrackedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }
}
