// Stand-in state of the Facebook SDK (com.facebook.*): not a type of the real SDK. Every static value
// the stand-in keeps lives here, so one reset() call clears it between tests (Robolectric keeps
// statics). Tests may read the recorded lists directly.
package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FacebookStandIn {
    /** Set by FacebookSdk.sdkInitialize; AccessToken broadcasts through it. */
    public static volatile Context applicationContext;
    /** The signed-in token; null means "not signed in". Change it with AccessToken.setCurrentAccessToken. */
    public static volatile AccessToken currentAccessToken;
    /** The callback given to LoginManager.registerCallback. */
    public static volatile FacebookCallback<LoginResult> loginCallback;
    /** Permissions of the last LoginManager.logInWithReadPermissions call, or null if none was made. */
    public static volatile List<String> loginPermissions;
    /** Graph answers by path without leading '/', set with GraphRequest.setResponse. */
    public static final Map<String, String> graphResponses = new ConcurrentHashMap<>();
    /** Every AppEventsLogger call, in order. */
    public static final List<AppEventsLogger.Entry> appEvents = new CopyOnWriteArrayList<>();
    /** The push bundles given to NotificationsManager.presentCard. */
    public static final List<Bundle> notificationCards = new CopyOnWriteArrayList<>();
    /** The last share or message dialog shown, and the last game request dialog shown. */
    public static volatile ShareDialog lastShareDialog;
    public static volatile GameRequestDialog lastGameRequestDialog;
    /** The last values given to FacebookSdk's two collection flags, or null if none was given. */
    public static volatile Boolean autoLogAppEventsEnabled;
    public static volatile Boolean advertiserIDCollectionEnabled;

    private FacebookStandIn() {
    }

    /**
     * Clears everything but the application context, which each app start sets again (usually
     * before a test's reset() runs) and which the token broadcast needs.
     */
    public static void reset() {
        currentAccessToken = null;
        loginCallback = null;
        loginPermissions = null;
        graphResponses.clear();
        appEvents.clear();
        notificationCards.clear();
        lastShareDialog = null;
        lastGameRequestDialog = null;
        autoLogAppEventsEnabled = null;
        advertiserIDCollectionEnabled = null;
    }

    /** Runs r later on the main looper, as the SDK delivers its asynchronous callbacks. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
