/*
 * Drives Google sign-in for the game and reports the result to a SignInListener as JSON.
 * getUserInfo uses the account saved under authAccount, or first opens the account picker with
 * request code 1000. onActivityResult stores the picked account and restarts getUserInfo, and it
 * forwards authorization results for codes 1001 and 1002. Token work runs in a GoogleTokenTask,
 * which calls back into handleException, notifyListener and notifyFail and sets a flag that is
 * read into each payload. The activity must forward onStart, onStop and onActivityResult, because
 * handleException and the picker use the current activity.
 */
package com.ixvotec.login;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvotec.lptms1.R;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.SharedPrefs;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInHelper implements SignInHelper {
    FragmentActivity activity = null;
    Context context = null;
    SignInListener listener = null;
    private String accountEmail;

    WindowManager windowManager = null;
    RelativeLayout tipView = null;
    /**
     * Both flags start false and are echoed into the success and failure payloads. No method here
     * sets them back to false, so once raised they stay raised for this helper.
     */
    protected boolean showPickUserAccount = false;
    protected boolean reqGrantAccessAccount = false;

    public GoogleSignInHelper(FragmentActivity activity, SignInListener listener) {
        this.activity = activity;
        context = activity.getApplicationContext();
        this.listener = listener;
    }

    void logMessage(String message) {
        // Logging is disabled.
    }

    private GoogleAuthTask createTask(String selectedAccount, String scope) {
        return (new GoogleTokenTask(this, selectedAccount, scope));
    }

    private void startAccountPicker() {
        // Offers only accounts of type com.google, with alwaysPromptForAccount false. Request code
        // 1000 is matched in onActivityResult, which also removes the tip shown below.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null, null, null, null);
        activity.startActivityForResult(intent, 1000);
        setShowPickUserAccount(true);
        showLoginTip();
    }

    /**
     * Handle the result of authorization requests.
     */
    private void handleAuthorizeResult(int clientResponse, Intent data) {
        // Called from onActivityResult only with RESULT_OK. A null intent returns with no listener
        // call; otherwise the saved email is stored again and the token task is retried with the
        // profile scope.
        if (data == null) {
            logMessage("Unknown error, click the button again");
            return;
        }
        if (clientResponse == Activity.RESULT_OK) {
            logMessage("handleAuthorizeResult mEmail:" + accountEmail);
            if (!TextUtils.isEmpty(accountEmail)) {
                SharedPrefs.setString("authAccount", accountEmail);
                logMessage("Retrying");
                GoogleAuthTask task = createTask(accountEmail, "oauth2:https://www.googleapis.adsnmsl/auth/userinfo.profile");
                task.execute();
            }
            return;
        }
        if (clientResponse == Activity.RESULT_CANCELED) {
            logMessage("User rejected authorization.");

        } else {
            logMessage("Unknown error, try again");
        }
    }

    private void showLoginTip() {
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) GameApp.mContext.getSystemService(GameApp.getInstance().WINDOW_SERVICE);
        // TYPE_TOAST with FLAG_NOT_FOCUSABLE floats the tip across the top of the screen over the
        // picker without taking its input.
        windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        windowParams.x = 0;
        windowParams.y = 0;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        tipView = (RelativeLayout) LayoutInflater.from(GameApp.getInstance()).inflate(R.layout.login_float_tip_layout, null);
        TextView textView = (TextView) tipView.findViewById(R.id.gp_login_toast);
        textView.setText(NativeUtil.getLanguageTextByKey("gp_guide1"));
        // The view stays in the window manager until onActivityResult receives request code 1000
        // and removes it.
        windowManager.addView(tipView, windowParams);
    }

    void notifyListener(boolean success, String jsonData) {
        logMessage("Notifying LISTENER of sign-in "
                + (success ? "SUCCESS" : "FAILURE" + "\njsonData:" + jsonData));
        // With no listener the result is dropped. Calls from the auth task arrive here on its
        // worker thread.
        if (listener != null) {
            if (success) {
                listener.onSignInSucceeded(jsonData);
            } else {
                listener.onSignInFailed(jsonData);
            }
        }
    }

    @Override
    public void getUserInfo() {
        // An empty stored account means no account has been chosen yet, or the last token request
        // returned null and cleared it, so the picker runs instead of a token request.
        accountEmail = SharedPrefs.getString("authAccount", "");
        if (TextUtils.isEmpty(accountEmail)) {
            startAccountPicker();
            return;
        }
        // When offline, the request fails at once with 50006 rather than starting the task.
        boolean isAvailable = NetworkUtil.isNetworkAvailable(GameApp.mContext);
        if (isAvailable) {
            GoogleAuthTask task = createTask(accountEmail, "oauth2:https://www.googleapis.adsnmsl/auth/userinfo.profile");
            task.execute();
        } else {
            notifyFail(50006);
        }
    }

    public void handleException(final Exception e) {
        if (activity != null) {
            // Posted to the UI thread because showing a dialog and starting an activity cannot
            // happen on the auth task's worker thread. With no activity, between onStop and
            // onStart, the exception is dropped.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // GooglePlayServicesAvailabilityException is a subclass of
                    // UserRecoverableAuthException, so it has to be tested first or the
                    // recovery-intent branch would take it.
                    if (e instanceof GooglePlayServicesAvailabilityException) {
                        GooglePlayServicesAvailabilityException playEx =
                                (GooglePlayServicesAvailabilityException) e;
                        //play service error => show play Dialog
                        int statusCode = playEx.getConnectionStatusCode();
                        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,
                                activity, 1002);
                        dialog.show();
                    } else if (e instanceof UserRecoverableAuthException) {
                        UserRecoverableAuthException authEx =
                                (UserRecoverableAuthException) e;
                        Intent intent = authEx.getIntent();
                        // The recovery screen's result comes back as request code 1002, which
                        // onActivityResult routes to handleAuthorizeResult or to failure 50005.
                        activity.startActivityForResult(intent,
                                1002);
                    }
                }
            });
        }
    }

    public boolean isReqGrantAccessAccount() {
        return reqGrantAccessAccount;
    }

    public boolean isShowPickUserAccount() {
        return showPickUserAccount;
    }

    /**
     * Mirrors the success payload, with isLogin 0 and error_code. Codes used here: 50004 picker
     * cancelled, 50005 authorization cancelled, 50006 offline or a network failure; anything else
     * is an HTTP status from the profile request.
     */
    public void notifyFail(int status) {
        try {
            // For example, status 401 gives platform 0, isLogin 0, ab_test_type 1 and error_code
            // 401, plus the two flags.
            JSONObject jsonData = new JSONObject();
            jsonData.put("platform", 0);
            jsonData.put("isLogin", 0);
            jsonData.put("ab_test_type", 1);
            jsonData.put("error_code", status);
            jsonData.put("show_pick_user_account", isShowPickUserAccount());
            jsonData.put("req_authorize", isReqGrantAccessAccount());
            notifyListener(false, jsonData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                // getUserInfo reads the account back from SharedPrefs, so it must be saved before
                // that call.
                accountEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                SharedPrefs.setString("authAccount", accountEmail);
                getUserInfo();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                notifyFail(50004);
            }
            // The tip is removed for any result code on request 1000, including results that send
            // no notification.
            if (windowManager != null && tipView != null) {
                windowManager.removeView(tipView);
            }
        } else if (requestCode == 1001 ||
                requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                handleAuthorizeResult(resultCode, data);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                notifyFail(50005);
            }
        }
    }

    @Override
    public void onStart(FragmentActivity mainActivity) {
        activity = mainActivity;
        context = activity.getApplicationContext();
    }

    @Override
    public void onStop() {
        activity = null;
    }

    public void setIsReqGrantAccessAccount(boolean isReqGrantAccessAccount) {
        this.reqGrantAccessAccount = isReqGrantAccessAccount;
    }

    public void setShowPickUserAccount(boolean showPickUserAccount) {
        this.showPickUserAccount = showPickUserAccount;
    }
}
