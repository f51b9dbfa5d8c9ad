/*
 * When the instance ID token is refreshed, it starts RegistrationIntentService through
 * AppServiceUtil, so a new token is fetched, saved and subscribed to topics.
 */
package com.ixvotec.gcmPush;

import android.content.Intent;
import android.util.Log;

import com.ixvotec.util.AppServiceUtil;
import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Listen to Token change.
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {

	@Override
	public void onTokenRefresh() {
		Log.i("GCM_MyInstanceIDLS", "MyInstanceIDListenerService.onTokenRefresh");
		Intent intent = new Intent(this, RegistrationIntentService.class);
		AppServiceUtil.startService(this, intent);
	}
}
