/*
 * Checks the mail and feedback paths the game calls through NativeInterface. sendEmail starts a
 * SEND intent for a specific compose screen and tries a second one when the first can't be
 * resolved. showFeedback(true) mails at once with device facts in the body, while
 * showFeedback(false) shows a dialog first. showFeedbackH5 opens the web view with the facts
 * stored as JSON. Feedback info and debug uploads report their results back to the game.
 */
package com.ixvotec.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixvotec.GameTestCase;
import com.ixvotec.webview.ipc.store.WebViewStore;
import com.ixvotec.webview.ui.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackTest extends GameTestCase {

    @Test
    public void gameMailGoesToRecipientAndGameHearsBack() {
        ni.sendEmail("Subject", "to@example.com", "Body");
        Intent mail = next();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("com.google.android.gm.ComposeActivityGmail", mail.getComponent().getClassName());
        assertArrayEquals(new String[]{"to@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Even a cancelled compose screen results in sendEmailCallback being called with 1.
        shadowOf(game).receiveResult(mail, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("[1]", ShadowNativeUtil.calls("sendEmailCallback").get(0).args.toString());
    }

    @Test
    public void secondComposeScreenIsTriedWhenGmailsFirstIsMissing() {
        // With checkActivities on, starting an activity that nothing resolves throws. Because only
        // the second compose screen is registered, the first attempt fails and the fallback is
        // tried.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName second = new ComponentName("com.google.android.gm", "com.android.mail.compose.ComposeActivityGmail");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(second);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(second, new IntentFilter(Intent.ACTION_SEND));
        ni.sendEmail("Subject", "to@example.com", "Body");
        assertEquals("com.android.mail.compose.ComposeActivityGmail", next().getComponent().getClassName());
    }

    @Test
    public void feedbackMailCarriesDeviceFacts() {
        ShadowNativeUtil.texts.put("title_feedback", "Feedback");
        ShadowNativeUtil.texts.put("text_feedback", "Tell us more");
        // The player info and net id are read through ShadowNativeUtil.answers; the body below
        // must hold p1 as the account ID and net-1 as the service ID.
        ShadowNativeUtil.answers.put("getPlayerInfo", "{\"data\":{\"id\":\"p1\",\"name\":\"P\"}}");
        ShadowNativeUtil.answers.put("getNetUUid", "net-1");
        ni.showFeedback(true);
        Intent mail = next();
        assertArrayEquals(new String[]{"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("Please describe your problem below:\nModel:" + NativeUtil.getModel() + "\n"));
        assertTrue(body, body.contains("\nAccount ID:p1\nA_ID:"));
        // The body ends with the text_feedback string after the service ID line and the blank
        // lines.
        assertTrue(body, body.endsWith("\nService_ID:net-1\n\n\nTell us more\n\n"));
    }

    @Test
    public void feedbackDialogMailsOnYes() {
        ni.showFeedback(false);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Feedback", shadowOf(dialog).getTitle().toString());
        // The positive button reads "No", so the negative button is the one that sends the mail;
        // no intent is started until it is clicked.
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertNull(next());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertArrayEquals(new String[]{"feedback@example.com"}, next().getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void feedbackPageOpensWithDeviceFacts() throws Exception {
        ni.showFeedbackH5();
        Intent page = next();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://feedback.example/space", page.getStringExtra("url"));
        // Mode 2 is the value passed with the feedback page; the facts don't travel in the intent
        // but through the WebViewStore read below.
        assertEquals(2, page.getIntExtra("mode", 0));
        JSONObject facts = new JSONObject(WebViewStore.getInstanse(game).getStringValue("feed_back_device_json"));
        assertEquals(NativeUtil.getModel(), facts.getString("model"));
        assertEquals(NativeUtil.getAndroidId(), facts.getString("a_id"));
    }

    @Test
    public void feedbackInfoAndDebugUploadResultsReachGame() throws Exception {
        ni.postFeedbackInfo("info-1");
        idle();
        assertEquals("[info-1]", ShadowNativeUtil.calls("doPostFeedbackInfo").get(0).args.toString());
        try (ShareServer server = new ShareServer()) {
            ni.uploadDebugInfo("trace", "crash", "x");
            // The upload finishes off the main thread, so each poll idles the main looper to
            // deliver the result callback.
            assertTrue(ShareServer.await(() -> {
                idle();
                return !ShadowNativeUtil.calls("onUploadDebugInfoRes").isEmpty();
            }));
            assertEquals("[1]", ShadowNativeUtil.calls("onUploadDebugInfoRes").get(0).args.toString());
            JSONObject body = new JSONObject(server.body("/debug_info"));
            assertEquals("crash", body.getString("type"));
            assertEquals("trace", body.getString("info"));
            assertEquals("x", body.getString("extra"));

            // With the next three requests failing, the second upload reports 0 to the game
            // instead of 1.
            server.failNext(3);
            ni.uploadDebugInfo("trace", "crash", "x");
            assertTrue(ShareServer.await(() -> {
                idle();
                return ShadowNativeUtil.calls("onUploadDebugInfoRes").size() == 2;
            }));
            assertEquals("[0]", ShadowNativeUtil.calls("onUploadDebugInfoRes").get(1).args.toString());
        }
    }
}
