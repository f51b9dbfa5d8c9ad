package com.ixvotec.share.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ixvotec.share.ActivityResultListener;
import com.ixvotec.share.EventLogger;
import com.ixvotec.share.ShareChannel;
import com.ixvotec.share.ShareConfig;
import com.ixvotec.share.ShareContent;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.util.NativeUtil;

/**
 * Base of every share target. ShareHelper registers a target as an activity-result listener while
 * its share is open; the target tells the game the outcome through reportShareStatus.
 */
public abstract class BaseShare implements ActivityResultListener {
    protected Activity activity;
    protected final ShareChannel channel;

    public BaseShare(Context context, ShareChannel channel) {
        this.activity = (context instanceof Activity) ? (Activity) context : null;
        this.channel = channel;
    }

    public abstract void shareContent(ShareContent content);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The app the share goes to, checked by ShareHelper before the share starts; null when the
     * channel needs no particular app.
     */
    public String getDestAppPkgName() {
        switch (channel) {
            case WeChat:
                return "com.tencent.mm";
            case Messenger:
                return "com.facebook.orca";
            case Twitter:
                return "com.twitter.android";
            default:
                return null;
        }
    }

    /**
     * Tells the game the outcome: type is the share type (ShareConfig.TYPE_*), result is
     * ShareConfig.RESULT_SUCCESS, RESULT_CANCEL or RESULT_FAIL.
     */
    public void reportShareStatus(int type, int result) {
        NativeUtil.shareCallbackOnGLThread(type, result);
    }

    public void logEvent(String name) {
        EventLogger.getInst().logEvent(name);
    }

    /**
     * Logs the event, then again with the suffix of the content's scene.
     */
    protected void logWithScene(String event, ShareContent content) {
        logEvent(event);
        logEvent(event + EventLogger.getSceneTypeStr(content.getScene()));
    }

    /**
     * Reports a state of the share of content: 2 started, 3 done, 4 failed, 5 cancelled.
     */
    protected void reportShareData(ShareContent content, int shareState) {
        ShareHelper.getInstance().reportShareData(EventLogger.getTabByScene(content.getScene()),
                EventLogger.getFunction1(), EventLogger.getArea1BySceneAndType(content.getScene(),
                        content.getShareType()), shareState);
    }

    /**
     * The share state of a ShareConfig result.
     */
    protected static int shareState(int result) {
        return result == ShareConfig.RESULT_SUCCESS ? 3 : (result == ShareConfig.RESULT_CANCEL ? 5 : 4);
    }

    /**
     * Stops result delivery to this target. Posted, because the answer usually arrives while
     * ShareHelper is walking its listener list.
     */
    protected void unregisterLater() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ShareHelper.getInstance().unRegisterActivityResult(BaseShare.this);
            }
        });
    }

    /**
     * Drops the activity once the share has its answer.
     */
    public void release() {
        activity = null;
    }
}
