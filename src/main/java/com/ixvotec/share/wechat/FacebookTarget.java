/*
 * Each target serves one Facebook action, fixed at construction, and holds one share at a time.
 * shareContent stores the content, logs the click and reports state 2, then opens the matching
 * dialog on the main thread. Every dialog registers its callback on the same CallbackManager,
 * which onActivityResult feeds. Each outcome goes to finish, which logs it, tells the game,
 * reports the final share state and clears content and activity, so any later answer does nothing.
 */
package com.ixvotec.share.wechat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.ixvotec.share.EventLogger;
import com.ixvotec.share.ShareChannel;
import com.ixvotec.share.ShareConfig;
import com.ixvotec.share.ShareContent;
import com.ixvotec.util.NativeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares through Facebook's dialogs: an invite link (action 1), a feed link or photo (2), a link in
 * Messenger (3), or a game request to chosen friends (4). The dialog's answer comes back as an
 * activity result through the callback manager; the target then tells the game and reports it.
 */
public class FacebookTarget extends BaseShare {
    private static final String TAG = "FacebookTarget";
    private static final int ACTION_INVITE = 1;
    private static final int ACTION_FEED = 2;
    private static final int ACTION_MESSENGER = 3;
    private static final int ACTION_GAME_REQUEST = 4;

    private final int action;
    /**
     * One manager per target: the dialog callbacks fire only when this target's activity results
     * are passed to it.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    private ShareContent content;

    public FacebookTarget(Activity activity, int fbShareAction) {
        // Messenger targets report the Messenger channel, so BaseShare names the Messenger app as
        // their destination; every other action counts as Facebook.
        super(activity, fbShareAction == ACTION_MESSENGER ? ShareChannel.Messenger : ShareChannel.Facebook);
        this.action = fbShareAction;
    }

    /**
     * May be called off the UI thread; the dialog is opened on it.
     */
    @Override
    public void shareContent(ShareContent content) {
        // Stored before the dialog opens, since show and the later finish both read it.
        this.content = content;
        logWithScene(clickEvent(), content);
        reportShareData(content, 2);
        Runnable show = new Runnable() {
            @Override
            public void run() {
                show();
            }
        };
        // Runs in place on the main thread; from any other thread it is posted to the main looper,
        // so the dialog is always built there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void show() {
        Activity act = activity;
        // A posted show may run after the target was released or finished; then nothing opens and
        // the game gets no answer.
        if (act == null || content == null) {
            return;
        }
        // A game request uses its own dialog and result type and skips the _req log.
        if (action == ACTION_GAME_REQUEST) {
            GameRequestDialog dialog = new GameRequestDialog(act);
            dialog.registerCallback(callbackManager, this.<GameRequestDialog.Result>callback("game request"));
            dialog.show(new GameRequestContent.Builder()
                    .setMessage(content.getDesc())
                    .setRecipients(recipients(content.getIdsToInvite()))
                    .build());
            return;
        }
        // Messenger shares go through MessageDialog; invite and feed shares go through
        // ShareDialog.
        ShareDialog dialog = action == ACTION_MESSENGER ? new MessageDialog(act) : new ShareDialog(act);
        dialog.registerCallback(callbackManager, this.<Sharer.Result>callback("share"));
        // Only a feed share of photo content tries the photo; when that gives null, the link is
        // shared, as it is for every invite and Messenger share.
        SharePhotoContent photo = action == ACTION_FEED
                && content.getShareContentType() == ShareContent.SHARE_CONTENT_PHOTO ? photoContent() : null;
        if (photo != null) {
            dialog.show(photo);
        } else {
            dialog.show(linkContent());
        }
        logWithScene(eventPrefix() + "_req", content);
    }

    /**
     * The dialog's answer, whatever its result type: success, cancel or failure.
     */
    private <T> FacebookCallback<T> callback(final String what) {
        // Generic so one outcome handler serves game requests and shares; what only labels the log
        // line.
        return new FacebookCallback<T>() {
            @Override
            public void onSuccess(T result) {
                finish(ShareConfig.RESULT_SUCCESS);
            }

            @Override
            public void onCancel() {
                finish(ShareConfig.RESULT_CANCEL);
            }

            @Override
            public void onError(FacebookException error) {
                Log.w(TAG, what + " failed: " + (error != null ? error.getMessage() : null));
                finish(ShareConfig.RESULT_FAIL);
            }
        };
    }

    private ShareLinkContent linkContent() {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentTitle(content.getTitle())
                .setContentDescription(content.getDesc());
        // Empty URLs are left unset rather than parsed.
        if (!TextUtils.isEmpty(content.getTargetUrl())) {
            builder.setContentUrl(Uri.parse(content.getTargetUrl()));
        }
        if (!TextUtils.isEmpty(content.getImageUrl())) {
            builder.setImageUrl(Uri.parse(content.getImageUrl()));
        }
        return builder.build();
    }

    /**
     * The screenshot as a photo share, or null when it cannot be read (the link is shared then).
     */
    private SharePhotoContent photoContent() {
        if (TextUtils.isEmpty(content.getImgPath())) {
            return null;
        }
        // decodeFile gives null for a missing or unreadable file, which leads to the link share.
        Bitmap bitmap = BitmapFactory.decodeFile(content.getImgPath());
        if (bitmap == null) {
            return null;
        }
        return new SharePhotoContent.Builder()
                .addPhoto(new SharePhoto.Builder().setBitmap(bitmap).build())
                .build();
    }

    /**
     * The comma-separated friend ids, or null to let the player pick.
     */
    private static List<String> recipients(String ids) {
        if (TextUtils.isEmpty(ids)) {
            return null;
        }
        List<String> list = new ArrayList<>();
        // " 1, ,2 " gives [1, 2], while " , " leaves the list empty and so gives null.
        for (String id : ids.split(",")) {
            if (!TextUtils.isEmpty(id.trim())) {
                list.add(id.trim());
            }
        }
        return list.isEmpty() ? null : list;
    }

    /**
     * Tells the game (a game request through its own callback, keyed by scene), logs and reports
     * the outcome, and drops this target.
     */
    private void finish(int result) {
        // A second answer after finish finds content cleared and stops here.
        if (content == null) {
            return;
        }
        // Any result other than success or cancel counts as a failure, as in shareState.
        String suffix = result == ShareConfig.RESULT_SUCCESS ? "_success"
                : (result == ShareConfig.RESULT_CANCEL ? "_cancel" : "_faild");
        logWithScene(eventPrefix() + suffix, content);
        // A game request answers through the native interface with its scene; the other actions
        // answer through reportShareStatus with the share type.
        if (action == ACTION_GAME_REQUEST) {
            NativeUtil.getNativeInterface().gameRequestCallbackOnGLThread(content.getScene(), result);
        } else {
            reportShareStatus(content.getShareType(), result);
        }
        reportShareData(content, shareState(result));
        // The unregistration is posted, while content and activity are cleared at once.
        unregisterLater();
        content = null;
        release();
    }

    private String clickEvent() {
        switch (action) {
            case ACTION_INVITE:
                return EventLogger.EVENT_CLICK_FB_INVITE;
            case ACTION_MESSENGER:
                return EventLogger.EVENT_CLICK_FB_MESSENGER;
            case ACTION_GAME_REQUEST:
                return EventLogger.EVENT_CLICK_FB_GAME_REQ;
            default:
                return EventLogger.EVENT_CLICK_FB_TIMELINE;
        }
    }

    /**
     * "at_fb_invite", "at_fb_timeline", "at_fb_messenger" or "at_fb_game_req".
     */
    private String eventPrefix() {
        // The first three characters of the click event name are replaced by "at", so each prefix
        // follows its click event.
        return "at" + clickEvent().substring("clk".length());
    }
}
