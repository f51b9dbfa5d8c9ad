/*
 * Checks how the app obtains the advertising id. The first activity start stores the id under
 * key_gaid and passes it to the game. A later start keeps the stored value even when another id is
 * available. The callback form still delivers the known id after a failed fetch.
 */
package com.ixvotec.util;

import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixvotec.AppTestCase;
import com.ixvotec.tile2.ui.AppActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdvertisingIdTest extends AppTestCase {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, and idles the main looper between checks so that
        // posted results get delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void startFetchesIdOnceStoresItAndGameGetsIt() throws Exception {
        AdvertisingIdClient.setId("gaid-start");
        Robolectric.buildActivity(AppActivity.class).setup();
        waitFor(() -> "gaid-start".equals(SharedPrefs.getString("key_gaid")));
        waitFor(() -> "gaid-start".equals(NativeUtil.getNativeInterface().getDeviceAdId()));

        AdvertisingIdClient.setId("gaid-later");
        Robolectric.buildActivity(AppActivity.class).setup();
        // A fixed wait is used because a fetch that stores nothing has no event to wait for.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("gaid-start", SharedPrefs.getString("key_gaid"));

        Field cache = NativeInterfaceImpl.class.getDeclaredField("deviceAdId");
        cache.setAccessible(true);
        // With the cached static cleared, the game still gets the first id, which can only come
        // from the stored preference.
        cache.set(null, null); // a new process
        assertEquals("gaid-start", NativeUtil.getNativeInterface().getDeviceAdId());
    }

    @Test
    public void getDeviceAdIdDeliversTheIdAndKeepsItWhenAFetchFails() throws Exception {
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        AdvertisingIdClient.setId("gaid-callback");
        NativeInterfaceImpl.getDeviceAdId(RuntimeEnvironment.getApplication(), got::add);
        waitFor(() -> got.size() == 1);
        assertEquals("gaid-callback", NativeUtil.getNativeInterface().getDeviceAdId());

        // After this availability change the fetch fails, yet the callback below still receives
        // the id the first fetch obtained.
        GoogleApiAvailability.setAvailability(1);
        NativeInterfaceImpl.getDeviceAdId(RuntimeEnvironment.getApplication(), got::add);
        waitFor(() -> got.size() == 2);
        assertEquals(asList("gaid-callback", "gaid-callback"), got);
    }
}
