/*
 * Robolectric tests for the push path: a registration run saves a token, subscribes to one topic
 * and logs the token as an app event, and a token refresh starts registration again. An incoming
 * payload becomes one notification localized to the selected language, and opening it reaches the
 * game. The registrationStart helper finds the service intent the app started. The register helper
 * runs that intent synchronously and waits for its background outcome in default preferences. The
 * push helper builds the payload bundle, and shown reads back the posted notification.
 */
package com.ixvotec.gcmPush;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.facebook.FacebookStandIn;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.PlayServicesStandIn;
import com.ixvotec.AppTestCase;
import com.ixvotec.TestApp;
import com.ixvotec.notification.NotificationIds;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.util.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.ixvotec.PromoFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications. */
public class PushTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The registration the app started, or null. */
    private static Intent registrationStart() {
        // Started intents without a component are skipped before their class name is read; the
        // first intent aimed at RegistrationIntentService wins.
        return TestApp.startedServices().stream().filter(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(RegistrationIntentService.class.getName())).findFirst().orElse(null);
    }

    /** Runs registration and waits (bounded) for its thread to record the outcome. */
    private boolean register(Intent start) throws Exception {
        // Clearing first matters because the wait below ends as soon as the key exists; a key left
        // by an earlier run would end it at once with a stale answer.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // onHandleIntent is called directly on the created service, so the work begins on the test
        // thread instead of through the service queue.
        Robolectric.buildService(RegistrationIntentService.class, start).create().get().onHandleIntent(start);
        // At most 100 waits of 50 ms, so about 5 seconds; the loop stops when the key appears,
        // whether it holds true or false.
        for (int i = 0; i < 100 && !PreferenceManager.getDefaultSharedPreferences(app).contains("sentTokenToServer"); i++) {
            Thread.sleep(50);
        }
        idle(0);
        // A key that never appeared reads as false, so a timeout counts as a failed registration.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false);
    }

    /**
     * Only the campaign is wrapped in JSON here; card and language maps are passed as given, and
     * the function id is always "1". For example, push("c-42", …) yields the payload
     * {"campaign":"c-42"}.
     */
    private static Bundle push(String campaign, String card, String languages) {
        Bundle b = new Bundle();
        b.putString(PushUtil.KEY_FB_PUSH_PAYLOAD, "{\"campaign\":\"" + campaign + "\"}");
        b.putString(PushUtil.KEY_FB_PUSH_CARD, card);
        b.putString(PushUtil.KEY_MULTI_LANGUAGE, languages);
        b.putString(PushUtil.KEY_FUNCTION_ID, "1");
        return b;
    }

    private Notification shown() {
        // Returns null if nothing was posted under the push message id.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(NotificationIds.NOTIFICATION_ID_FB_PUSH_MESSAGE);
    }

    @Test
    public void registrationStoresAndReportsTheTokenAndRefreshRegistersAgain() throws Exception {
        game();
        assertTrue(register(registrationStart()));
        String token = SharedPrefs.getString("key_gcm_token", "");
        assertTrue(token.startsWith("stand-in-token-"));
        // Exactly one topic subscription is expected.
        assertEquals(Arrays.asList("/topics/global"), PlayServicesStandIn.gcmTopics);
        // The app event must be of kind PUSH_TOKEN and carry the saved token as its name.
        assertTrue(FacebookStandIn.appEvents.stream().anyMatch(e -> AppEventsLogger.PUSH_TOKEN.equals(e.kind) && token.equals(e.name)));

        // With a nonzero availability, the registration triggered by the refresh is expected to
        // report false.
        PlayServicesStandIn.availability = 1;
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        assertFalse(register(registrationStart()));
    }

    @Test
    public void pushShowsLocalizedNoticeOnceAndOpeningItReachesTheGame() throws Exception {
        SharedPrefs.setString("key_language_selected", "de");
        // German is selected, and the "DE" entry overrides only the title. The expected notice is
        // therefore titled "Hallo", with the body "Body" taken from the card.
        Bundle data = push("c-42", "{\"alert\":{\"title\":\"Hi\",\"body\":\"Body\"}}", "{\"DE\":{\"alert\":{\"title\":\"Hallo\"}}}");
        MyGcmListenerService service = Robolectric.buildService(MyGcmListenerService.class).create().get();
        service.onMessageReceived("sender", data);
        // The identical bundle arrives twice. Only one report is expected, so the repeat must not
        // report or post again.
        service.onMessageReceived("sender", data);
        assertEquals(1, ShadowNativeUtil.calls("reportMessagePush").size());
        // Receiving reports the campaign, the function id and 1; opening the notice later reports
        // the same pair with 2.
        assertEquals(Arrays.<Object>asList("c-42", "1", 1), ShadowNativeUtil.calls("reportMessagePush").get(0).args);
        Notification n = shown();
        assertEquals("Hallo", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The notification's pending intent is unwrapped and launched as AppActivity, which is
        // what a tap would do.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        Robolectric.buildActivity(AppActivity.class, open).setup();
        idle(300);
        assertEquals(Arrays.<Object>asList("c-42", "1", 2), ShadowNativeUtil.calls("reportMessagePush").get(1).args);
        // Opening from the push also triggers exactly one pushVipStoreNotify call.
        assertEquals(1, ShadowNativeUtil.calls("pushVipStoreNotify").size());
    }
}
