/*
 * Exercises the Facebook login, profile, friends and ranking code that the game reaches through
 * NativeInterface and SocialManager. Answers are scripted with the LoginManager simulate calls,
 * AccessToken.setCurrentAccessToken and GraphRequest.setResponse. Each answer is read back through
 * told(), which idles the main looper first because the callbacks are posted there. Platform 1 is
 * the one logged in with, and 1001 is a platform that never gets a token. Login result codes seen
 * here are 0 for success, 1 for cancel and 2 for error.
 */
package com.ixvotec.social;

import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookStandIn;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.ixvotec.AppTestCase;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeInterface;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FacebookLoginTest extends AppTestCase {
    /**
     * The interface the tests call as the game would.
     */
    private final NativeInterface game = NativeUtil.getNativeInterface();

    @Before
    public void startGame() {
        // Each test starts the game activity first, so the calls below run with an activity in
        // place.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Idles the main looper so posted callbacks run, then returns each recorded call's arguments
     * in call order.
     */
    private static List<List<Object>> told(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        List<List<Object>> out = new ArrayList<>();
        for (ShadowNativeUtil.Call c : ShadowNativeUtil.calls(name)) {
            out.add(c.args);
        }
        return out;
    }

    @Test
    public void gameLogsInGetsProfileAndLogsOut() throws Exception {
        assertFalse(game.isLogin(1));
        game.loginIn(1);
        // Login asks only for public_profile.
        assertEquals(asList("public_profile"), FacebookStandIn.loginPermissions);
        LoginManager.getInstance().simulateSuccess(new AccessToken("tok", null));
        // Success reaches loginCallback as [1, 0, null]: the platform, then result 0, then no
        // error text.
        assertEquals(asList(asList(1, 0, null)), told("loginCallback"));
        assertTrue(game.isLogin(1));
        assertEquals("tok", game.getToken(1));

        GraphRequest.setResponse("me", "{\"id\":\"42\",\"name\":\"Ann\"}");
        game.reqMeInfo(1);
        List<Object> info = told("reqMeInfoCallback").get(0);
        JSONObject me = new JSONObject((String) info.get(1)).getJSONObject("data");
        // The profile JSON nests id and name under data, along with a picture url built from the
        // id.
        assertEquals(asList(1, "42", "Ann", "https://graph.facebook.com/42/picture?type=large", false),
                asList(info.get(0), me.getString("id"), me.getString("name"), me.getString("url"), info.get(2)));

        game.loginOut(1);
        assertFalse(game.isLogin(1));
        // Logging out clears the token, so the token broadcasts recorded are the login one, "tok",
        // and the logout one, null.
        assertNull(game.getToken(1));
        // earlier tests' activities in this JVM also hear the token broadcast
        assertEquals(asList(asList(1, "tok"), asList(1, null)),
                new ArrayList<>(new LinkedHashSet<>(told("notifyTokenChanged"))));
    }

    @Test
    public void cancelErrorSignedOutExpiredAndUnknownPlatform() {
        // With no login started, cancel and error still reach loginCallback as [1, 1, null] and
        // [1, 2, "boom"].
        LoginManager.getInstance().simulateCancel();
        LoginManager.getInstance().simulateError("boom");
        // While signed out, reqMeInfo answers [1, "", false].
        game.reqMeInfo(1);
        // A token that expired at epoch 0 does not count as logged in, and loginIn on platform
        // 1001 requests no permissions.
        AccessToken.setCurrentAccessToken(new AccessToken("old", new Date(0)));
        game.loginIn(1001);
        assertFalse(game.isLogin(1));
        assertFalse(game.isLogin(1001));
        assertNull(game.getToken(1001));
        assertNull(FacebookStandIn.loginPermissions);
        assertEquals(asList(asList(1, 1, null), asList(1, 2, "boom")), told("loginCallback"));
        assertEquals(asList(asList(1, "", false)), told("reqMeInfoCallback"));
        assertTrue(told("notifyTokenChanged").isEmpty());
    }

    @Test
    public void friendListsCarryPicturesAndFailedRequestIsEmpty() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("tok", asList("public_profile", "user_friends"), null));
        // Friend 7 brings its own picture url, which is kept; friend 8 has none, so its url is
        // built from the id.
        GraphRequest.setResponse("me/friends", "{\"data\":[{\"id\":\"7\",\"name\":\"Bo\","
                + "\"picture\":{\"data\":{\"url\":\"http://pic/7.jpg\"}}},{\"id\":\"8\",\"name\":\"Cy\"}]}");
        game.reqMeFriends(1);
        // The invitable-friends request has no scripted response and answers with an empty string.
        game.reqInviteAbleFriends(1);
        JSONArray friends = new JSONObject((String) told("reqMeFriendsCallback").get(0).get(1)).getJSONArray("data");
        assertEquals(2, friends.length());
        assertEquals("http://pic/7.jpg", friends.getJSONObject(0).getString("url"));
        assertEquals("https://graph.facebook.com/8/picture?type=large", friends.getJSONObject(1).getString("url"));
        assertEquals("Cy", friends.getJSONObject(1).getString("name"));
        assertEquals(asList(asList(1, "")), told("reqInvitableFriendsCallback"));
    }

    @Test
    public void rankListsAndPlayerInfoAreParsed() {
        SocialManager social = SocialManager.getInstance();
        // Entries b, c and d lack nickname, crown and level and are still parsed; each pic is
        // built from the fbid.
        List<RankUser> top = social.getTopChartsFromJson("{\"rank_list\":[{\"fbid\":\"a\",\"nickname\":\"A\","
                + "\"crown\":3,\"level\":2},{\"fbid\":\"b\"},{\"fbid\":\"c\"},{\"fbid\":\"d\"}]}");
        assertEquals(4, top.size());
        assertEquals(asList(3, 2, "A", "https://graph.facebook.com/a/picture?type=large"),
                asList(top.get(0).crown, top.get(0).level, top.get(0).nickname, top.get(0).pic));
        // The lookup "D" finds entry "d" and returns it with the two entries before it.
        List<RankUser> around = social.getRankUserForSharePic("D", top);
        assertEquals(asList("b", "c", "d"), asList(around.get(0).fbid, around.get(1).fbid, around.get(2).fbid));
        assertTrue(social.getRankUserForSharePic("zz", top).isEmpty());

        ShadowNativeUtil.answers.put("getPlayerInfo", "{\"data\":{\"id\":\"42\",\"name\":\"Ann\"}}");
        assertEquals("Ann", social.getMeInfo().name);
        // A null data object makes getMeInfo return null.
        ShadowNativeUtil.answers.put("getPlayerInfo", "{\"data\":null}");
        assertNull(social.getMeInfo());
    }
}
