/*
 * Runs cloud config pulls against a local HttpServer whose URL goes to the code under test through
 * the cloudconfig.url system property. Each request's query string is recorded ("null" when there
 * is none), so tests can tell how many pulls happened and which stored version each one sent.
 * Tests restart the app as the ":service" or UI process with TestApp.start, trigger a pull or an
 * update, settle, and then check the stored version, values copied into SharedPrefs, started
 * services and whitetile2_cloud2 report rows.
 */
package com.ixvotec.cloud;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.ijinshan.cloudconfig.store.CloudConfigStore;
import com.ixvotec.AppTestCase;
import com.ixvotec.TestApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeInterface;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.util.SharedPrefs;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CloudConfigTest extends AppTestCase {
    /**
     * Opening of a section_common object with id 2; callers append its data value and the closing
     * brace.
     */
    private static final String COMMON = "{\"id\":2,\"name\":\"section_common\",\"data\":";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NativeInterface game = NativeUtil.getNativeInterface();
    /**
     * Synchronized because the server handler adds entries on its own threads while the test
     * thread reads the list.
     */
    private final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    /** Serves {"version":version,"sections":sections} as the config document at cloudconfig.url. */
    private void serve(String version, String sections) throws Exception {
        final byte[] doc = ("{\"version\":\"" + version + "\",\"sections\":" + sections + "}").getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cfg", ex -> {
            queries.add(String.valueOf(ex.getRequestURI().getQuery()));
            ex.sendResponseHeaders(200, doc.length);
            ex.getResponseBody().write(doc);
            ex.close();
        });
        server.start();
        // The property is cleared in stopServer so that later tests do not use this port.
        System.setProperty("cloudconfig.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/cfg");
    }

    @After
    public void stopServer() {
        System.clearProperty("cloudconfig.url");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void serviceProcessPullStoresAndAppliesUpdate() throws Exception {
        serve("v1", "[" + COMMON + "{\"cloud_android_sdk_later_load\":true,\"n\":5}},"
                + "{\"id\":2,\"name\":\"section_ad_new\",\"data\":[1009,3]}]");
        TestApp.start(":service");
        // Draining the services started during process start means the check after the pull sees
        // only services started by it.
        TestApp.startedServices();
        game.loadCloudData();
        TestApp.settle();
        // The first pull sends no query, since nothing is stored yet.
        assertEquals(Arrays.asList("null"), queries);
        assertEquals("v1", game.getCloudConfigVersion());
        // section_common holds a JSON object here, and n is read back through the Cocos2dx getter
        // with section id 2.
        assertEquals(5, Cocos2dxHelper.getCloudConfigGetter().getIntValue(2, "section_common", "n", 0));
        assertTrue(SharedPrefs.getBoolean("key_android_sdk_later_load", false));
        // The section_ad_new array is stored as its JSON text.
        assertEquals("[1009,3]", SharedPrefs.getString("key_ad_new"));
        assertTrue(TestApp.started(TestApp.startedServices(), "command_start_report", "command_notify_cloud_data_changed"));
        String reports = TestApp.rows("whitetile2_cloud2").toString();
        assertTrue(reports, reports.contains("action=4") && reports.contains("action=5") && reports.contains("deploy_version=v1"));
    }

    @Test
    public void uiLanguageChangePullsThroughServiceIpc() throws Exception {
        serve("v1", "[]");
        game.onCLanguage();
        // The UI process asks; the request is handled in the service process.
        TestApp.start(":service");
        TestApp.settle();
        assertEquals(Arrays.asList("null"), queries);
        assertEquals("v1", game.getCloudConfigVersion());
    }

    @Test
    public void wifiReconnectPullsWithVersionOncePerSixHours() throws Exception {
        assertTrue(CloudConfigStore.getInstanse().save("v1", new JSONArray()));
        serve("v2", "[]");
        TestApp.start(":service");
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Intent wifi = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected);
        // Three wifi-connected broadcasts, each followed by a second of looper time and a settle,
        // must lead to exactly one pull.
        for (int i = 0; i < 3; i++) {
            app.sendBroadcast(wifi);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            TestApp.settle();
        }
        // That pull sends the stored version v1 and stores v2 from the server.
        assertEquals(Arrays.asList("version=v1"), queries);
        game.loadCloudData();
        TestApp.settle();
        // An explicit loadCloudData pulls again straight away, now sending v2.
        assertEquals(Arrays.asList("version=v1", "version=v2"), queries);
    }

    @Test
    public void updateInUiProcessNotifiesGameOnResume() throws Exception {
        // Here section_common's data is a string holding escaped JSON, not an object.
        CloudConfigStore.getInstanse().save("v1", new JSONArray("[" + COMMON + "\"{\\\"cloud_key_unityads_force_cache_num\\\":3}\"}]"));
        TestApp.start("");
        app.sendBroadcast(new Intent("com.ixvotec.activesdk.cloud_cfg.update").setPackage(app.getPackageName()));
        TestApp.settle();
        assertEquals(3, SharedPrefs.getInt("key_unityads_force_cache_num", 0));
        // The update changes prefs at once, but the game is not notified until an AppActivity is
        // set up from the launch intent.
        assertEquals(0, ShadowNativeUtil.calls("cloudUpdateNotify").size());
        Robolectric.buildActivity(AppActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowNativeUtil.calls("cloudUpdateNotify").size());
    }

    @Test
    public void phoneConfigTakesOnlyNewerCloudCopy() throws Exception {
        String local = game.readPhoneCfgFromAsset();
        // The asset config has version 1 and is returned while no newer cloud copy exists.
        assertEquals(1, game.getPhoneCfgVer(local));
        assertEquals(local, game.getPhoneCfg());
        CloudConfigStore.getInstanse().save("v1", new JSONArray("[" + COMMON + "\"{\\\"phone_cfg_version\\\":1,\\\"a\\\":1}\"}]"));
        // A cloud copy with the same version 1 is not taken.
        assertEquals(local, game.getPhoneCfg());
        CloudConfigStore.getInstanse().save("v2", new JSONArray("[" + COMMON + "\"{\\\"phone_cfg_version\\\":2}\"}]"));
        // The version 2 copy is returned as stored, replacing the asset text.
        assertEquals("{\"phone_cfg_version\":2}", game.getPhoneCfg());
        assertEquals(0, game.getDatas(2, "section_none").length);
    }
}
