/*
 * Drives ShareHelper and ShareConfig through the calls the game makes, and checks three things:
 * the share text, the requests that reach a local ShareServer, and the shareCallback or
 * gameRequestCallback answers recorded by ShadowNativeUtil. Each test seeds string resources with
 * texts(...) and canned native answers in ShadowNativeUtil.answers before sharing, because the
 * share text is built from them at call time. Result codes read back across the tests are 0 for a
 * failed share, 1 for a completed one and 2 for a cancelled one. Where the share runs from posted
 * work, the main looper is idled before the result is read.
 */
package com.ixvotec.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.ixvotec.GameTestCase;
import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.util.ShareServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareHelperTest extends GameTestCase {
    /**
     * Suffix expected after the text of picture-style shares; its leading space is the separator,
     * so expected strings append it directly.
     */
    private static final String PICTURE_PAGE = " http://s.p2.share-host.example/transfer.html";

    @Test
    public void socialShareSendsServerLinkAndTellsGame() throws Exception {
        // The %s takes the song name, giving "Play Song with me", and the server link follows
        // after one space.
        texts("share_msg", "Play %s with me");
        // The server answers /url with a share_url, and the flow stores that link under
        // key_share_h5_url; try-with-resources closes the server at the end.
        try (ShareServer server = new ShareServer().answer("/url", "{\"share_url\":\"http://h5/s1\"}")) {
            // The track JSON given here is checked later as the body of the /audio request.
            ni.ShareMusicTrack("{\"play_track\":[]}", 7, 1);
            ni.resultPageClickShare(1, 0);
            // The link must be stored before socialShare runs, since the shared text below carries
            // it.
            assertEquals("http://h5/s1", ShareServer.awaitPref("key_share_h5_url"));

            ni.socialShare("88", "Song", null, 5);
            // One second of main-looper time lets the posted share work run before the started
            // chooser is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent chooser = shadowOf(game).peekNextStartedActivity();
            assertEquals("Play Song with me http://h5/s1", sharedText());
            // The share info is posted to a path named by the current share UUID; the score and
            // song name passed to socialShare arrive as strings.
            JSONObject info = new JSONObject(server.body("/" + ShareConfig.getCurrentShareUUID()));
            assertEquals("Song", info.getString("music_name"));
            assertEquals("88", info.getString("score"));
            assertEquals("{\"play_track\":[]}", server.body("/audio"));

            // A RESULT_OK answer from the chooser reaches the game as [5, 1]: the scene passed to
            // socialShare, then 1 for a completed share.
            shadowOf(game).receiveResult(chooser, Activity.RESULT_OK, null);
            idle();
            assertEquals("[5, 1]", ShadowNativeUtil.calls("shareCallback").get(0).args.toString());
        }
    }

    @Test
    public void noNetworkToastsAndFailsTheShare() {
        texts("share_fb_have_no_network", "No network");
        // With no active network the share stops early: a toast shows the no-network text,
        // shareCallback gets [2, 0] and no activity is started.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ni.pictureShare(12, null, "Look");
        idle();
        assertEquals("No network", ShadowToast.getTextOfLatestToast());
        assertEquals("[2, 0]", ShadowNativeUtil.calls("shareCallback").get(0).args.toString());
        assertNull(next());
    }

    @Test
    public void facebookSharesTellTheGame() throws Exception {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katanb";
        // With this package installed, pictureShare opens the Facebook share dialog instead of
        // starting an activity, as the null next() shows.
        shadowOf(game.getPackageManager()).installPackage(facebook);
        // A real 10x10 PNG is written so the photo content has an image file to load.
        File shot = new File(game.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ni.pictureShare(12, shot.getPath(), "Look");
        assertNull(next());
        assertTrue(ShareDialog.getLastShown().getShownContent() instanceof SharePhotoContent);
        // Cancelling the dialog reports [2, 2], with 2 as the cancel result.
        ShareDialog.simulateCancel();
        idle();
        assertEquals("[2, 2]", ShadowNativeUtil.calls("shareCallback").get(0).args.toString());

        // The comma-separated ids become the request's recipients, and a success answer reaches
        // gameRequestCallback as [3, 1].
        ni.sendFBGameRequest(3, "f1,f2");
        idle();
        assertEquals("[f1, f2]", GameRequestDialog.getLastShown().getShownContent().getRecipients().toString());
        GameRequestDialog.simulateSuccess("r1", null);
        idle();
        assertEquals("[3, 1]", ShadowNativeUtil.calls("gameRequestCallback").get(0).args.toString());
    }

    @Test
    public void resultPageTextFollowsScene() {
        // Arguments alternate resource name and value.
        texts("shareshow_text1_main", "%s got %s", "shareshow_text1_crown", "crowns", "shareshow_jd_main", "%s %s",
                "jd_world_tile1", "tile", "shareshow_text2_main", "top %s", "shareshow_text3_main", "score %s");
        // ShareConfig statics set here carry over, so each later assertion sees the values left by
        // the one before it.
        ShareConfig.sShareContentType = 1;
        ShadowNativeUtil.answers.put("getScoreLevel", 5);
        // Scene 1 fills shareshow_text1_main with the song name and a crown count; with
        // getScoreLevel answering 5, the expected count is 2.
        assertEquals("Song got 2 crowns" + PICTURE_PAGE, resultText(1, "9"));
        ShadowNativeUtil.answers.put("getHallLevel", "16");
        // In scene 2 with hall level 16, the jd text is filled with the score "1" and then the
        // tile name.
        assertEquals("1 tile" + PICTURE_PAGE, resultText(2, "1"));
        ShadowNativeUtil.answers.put("getHallLevel", "3");
        ShareConfig.sRankPercent = 75f;
        // With hall level 3 the text follows sRankPercent: 75 gives the top-percent text with
        // "75.0%", while 40 falls back to the plain score text.
        assertEquals("top 75.0%" + PICTURE_PAGE, resultText(2, "77"));
        ShareConfig.sRankPercent = 40f;
        assertEquals("score 77" + PICTURE_PAGE, resultText(2, "77"));
    }

    /**
     * Sets the result scene, shares through the singleton with song "Song" and scene 5, and
     * returns the text produced.
     */
    private String resultText(int resultScene, String score) {
        ShareConfig.sResultShareScene = resultScene;
        ShareHelper.getInstance().socialShare(score, "Song", null, 5);
        return sharedText();
    }

    @Test
    public void rankingShareTellsRankAndPlayersBehind() throws Exception {
        texts("shareshow_text5", "%d behind, rank %d");
        // The own player id b is second in the four-entry list that openRanking gives for scene 6,
        // so the expected text is rank 2 with c and d behind.
        ShadowNativeUtil.answers.put("getPlayerInfo", "{\"data\":{\"id\":\"b\",\"name\":\"B\"}}");
        try (ShareServer server = new ShareServer()) {
            ni.openRanking(6, "{\"rank_list\":[{\"fbid\":\"a\"},{\"fbid\":\"b\"},{\"fbid\":\"c\"},{\"fbid\":\"d\"}]}");
            ni.rankingShare(6, null);
            assertEquals("2 behind, rank 2" + PICTURE_PAGE, sharedText());

            // An id that is in no entry gives 0 behind and rank 0 instead of failing.
            ShadowNativeUtil.answers.put("getPlayerInfo", "{\"data\":{\"id\":\"z\",\"name\":\"Z\"}}");
            ni.rankingShare(6, null);
            assertEquals("0 behind, rank 0" + PICTURE_PAGE, sharedText());
            // Scene 10 had no list opened.
            ni.rankingShare(10, null);
            sharedText(); // this scene has no list: the share still starts
        }
    }

    @Test
    public void mainPageInviteAndEnergyShareByType() {
        texts("share_how_fast", "Beat me");
        // inviteFriends needs the looper idled before its share appears, and its text carries the
        // picture-page suffix.
        ni.inviteFriends(1);
        idle();
        assertEquals("Beat me" + PICTURE_PAGE, sharedText());
        // energyShare with 5 shares the same text without the suffix; with 8 it starts nothing.
        ni.energyShare(5);
        assertEquals("Beat me", sharedText());
        ni.energyShare(8);
        assertNull(next());
    }

    @Test
    public void preSalesShareUsesServerLinkOncePerHalfSecond() throws Exception {
        texts("Presale_share", "Pre-sale!");
        try (ShareServer server = new ShareServer().answer("/url", "{\"share_url\":\"http://h5/warm\"}")) {
            // Two calls in a row make a single /url request for the warmup event and a single
            // share carrying the returned link.
            ni.preSalesShare();
            ni.preSalesShare();
            assertEquals("Pre-sale! http://h5/warm", sharedText());
            assertTrue(server.request("/url").contains("event_name=warmup"));
            assertEquals(1, server.requests.size());
        }
    }
}
