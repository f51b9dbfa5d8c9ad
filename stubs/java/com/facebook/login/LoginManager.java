// Stand-in for the Facebook SDK's LoginManager: keeps the registered login callback and the
// permissions of the last login request; no login screen is shown. The outcome comes from the
// hooks simulateSuccess(token) (sets the current token, then onSuccess), simulateCancel() and
// simulateError(message), which call the callback at once on the caller's thread.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookStandIn;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The stand-in keeps one callback: the last one registered. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        FacebookStandIn.loginCallback = callback;
    }

    /** Records the request (FacebookStandIn.loginPermissions); the result comes from a hook. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookStandIn.loginPermissions = permissions != null ? new ArrayList<>(permissions) : new ArrayList<String>();
    }

    /** Clears the current token, which broadcasts the change with a null token. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void simulateSuccess(AccessToken token) {
        AccessToken.setCurrentAccessToken(token);
        FacebookCallback<LoginResult> callback = FacebookStandIn.loginCallback;
        if (callback != null) {
            callback.onSuccess(new LoginResult());
        }
    }

    public void simulateCancel() {
        FacebookCallback<LoginResult> callback = FacebookStandIn.loginCallback;
        if (callback != null) {
            callback.onCancel();
        }
    }

    public void simulateError(String message) {
        FacebookCallback<LoginResult> callback = FacebookStandIn.loginCallback;
        if (callback != null) {
            callback.onError(new FacebookException(message));
        }
    }
}
