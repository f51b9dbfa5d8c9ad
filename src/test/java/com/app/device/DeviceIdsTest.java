/*
 * Checks that each DeviceIds built from a context with the long-screen flag forced reports
 * platform "android", null hash ids, and "normal" or "long" to match the flag.
 */
package com.app.device;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.ixvotec.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

public class DeviceIdsTest extends AppTestCase {

    private static Context withLong(int longBits) {
        Application app = RuntimeEnvironment.getApplication();
        Configuration c = new Configuration(app.getResources().getConfiguration());
        // Works on a copy, so the app's own configuration is untouched; only the long-screen bits
        // are cleared and replaced, and every other layout bit stays as it was.
        c.screenLayout = (c.screenLayout & ~Configuration.SCREENLAYOUT_LONG_MASK) | longBits;
        return app.createConfigurationContext(c);
    }

    @Test
    public void idsNamePlatformAndScreenLengthEveryTime() {
        String[] names = {"normal", "long"};
        int[] bits = {Configuration.SCREENLAYOUT_LONG_NO, Configuration.SCREENLAYOUT_LONG_YES};
        // Even passes use LONG_NO and expect "normal", odd passes LONG_YES and "long"; twelve
        // fresh instances show that no earlier result carries over.
        for (int i = 0; i < 12; i++) {
            DeviceIds ids = new DeviceIds(withLong(bits[i % 2]));
            assertEquals("android", ids.platform);
            assertNull(ids.sha1Id);
            assertNull(ids.md5Id);
            assertEquals(names[i % 2], ids.screenSize);
        }
    }
}
