/*
 * Gives AdProvider a do-nothing default, so a network class overrides only the hooks it needs;
 * canShow, show, onBackPressed and activityResult all report false. It adds a pair of helpers that
 * lower the music stream and later restore it. They share the saved level in mOriVolume, so
 * reduceVolume must run before recoverVolume.
 */
package com.ixvotec.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class BaseAdProvider implements AdProvider {
    private int mOriVolume;

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPaused(Activity activity) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public boolean canShow(int entrance) {
        return false;
    }

    @Override
    public boolean show(int entrance) {
        return false;
    }

    @Override
    public void setListener(AdListener2 listener) {

    }

    @Override
    public void prepare() {

    }

    @Override
    public boolean activityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Saves the current music volume and lowers it by two steps but not below one: 7 becomes 5, 2
     * becomes 1, and 0 is left as is. Failures are ignored.
     */
    public void reduceVolume(Context context) {
        try {
            AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            mOriVolume = audioService.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mOriVolume > 0)
                audioService.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(mOriVolume - 2, 1), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } catch (Exception e) {
        }
    }

    /**
     * Restores the level saved by reduceVolume; if that never ran, mOriVolume is still 0 and the
     * stream is set to 0.
     */
    public void recoverVolume(Context context) {
        try {
            AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            audioService.setStreamVolume(AudioManager.STREAM_MUSIC, mOriVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } catch (Exception e) {
        }
    }
}
