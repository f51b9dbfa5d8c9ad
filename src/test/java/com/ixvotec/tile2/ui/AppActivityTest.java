/*
 * Runs AppActivity through launch, stop, resume, back key, activity result, network change and
 * new-intent events. It checks what reaches the game through ShadowNativeUtil calls, prefs and
 * started services. launch() builds and sets up the activity and then runs due main-looper tasks.
 * idle(ms) advances the looper clock, so delayed work can be timed against it. Activities from
 * earlier tests are never destroyed and keep listening, so network call counts are compared as
 * differences.
 */
package com.ixvotec.tile2.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.FacebookStandIn;
import com.ixvotec.AppTestCase;
import com.ixvotec.TestApp;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.gamedata.GameTimeStore;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppActivityTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent launchIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private ActivityController<AppActivity> launch(Intent intent) {
        // setup runs create, start, postCreate and resume; idling 0 ms then runs what those posted
        // without moving the clock.
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class, intent).setup();
        idle(0);
        return c;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int count(String call) {
        return ShadowNativeUtil.calls(call).size();
    }

    /**
     * Every extra except action and data is fixed, so a test can check that they are copied into
     * the game JSON.
     */
    private Intent notification(int action, String data) {
        return launchIntent().putExtra("notification", true).putExtra("notification_version", "v3")
                .putExtra("notify_cloud_id", 12).putExtra("notify_action", action)
                .putExtra("notify_img_style", 2).putExtra("notify_text_id", 7).putExtra("notify_data", data);
    }

    // Main game screen

    @Test
    public void gameScreenShowsFullScreenAndStopSchedulesWork() {
        // Drains earlier service starts so the check below sees only this launch's.
        TestApp.startedServices();
        ActivityController<AppActivity> c = launch(launchIntent());
        AppActivity a = c.get();
        assertSame(Cocos2dxGLSurfaceView.getInstance(), ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue((a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertTrue(count("refreshSDKMessage") > 0);
        assertTrue(SharedPrefs.getLong(GameTimeStore.KEY_LAST_ENTER_GAME_TIME, 0) > 0);
        assertTrue(TestApp.started(TestApp.startedServices(), "report_channel", "true"));

        // Stopping saves the exit time, asks for notifications to be scheduled and posts
        // reportTask after a delay between 49 and 51 seconds, as the two idles bound it.
        c.pause().stop();
        assertTrue(SharedPrefs.getLong(GameTimeStore.KEY_LAST_EXIT_GAME_TIME, 0) > 0);
        assertTrue(TestApp.started(TestApp.startedServices(), "command_start_report", "command_schedule_all_notifications"));
        idle(49000);
        assertEquals(0, count("reportTask"));
        idle(2000);
        assertEquals(1, count("reportTask"));
    }

    @Test
    public void resumeBeforeDelayCancelsReportTask() {
        ActivityController<AppActivity> c = launch(launchIntent());
        c.pause().stop();
        // Resuming at 30 s, inside that delay, cancels the posted reportTask, so none runs even 60
        // s later.
        idle(30000);
        c.restart().resume();
        idle(60000);
        assertEquals(0, count("reportTask"));
    }

    @Test
    public void quickLoadInitsSdksWhenGameAsks() {
        // With quick load set and onCreate run again, launching does not send androidLoadedEnd;
        // the game's initAdsAndSoOn call does.
        SharedPrefs.setBoolean("key_android_sdk_later_load", true);
        app.onCreate();
        launch(launchIntent());
        assertEquals(0, count("androidLoadedEnd"));
        NativeUtil.getNativeInterface().initAdsAndSoOn();
        idle(0);
        assertEquals(1, count("androidLoadedEnd"));
    }

    @Test
    public void backKeyReachesGameOnly800msAfterResumeOrResult() throws Exception {
        AppActivity a = launch(launchIntent()).get();
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Right after resume the back key is refused; Thread.sleep rather than idle makes the 850
        // ms wait pass in real time before the key is accepted.
        assertFalse(a.onKeyUp(KeyEvent.KEYCODE_BACK, up));
        Thread.sleep(850);
        assertTrue(a.onKeyUp(KeyEvent.KEYCODE_BACK, up));
        idle(0);
        assertEquals(1, count("backKeyClicked"));

        // The cancelled email result reaches sendEmailCallback as [1] and restarts the 800 ms
        // window, so the next back key is refused and the activity keeps running.
        a.onActivityResult(AppActivity.BREAK_RECORD_SEND_EMAIL_REQUEST, Activity.RESULT_CANCELED, null);
        idle(0);
        assertEquals(Arrays.<Object>asList(1), ShadowNativeUtil.calls("sendEmailCallback").get(0).args);
        assertFalse(a.onKeyUp(KeyEvent.KEYCODE_BACK, up));
        assertFalse(a.isFinishing());
    }

    @Test
    public void networkChangeReachesGameUntilDestroyed() {
        ActivityController<AppActivity> c = launch(launchIntent());
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        cm.setActiveNetworkInfo(wifi);
        app.sendBroadcast(change);
        idle(0);
        // Counted after the wifi broadcast, once every live listener has answered.
        int before = count("notifyNetWorkChange");
        cm.setActiveNetworkInfo(null);
        app.sendBroadcast(change);
        idle(0);
        List<ShadowNativeUtil.Call> told = ShadowNativeUtil.calls("notifyNetWorkChange");
        // With no active network, the last call carries NETWORK_NONE.
        assertEquals((int) NetworkUtil.NETWORK_NONE, told.get(told.size() - 1).args.get(0));

        // Game screens of earlier tests were never destroyed and still listen: this one no longer does.
        c.pause().stop().destroy();
        cm.setActiveNetworkInfo(wifi);
        app.sendBroadcast(change);
        idle(0);
        // The second broadcast gave told.size() - before calls, one per listener, and after
        // destroy one fewer must answer; for example, 3 listeners give 3 calls and then 2.
        assertEquals(told.size() - before - 1, count("notifyNetWorkChange") - told.size());
    }

    // Launch intents

    @Test
    public void notificationExtrasMergedIntoGameJson() throws Exception {
        // The fixed extras are merged into the notify_data JSON next to its own "song" key, and
        // the action goes as the first argument.
        launch(notification(4, "{\"song\":5}"));
        List<ShadowNativeUtil.Call> told = ShadowNativeUtil.calls("doNotificationAction");
        assertEquals(1, told.size());
        assertEquals(4, told.get(0).args.get(0));
        JSONObject json = new JSONObject((String) told.get(0).args.get(1));
        assertEquals(5, json.getInt("song"));
        assertEquals("v3", json.getString("notification_version"));
        assertEquals(2, json.getInt("notify_img_style"));
        assertEquals(12, json.getInt("notify_cloud_id"));
        assertEquals(7, json.getInt("notify_text_id"));
    }

    @Test
    public void newNotificationWithoutActionIgnoredAndBadDataPassedAsIs() {
        ActivityController<AppActivity> c = launch(launchIntent());
        // Action 0 on a new intent tells the game nothing, while data that is not JSON is passed
        // on as the raw string.
        c.newIntent(notification(0, "{}"));
        idle(0);
        assertEquals(0, count("doNotificationAction"));
        c.newIntent(notification(2, "not json"));
        idle(0);
        assertEquals(Arrays.<Object>asList(2, "not json"), ShadowNativeUtil.calls("doNotificationAction").get(0).args);
    }

    @Test
    public void weekRaceDeepLinkOpensDiamondPage() {
        SharedPrefs.setString("key_week_race_id_just_end", "race9");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pianotiles2share://story/1001?from=fb"))
                .setClass(app, AppActivity.class).putExtra("week_race", true);
        // The link with week_race opens the diamond page for the saved race id only after a delay
        // of at most 300 ms, and is reported as [605, 2, 0, 0].
        launch(link);
        assertEquals(0, count("openGetWeekRaceDiamondPage"));
        idle(300);
        assertEquals(Arrays.<Object>asList("race9"), ShadowNativeUtil.calls("openGetWeekRaceDiamondPage").get(0).args);
        assertEquals(Arrays.<Object>asList(605, 2, 0, 0), ShadowNativeUtil.calls("reportWhitetile2Class").get(0).args);
    }

    @Test
    public void pushOpensVipStoreOrCardAndIsReported() {
        // Function id 1 opens the VIP store and reports campaign c7, the id and 2.
        Bundle vip = new Bundle();
        vip.putString("function_id", "1");
        vip.putString("fb_push_payload", "{\"campaign\":\"c7\"}");
        ActivityController<AppActivity> c = launch(launchIntent().putExtra("push", vip));
        idle(300);
        assertEquals(1, count("pushVipStoreNotify"));
        assertEquals(Arrays.<Object>asList("c7", "1", 2), ShadowNativeUtil.calls("reportMessagePush").get(0).args);

        Bundle card = new Bundle();
        card.putString("function_id", "x");
        // Any other function id sends the bundle to FacebookStandIn.notificationCards instead, and
        // the push is still reported.
        c.newIntent(launchIntent().putExtra("push", card));
        idle(300);
        assertEquals(1, count("pushVipStoreNotify"));
        assertEquals("x", FacebookStandIn.notificationCards.get(0).getString("function_id"));
        assertEquals(2, count("reportMessagePush"));
    }
}
