/*
 * Callbacks that follow an Activity's lifecycle, results and new intents, plus a boolean test
 * against a given callback Activity.
 */
package com.ixvotec.sharebase.lifecycle;

import android.app.Activity;
import android.content.Intent;

/**
 * activity生命周期回调
 */

public interface ActivityLifecycleListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);

    void onPause();

    void onRestart();

    void onResume();

    void onStop();

    boolean IsDifferentActivity(Activity callbackActivity);
}
