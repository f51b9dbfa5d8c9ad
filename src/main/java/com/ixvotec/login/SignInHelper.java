/*
 * Contract for a sign-in back end: getUserInfo starts sign-in, results return as JSON strings
 * through SignInListener, and the activity forwards its results and start/stop events.
 */
package com.ixvotec.login;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

public interface SignInHelper {
	public interface SignInListener {
		public void onSignInFailed(String jsonData);

		public void onSignInSucceeded(String json);
	}

	public void getUserInfo();

	public void onActivityResult(int requestCode, int resultCode,
			Intent intent);

	public void onStart(FragmentActivity mainActivity);

	public void onStop();
}
