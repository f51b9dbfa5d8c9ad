/*
 * Checks where channel ids come from. The game's channel is "0" until ChannelConfig stores one,
 * and ChannelInfo reads ids from marker entry names under META-INF in the file at
 * ApplicationInfo.sourceDir.
 */
package com.ixvotec.channel;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.ixvotec.AppTestCase;
import com.ixvotec.util.NativeUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Channel ids. */
public class ChannelTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes a zip holding an empty classes.dex plus one empty entry per given name, under the
     * app's cache dir.
     */
    private File apk(String... entries) throws Exception {
        File f = File.createTempFile("apk", ".zip", app.getCacheDir());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            for (String e : entries) {
                zip.putNextEntry(new ZipEntry(e));
            }
        }
        return f;
    }

    @Test
    public void gameChannelIsTheStoredOneElseTheBuiltInOne() {
        assertEquals("0", NativeUtil.getNativeInterface().getChannel());
        ChannelConfig.setChannelId("2001");
        assertEquals("2001", NativeUtil.getNativeInterface().getChannel());
        assertEquals("0", ChannelConfig.getChildChannelId(app));
    }

    @Test
    public void apkMarkersGiveTheChannels() throws Exception {
        ApplicationInfo info = app.getApplicationInfo();
        String source = info.sourceDir;
        ApplicationInfo installed = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        Bundle metaData = installed.metaData;
        // sourceDir and metaData belong to objects other tests use, so both are restored in
        // finally.
        try {
            info.sourceDir = apk().getPath();
            installed.metaData = null;
            // With no markers and no metadata the id is 0 and the metadata channel is null.
            assertEquals(0, ChannelInfo.getChannelId(app));
            assertNull(ChannelInfo.getUmengChannelFromMetaData(app));
            // Worked names: "cn_123" gives 123, "ccn_abc_x" gives "abc" without the "_x", and
            // "umeng_cn_xyz" gives "xyz".
            info.sourceDir = apk("META-INF/cn_123", "META-INF/ccn_abc_x", "META-INF/umeng_cn_xyz").getPath();
            assertEquals(123, ChannelInfo.getChannelId(app));
            assertEquals("abc", ChannelInfo.getChildChannel(app));
            assertEquals("xyz", ChannelInfo.getUmengChannel(app));
        } finally {
            installed.metaData = metaData;
            info.sourceDir = source;
        }
    }
}
