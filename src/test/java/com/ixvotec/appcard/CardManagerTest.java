/*
 * Checks card selection and rewards in CardManager from cloud sections, installed packages and
 * LocalCache timestamps set up with PromoFixture helpers. The game asks for a card with
 * getCardShowData, which returns card JSON or "", and reports views and clicks back. Results are
 * read from that JSON, from recorded native calls such as addDiamonds, from started activities and
 * from whitetile2_neitui_mofang report rows. Rewards need the three-step award:
 * CardManager.addCardAward, then TestApp.settle, then TaskQueue.execute.
 */
package com.ixvotec.appcard;

import android.content.Intent;

import com.ixvotec.AppTestCase;
import com.ixvotec.TestApp;
import com.ixvotec.tile2.ui.TipsGetGiftSuccedDialog;
import com.ixvotec.util.NativeInterface;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.util.TaskQueue;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static com.ixvotec.PromoFixture.*;
import static org.junit.Assert.*;

/** App cards. */
public class CardManagerTest extends AppTestCase {
    private final NativeInterface game = NativeUtil.getNativeInterface();

    private static int id(String json) throws Exception {
        // An empty answer means no card and maps to 0, which lets a test compare ids without a
        // separate null check.
        return json.isEmpty() ? 0 : new JSONObject(json).getInt("card_id");
    }

    /** The app resumes: rewards are granted in the background and handed to the game. */
    private static void award() throws Exception {
        CardManager.getInstance().addCardAward();
        TestApp.settle();
        // TaskQueue.execute comes after settle so that game calls queued by the background work
        // are delivered before the test reads them.
        TaskQueue.execute();
    }

    private static void assertCardRow(String... kv) throws Exception {
        assertRow("whitetile2_neitui_mofang", kv);
    }

    @Test
    public void clickedCardIsRewardedOnceItsAppIsInstalledUpToTheDailyCap() throws Exception {
        cloud("section_common", "{\"cloud_key_card_award_max_day\":1}", "section_setting_card",
                "{\"data\":[" + cachedCard(1101, 1, 1, 5, 5) + "," + cachedCard(1102, 9, 1, 5, 5) + "]}");
        String shown = game.getCardShowData(2);
        JSONObject json = new JSONObject(shown);
        assertEquals(1102, json.getInt("card_id"));
        assertTrue(new File(json.getString("image_path")).exists());
        game.setCardClick(shown);
        // Once 1102 has been clicked, 1101 is offered instead.
        assertEquals(1101, id(game.getCardShowData(2)));

        award();
        // Until the clicked card's package is installed, the award grants nothing.
        assertTrue(ShadowNativeUtil.calls("addDiamonds").isEmpty());

        install("com.card.p1102", 1);
        // addCardAward runs here and again inside award, yet only one addDiamonds call results.
        CardManager.getInstance().addCardAward();
        award();
        assertEquals(Arrays.<Object>asList(1016, 50), ShadowNativeUtil.calls("addDiamonds").get(0).args);
        assertEquals(1, ShadowNativeUtil.calls("notifyCheckRecommendInstalled").size());
        // The reward tip starts only after 600 ms of main-looper time and a settle, and it carries
        // the same 50 as the addDiamonds call.
        idle(600);
        TestApp.settle();
        Intent tip = nextActivity();
        assertEquals(TipsGetGiftSuccedDialog.class.getName(), tip.getComponent().getClassName());
        assertEquals(50, tip.getIntExtra(TipsGetGiftSuccedDialog.COUNT_REWARDES, 0));

        // A third award adds nothing; with the daily cap of 1 reached, section 2 offers no card
        // and a card_id=0 row with err_code=16 is expected.
        award();
        assertEquals(1, ShadowNativeUtil.calls("addDiamonds").size());
        assertEquals("", game.getCardShowData(2));
        assertCardRow("card_id=0", "err_code=16", "section=13");
    }

    @Test
    public void cardsRotateByShowsAndInstalledOrUncachedOnesAreReported() throws Exception {
        cloud("section_setting_card", "{\"data\":[" + cachedCard(1201, 1, 2, 1, 9) + ","
                + cachedCard(1202, 9, 2, 2, 9) + "]}",
                "section_battle_card", "{\"data\":[" + card(1203, 1, "", 1, 5, 5) + "]}");
        // Rotation traced: 1202 is offered for its first two shows, then 1201 after one show of
        // 1201 is offered, then 1202 again.
        assertEquals(1202, id(game.getCardShowData(2)));
        game.setCardShow(1202);
        assertEquals(1202, id(game.getCardShowData(2)));
        game.setCardShow(1202);
        assertEquals(1201, id(game.getCardShowData(2)));
        game.setCardShow(1201);
        assertEquals(1202, id(game.getCardShowData(2)));

        install("com.card.p1202", 1);
        assertEquals(1201, id(game.getCardShowData(2)));
        install("com.card.p1201", 1);
        // Once both packages are installed, section 2 is empty and a row with err_code=13 for 1201
        // is expected.
        assertEquals("", game.getCardShowData(2));
        assertEquals("", game.getCardShowData(3));
        assertEquals("", game.getCardShowData(1));
        assertCardRow("card_id=1201", "err_code=13", "section=13");
        assertCardRow("card_id=1203", "err_code=14", "section=12");
        assertCardRow("card_id=0", "err_code=12", "section=11");
        // Replacing the section with data-less JSON also leaves the section empty.
        cloud("section_setting_card", "{}");
        assertEquals("", game.getCardShowData(2));
    }

    @Test
    public void cardInstalledAWeekAgoAcrossSpringDaylightSavingShowsAgain() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // Clocks went forward at 02:00 three days ago.
            Calendar spring = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            spring.add(Calendar.DAY_OF_MONTH, -3);
            int month = spring.get(Calendar.MONTH);
            // DST starts at 02:00 (7200000 ms) on the UTC date three days back and ends six months
            // later, so the install stamp set 7 calendar days back is only 167 elapsed hours
            // before now; the card must still be offered.
            TimeZone.setDefault(new SimpleTimeZone(0, "Spring", month, spring.get(Calendar.DAY_OF_MONTH), 0,
                    7200000, (month + 6) % 12, 1, 0, 7200000));
            Calendar installed = Calendar.getInstance();
            installed.add(Calendar.DAY_OF_MONTH, -7);
            cloud("section_setting_card", "{\"data\":[" + cachedCard(1301, 1, 1, 5, 5) + "]}");
            LocalCache.get(RuntimeEnvironment.getApplication()).put("1301", "" + installed.getTimeInMillis());
            assertEquals(1301, id(game.getCardShowData(2)));
        } finally {
            // The default zone is process-wide, so it is restored even if an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void preloadCachesCardImagesAndInstallsAreReported() throws Exception {
        byte[] png = "image".getBytes();
        // Port 0 lets the system pick a free port, and the handler serves the same bytes for any
        // path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        try {
            // The nanoTime part makes the image URL different on every run.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/i" + System.nanoTime() + ".png";
            cloud("section_result_card", "{\"data\":[" + card(1401, 1, url, 1, 5, 5) + "]}",
                    "section_common", "{\"cloud_key_report_app_install\":\"com.card.a||com.card.b\"}");
            install("com.card.a", 1);
            CardManager.getInstance().preloadAppCardData();
            CardManager.getInstance().reportAppInstallByCloud();
            assertCardRow("card_id=1401", "err_code=1", "section=1");
            assertCardRow("card_id=1401", "err_code=2", "section=1");
            assertTrue(ImageCache.isCacheIcon(url));
            assertEquals(1401, id(game.getCardShowData(1)));
            // Each package in the "||"-separated cloud list gets a row: install_states=1 for the
            // installed com.card.a, 2 for com.card.b.
            assertRow("whitetile2_neitui_installs", "install_states=1", "pkgname=com.card.a");
            assertRow("whitetile2_neitui_installs", "install_states=2", "pkgname=com.card.b");
        } finally {
            server.stop(0);
        }
    }
}
