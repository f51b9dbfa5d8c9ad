/*
 * Checks what GameApp does at start in each process, and how it extracts and loads its native
 * library. The UI test reads the saved AppsFlyer uid and the service start that carries it, then
 * runs ReportService on that intent. It also checks the cloud config getter and the crash file
 * written for an uncaught exception. The :service and :web tests first call
 * TestApp.startedServices() and drop its result, so the later call sees only the starts from
 * TestApp.start. The library test writes a small APK zip and points the package's sourceDir at it.
 */
package com.ixvotec.tile2;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.appsflyer.AppsFlyerLib;
import com.ijinshan.cloudconfig.store.CloudConfigStore;
import com.ixvotec.AppTestCase;
import com.ixvotec.TestApp;
import com.ixvotec.tile2.ui.ReportService;
import com.ixvotec.util.SharedPrefs;

import org.apache.commons.io.FileUtils;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class GameAppTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void uiStartSavesAppsFlyerUidAndWiresEngine() throws Exception {
        String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(app);
        // The uid is already saved under appsflyer_uid by the time the test runs.
        assertEquals(uid, SharedPrefs.getString("appsflyer_uid"));
        Intent uidStart = null;
        // If several intents carry the uid command, the last one is kept.
        for (Intent i : TestApp.startedServices()) {
            if ("command_set_apps_flyer_uid".equals(i.getStringExtra("command_start_report"))) {
                uidStart = i;
            }
        }
        assertNotNull(uidStart);
        Robolectric.buildService(ReportService.class, uidStart).create().startCommand(0, 1);
        assertEquals(uid, ReportService.APPS_FLYER_UID);

        // The section data is a JSON string inside the array, and the getter reads k from section
        // 2, section_common, with 0 as the default.
        CloudConfigStore.getInstanse().save("v1",
                new JSONArray("[{\"id\":2,\"name\":\"section_common\",\"data\":\"{\\\"k\\\":7}\"}]"));
        assertEquals(7, Cocos2dxHelper.getCloudConfigGetter().getIntValue(2, "section_common", "k", 0));

        // Calling the default handler directly writes a crash file under files/crash that holds
        // the channel, the process name and the message.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("t"), new RuntimeException("boom"));
        String crash = FileUtils.readFileToString(new File(app.getFilesDir(), "crash").listFiles()[0], "UTF-8");
        assertTrue(crash, crash.contains("channel=0") && crash.contains("process=" + app.getPackageName())
                && crash.contains("boom"));
    }

    @Test
    public void serviceProcessRunsDelayInitEvenOnQuickLoad() throws Exception {
        // With quick load set, the service process still sends command_preload_image and no uid
        // command, and the saved language and country become the default Locale.
        SharedPrefs.setBoolean("key_android_sdk_later_load", true);
        SharedPrefs.setString("key_language_selected", "de");
        SharedPrefs.setString("key_country_selected", "AT");
        TestApp.startedServices();
        TestApp.start(":service");
        assertTrue(GameApp.isQuickLoad);
        List<Intent> starts = TestApp.startedServices();
        assertTrue(TestApp.started(starts, "command_preload_image", "true"));
        assertFalse(TestApp.started(starts, "command_start_report", "command_set_apps_flyer_uid"));
        assertEquals(new Locale("de", "AT"), Locale.getDefault());
    }

    @Test
    public void webProcessOnlyWiresEngine() throws Exception {
        // Resetting first shows that the :web start sets the getter itself.
        Cocos2dxHelper.reset();
        TestApp.startedServices();
        TestApp.start(":web");
        assertNotNull(Cocos2dxHelper.getCloudConfigGetter());
        assertTrue(TestApp.startedServices().isEmpty());
    }

    @Test
    public void nativeLibraryExtractedFromApkReplacingOldCopies() throws Exception {
        File apk = new File(app.getCacheDir(), "app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Two ABIs are in the zip; the "arm" content read back below shows that the
            // armeabi-v7a copy is the one extracted.
            zip.putNextEntry(new ZipEntry("lib/x86/libcocos2dcpp.so"));
            zip.write("x86".getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("lib/armeabi-v7a/libcocos2dcpp.so"));
            zip.write("arm".getBytes("UTF-8"));
        }
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.sourceDir = apk.getPath();
        File selflib = new File(app.getFilesDir().getParentFile(), "selflib");
        selflib.mkdirs();
        // A copy with another prefix is treated as left from an earlier install and must be
        // deleted.
        File old = new File(selflib, "1_1_libcocos2dcpp.so");
        assertTrue(old.createNewFile());
        // The copied bytes are not a loadable library, so loading throws UnsatisfiedLinkError;
        // what is checked is the extraction done before that.
        GameApp.loadSo = false;
        try {
            ((GameApp) app).doLoadNativeLibraries();
            fail("the copy is no real library");
        } catch (UnsatisfiedLinkError expected) {
        }
        // The copy is named lastUpdateTime_versionCode_libcocos2dcpp.so, so each install gets its
        // own file.
        File lib = new File(selflib, info.lastUpdateTime + "_" + info.versionCode + "_libcocos2dcpp.so");
        assertEquals("arm", FileUtils.readFileToString(lib, "UTF-8"));
        assertFalse(old.exists());
        assertFalse(GameApp.loadSo);
    }
}
