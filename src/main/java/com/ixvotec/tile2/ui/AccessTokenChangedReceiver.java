/*
 * Listens for the Facebook SDK's current-access-token-changed broadcast and forwards the new token
 * string to native code on the GL thread. A cleared token is sent as null, and an expired token is
 * dropped without notice.
 */
package com.ixvotec.tile2.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixvotec.util.NativeUtil;
import com.facebook.AccessToken;

public class AccessTokenChangedReceiver extends BroadcastReceiver {
	public static final String ACTION_CURRENT_ACCESS_TOKEN_CHANGED = "com.facebook.sdk.ACTION_CURRENT_ACCESS_TOKEN_CHANGED";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_CURRENT_ACCESS_TOKEN_CHANGED.equals(action)) {
			AccessToken token = intent
					.getParcelableExtra("com.facebook.sdk.EXTRA_NEW_ACCESS_TOKEN");
			if (token == null) {
				Log.d("AccessTokenReceiver", "facebook token is null");
				// A missing extra is passed on as a null token, with the same first argument 1 as
				// the non-null case.
				NativeUtil.notifyTokenChangedOnGLThread(1, null);
			} else if (!token.isExpired()) {
				Log.d("AccessTokenReceiver", "facebook token is changend!");
				NativeUtil.notifyTokenChangedOnGLThread(1, token.getToken());
			}
		}
	}
}
