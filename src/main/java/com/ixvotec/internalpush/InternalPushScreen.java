package com.ixvotec.internalpush;

import android.content.Context;

import com.ixvotec.internalpush.data.PushData;

/**
 * Contract of a promotion screen (open screen, insert screen, hit-top video, exit popup).
 */
public interface InternalPushScreen {

    /**
     * Events of a shown screen. onClose comes once, when the screen is gone.
     */
    interface InternalPushListener {
        void onShow();

        void onClose();

        void onVideoStarted();

        /**
         * @param skip true when the video was closed before its end
         */
        void onVideoCompleted(boolean skip);
    }

    boolean canShow(Context context, int scene, boolean isNewPlayer);

    void show(Context context);

    String getInfoForShow(Context context);

    void onClickAd(Context context, PushData pushData);

    void onClickClose(Context context, PushData pushData);

    /**
     * @return true when the back key was consumed
     */
    boolean onBackPressed(Context context, PushData pushData);

    void setListener(InternalPushListener listener);
}
