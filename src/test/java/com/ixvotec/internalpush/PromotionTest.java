/*
 * Robolectric tests for in-game promotions chosen from cloud sections: setting card, result cards,
 * open and insert screens, small videos, family games and the hit-top video. Each test seeds
 * sections with cloud(), calls the NativeInterface methods the game uses, then checks three
 * things. These are the promotion picked (by pro_id), the store page opened, and the rows logged
 * to "whitetile2_neitui_app". Screens are found as OpenScreenActivity starts and inspected by
 * walking their view tree by child position. A change to the screen's view order therefore breaks
 * content() and title().
 */
package com.ixvotec.internalpush;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixvotec.AppTestCase;
import com.ixvotec.internalpush.ui.OpenScreenActivity;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeInterface;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.ixvotec.PromoFixture.*;
import static org.junit.Assert.*;

/** Promotion screens decided from the cloud sections. */
public class PromotionTest extends AppTestCase {
    /**
     * The same NativeInterface entry point the game calls, so every check goes through the app's
     * own routing.
     */
    private final NativeInterface game = NativeUtil.getNativeInterface();

    private static void assertAppRow(String... kv) throws Exception {
        // Each kv item is a "key=value" string, such as "type=3" or "pro_id=301".
        assertRow("whitetile2_neitui_app", kv);
    }

    private static long proId(String card) throws Exception {
        // Card data is a JSON string; a missing pro_id throws JSONException and fails the test.
        return new JSONObject(card).getLong("pro_id");
    }

    private static String fileUrl(String name) throws Exception {
        // Promotions point at file: URIs of local files, so a download can succeed without a
        // network. Entries that point at "file:/nonexistent/…" are the failing case.
        return file(name, "bytes").toURI().toString();
    }

    private static String storePage() {
        return nextActivity().getDataString();
    }

    /** The screen the app started, created and shown. */
    private static ActivityController<OpenScreenActivity> screen() {
        idle(20);
        // The assertion fails the test if the app never asked for OpenScreenActivity.
        Intent i = nextActivity(OpenScreenActivity.class);
        assertNotNull(i);
        // setup() runs the activity through create, start and resume, so its views exist before
        // they are inspected.
        return Robolectric.buildActivity(OpenScreenActivity.class, i).setup();
    }

    /** The screen's content: background image, info bar (texts and button), close control. */
    private static ViewGroup content(ActivityController<OpenScreenActivity> c) {
        // The first child of the content frame is the screen root. Its child 0 is the background
        // image, clicked below, and child 1 is the info bar or, for the hit-top video, a
        // VideoView.
        return (ViewGroup) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String title(ActivityController<OpenScreenActivity> c) {
        ViewGroup bar = (ViewGroup) content(c).getChildAt(1);
        // The title is read by position: the bar's second-to-last child is a group whose first
        // child is the title TextView.
        return ((TextView) ((ViewGroup) bar.getChildAt(bar.getChildCount() - 2)).getChildAt(0)).getText().toString();
    }

    @Test
    public void settingCardIsPickedShownClickedAndReported() throws Exception {
        // Two setting cards, where 302 carries new_player 2. 301 is the first pick, and 302 takes
        // over once getStartTimes answers 3.
        cloud(PromotionSection.SETTING_CARD, "{\"data\":[" + promo(301, 1, "") + ","
                + promo(302, 9, "\"new_player\":2") + "]}");
        assertTrue(game.canShowSettingCard());
        assertTrue(game.canShowSettingCardRedDot());
        String card = game.getSettingCardData();
        assertEquals(301, proId(card));
        // Fetching the card data once clears the red dot.
        assertFalse(game.canShowSettingCardRedDot());
        game.clickSettingCard(card);
        assertEquals("market://details?id=com.promo.p301", storePage());
        // A clicked setting card is no longer offered.
        assertFalse(game.canShowSettingCard());
        assertAppRow("type=3", "action=1", "pro_id=301");
        assertAppRow("type=3", "action=2", "pro_id=301");
        // Action 4 carries a detail string listing both promotions by id, separated by "!".
        assertAppRow("type=3", "action=4", "detail=302:2!301:12");

        ShadowNativeUtil.answers.put("getStartTimes", 3);
        assertEquals(302, proId(game.getSettingCardData()));
    }

    @Test
    public void resultCardsRotateWithinTheirTimeAndSkipInstalledApps() throws Exception {
        // Four result cards: 503 is held back by its start_time, and 505 is skipped because its
        // package is installed at the next line. That leaves 501 and 502, each with rotation_times
        // 1.
        cloud(PromotionSection.RESULT_CARD, "[" + promo(501, 9, "\"rotation_times\":1") + ","
                + promo(502, 5, "\"rotation_times\":1") + "," + promo(503, 20, "\"start_time\":4102444800") + "," + promo(505, 15, "") + "]");
        install("com.promo.p505", 1);
        assertTrue(game.canShowResultCard());
        // With one rotation each, the picks alternate 501, 502, 501.
        assertEquals(501, proId(game.getResultCardData()));
        assertEquals(502, proId(game.getResultCardData()));
        assertEquals(501, proId(game.getResultCardData()));
    }

    @Test
    public void openAndInsertScreensShowOverTheGameAndReportTheirChoices() throws Exception {
        String bg = fileUrl("bg.png");
        // Open screen 101 has day_limit 1 and a real background, while 102's background is
        // missing; the insert section holds only 201.
        cloud(PromotionSection.OPEN_SCREEN, "[" + promo(101, 9, "\"day_limit\":1,\"bg_img\":\"" + bg + "\"")
                + "," + promo(102, 1, "\"bg_img\":\"file:/nonexistent/bg.png\"") + "]",
                PromotionSection.INSERT_SCREEN, "[" + promo(201, 1, "") + "]");
        game();
        // The background must finish downloading before canShowOpenScreen is asked.
        awaitDownload(PromotionSection.OPEN_SCREEN, bg);
        assertTrue(game.canShowOpenScreen(false, 3));
        game.showOpenScreen();
        ActivityController<OpenScreenActivity> c = screen();
        assertEquals("Title 101", title(c));
        // After 6000 ms of idling, the screen is expected to be finishing without any user action.
        idle(6000);
        assertTrue(c.get().isFinishing());
        c.destroy();
        idle(0);
        // Destroying the screen reports onOpenScreenClose exactly once.
        assertEquals(1, ShadowNativeUtil.calls("onOpenScreenClose").size());
        // After one showing, 101's day_limit of 1 leaves no open screen to offer.
        assertFalse(game.canShowOpenScreen(false, 3));
        assertAppRow("type=1", "action=1", "pro_id=101", "scene=3");
        assertAppRow("type=1", "action=4", "detail=101:6!102:8", "scene=3");

        assertTrue(game.canShowInsertScreen());
        game.showInsertScreen();
        // Back press closes the insert screen and is logged as action 3; a click on the background
        // image, child 0, is action 2 and opens the store.
        screen().get().onBackPressed();
        assertAppRow("type=2", "action=3", "pro_id=201");
        game.showInsertScreen();
        c = screen();
        content(c).getChildAt(0).performClick();
        assertTrue(c.get().isFinishing());
        assertEquals("market://details?id=com.promo.p201", storePage());
        assertAppRow("type=2", "action=2", "pro_id=201");
        // After the click, the insert screen is no longer offered.
        assertFalse(game.canShowInsertScreen());
    }

    @Test
    public void smallVideosAndFamilyGamesShowAndOpenTheirPromotions() throws Exception {
        String icon = fileUrl("icon.png");
        // The small-video section enables only the result placement. Family game 601 has a real
        // icon, while 602's icon is missing.
        cloud("section_small_video", "{\"result_enable\":true}",
                PromotionSection.FAMILY_GAMES, "[" + promo(601, 1, "\"icon_img\":\"" + icon + "\"") + ","
                        + promo(602, 2, "\"icon_img\":\"file:/nonexistent/icon.png\"") + "]");
        AppActivity a = game();
        game.setSmallVideoAttributes(1f, fileUrl("v.mp4"), fileUrl("cover.png"), promo(701, 1, ""));
        assertTrue(game.canShowResultSmallVideo(2, true));
        // Only result_enable is set, so the setting placement stays off.
        assertFalse(game.canShowSettingSmallVideo(2, true));
        assertTrue(game.showResultSmallVideo(2, 10, 20, 200, 100));
        idle(0);
        View box = a.findViewById(android.R.id.content).findViewWithTag("internal_push_result_video");
        // The box is found by its tag, and for these arguments its left margin is expected to be
        // 60.
        assertEquals(60, ((FrameLayout.LayoutParams) box.getLayoutParams()).leftMargin);
        box.performClick();
        assertEquals("market://details?id=com.promo.p701", storePage());
        assertAppRow("type=8", "action=1", "scene=2");
        assertAppRow("type=8", "action=2", "pro_id=701", "scene=2");
        game.hideResultSmallVideo();
        idle(0);
        // Hiding removes the tagged box from the content view.
        assertNull(a.findViewById(android.R.id.content).findViewWithTag("internal_push_result_video"));

        awaitDownload(PromotionSection.FAMILY_GAMES, icon);
        assertTrue(game.canShowFamilyGamesCard());
        assertTrue(game.canShowFamilyGamesRedDot());
        JSONArray games = new JSONArray(game.getFamilyGamesData());
        // Only 601 is listed; 602, whose icon URL points at no file, is left out.
        assertEquals(1, games.length());
        assertEquals(601, games.getJSONObject(0).getLong("pro_id"));
        // Reading the family games data once clears their red dot.
        assertFalse(game.canShowFamilyGamesRedDot());
        game.clickFamilyGameCard(games.getJSONObject(0).toString());
        assertEquals("market://details?id=com.promo.p601", storePage());
        assertAppRow("type=6", "action=2", "pro_id=601");
    }

    @Test
    public void hitTopVideoIsShownAsRewardedAdAndReported() throws Exception {
        String video = fileUrl("hit.mp4");
        cloud(PromotionSection.HIT_TOP_VIDEO, "[" + promo(801, 1, "\"hit_top\":1,\"video_url\":\"" + video + "\"") + "]");
        game();
        awaitDownload(PromotionSection.HIT_TOP_VIDEO, video);
        // Once the video is downloaded, this ad request is served by the hit-top promotion. The
        // promotion plays in OpenScreenActivity with a VideoView as child 1.
        assertTrue(game.canAdShow(1, 4, 0, false));
        game.showAd(1, 4, 0);
        ActivityController<OpenScreenActivity> c = screen();
        assertTrue(content(c).getChildAt(1) instanceof VideoView);
        assertAppRow("type=7", "action=1", "pro_id=801", "scene=4");
    }
}
