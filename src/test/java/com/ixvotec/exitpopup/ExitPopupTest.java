/*
 * Checks the popup shown when the game exits. onGameExit and the report service decide whether to
 * start GameExitPopupActivity, using the player's level, play count and song count stored in
 * SharedPrefs and the section_quit_card promotions. Tests check the popup's texts, the store link
 * its OK button opens, the report rows, and that a cancelled promotion with a shield_time is not
 * offered again.
 */
package com.ixvotec.exitpopup;

import android.content.Intent;

import com.ixvotec.AppTestCase;
import com.ixvotec.lptms1.R;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.gamedata.GameTimeStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.ixvotec.PromoFixture.*;
import static org.junit.Assert.*;

/** The exit popup. */
public class ExitPopupTest extends AppTestCase {

    private static void player(int level, int plays, int songs) {
        SharedPrefs.setInt(GameTimeStore.KEY_USER_LEVEL, level);
        SharedPrefs.setInt(GameTimeStore.KEY_PLAY_COUNT, plays);
        SharedPrefs.setInt(GameTimeStore.KEY_PLAY_MID_ID_COUNT, songs);
    }

    /** The game exits; the popup the report service starts, or null. */
    private static ActivityController<GameExitPopupActivity> exit() {
        NativeUtil.getNativeInterface().onGameExit();
        runReportService();
        Intent popup = nextActivity(GameExitPopupActivity.class);
        // A null return means the report service started no popup.
        return popup == null ? null : Robolectric.buildActivity(GameExitPopupActivity.class, popup).setup();
    }

    private static void assertTabRow(String... kv) throws Exception {
        assertRow("whitetile2_tabshow", kv);
    }

    @Test
    public void popupShowsTopPromotionAndOkOpensItsStorePage() throws Exception {
        String icon = file("icon.png", "bytes").toURI().toString();
        // The icon is a local file URI, and awaitDownload waits until it has been fetched before
        // the exit.
        cloud("section_quit_card", "[" + promo(501, 1, "") + "," + promo(502, 9, "\"icon_img\":\"" + icon + "\"") + "]");
        player(3, 2, 4);
        ShadowNativeUtil.texts.put("desktoppopup_played1s", "You played");
        game();
        awaitDownload("section_quit_card", icon);
        ActivityController<GameExitPopupActivity> c = exit();
        // The song count shown is the songs value stored by player, 4, which also appears as
        // gain_num in the row below.
        assertEquals("4", text(c.get(), R.id.tv_song_num));
        assertEquals("You played", text(c.get(), R.id.tv_songnum_start));
        assertEquals("Title 502", text(c.get(), R.id.tv_title));
        assertEquals("Go", text(c.get(), R.id.btn_ok));
        c.get().findViewById(R.id.btn_ok).performClick();
        assertTrue(c.get().isFinishing());
        assertEquals("market://details?id=com.promo.p502", nextActivity().getDataString());
        assertRow("whitetile2_neitui_app", "type=5", "action=1", "pro_id=502");
        assertRow("whitetile2_neitui_app", "type=5", "action=2", "pro_id=502");
        assertTabRow("area1=1041", "area_type=1");
        assertTabRow("area1=1039", "action=2", "click_num=502", "gain_num=4");
    }

    @Test
    public void popupIsWithheldForLowLevelIdlePlayersOrWithoutPromotions() throws Exception {
        // With no promotions, none of the three player states below gets a popup; the rows expect
        // reasons 1, 2 and 102.
        cloud();
        game();
        player(2, 5, 5);
        assertNull(exit());
        player(3, 0, 0);
        assertNull(exit());
        player(3, 1, 1);
        assertNull(exit());
        assertTabRow("area1=1041", "area_type=2", "login_fail_reason=1");
        assertTabRow("area1=1041", "area_type=2", "login_fail_reason=2");
        assertTabRow("area1=1041", "area_type=2", "login_fail_reason=102");
        assertRow("whitetile2_neitui_app", "type=5", "action=4", "detail=10");
    }

    @Test
    public void cancelShieldsThePromotion() throws Exception {
        // Replacing "||Go" with "||" gives the promotion an empty OK label, as the check on btn_ok
        // expects.
        cloud("section_quit_card", "[" + promo(511, 9, "\"shield_time\":3600").replace("||Go", "||") + "]");
        player(3, 1, 1);
        game();
        ActivityController<GameExitPopupActivity> c = exit();
        assertEquals("Title 511", text(c.get(), R.id.tv_title));
        assertEquals("", text(c.get(), R.id.btn_ok));
        c.get().findViewById(R.id.btn_cancel).performClick();
        // Destroying the activity after cancel completes it before the rows are checked.
        c.destroy();
        assertRow("whitetile2_neitui_app", "type=5", "action=11", "pro_id=511");
        assertTabRow("area1=1039", "action=19", "click_num=511", "login_fail_reason=2");
        // Within the 3600 shield_time, the next exit shows no popup.
        assertNull(exit());
    }
}
