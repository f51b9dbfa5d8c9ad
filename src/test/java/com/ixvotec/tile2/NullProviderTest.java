/*
 * Checks that NullProvider.acquire reaches a registered provider through a ContentProviderClient
 * it keeps in the static providerClient field. It also checks that release frees that client and
 * clears the field. Counting wraps insert to count calls, which is how the test sees each acquire
 * arrive.
 */
package com.ixvotec.tile2;

import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.net.Uri;

import com.ixvotec.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The keep-alive provider. */
public class NullProviderTest extends AppTestCase {
    public static class Counting extends NullProvider {
        /**
         * Static, so the count holds across provider instances; it is reset at the start of the
         * test.
         */
        static int inserts;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserts++;
            return super.insert(uri, values);
        }
    }

    @Test
    public void acquireReachesTheProviderAndReleaseLetsItGo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Counting.inserts = 0;
        Robolectric.buildContentProvider(Counting.class).create("com.ixvotec.lptms1.null_provider");
        NullProvider.acquire(app);
        assertEquals(1, Counting.inserts);
        // The held client is read by reflection.
        Field held = NullProvider.class.getDeclaredField("providerClient");
        held.setAccessible(true);
        ContentProviderClient client = (ContentProviderClient) held.get(null);
        NullProvider.release(app);
        assertTrue(shadowOf(client).isReleased());
        assertNull(held.get(null));
        // A second release with nothing held must not throw, and acquiring again makes one more
        // insert.
        NullProvider.release(app);
        NullProvider.acquire(app);
        assertEquals(2, Counting.inserts);
        NullProvider.release(app);
    }
}
