package com.ixvotec.social;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixvotec.sharebase.AuthBase;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.SharedPrefs;

/**
 * Google sign-in (platform 4), over the sign-in AppActivity.gpSignIn runs: GoogleSignInHelper keeps
 * the account in "authAccount", GoogleAuthTask the token in "gp_auth_token", and the result reaches
 * the game through reqPlayGamesUserInfoCallBack. This platform has no friends lists.
 */
public class GooglePlayLogin implements AuthBase {
    private static final String KEY_ACCOUNT = "authAccount";
    private static final String KEY_TOKEN = "gp_auth_token";
    private static final GooglePlayLogin INSTANCE = new GooglePlayLogin();

    /**
     * Who asked for the next reqMeInfo: 2 = the game, through SocialManager. reqMeInfo reads and
     * clears it.
     */
    public static int callReqMeInfoFrom = 0;

    private GooglePlayLogin() {
    }

    public static GooglePlayLogin getInstance() {
        return INSTANCE;
    }

    @Override
    public String getToken() {
        String token = SharedPrefs.getString(KEY_TOKEN, "");
        return TextUtils.isEmpty(token) ? null : token;
    }

    @Override
    public boolean isLogin() {
        return !TextUtils.isEmpty(SharedPrefs.getString(KEY_ACCOUNT, "")) && getToken() != null;
    }

    @Override
    public void loginIn(Activity activity) {
        signIn();
    }

    @Override
    public void loginOut() {
        SharedPrefs.setString(KEY_ACCOUNT, "");
        SharedPrefs.setString(KEY_TOKEN, "");
    }

    /**
     * Signs in again, which refreshes the token and the profile. When the game asks for the profile
     * of a player who never picked an account, it is answered "no profile" instead of opening the
     * account picker unasked.
     */
    @Override
    public void reqMeInfo() {
        boolean fromGame = callReqMeInfoFrom == 2;
        callReqMeInfoFrom = 0;
        if (fromGame && TextUtils.isEmpty(SharedPrefs.getString(KEY_ACCOUNT, ""))) {
            NativeUtil.getNativeInterface().reqMeInfoCallbackOnGLThread(SocialManager.TYPE_LOGIN_PLATFORM_GP, "", false);
            return;
        }
        signIn();
    }

    /**
     * Google sign-in has no friends list; nothing is asked or answered.
     */
    @Override
    public void reqMeFriends() {
    }

    /**
     * Google sign-in has no invitable friends; nothing is asked or answered.
     */
    @Override
    public void reqInviteAbleFriends() {
    }

    private void signIn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = AppActivity.getActivityRef();
                if (activity instanceof AppActivity) {
                    ((AppActivity) activity).gpSignIn();
                }
            }
        });
    }
}
