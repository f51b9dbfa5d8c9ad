/*
 * Starts ReportService with intents under Robolectric and checks the rows it passes to
 * NativeUtil.reportData, as collected by TestApp.rows. Periodic work arrives as the
 * command_start_report extra built by command(), and the channel report arrives as the
 * report_channel flag. The tests also check the battery state the service's receivers cache in
 * DeviceStateCache. Finally, the data-changed notifications from the native interface are replayed
 * through onStartCommand to confirm each reaches the game once.
 */
package com.ixvotec.tile2.ui;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixvotec.AppTestCase;
import com.ixvotec.TestApp;
import com.ixvotec.util.NativeInterface;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.report.DeviceStateCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ReportService commands and the rows it hands to NativeUtil.reportData. */
public class ReportServiceTest extends AppTestCase {
    /**
     * The application context used to address every intent at ReportService.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent command(String command) {
        return new Intent(app, ReportService.class).putExtra("command_start_report", command);
    }

    @Test
    public void alarmStartReportsActiveAndServiceRowsAndReschedules() throws Exception {
        // The stored display size is what the active row later reports as resolution=1080x1920.
        SharedPrefs.setString("key_screen_display_size", "1080x1920");
        ServiceController<ReportService> s = Robolectric.buildService(ReportService.class, command("start_report"))
                .create().startCommand(0, 1);
        TestApp.settle();
        // Right after the first start_report no active row exists yet. A second start 5.1 seconds
        // of real time later produces exactly one.
        assertTrue(TestApp.rows("whitetile2_active").isEmpty());
        // A real sleep, because the service measures elapsed wall-clock time; idling the looper
        // would not advance it.
        Thread.sleep(5100);
        s.startCommand(0, 2);
        TestApp.settle();
        List<String> active = TestApp.rows("whitetile2_active");
        assertEquals(1, active.size());
        assertTrue(active.get(0), active.get(0).contains("firstplay=1") && active.get(0).contains("resolution=1080x1920")
                && active.get(0).contains("cn1=0"));
        assertEquals(1, TestApp.rows("cmplaysdk_service_active").size());
        List<String> cloud = TestApp.rows("whitetile2_cloud2");
        assertEquals(1, cloud.size());
        assertTrue(cloud.get(0), cloud.get(0).contains("action=6") && cloud.get(0).contains("deploy_version=none"));

        // The service reschedules itself: the next alarm is due 8 to 10 seconds from now and
        // carries the same start_report command.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) s.get().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        long in = next.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(in > 8000 && in <= 10000);
        assertEquals("start_report", shadowOf(next.operation).getSavedIntent().getStringExtra("command_start_report"));
    }

    @Test
    public void channelReportedOnlyOnceAfterItsFirstLookup() {
        // The channel is looked up once before the service starts. Two starts with report_channel
        // then yield a single row.
        NativeUtil.getNativeInterface().getChannel();
        Intent start = new Intent(app, ReportService.class).putExtra("report_channel", true);
        Robolectric.buildService(ReportService.class, start).create().startCommand(0, 1).startCommand(0, 2);
        List<String> rows = TestApp.rows("whitetile2_reportchannel");
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("channelid2=0") && rows.get(0).contains("action=1"));
    }

    @Test
    public void batteryAndPowerStateCached() {
        Robolectric.buildService(ReportService.class).create();
        // Level 45 on scale 50 gives 45 * 100 / 50 = 90 percent, the value checked below.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50)
                .putExtra("voltage", 3800));
        // The charge count is read before one connect/disconnect pair, so the check is relative
        // and holds whatever count earlier tests left.
        int charges = DeviceStateCache.getInstanse().getDeviceChargeTimes();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // The broadcasts are delivered on the main looper, so it is idled before the cache is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90, DeviceStateCache.getInstanse().getCurrentBatteryPercentage());
        assertEquals(3800, DeviceStateCache.getInstanse().getCurrentBatteryVoltage());
        assertEquals(charges + 1, DeviceStateCache.getInstanse().getDeviceChargeTimes());
    }

    @Test
    public void dataChangedCommandsReachGame() {
        NativeInterface game = NativeUtil.getNativeInterface();
        // Each notification starts a ReportService intent, which the test collects from
        // TestApp.startedServices instead of letting the framework deliver it.
        game.notifyLevelingDataChanged();
        game.notifyCdFragmentDataChanged();
        game.notifyCloudDataChanged();
        game.loginGameCenterSuccess(1, true);
        ReportService service = Robolectric.buildService(ReportService.class).create().get();
        int id = 0;
        for (Intent i : TestApp.startedServices()) {
            // Only intents addressed to ReportService are replayed, each on the same service
            // instance with a rising start id.
            if (i.getComponent().getClassName().equals(ReportService.class.getName())) {
                service.onStartCommand(i, 0, ++id);
            }
        }
        for (String call : new String[] {"onLevelingDataChanged", "onCdFragmentDataChanged", "onCloudDataChanged", "resetPublicData"}) {
            // Each expected native callback, resetPublicData included, must be reached exactly
            // once by the four replayed commands.
            assertEquals(call, 1, ShadowNativeUtil.calls(call).size());
        }
    }
}
