// Stand-in for the Facebook SDK's AppEventsLogger: sends nothing. Every call is recorded as an
// Entry in FacebookStandIn.appEvents, in order, so the project's event names and parameters can be
// read by a test.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookStandIn;

public class AppEventsLogger {
    public static final String LOG_EVENT = "logEvent";
    public static final String PUSH_OPEN = "logPushNotificationOpen";
    public static final String ACTIVATE = "activateApp";
    public static final String DEACTIVATE = "deactivateApp";
    public static final String PUSH_TOKEN = "setPushNotificationsRegistrationId";

    /** One recorded call: its kind (a constant above), a name (event, action, app id or token) and the bundle. */
    public static final class Entry {
        public final String kind;
        public final String name;
        public final Bundle params;

        Entry(String kind, String name, Bundle params) {
            this.kind = kind;
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return kind + " " + name + " " + params;
        }
    }

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(LOG_EVENT, eventName, parameters);
    }

    public void logPushNotificationOpen(Bundle payload, String action) {
        record(PUSH_OPEN, action, payload);
    }

    public static void activateApp(Context context, String applicationId) {
        record(ACTIVATE, applicationId, null);
    }

    public static void deactivateApp(Context context) {
        record(DEACTIVATE, null, null);
    }

    public static void setPushNotificationsRegistrationId(String registrationId) {
        record(PUSH_TOKEN, registrationId, null);
    }

    private static void record(String kind, String name, Bundle params) {
        FacebookStandIn.appEvents.add(new Entry(kind, name, params));
    }
}
