// Stand-in for the MoPub SDK's MoPub facade: no network. initializeSdk posts
// onInitializationFinished to the main looper; the lifecycle calls do nothing. Holds the SDK's
// consent manager; reset() renews it and clears the rewarded-video state for tests.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubRewardedVideos;

public class MoPub {

    private static PersonalInfoManager sPersonalInfoManager = new PersonalInfoManager();

    private MoPub() {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return sPersonalInfoManager;
    }

    /** Test hook: forgets all MoPub stand-in state (Robolectric keeps statics between tests). */
    public static void reset() {
        sPersonalInfoManager = new PersonalInfoManager();
        MoPubRewardedVideos.reset();
    }
}
