/*
 * Answers the AuthBase questions from the Facebook SDK's current access token and runs Graph
 * requests for the profile and the friend lists. Each request method passes a graph path and a
 * ResultBuilder to request. request checks the token, sends an asynchronous GET for id, name and
 * picture, converts the answer with build, and hands the JSON to deliver, or "" on any failure.
 * toUser gives single profiles and list entries the same shape. The singleton keeps no state of
 * its own; everything comes from the SDK.
 */
package com.ixvotec.social;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.ixvotec.sharebase.AuthBase;
import com.ixvotec.util.NativeUtil;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Facebook account (platform 1). Login results reach the game through the callback AppActivity
 * registers with LoginManager, token changes through AccessTokenChangedReceiver; profile and
 * friends requests are answered here through the NativeInterface callbacks.
 */
public class AccountManager implements AuthBase {
    /**
     * Sent with every NativeInterface answer from this class.
     */
    private static final int PLATFORM = SocialManager.TYPE_LOGIN_PLATFORM_FACEBOOK;
    private static final String PERMISSION_PROFILE = "public_profile";
    private static final String PERMISSION_FRIENDS = "user_friends";
    private static final String GRAPH_URL = "https://graph.facebook.com/";
    private static final AccountManager INSTANCE = new AccountManager();

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    @Override
    public String getToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Returns the token string even when it has expired; isLogin is the check that also
        // rejects an expired token.
        return token != null ? token.getToken() : null;
    }

    @Override
    public boolean isLogin() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && !token.isExpired();
    }

    @Override
    public void loginIn(Activity activity) {
        // Asks only for the public profile; loginInReqFriendPermission adds the friends list.
        LoginManager.getInstance().logInWithReadPermissions(activity,
                Collections.singletonList(PERMISSION_PROFILE));
    }

    /**
     * Logs in asking also for the friends list, which the rank lists need.
     */
    public void loginInReqFriendPermission(Activity activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity,
                Arrays.asList(PERMISSION_PROFILE, PERMISSION_FRIENDS));
    }

    /**
     * Clearing the token broadcasts the change, so the game hears of it through
     * AccessTokenChangedReceiver.
     */
    @Override
    public void loginOut() {
        LoginManager.getInstance().logOut();
    }

    public boolean isFBUserHaveFriendsPermission() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // False when signed out, and also when the token was granted without user_friends.
        return token != null && token.getPermissions().contains(PERMISSION_FRIENDS);
    }

    public String getUserPictureById(String userId) {
        String url = getUserPictureByIdWithNoToken(userId);
        String token = getToken();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(token)) {
            return url;
        }
        // The url already carries ?type=large, so the token is appended with & instead. With no
        // token, or with an empty id giving "", the plain url comes back.
        return url + "&access_token=" + token;
    }

    /**
     * "" for an empty id: rank entries may have no Facebook id.
     */
    public String getUserPictureByIdWithNoToken(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return "";
        }
        return GRAPH_URL + userId + "/picture?type=large";
    }

    /**
     * Answers {"data":{"id","name","url"}}, or "" when signed out or the request fails.
     */
    @Override
    public void reqMeInfo() {
        request("me", new ResultBuilder() {
            @Override
            public String build(JSONObject response) throws JSONException {
                JSONObject data = toUser(response);
                // A profile with no id is answered as "" rather than as an object with empty
                // fields.
                if (TextUtils.isEmpty(data.optString("id"))) {
                    return "";
                }
                JSONObject result = new JSONObject();
                result.put("data", data);
                return result.toString();
            }

            @Override
            public void deliver(String json) {
                NativeUtil.getNativeInterface().reqMeInfoCallbackOnGLThread(PLATFORM, json, false);
            }
        });
    }

    /**
     * Friends who play the game, answered as {"data":[{"id","name","url"},...]}, or "".
     */
    @Override
    public void reqMeFriends() {
        request("me/friends", new UserListBuilder() {
            @Override
            public void deliver(String json) {
                NativeUtil.getNativeInterface().reqMeFriendsCallbackOnGLThread(PLATFORM, json);
            }
        });
    }

    /**
     * Friends who can be invited, in the same shape as reqMeFriends.
     */
    @Override
    public void reqInviteAbleFriends() {
        request("me/invitable_friends", new UserListBuilder() {
            @Override
            public void deliver(String json) {
                NativeUtil.getNativeInterface().reqInvitableFriendsCallbackOnGLThread(PLATFORM, json);
            }
        });
    }

    private void request(String graphPath, final ResultBuilder builder) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Signed out or expired: answers "" at once, with no network call, so the game still hears
        // back.
        if (token == null || token.isExpired()) {
            builder.deliver("");
            return;
        }
        Bundle params = new Bundle();
        // Asks for exactly the three fields toUser reads. On list paths they apply to each entry
        // of data.
        params.putString("fields", "id,name,picture");
        new GraphRequest(token, graphPath, params, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                String json = "";
                // When the response carries no JSON object, json stays "".
                JSONObject answer = response != null ? response.getJSONObject() : null;
                if (answer != null) {
                    try {
                        json = builder.build(answer);
                    } catch (JSONException e) {
                        // A malformed answer is logged and delivered as "" instead of propagating
                        // into the SDK callback.
                        e.printStackTrace();
                        json = "";
                    }
                }
                // Every completion path reaches deliver, so each request gets exactly one answer.
                builder.deliver(json);
            }
        }).executeAsync();
    }

    /**
     * One Graph user as {"id","name","url"}. The picture comes with the answer when Facebook sends
     * it, otherwise from the user id.
     */
    private JSONObject toUser(JSONObject user) throws JSONException {
        String id = user.optString("id");
        String url = null;
        // Graph nests the picture as picture.data.url. If that url is missing or empty, the url is
        // built from the id. For example, {"id":"7","name":"A"} without a picture becomes id 7,
        // name A, url GRAPH_URL + "7/picture?type=large".
        JSONObject picture = user.optJSONObject("picture");
        if (picture != null && picture.optJSONObject("data") != null) {
            url = picture.optJSONObject("data").optString("url", null);
        }
        if (TextUtils.isEmpty(url)) {
            url = getUserPictureByIdWithNoToken(id);
        }
        JSONObject out = new JSONObject();
        out.put("id", id);
        out.put("name", user.optString("name"));
        out.put("url", url);
        return out;
    }

    /**
     * Splits a request into converting the Graph answer to the game's JSON and sending it. request
     * calls build at most once and deliver exactly once.
     */
    private interface ResultBuilder {
        String build(JSONObject response) throws JSONException;

        void deliver(String json);
    }

    /**
     * Shared build for the friends paths. Each non-null entry of the answer's data array goes
     * through toUser. A missing array yields {"data":[]} rather than "".
     */
    private abstract class UserListBuilder implements ResultBuilder {
        @Override
        public String build(JSONObject response) throws JSONException {
            JSONArray users = response.optJSONArray("data");
            JSONArray out = new JSONArray();
            if (users != null) {
                for (int i = 0; i < users.length(); i++) {
                    JSONObject user = users.optJSONObject(i);
                    if (user != null) {
                        out.put(toUser(user));
                    }
                }
            }
            JSONObject result = new JSONObject();
            result.put("data", out);
            return result.toString();
        }
    }
}
