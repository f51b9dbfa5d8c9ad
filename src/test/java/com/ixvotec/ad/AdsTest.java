package com.ixvotec.ad;

import android.os.Looper;

import com.aiming.mdt.sdk.ad.videoad.VideoAd;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAdStandIn;
import com.google.android.gms.common.PlayServicesStandIn;
import com.ixvotec.AppTestCase;
import com.ironsource.mediationsdk.IronSource;
import com.ixvotec.ad.Admob.AdmobAds;
import com.ixvotec.ad.adtiming.AdTimingVideoAd;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeInterface;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.async.BackgroundExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppTestCase {
    private final NativeInterface game = NativeUtil.getNativeInterface();

    /**
     * Ids are written as JSON strings; list(1001, 1012) gives
     * {"ad_platform":[{"id":"1001"},{"id":"1012"}]}, and no ids gives an empty array.
     */
    private static String list(int... ids) {
        StringBuilder s = new StringBuilder("{\"ad_platform\":[");
        for (int i = 0; i < ids.length; i++) {
            s.append(i > 0 ? "," : "").append("{\"id\":\"").append(ids[i]).append("\"}");
        }
        return s.append("]}").toString();
    }

    private static Integer[] keys(String adNew) {
        SharedPrefs.setString("key_ad_new", adNew);
        // sCloudKey is nulled before each read, so successive calls in one test get a key built
        // from the list just stored.
        AdManager.sCloudKey = null;
        return AdManager.getCloudKey();
    }

    private static ActivityController<AppActivity> start(String adNew) {
        keys(adNew);
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class).setup();
        // Advancing the main looper 600 ms also runs work the activity posted with a delay inside
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return c;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to 5 seconds for a latch task posted to BackgroundExecutor; the tests call it
     * before reading show counters from SharedPrefs.
     */
    private static void backgroundDone() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        BackgroundExecutor.post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /**
     * Each entry is the full argument list of one call, kept in call order, so a test asserts the
     * whole sequence, e.g. [[1,1012,1],[2,1012,1]].
     */
    private static List<List<Object>> statuses() {
        List<List<Object>> out = new ArrayList<>();
        for (ShadowNativeUtil.Call c : ShadowNativeUtil.calls("adStatusCallback")) {
            out.add(c.args);
        }
        return out;
    }

    @Test
    public void gameShowsFirstReadyVideoAndHearsItsEvents() throws Exception {
        ActivityController<AppActivity> c = start(list(1001, 1012, 1006));
        assertFalse(game.canAdShow(1, 5, 7, false));
        RewardedVideoAdStandIn video = PlayServicesStandIn.rewardedVideoAd;
        video.simulateLoaded();
        assertTrue(game.canAdShow(1, 5, 7, false));
        int counted = SharedPrefs.getInt("key_ad_video_show", 0);

        game.showAd(1, 5, 7);
        idle();
        video.simulateRewarded();
        video.simulateClosed();
        // The pause and resume happen before the statuses are compared, so the expected list
        // covers events delivered across that cycle.
        c.pause().resume();
        idle();

        assertEquals(asList(asList(1, 1012, 1), asList(2, 1012, 1)), statuses());
        boolean reported = false;
        for (ShadowNativeUtil.Call r : ShadowNativeUtil.calls("reportData")) {
            String kv = (String) r.args.get(1);
            reported |= r.args.get(0).equals("whitetile2_adddata") && kv.contains("action=3") && kv.contains("ad_type=1012");
        }
        assertTrue(reported);
        assertEquals(2, video.getLoadCount());
        backgroundDone();
        assertEquals(counted + 1, SharedPrefs.getInt("key_ad_video_show", 0));
    }

    @Test
    public void networkListKeepsOrderDropsInterceptedAndAlways1009() {
        String os = NativeUtil.getOSVersion();
        String device = NativeUtil.getDevice();
        SharedPrefs.setString("key_ad_interception", "{\"interceptionId\":["
                + "{\"id\":\"1006\",\"ver\":\"" + os + "\",\"device\":\"" + device + "\"},"
                + "{\"id\":\"1014\",\"ver\":\"" + device + "\",\"device\":\"" + os + "\"},"
                + "{\"id\":\"1009\",\"ver\":\"" + os + "\",\"device\":\"" + device + "\"}]}");
        // Worked case: 1006 is dropped because its ver and device equal this phone's values, 1014
        // stays because its values are swapped, and 1009 ends up last although it was never listed
        // and its own entry matches.
        assertArrayEquals(new Integer[]{1014, 1012, 1009}, keys(list(1014, 1006, 1012)));
        // A listed 1009 is moved to the end while the other ids keep their order.
        assertArrayEquals(new Integer[]{1012, 1001, 1009}, keys(list(1009, 1012, 1001)));
        SharedPrefs.setString("key_ad_interception", "");
        // With the interception pref empty, 1009 keeps its listed place.
        assertArrayEquals(new Integer[]{1012, 1009, 1001}, keys(list(1012, 1009, 1001)));
        // An empty list string and "{}" each give a fixed order, and they differ in where 1009
        // sits.
        assertArrayEquals(new Integer[]{1001, 1002, 1010, 2001, 1012, 1013, 1014, 1009}, keys(""));
        assertArrayEquals(new Integer[]{1001, 1002, 1010, 1009, 2001, 1012, 1013}, keys("{}"));
    }

    @Test
    public void walkTakesListOrderUnfinishedVideoIsCancelAndPrepareLoads() {
        ActivityController<AppActivity> c = start(list(1014, 1006, 1012));
        RewardedVideoAdStandIn video = PlayServicesStandIn.rewardedVideoAd;
        video.simulateLoaded();
        AppLovinIncentivizedInterstitial lovin = AppLovinIncentivizedInterstitial.getLastCreated();
        lovin.simulateReceived();

        game.showAd(1, 5, 7);
        idle();
        // Playback ending after 40 with false leads to status 3, where the fully watched video in
        // the first test gave 2.
        lovin.simulatePlaybackEnded(40, false);
        c.pause().resume();
        idle();

        assertEquals(asList(asList(1, 1006, 1), asList(3, 1006, 1)), statuses());
        assertTrue(game.canAdShow(1, 5, 7, false));
        int loads = video.getLoadCount();
        game.adPrepare(1);
        idle();
        assertEquals(loads + 1, video.getLoadCount());
    }

    @Test
    public void videosClosedEarlyAreCancelAndAdTimingShowsNothingUnready() {
        ActivityController<AppActivity> c = start(list(1016, 1014));
        // Before simulateReady, the AdTiming wrapper's show returns false.
        assertFalse(AdTimingVideoAd.getInstance().show(1));
        VideoAd.getInstance().simulateReady("3728");
        game.showAd(1, 5, 7);
        idle();
        VideoAd.getInstance().simulateFinish("3728", false);
        IronSource.simulateAvailability(true);
        game.showAd(1, 5, 7);
        idle();
        IronSource.simulateClosed();
        c.pause().resume();
        idle();

        assertEquals(asList(asList(1, 1016, 1), asList(3, 1016, 1), asList(1, 1014, 1), asList(3, 1014, 1)),
                statuses());
    }

    @Test
    public void imageAdCannotShowThenShowsClosesAndIsCounted() throws Exception {
        // cleanInstance makes getInstance below return a new AdmobAds, so the first show finds no
        // loaded interstitial and only status 5 is recorded.
        AdmobAds.cleanInstance();
        start(list(2001));
        game.showAd(2, 3, 4);
        idle();
        assertEquals(asList(asList(5, 2001, 2)), statuses());

        Field f = AdmobAds.class.getDeclaredField("mInterstitialAd");
        f.setAccessible(true);
        InterstitialAd ad = (InterstitialAd) f.get(AdmobAds.getInstance());
        ad.simulateLoaded();
        int counted = SharedPrefs.getInt("key_ad_interstitial_show", 0);
        game.showAd(2, 3, 4);
        idle();
        ad.simulateClosed();
        idle();
        assertEquals(asList(asList(5, 2001, 2), asList(1, 2001, 2), asList(4, 2001, 2)), statuses());
        backgroundDone();
        assertEquals(counted + 1, SharedPrefs.getInt("key_ad_interstitial_show", 0));

        // With removeAds set, a further show adds no status: the count stays at 3.
        ShadowNativeUtil.items.put("removeAds", 1);
        game.showAd(2, 3, 4);
        idle();
        assertEquals(3, statuses().size());
    }
}
