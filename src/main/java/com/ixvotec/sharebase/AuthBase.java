package com.ixvotec.sharebase;

import android.app.Activity;

/**
 * A login platform as SocialManager sees it. Results reach the game through the NativeInterface
 * callbacks (login, profile, friends) rather than through return values.
 */
public interface AuthBase {
    /**
     * The platform access token, or null when signed out.
     */
    String getToken();

    boolean isLogin();

    void loginIn(Activity activity);

    void loginOut();

    /**
     * Fetches the player's profile, answered as {"data":{"id","name","url"}}.
     */
    void reqMeInfo();

    /**
     * Fetches the friends who play the game.
     */
    void reqMeFriends();

    /**
     * Fetches the friends who can be invited.
     */
    void reqInviteAbleFriends();
}
