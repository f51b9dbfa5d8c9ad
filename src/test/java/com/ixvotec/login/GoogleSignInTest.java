package com.ixvotec.login;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixvotec.AppTestCase;
import com.ixvotec.LocalHttps;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.util.SharedPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoogleSignInTest extends AppTestCase {
    /**
     * Rebuilt before each test, so started-for-result intents and results belong to that test
     * alone.
     */
    private AppActivity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 seconds. Idling the main looper each round runs
        // callbacks that background work posts there.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A condition still false after the rounds fails the test.
        assertTrue(done.getAsBoolean());
    }

    private static void ask() {
        NativeUtil.getNativeInterface().reqPlayGamesUserInfo();
        // Advancing the main looper by 150 ms runs tasks posted with short delays by the request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    private static JSONObject answer(int i) throws Exception {
        List<ShadowNativeUtil.Call> calls = ShadowNativeUtil.calls("reqPlayGamesUserInfoCallBack");
        // Requiring exactly i + 1 callbacks makes index i the newest one.
        assertEquals(i + 1, calls.size());
        JSONObject json = new JSONObject((String) calls.get(i).args.get(0));
        // Only failure answers come through here, since isLogin must be 0; the success answer is
        // read directly in the first test.
        assertEquals(0, json.getInt("isLogin"));
        return json;
    }

    private ShadowActivity.IntentForResult started() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Null means the app launched nothing for result.
        assertTrue(started != null);
        return started;
    }

    @Test
    public void pickedAccountGetsTokenAndCancelledPickerAnswers50004() throws Exception {
        ask();
        ShadowActivity.IntentForResult picker = started();
        assertEquals(AccountPicker.ACTION_CHOOSE_ACCOUNT, picker.intent.getAction());
        // The picker uses request code 1000; cancelling it answers 50004 with
        // show_pick_user_account set.
        assertEquals(1000, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject failed = answer(0);
        assertEquals(50004, failed.getInt("error_code"));
        assertTrue(failed.getBoolean("show_pick_user_account"));

        GoogleAuthUtil.setToken("ann@example.com", "tok-1");
        // LocalHttps answers 200 with a profile; the try block closes it only after the second
        // callback has arrived.
        try (LocalHttps google = new LocalHttps("www.googleapis.", 200, "{\"id\":\"g-ann\",\"name\":\"Ann\"}")) {
            ask();
            picker = started();
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                    new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
            // The token and profile fetch runs off the main thread, so the test waits for the
            // callback count instead of idling once.
            waitFor(() -> ShadowNativeUtil.calls("reqPlayGamesUserInfoCallBack").size() == 2);
        }
        assertEquals("tok-1", SharedPrefs.getString("gp_auth_token", null));
        // Both the token and the picked account are saved in SharedPrefs.
        assertEquals("ann@example.com", SharedPrefs.getString("authAccount"));
        JSONObject signedIn = new JSONObject((String) ShadowNativeUtil.calls("reqPlayGamesUserInfoCallBack").get(1).args.get(0));
        assertEquals(1, signedIn.getInt("isLogin"));
        assertEquals("g-ann", signedIn.getString("playerId"));
        assertEquals("tok-1", signedIn.getString("token"));
    }

    @Test
    public void refusedConsentAnswers50005() throws Exception {
        // A saved account skips the picker and goes straight to consent.
        SharedPrefs.setString("authAccount", "bo@example.com");
        ask();
        // The wait holds until the consent screen is started and the saved account has been
        // emptied.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null
                && SharedPrefs.getString("authAccount").isEmpty());
        ShadowActivity.IntentForResult consent = started();
        assertEquals(GoogleAuthUtil.ACTION_CONSENT, consent.intent.getAction());
        assertEquals(1002, consent.requestCode);
        // Each consent request increments this counter, here from 0 to 1.
        assertEquals(1, SharedPrefs.getInt("key_req_grant_access_account_count"));

        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject failed = answer(0);
        assertEquals(50005, failed.getInt("error_code"));
        // A refused consent sets req_authorize and leaves show_pick_user_account false.
        assertTrue(failed.getBoolean("req_authorize"));
        assertFalse(failed.getBoolean("show_pick_user_account"));
    }

    @Test
    public void rejectedTokenAnswers401AndUnreachableProfile50006() throws Exception {
        SharedPrefs.setString("authAccount", "cy@example.com");
        GoogleAuthUtil.setToken("cy@example.com", "tok-2");
        // A 401 from the profile server is passed through unchanged as the error code.
        try (LocalHttps google = new LocalHttps("www.googleapis.", 401, "")) {
            ask();
            waitFor(() -> ShadowNativeUtil.calls("reqPlayGamesUserInfoCallBack").size() == 1);
        }
        assertEquals(401, answer(0).getInt("error_code"));

        // The server is closed by now, so the profile request can't be answered, which gives
        // 50006.
        GoogleAuthUtil.setToken("cy@example.com", "tok-3");
        ask();
        waitFor(() -> ShadowNativeUtil.calls("reqPlayGamesUserInfoCallBack").size() == 2);
        assertEquals(50006, answer(1).getInt("error_code"));
    }

    @Test
    public void noPlayServicesAnswers50002AndNoNetwork50006() throws Exception {
        GoogleApiAvailability.setAvailability(1);
        ask();
        // Unavailable Play Services is answered without any background wait, right after the
        // looper idles.
        assertEquals(50002, answer(0).getInt("error_code"));

        GoogleApiAvailability.setAvailability(0);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network also answers 50006.
        shadowOf(cm).setActiveNetworkInfo(null);
        ask();
        assertEquals(50006, answer(1).getInt("error_code"));
    }
}
