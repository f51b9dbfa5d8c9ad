// Stand-in for the Facebook SDK's ShareDialog: show() opens nothing; it records the dialog and its
// content (FacebookStandIn.lastShareDialog). The outcome comes from the hooks simulateSuccess(postId),
// simulateCancel() and simulateError(message), which call the callback of the last dialog shown at
// once on the caller's thread.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookStandIn;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;
    private ShareContent shownContent;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        shownContent = content;
        FacebookStandIn.lastShareDialog = this;
    }

    /** Hook: the activity the dialog was made on. */
    public Activity getActivity() {
        return activity;
    }

    /** Hook: what show() was given, or null. */
    public ShareContent getShownContent() {
        return shownContent;
    }

    /** Hook: the last share or message dialog shown, or null. */
    public static ShareDialog getLastShown() {
        return FacebookStandIn.lastShareDialog;
    }

    public static void simulateSuccess(String postId) {
        FacebookCallback<Sharer.Result> cb = lastCallback();
        if (cb != null) {
            cb.onSuccess(new Sharer.Result());
        }
    }

    public static void simulateCancel() {
        FacebookCallback<Sharer.Result> cb = lastCallback();
        if (cb != null) {
            cb.onCancel();
        }
    }

    public static void simulateError(String message) {
        FacebookCallback<Sharer.Result> cb = lastCallback();
        if (cb != null) {
            cb.onError(new FacebookException(message));
        }
    }

    private static FacebookCallback<Sharer.Result> lastCallback() {
        ShareDialog dialog = FacebookStandIn.lastShareDialog;
        return dialog != null ? dialog.callback : null;
    }
}
