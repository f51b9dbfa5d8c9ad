/*
 * Drives the home-key popup end to end under Robolectric. playing() seeds a cloud popup-card
 * section, a start count and an app start time one minute back. home() then presses the home key,
 * runs the report service and builds the popup from whatever GameProblemActivity intent that
 * service started. Each test reads the popup's texts or clicks it, then checks the row logged
 * under whitetile2_neitui_popup. The cloud fixture, ShadowNativeUtil answers, GameApp start time
 * and SharedPrefs are static, so within one test each step inherits every setting made before it.
 */
package com.ixvotec.tile2.ui;

import android.content.Intent;
import android.view.KeyEvent;

import com.ixvotec.AppTestCase;
import com.ixvotec.TestApp;
import com.ixvotec.lptms1.R;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.util.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.ixvotec.PromoFixture.*;
import static org.junit.Assert.*;

/** The game-problem popup on the home key. */
public class GameProblemTest extends AppTestCase {

    /** A returning player, playing for a minute, with a popup card (or none) in the cloud. */
    private static void playing(String cards) throws Exception {
        // The cards are wrapped in a "data" array, so playing("") yields an empty array rather
        // than malformed JSON.
        cloud("section_popup_card", "{\"data\":[" + cards + "]}");
        // The start count is answered through ShadowNativeUtil; the withheld test changes it to 1
        // and expects a different row, so this value feeds the popup decision.
        ShadowNativeUtil.answers.put("getStartTimes", 2);
        game();
        // Sixty seconds before now; the withheld test later sets it to the current time and gets a
        // different reason code.
        GameApp.setAppStartTime(System.currentTimeMillis() - 60000);
        // Called only for its effect on TestApp's record of started services before the home key
        // is pressed; the returned list is discarded.
        TestApp.startedServices();
    }

    /** The home key is pressed; the popup the report service opens, or null. */
    private static ActivityController<GameProblemActivity> home() {
        homeKey();
        runReportService();
        // This is null when the service started no popup, and home() passes that null on for the
        // assertNull checks.
        Intent popup = nextActivity(GameProblemActivity.class);
        // setup() takes the activity through create, start and resume, so its views are filled
        // before the caller reads them.
        return popup == null ? null : Robolectric.buildActivity(GameProblemActivity.class, popup).setup();
    }

    private static void assertPopupRow(String... kv) throws Exception {
        // Every call checks against the same row name, so the tests pass only the key=value
        // fragments they expect.
        assertRow("whitetile2_neitui_popup", kv);
    }

    @Test
    public void homeKeyOpensCardPopupAndTryItOpensTheStore() throws Exception {
        // The card 1501 popup shows its title, a "Go" button and "x50" in the bottom text. Its row
        // records the package com.card.p1501.
        playing(cachedCard(1501, 1, 2, 5, 5));
        ActivityController<GameProblemActivity> c = home();
        assertEquals("T1501", text(c.get(), R.id.activity_gameproble_tvtop));
        assertEquals("Go", text(c.get(), R.id.activity_gameproble_tryitbtn));
        assertTrue(text(c.get(), R.id.activity_gameproble_tvbottom).contains("x50"));
        assertPopupRow("popup=1", "action=1", "style=3", "pkgname=com.card.p1501", "ab=2");

        // Tapping "Go" finishes the popup and opens the store page for the card's package. It also
        // stores card_click:1501 as true and logs action=3.
        c.get().findViewById(R.id.activity_gameproble_tryitbtn).performClick();
        assertTrue(c.get().isFinishing());
        assertEquals("market://details?id=com.card.p1501", nextActivity().getDataString());
        assertTrue(SharedPrefs.getBoolean("card_click:1501", false));
        assertPopupRow("popup=1", "action=3", "style=3", "pkgname=com.card.p1501");
    }

    @Test
    public void buttonTextEndingInSeparatorGivesEmptyTryIt() throws Exception {
        // The card's button text holds two labels split by "||". Dropping the part after the
        // separator must leave the try-it button with empty text while cancel still reads "No".
        playing(cachedCard(1801, 1, 2, 5, 5).replace("No||Go", "No||"));
        ActivityController<GameProblemActivity> c = home();
        assertEquals("No", text(c.get(), R.id.activity_gameproble_canclelbtn));
        assertEquals("", text(c.get(), R.id.activity_gameproble_tryitbtn));
    }

    @Test
    public void popupIsWithheldWithItsReasonCode() throws Exception {
        // With no card in the cloud, no popup opens and pkgname is "all".
        playing("");
        assertNull(home());
        assertPopupRow("popup=9", "action=0", "style=3", "pkgname=all", "ab=4");

        // A new card makes the logged pkgname switch to com.card.p1601. Lowering the start count
        // to 1 gives a different code.
        cloud("section_popup_card", "{\"data\":[" + cachedCard(1601, 1, 1, 5, 5) + "]}");
        ShadowNativeUtil.answers.put("getStartTimes", 1);
        assertNull(home());
        assertPopupRow("popup=0", "style=3", "pkgname=com.card.p1601", "ab=1");

        // The count is restored, but the start time becomes "now" and the ad-showed flag is set.
        // Both settings stay in force for the next step.
        ShadowNativeUtil.answers.put("getStartTimes", 2);
        GameApp.setAppStartTime(System.currentTimeMillis());
        SharedPrefs.setBoolean("key_gameproblem_adshowed", true);
        assertNull(home());
        assertPopupRow("popup=58", "style=3", "pkgname=com.card.p1601");

        // The common section turns the home-key switch off while a fresh card, 1602, is offered.
        cloud("section_common", "{\"cloud_key_gameproblem_homekey\":false}",
                "section_popup_card", "{\"data\":[" + cachedCard(1602, 1, 1, 5, 5) + "]}");
        assertNull(home());
        assertPopupRow("popup=7", "style=3", "pkgname=com.card.p1602");
    }

    @Test
    public void cancelBackAndHomeCloseThePopupAndAreReported() throws Exception {
        // Closing by cancel, by back, and by a second home press each finish the popup and log
        // actions 2, 4 and 5.
        playing(cachedCard(1701, 1, 3, 9, 9));
        ActivityController<GameProblemActivity> c = home();
        c.get().findViewById(R.id.activity_gameproble_canclelbtn).performClick();
        assertTrue(c.get().isFinishing());
        assertPopupRow("popup=1", "action=2", "style=3", "pkgname=com.card.p1701", "ab=3");

        c = home();
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertPopupRow("popup=1", "action=4", "style=3", "pkgname=com.card.p1701");

        c = home();
        // A second home press while popup c is still open; the popup this press may start is
        // ignored, and only c's finishing and report are checked.
        home();
        assertTrue(c.get().isFinishing());
        assertPopupRow("popup=1", "action=5", "style=3", "pkgname=com.card.p1701");
    }
}
