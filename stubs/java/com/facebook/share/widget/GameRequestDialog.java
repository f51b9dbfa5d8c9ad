// Stand-in for the Facebook SDK's GameRequestDialog: show() opens nothing; it records the dialog
// and its content (FacebookStandIn.lastGameRequestDialog). The outcome comes from the hooks
// simulateSuccess(requestId, recipients), simulateCancel() and simulateError(message), which call
// the callback of the last dialog shown at once on the caller's thread.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookStandIn;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {
    public static final class Result {
    }

    private final Activity activity;
    private FacebookCallback<Result> callback;
    private GameRequestContent shownContent;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        shownContent = content;
        FacebookStandIn.lastGameRequestDialog = this;
    }

    /** Hook: the activity the dialog was made on. */
    public Activity getActivity() {
        return activity;
    }

    /** Hook: what show() was given, or null. */
    public GameRequestContent getShownContent() {
        return shownContent;
    }

    /** Hook: the last game request dialog shown, or null. */
    public static GameRequestDialog getLastShown() {
        return FacebookStandIn.lastGameRequestDialog;
    }

    public static void simulateSuccess(String requestId, List<String> recipients) {
        FacebookCallback<Result> cb = lastCallback();
        if (cb != null) {
            cb.onSuccess(new Result());
        }
    }

    public static void simulateCancel() {
        FacebookCallback<Result> cb = lastCallback();
        if (cb != null) {
            cb.onCancel();
        }
    }

    public static void simulateError(String message) {
        FacebookCallback<Result> cb = lastCallback();
        if (cb != null) {
            cb.onError(new FacebookException(message));
        }
    }

    private static FacebookCallback<Result> lastCallback() {
        GameRequestDialog dialog = FacebookStandIn.lastGameRequestDialog;
        return dialog != null ? dialog.callback : null;
    }
}
