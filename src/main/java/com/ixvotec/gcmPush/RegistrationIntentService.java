/*
 * Registers for push on a separate thread. It fetches an instance ID token, hands it to Facebook
 * app events and EventLogger, saves it in shared preferences and subscribes it to TOPICS. It then
 * stores sentTokenToServer as true or false and sends the local broadcast "registrationComplete"
 * in both cases.
 */
package com.ixvotec.gcmPush;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ixvotec.share.EventLogger;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.SharedPrefs;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * RegistrationIntentService which can handle Tokens
 */
public class RegistrationIntentService extends IntentService {

    /**
     * Each name is subscribed as "/topics/" + name, so "global" becomes "/topics/global".
     */
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // onHandleIntent returns as soon as the thread starts; the work goes on after the intent
        // is handled.
        Thread regThread = new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(GameApp.mContext);
				try {
					//获取token
					InstanceID instanceID = InstanceID.getInstance(GameApp.mContext);
					String token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);

					Log.i("RegIntentService", "GCM Registration Token received");
					AppEventsLogger.setPushNotificationsRegistrationId( token );
					EventLogger.getInst().completeRegistration();

					// The token is saved before subscribing. If a subscription then fails, the
					// saved token stays but the flag is stored as false.
					saveToken(token);
					subscribeToTopics(token);

					// Remember whether the token was handled successfully.
					sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
				} catch (Exception e) {
					Log.d("RegIntentService", "Failed to complete token refresh", e);
					sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
				}
				// Notify that registration has completed.
				Intent registrationComplete = new Intent("registrationComplete");
				// The broadcast carries no result, so listeners must read sentTokenToServer to
				// tell success from failure.
				LocalBroadcastManager.getInstance(GameApp.mContext).sendBroadcast(registrationComplete);
			}
		});
        regThread.start();
    }

    private void saveToken(String token) {
		SharedPrefs.setString("key_gcm_token", token);
	}

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeToTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // An IOException on one topic stops the remaining subscriptions and reaches the
            // thread's catch block.
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

}
