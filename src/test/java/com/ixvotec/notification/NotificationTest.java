/*
 * Robolectric tests for local notifications. The game's NativeInterface calls, once
 * runReportService has run, leave AlarmManager alarms whose pending intents start ReportService
 * with a command extra and a notify_id. The fire helper runs that service directly with the saved
 * intent, which posts or clears the notice. A tap intent from the notice opens AppActivity.
 * alarm() finds an alarm by command and id, shown() reads a posted notice's text, and tap()
 * unwraps its content intent.
 */
package com.ixvotec.notification;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.ixvotec.AppTestCase;
import com.ixvotec.lptms1.R;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tile2.ui.ReportService;
import com.ixvotec.util.NativeInterface;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;

import static com.ixvotec.PromoFixture.*;
import static com.ixvotec.tile2.ui.ReportService.COMMAND_CLEAR_NOTIFICATION;
import static com.ixvotec.tile2.ui.ReportService.COMMAND_SHOW_NOTIFICATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Local notifications. */
public class NotificationTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NativeInterface game = NativeUtil.getNativeInterface();

    /** The alarm set for this ReportService command and notification id (-1: none), or null. */
    private ScheduledAlarm alarm(String command, int id) {
        for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Alarms without a pending operation are skipped.
            Intent i = a.operation == null ? null : shadowOf(a.operation).getSavedIntent();
            // A missing notify_id reads as -1, so alarms that carry no id are found by asking for
            // -1.
            if (i != null && command.equals(i.getStringExtra(ReportService.COMMAND_START_REPORT_KEY))
                    && i.getIntExtra("notify_id", -1) == id) {
                return a;
            }
        }
        return null;
    }

    /** The alarm goes off: its intent starts the report service. */
    private static void fire(ScheduledAlarm a) {
        // Rather than advancing the clock, the saved intent is handed straight to a new
        // ReportService through startCommand with flags 0 and start id 1.
        Robolectric.buildService(ReportService.class, shadowOf(a.operation).getSavedIntent()).create().startCommand(0, 1);
        idle(0);
    }

    private String shown(int id, String key) {
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        // Returns null when nothing is posted under that id.
        return n == null ? null : n.extras.getCharSequence(key).toString();
    }

    private Intent tap(int id) {
        // Assumes a notification is posted under the id; there is no null check here.
        return shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id).contentIntent).getSavedIntent();
    }

    @Test
    public void scheduledNoticeIsAlarmedThenShownAndOpensTheGame() {
        long now = System.currentTimeMillis();
        // The last argument is a delay in seconds: 3600 s must yield a trigger at or after now +
        // 3,600,000 ms.
        game.scheduleNotification(7, "Hi", "Come back", "tick", "", 3600);
        game.scheduleNotification(8, "A", "a", "", "", 600);
        // Cancelling before the service runs leaves no alarm for id 8.
        game.cancelNotificationSchedule(8);
        runReportService();
        assertNull(alarm(COMMAND_SHOW_NOTIFICATION, 8));
        ScheduledAlarm a = alarm(COMMAND_SHOW_NOTIFICATION, 7);
        assertTrue(a.triggerAtTime >= now + 3600000);
        // Nothing is shown until the alarm fires.
        assertNull(shown(7, Notification.EXTRA_TITLE));
        fire(a);
        assertEquals("Hi", shown(7, Notification.EXTRA_TITLE));
        assertEquals("Come back", shown(7, Notification.EXTRA_TEXT));
        assertEquals(AppActivity.class.getName(), tap(7).getComponent().getClassName());
        // The tap intent carries the "notification" flag for AppActivity.
        assertTrue(tap(7).getBooleanExtra("notification", false));
    }

    @Test
    public void noticesShowAndClearNowOrAtTheGivenTime() {
        // An empty title falls back to the app name.
        game.showNotification(5, "", "Now", "");
        game.showNotification(6, "T", "x", "");
        game.clearNotification(6);
        // The time is absolute epoch seconds as a string: now / 1000 + 600 asks for a clear ten
        // minutes from now.
        game.scheduleClearNotification(5, String.valueOf(System.currentTimeMillis() / 1000 + 600));
        runReportService();
        assertEquals(app.getString(R.string.app_name), shown(5, Notification.EXTRA_TITLE));
        assertNull(shown(6, Notification.EXTRA_TITLE));
        fire(alarm(COMMAND_CLEAR_NOTIFICATION, 5));
        assertNull(shown(5, Notification.EXTRA_TITLE));
    }

    @Test
    public void energyNoticeIsScheduledForItsTimeOrCancelled() {
        // Also absolute epoch seconds, here 1800 s ahead; an empty string cancels the pending
        // energy alarm.
        game.showEnergyNotify(String.valueOf(System.currentTimeMillis() / 1000 + 1800));
        runReportService();
        fire(alarm(COMMAND_SHOW_NOTIFICATION, NotificationIds.NOTIFICATION_ID_ENERGY));
        assertEquals(app.getString(R.string.notification_energy_full),
                shown(NotificationIds.NOTIFICATION_ID_ENERGY, Notification.EXTRA_TEXT));
        game.showEnergyNotify(String.valueOf(System.currentTimeMillis() / 1000 + 1800));
        game.showEnergyNotify("");
        runReportService();
        assertNull(alarm(COMMAND_SHOW_NOTIFICATION, NotificationIds.NOTIFICATION_ID_ENERGY));
    }

    @Test
    public void weekRaceAlarmShowsDiamondNoticeUntilCollected() {
        // Exact alarms are permitted before the week race alarm is set.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        game();
        game.onWeekRaceEnd("race-7");
        idle(20);
        // The week race alarm carries no notify_id, hence -1.
        ScheduledAlarm a = alarm(ReportService.COMMAND_START_SHOW_GET_WEEK_RACE_DIAMOND, -1);
        fire(a);
        int id = NotificationIds.NOTIFICATION_ID_WEEK_RACE_DIAMOND;
        assertEquals(app.getString(R.string.notification_week_race_diamond), shown(id, Notification.EXTRA_TEXT));
        // Firing also reports one reportWhitetile2Class call with these four arguments.
        assertEquals(Arrays.<Object>asList(605, 1, 0, 0), ShadowNativeUtil.calls("reportWhitetile2Class").get(0).args);
        Robolectric.buildActivity(AppActivity.class, tap(id)).setup();
        idle(300);
        // Opening from the notice passes the race id on to openGetWeekRaceDiamondPage.
        assertEquals(Arrays.<Object>asList("race-7"), ShadowNativeUtil.calls("openGetWeekRaceDiamondPage").get(0).args);

        app.getSystemService(NotificationManager.class).cancelAll();
        game.onGetWeekRaceDiamond("race-7");
        idle(20);
        // Once the diamonds are collected, the same alarm firing again posts nothing.
        fire(a);
        assertNull(shown(id, Notification.EXTRA_TEXT));
    }
}
