/*
 * Contract each ad network wrapper meets: Activity lifecycle hooks, a readiness check and a show
 * call per entrance point, a callback listener, preloading through prepare, and activity-result
 * handling that reports whether it consumed the result.
 */
package com.ixvotec.ad;

import android.app.Activity;
import android.content.Intent;

public interface AdProvider {
    public void onCreate(Activity activity);

    public void onStart(Activity activity);

    public void onResume(Activity activity);

    public void onPaused(Activity activity);

    public boolean onBackPressed();

    public void onStop(Activity activity);

    public void onDestroy(Activity activity);

    public boolean canShow(int entrance);

    public boolean show(int entrance);

    public void setListener(AdListener2 listener);

    public void prepare();

    public boolean activityResult(int requestCode, int resultCode, Intent data);
}
