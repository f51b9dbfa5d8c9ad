package com.ixvotec.internalpush;

import android.content.Context;

import com.ixvotec.internalpush.data.PushData;
import com.ixvotec.internalpush.ui.OpenScreenActivity;

import java.util.HashMap;

/**
 * A full-screen promotion shown by OpenScreenActivity. getInst() is the open screen, whose
 * listener (AppActivity's) tells the game when it closes; the insert screen and the hit-top video
 * are the same kind of screen over their own sections.
 */
public class InternalPushManager implements InternalPushScreen {
    private static final HashMap<String, InternalPushManager> screens = new HashMap<>();

    private final String sectionName;
    private InternalPushListener listener;

    private InternalPushManager(String sectionName) {
        this.sectionName = sectionName;
    }

    public static InternalPushManager getInst() {
        return forSection(PromotionSection.OPEN_SCREEN);
    }

    public static synchronized InternalPushManager forSection(String sectionName) {
        InternalPushManager screen = screens.get(sectionName);
        if (screen == null) {
            screen = new InternalPushManager(sectionName);
            screens.put(sectionName, screen);
        }
        return screen;
    }

    private PromotionSection section() {
        return PromotionSection.get(sectionName);
    }

    @Override
    public boolean canShow(Context context, int scene, boolean isNewPlayer) {
        section().setScene(scene);
        return section().check(isNewPlayer, true);
    }

    /**
     * Starts the screen with the entry the last canShow picked. With none, the listener gets
     * onClose at once, so a caller waiting for the screen to end is not left waiting.
     */
    @Override
    public void show(Context context) {
        String info = getInfoForShow(context);
        if (info == null) {
            if (listener != null) {
                listener.onClose();
            }
            return;
        }
        OpenScreenActivity.start(context, sectionName, info);
    }

    @Override
    public String getInfoForShow(Context context) {
        return section().getInfoForShow(true);
    }

    @Override
    public void onClickAd(Context context, PushData pushData) {
        if (pushData != null) {
            section().onClick(context, pushData);
        }
    }

    @Override
    public void onClickClose(Context context, PushData pushData) {
        if (pushData != null) {
            section().report(3, pushData);
        }
    }

    /**
     * The back key is not consumed: it closes the screen.
     */
    @Override
    public boolean onBackPressed(Context context, PushData pushData) {
        return false;
    }

    @Override
    public void setListener(InternalPushListener listener) {
        this.listener = listener;
    }

    public InternalPushListener getListener() {
        return listener;
    }
}
