/*
 * Drives the game's store, browser, app and Spotify links, first with none of the target apps
 * installed and then with each installed, checking which intent each call starts; a second test
 * checks how GooglePlayNavigator chooses between starting the store app and handing the URL to a
 * fallback callback.
 */
package com.ixvotec.util;

import android.app.Application;
import android.content.Intent;

import com.ixvotec.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixvotec.PromoFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Store, other apps and Spotify. */
public class StoreLinksTest extends AppTestCase {
    private static final String STORE = "com.andnmsl.vending";
    private static final String WEB_STORE = "http://play.google.adsnmsl/store/apps/details?id=";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NativeInterface game = NativeUtil.getNativeInterface();

    /**
     * The data URI of the next started activity, or null when no activity was started.
     */
    private static String opened() {
        Intent i = nextActivity();
        return i == null ? null : i.getDataString();
    }

    @Test
    public void gameLinksOpenTheStoreAppsAndPages() throws Exception {
        game();
        // Drains every intent started so far, so each later read sees only the intent of the call
        // just before it.
        while (nextActivity() != null) {
        }
        game.doRateUs();
        assertEquals("market://details?id=" + app.getPackageName(), opened());
        game.gotoGooglePlay("https://x.test/app/details?id=com.x.y");
        // Only the id query parameter of the given link is kept; it is appended to the web store
        // page.
        assertEquals(WEB_STORE + "com.x.y", opened());
        game.startGooglePlay("any");
        assertEquals(WEB_STORE + "com.cleanmaster.mguard&referrer=utm_source%3D204122", opened());
        game.openBrowser("https://site.test/page");
        assertEquals("https://site.test/page", opened());
        game.openMainPage("https://fb.test/page");
        assertEquals("https://fb.test/page", opened());
        game.gotoSpotify("spotify:track:abc");
        // With Spotify missing, a track URI is rewritten to the https open.spotify.com form with
        // the same track id.
        assertEquals("https://open.spotify.com/track/abc", opened());
        game.openApp("com.other.app");
        assertNull(opened());

        install("com.facebook.katanb", 3002850);
        game.openMainPage("https://fb.test/page");
        assertEquals("fb://facewebmodal/f?href=https://fb.test/page", opened());
        install("com.spotify.music", 1);
        game.gotoSpotify("abc");
        Intent spotify = nextActivity();
        assertEquals("spotify:track:abc", spotify.getDataString());
        assertEquals("com.spotify.music", spotify.getPackage());
        install("com.other.app", 1, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        game.openApp("com.other.app");
        assertEquals("com.other.app.Main", nextActivity().getComponent().getClassName());
        install(STORE, 1, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        game.gotoGooglePlay("https://x.test/app/details?id=com.x.y");
        Intent store = nextActivity();
        assertEquals("com.google.android.finsky.activities.LaunchUrlHandlerActivity", store.getComponent().getClassName());
        // With the store package launchable, an https details link becomes a market URI sent to
        // this handler activity.
        assertEquals("market://details?id=com.x.y", store.getDataString());
    }

    @Test
    public void storeUrlsGoToTheStoreAppElseFallBack() throws Exception {
        List<String> fallbacks = new ArrayList<>();
        GooglePlayNavigator.OpenCallback fallback = (url, isStoreUrl) -> fallbacks.add(url + " " + isStoreUrl);
        // No store package yet, so the market URI goes straight to the fallback, flagged true.
        GooglePlayNavigator.go2GooglePlay(app, "market://details?id=com.q", fallback);
        install(STORE, 1);
        // With both packages installed the store app is started directly and no fallback is
        // recorded, as the three-entry list below shows.
        install("com.google.android.gsf", 1);
        GooglePlayNavigator.go2GooglePlay(app, "market://details?id=com.q", fallback);
        Intent store = nextActivity();
        assertEquals(STORE, store.getPackage());
        assertEquals("market://details?id=com.q", store.getDataString());

        // From here startActivity throws when nothing resolves the intent; the store package has
        // no activities, so the same market URI fails and goes to the fallback again.
        shadowOf(app).checkActivities(true);
        GooglePlayNavigator.go2GooglePlay(app, "market://details?id=com.q", fallback);
        GooglePlayNavigator.go2GooglePlay(app, "https://site.test/x", fallback);
        assertEquals(Arrays.asList("market://details?id=com.q true", "market://details?id=com.q true",
                "https://site.test/x false"), fallbacks);
        install("com.browser", 1, Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "https");
        game.doRateUs();
        assertEquals("https://play.google.adsnmsl/store/apps/details?id=" + app.getPackageName(), opened());
    }
}
