/*
 * Exercises the game's share screens as the native interface ni launches them: the music share,
 * love, Christmas and song-mix screens. A ShareServer is open for each flow and closed by
 * try-with-resources. Each flow sets display strings through texts() and builds the activity from
 * the intent next() returns. It then checks its texts, presses share and close, and reads
 * sharedText(), reported() rows, server requests and onShareH5ViewClosed calls. Later tests cover
 * the tip popup after a picture change, animator counts across the activity lifecycle, and the
 * camera permission flow. TrackPlayer recording is stopped after every test because that player is
 * a shared singleton.
 */
package com.ixvotec.tile2.ui;

import android.Manifest;
import android.animation.AnimationHandler;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvotec.GameTestCase;
import com.ixvotec.lptms1.R;
import com.ixvotec.util.ImagePicker;
import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.util.ShareServer;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.TrackPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareScreensTest extends GameTestCase {

    @After
    public void stopTrack() {
        TrackPlayer.getInstance().stopRecord();
    }

    /**
     * Casts the view to TextView, so an id that names another view type throws ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void shareScreenReplaysSharesAndCloses() throws Exception {
        ShadowNativeUtil.answers.put("getSongName", "Song");
        ShadowNativeUtil.answers.put("getScore", "88");
        // The "%s" in share_msg is filled with the song name, which is why the shared text starts
        // with "Play Song".
        texts("share_title", "Share", "share_msg", "Play %s");
        try (ShareServer server = new ShareServer()) {
            // One note is sent as [instrument, note, 0]. Playback later calls playSoundEffect with
            // only [piano, c4].
            ni.ShareMusicTrack("{\"play_track\":[[\"piano\",\"c4\",0]]}", 7, 1);
            ni.resultPageClickShare(1, 0);
            ni.launchShareActivity(0);
            Intent intent = next();
            assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
            ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

            assertEquals("Song", text(share, R.id.txt_song_name));
            assertEquals("88", text(share, R.id.txt_game_score));
            assertEquals("Share", text(share, R.id.btn_share));
            // Playback runs asynchronously, so ShareServer.await polls until the first sound
            // effect is recorded.
            assertTrue(ShareServer.await(() -> !ShadowNativeUtil.calls("playSoundEffect").isEmpty()));
            assertEquals("[piano, c4]", ShadowNativeUtil.calls("playSoundEffect").get(0).args.toString());

            share.findViewById(R.id.btn_share).performClick();
            assertTrue(sharedText().startsWith("Play Song"));
            share.findViewById(R.id.img_btn_close).performClick();
            assertTrue(share.isFinishing());
            assertEquals(1, ShadowNativeUtil.calls("onShareH5ViewClosed").size());
            // reported() returns the logged arguments as a list string; closing logs 6355 as its
            // second value.
            assertEquals("[300, 6355, 0, 2, 0]", reported(6355));
        }
    }

    @Test
    public void loveScreenSharesBlessingAndCloses() throws Exception {
        texts("shareh5_cm_dear_valentine", "Dear", "share_valentine_tit", "Love song", "shareh5_cm_button_valentine",
                "Send", "share_valentine_word22", "Be mine", "share_valentine_fb_name", "From %s");
        try (ShareServer server = new ShareServer()) {
            ni.resultPageClickShare(7, 0);
            ni.launchLoveShareActivity(2);
            LoveShareActivity love = Robolectric.buildActivity(LoveShareActivity.class, next()).setup().get();
            // The screen appends a colon to the "Dear" string.
            assertEquals("Dear:", text(love, R.id.txt_dear));
            assertEquals("Love song", text(love, R.id.txt_song_name));
            assertEquals("Send", text(love, R.id.btn_share));

            ((EditText) love.findViewById(R.id.edt_send_bless_to)).setText("Anna");
            love.findViewById(R.id.btn_share).performClick();
            assertTrue(sharedText().startsWith("From Anna"));
            // The upload info holds the typed name, the blessing text and the "Dear:" label, in
            // that order.
            assertEquals(Arrays.asList("Anna", "Be mine", "Dear:"), Arrays.asList(LoveShareActivity.uploadInfos));
            assertEquals("[910, 9101, 0, 2, 0]", reported(9101));
            // The upload is asynchronous, so the test waits until a request carrying
            // event_name=valentine_2017 reaches the server.
            assertTrue(ShareServer.await(() -> server.requests.toString().contains("event_name=valentine_2017")));

            love.findViewById(R.id.img_btn_close).performClick();
            assertTrue(love.isFinishing());
            assertEquals(1, ShadowNativeUtil.calls("onShareH5ViewClosed").size());
            // Closing resets the static upload tag to -1, so a later screen does not reuse it.
            assertEquals(-1, LoveShareActivity.uploadTrackTag);
        }
    }

    @Test
    public void christmasScreenSendsBlessingAndShares() throws Exception {
        texts("easter_collect_share", "Collect", "shareh5_cm_button_valentine", "Send", "share_xmas_sb", "Your wish",
                "share_xmas_puzzle", "Xmas puzzle");
        // The server answers /event_banner with an image URL. The screen stores that URL under
        // key_christmas_card_url and sends the blessing as "name" in the request body.
        try (ShareServer server = new ShareServer().answer("/event_banner", "{\"image_url\":\"http://h5/x.png\"}")) {
            ni.launchChristmasShareActivity();
            ChristmasShareActivity xmas = Robolectric.buildActivity(ChristmasShareActivity.class, next()).setup().get();
            assertEquals("Collect", text(xmas, R.id.img_words));
            assertEquals("Send", text(xmas, R.id.btn_share));
            EditText bless = xmas.findViewById(R.id.edt_send_bless_to);
            assertEquals("Your wish", bless.getHint().toString());
            // A luminance below 0.5 means the blessing field's text colour is dark.
            assertTrue(Color.luminance(bless.getCurrentTextColor()) < 0.5f);

            bless.setText("Hi");
            xmas.findViewById(R.id.btn_share).performClick();
            assertTrue(sharedText().startsWith("Xmas puzzle"));
            assertEquals("[923, 9101, 0, 2, 0]", reported(9101));
            assertEquals("http://h5/x.png", ShareServer.awaitPref("key_christmas_card_url"));
            assertEquals("Hi", new JSONObject(server.body("/event_banner")).getString("name"));

            xmas.findViewById(R.id.img_btn_close).performClick();
            assertTrue(xmas.isFinishing());
            assertEquals("[923, 6355, 0, 2, 0]", reported(6355));
            assertEquals(-1, ChristmasShareActivity.uploadTrackTag);
        }
    }

    @Test
    public void songMixScreenSharesMixAndCloses() throws Exception {
        // The stale CD URL must be cleared by the launch itself. The default "x" below tells an
        // emptied value apart from a missing key.
        SharedPrefs.setString("key_share_cd_file_url", "http://old/cd.jpg");
        texts("shareh5_cm_button_valentine", "Send", "favorites_diy_share_txt2", "My mix");
        try (ShareServer server = new ShareServer()) {
            ni.launchSongMixShareActivity("Mix title", "Mix words");
            assertEquals("", SharedPrefs.getString("key_share_cd_file_url", "x"));
            SongMixShareActivity mix = Robolectric.buildActivity(SongMixShareActivity.class, next()).setup().get();
            assertEquals("Mix title", text(mix, R.id.song_name));
            assertEquals("Mix words", text(mix, R.id.description));
            assertNotNull(((ImageView) mix.findViewById(R.id.img_CD)).getDrawable());
            assertEquals("Send", text(mix, R.id.btn_share));
            // Opening the mix screen already logs a row, with 0 as its second value.
            assertEquals("[930, 0, 0, 1, 0]", reported(0));

            mix.findViewById(R.id.btn_share).performClick();
            assertTrue(sharedText().startsWith("My mix"));
            // The mix upload goes to /url with event_name=song_mix.
            assertTrue(server.request("/url").contains("event_name=song_mix"));

            mix.findViewById(R.id.img_btn_close).performClick();
            assertTrue(mix.isFinishing());
            assertEquals("[930, 6355, 0, 2, 0]", reported(6355));
            assertEquals(1, ShadowNativeUtil.calls("onShareH5ViewClosed").size());
        }
    }

    @Test
    public void firstShareTipsFollowResumeAndPictureChange() throws Exception {
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "4");
        // Read access is granted up front, so the gallery button starts a picker instead of a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Animations off: Robolectric otherwise runs the endless CD rotation for 30 s while the screen opens.
        ValueAnimator.setDurationScale(0);
        try (ShareServer server = new ShareServer()) {
            ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
            // One second of main-looper time lets the first tip popup appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(share.getString(R.string.tip_one), tipText(share));

            share.findViewById(R.id.img_open_gallery).performClick();
            Intent pick = shadowOf(share).getNextStartedActivity();
            // The picker returns a content URI. The activity the screen starts next is then
            // answered too, and only after both does the second tip show.
            shadowOf(share).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
            shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(share.getString(R.string.tip_two), tipText(share));
        } finally {
            // The duration scale is global to ValueAnimator, so it is restored even if an
            // assertion fails.
            ValueAnimator.setDurationScale(1);
        }
    }

    @Test
    public void shareScreensRunOneSetOfAnimationsAndStopThemWhenLeft() throws Exception {
        // No frames: the endless animations stay started and idling ends.
        ShadowChoreographer.setPaused(true);
        for (Class<? extends Activity> screen : Arrays.asList(ShareActivity.class, LoveShareActivity.class,
                SongMixShareActivity.class)) {
            // Counts are taken per screen relative to this baseline, because earlier screens or
            // tests may leave animators behind.
            long before = animators();
            // show_type 1: the share screen's light and button pulse too.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen,
                    new Intent(game, screen).putExtra("show_type", 1)).setup();
            long running = animators();
            // Pausing, resuming and a picture change must not start a second set of animators: the
            // count must equal the one after setup.
            c.pause().resume();
            ((ImagePicker.PictureChangedListener) c.get()).onPictureChanged(false, null);
            assertEquals(screen.getSimpleName(), running, animators());
            // Destroying the screen must bring the count back to the baseline, so every animator
            // it started has been stopped.
            c.pause().stop().destroy();
            assertEquals(screen.getSimpleName(), before, animators());
        }
    }

    /** Animators running on the main thread (not the framework's own springs). */
    private static long animators() throws Exception {
        // Reads the framework's private callback list by reflection. If the field name differs,
        // this throws NoSuchFieldException.
        Field f = AnimationHandler.class.getDeclaredField("mAnimationCallbacks");
        f.setAccessible(true);
        return ((List<?>) f.get(AnimationHandler.getInstance())).stream().filter(a -> a instanceof Animator).count();
    }

    /** The text of the tip popup on screen, or null. */
    private static String tipText(Activity a) {
        // The tip is a separate window, outside the activity's view tree, so every view the shadow
        // window manager holds is searched.
        ShadowWindowManagerImpl wm = Shadow.extract(a.getWindowManager());
        for (View v : wm.getViews()) {
            TextView tip = v.findViewById(R.id.txt_popup_window_content);
            if (tip != null && tip.isShown()) {
                return tip.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void cameraGrantOpensCameraOnShareScreens() {
        for (Class<? extends Activity> screen : Arrays.asList(ShareActivity.class, SongMixShareActivity.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            // The two screens use different button ids for the camera.
            a.findViewById(screen == ShareActivity.class ? R.id.img_open_camera : R.id.btn_camera).performClick();
            // Robolectric records a permission request as a started activity with
            // ACTION_REQUEST_PERMISSIONS.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
            ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
            assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
            // Granting under the same request code must make the screen start an image capture.
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).getNextStartedActivity().getAction());
        }
    }
}
