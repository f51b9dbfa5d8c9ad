package com.ixvotec.util;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;

import com.ixvotec.AppTestCase;
import com.ixvotec.tile2.ui.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the game calls through NativeUtil.getNativeInterface(). */
public class NativeInterfaceImplTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NativeInterface game = NativeUtil.getNativeInterface();

    @Before
    public void startGameScreen() {
        Robolectric.buildActivity(AppActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowNativeUtil.reset();
    }

    @Test
    public void callbacksReachGameOnGlThreadInOrder() {
        game.loginCallbackOnGLThread(1, 0, null);
        game.shareCallbackOnGLThread(1, 3);
        game.onPayCallback(0);
        assertTrue(ShadowNativeUtil.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (ShadowNativeUtil.Call c : ShadowNativeUtil.calls) {
            names.add(c.name);
        }
        assertEquals(Arrays.asList("loginCallback", "shareCallback", "payCallback"), names);
        assertEquals(Arrays.<Object>asList(1, 3), ShadowNativeUtil.calls("shareCallback").get(0).args);
    }

    @Test
    public void appFactsAndAndroidIdBucketFallingBackToScreenWidth() {
        assertEquals("1.0", game.getVersionName());
        assertEquals("1", game.getVersionCode());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        assertEquals(crcBucket("abc"), game.getAndroidIdLast());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertEquals(crcBucket(String.valueOf(AppServiceUtil.getScreenSize()[0])), game.getAndroidIdLast());
        assertTrue(game.isUIProcess());
    }

    private static int crcBucket(String s) {
        CRC32 crc = new CRC32();
        crc.update(s.getBytes(StandardCharsets.UTF_8));
        return (int) (crc.getValue() % 10);
    }

    @Test
    public void enginePrefsSoundMixAndFilesPersist() throws Exception {
        assertEquals(0, game.getUserEnableMix());
        game.setUserEnableMix(1);
        game.setDecodeSimpleTime(25);
        assertEquals(1, game.getUserEnableMix());
        assertEquals(25, game.getDecodeSimpleTime());
        game.setSharedPreferenceInt("i", 3);
        game.setSharedPreferenceLong("l", 4L);
        game.setSharedPreferenceBoolean("b", true);
        assertEquals(3, SharedPrefs.getInt("i", 0));
        assertEquals(4L, SharedPrefs.getLong("l", 0));
        assertTrue(SharedPrefs.getBoolean("b", false));

        File f = new File(game.getFilesDir(), "t.txt");
        Files.write(f.toPath(), "héllo".getBytes(StandardCharsets.UTF_8));
        assertEquals("héllo", game.readFile(f.getPath()));
        assertEquals("", game.readFile(new File(f.getParent(), "none").getPath()));
    }

    @Test
    public void toastsShowOnGameScreen() {
        game.toastTip("hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        game.toastTipAtCenter("mid", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mid", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
