package com.ixvotec;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixvotec.channel.ProcessUtil;
import com.ixvotec.cloud.CloudUpdateReceiver;
import com.ixvotec.cloud.CloudUpdateScheduler;
import com.ixvotec.cloud.WifiConnectionWatcher;
import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.util.async.BackgroundExecutor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: a new process, waiting for background work, what the app started and reported. */
public final class TestApp {

    /**
     * Starts the app again as the process pkg+suffix ("" = UI), as Android does in a new process:
     * no receivers yet, and the singletons that register them on the process's context begin anew.
     */
    public static void start(String suffix) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[] {CloudUpdateReceiver.class, CloudUpdateScheduler.class, WifiConnectionWatcher.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        shadowOf(app).clearRegisteredReceivers();
        ShadowApplication.setProcessName(app.getPackageName() + suffix);
        ProcessUtil.init(app);
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the background thread and the main looper run out (work posts more work). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            CountDownLatch done = new CountDownLatch(1);
            BackgroundExecutor.post(done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The service starts not yet taken, in order. */
    public static List<Intent> startedServices() {
        List<Intent> list = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            list.add(i);
        }
        return list;
    }

    public static boolean started(List<Intent> starts, String key, String value) {
        for (Intent i : starts) {
            if (value.equals(String.valueOf(i.getExtras() == null ? null : i.getExtras().get(key)))) {
                return true;
            }
        }
        return false;
    }

    /** The k=v rows handed to the game's reporter for this table. */
    public static List<String> rows(String table) {
        List<String> rows = new ArrayList<>();
        for (ShadowNativeUtil.Call c : ShadowNativeUtil.calls("reportData")) {
            if (table.equals(c.args.get(0))) {
                rows.add((String) c.args.get(1));
            }
        }
        return rows;
    }
}
