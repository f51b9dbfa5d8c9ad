/*
 * Turns each public request into a ReportService intent: its command extra selects the action, and
 * the notify_* extras carry the id, texts and time. dispatch runs the intent directly when the
 * caller is already in the service process. Schedules become RTC_WAKEUP alarms whose PendingIntent
 * re-enters ReportService with the show command. The persisted JSON map, keyed by id, is updated
 * on schedule, on cancel and when an alarm-fired show arrives.
 */
package com.ixvotec.notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.channel.ProcessUtil;
import com.ixvotec.lptms1.R;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tile2.ui.ReportService;
import com.ixvotec.util.AppServiceUtil;
import com.ixvotec.util.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Local notifications. Calls made in the UI process are sent to ReportService, which runs in the
 * service process and hands them back to handleIntent; there the alarms are set and the
 * notifications posted. Scheduled notifications are kept in SharedPrefs so that
 * "command_schedule_all_notifications" can re-arm them.
 */
public class NotificationDispatcher {
    private static final String TAG = "NotificationDispatcher";

    static final String CHANNEL_ID = "local_notification";

    private static final String EXTRA_ID = "notify_id";
    private static final String EXTRA_TITLE = "notify_title";
    private static final String EXTRA_CONTENT = "notify_content";
    private static final String EXTRA_TICKER = "notify_ticker";
    private static final String EXTRA_TIME = "notify_time";
    private static final String EXTRA_DELAY = "notify_delay";
    private static final String EXTRA_CANCEL = "notify_cancel";
    /**
     * Marks a show intent that came from a schedule alarm, so handling it also drops the stored
     * schedule; direct showNotification calls leave the store alone.
     */
    private static final String EXTRA_FROM_ALARM = "notify_from_alarm";

    private static final String KEY_SCHEDULES = "key_local_notification_schedules";
    private static final int REQUEST_SHOW_BASE = 30000;
    private static final int REQUEST_CLEAR_BASE = 40000;

    private static final NotificationDispatcher instance = new NotificationDispatcher();

    private NotificationDispatcher() {
    }

    public static NotificationDispatcher getInstance() {
        return instance;
    }

    /**
     * A positive delayMs takes precedence over nextTime; otherwise nextTime, in a parseTime
     * format, sets when the notification fires.
     */
    public void scheduleNotification(int id, String title, String content, String ticker, String nextTime, int delayMs) {
        dispatch(notice(ReportService.COMMAND_SCHEDULE_NOTIFICATION, id, title, content, ticker)
                .putExtra(EXTRA_TIME, nextTime).putExtra(EXTRA_DELAY, delayMs));
    }

    public void cancelNotificationSchedule(int id) {
        // Only the id is sent, because cancelling matches the armed alarm by request code and
        // target, not by texts.
        dispatch(command(ReportService.COMMAND_SCHEDULE_NOTIFICATION, id).putExtra(EXTRA_CANCEL, true));
    }

    public void showNotification(int id, String title, String content, String ticker) {
        dispatch(notice(ReportService.COMMAND_SHOW_NOTIFICATION, id, title, content, ticker));
    }

    public void clearNotification(int id) {
        dispatch(command(ReportService.COMMAND_CLEAR_NOTIFICATION, id));
    }

    public void scheduleClearNotification(int id, String nextTime) {
        // nextTime uses a parseTime format; an empty, invalid or past time clears the notification
        // at once.
        dispatch(command(ReportService.COMMAND_CLEAR_NOTIFICATION, id).putExtra(EXTRA_TIME, nextTime));
    }

    /**
     * Runs the notification command a ReportService intent carries (service process).
     */
    public void handleIntent(Intent intent) {
        Context ctx = GameApp.mContext;
        String command = intent.getStringExtra(ReportService.COMMAND_START_REPORT_KEY);
        int id = intent.getIntExtra(EXTRA_ID, 0);
        long now = System.currentTimeMillis();
        if (ReportService.COMMAND_SCHEDULE_NOTIFICATION.equals(command)) {
            if (intent.getBooleanExtra(EXTRA_CANCEL, false)) {
                removeSchedule(id);
                // The show intent is rebuilt with null texts, yet it still matches the armed
                // PendingIntent because extras play no part in PendingIntent matching.
                cancelAlarm(ctx, showIntent(ctx, id, null, null, null), REQUEST_SHOW_BASE + id);
                return;
            }
            int delay = intent.getIntExtra(EXTRA_DELAY, 0);
            // A positive delay is counted from the moment this runs in the service process;
            // otherwise the time text is parsed. For example, a delay of 3600000 fires one hour
            // after handling.
            long at = delay > 0 ? now + delay : parseTime(intent.getStringExtra(EXTRA_TIME));
            // Past or unparsable times (parseTime's -1) are clamped to now, so the notification
            // shows almost at once instead of being dropped.
            if (at < now) {
                at = now;
            }
            String title = intent.getStringExtra(EXTRA_TITLE);
            String content = intent.getStringExtra(EXTRA_CONTENT);
            String ticker = intent.getStringExtra(EXTRA_TICKER);
            // The schedule is stored before the alarm is armed so the reschedule command can
            // restore it; an existing entry for this id is replaced.
            saveSchedule(id, title, content, ticker, at);
            setAlarm(ctx, showIntent(ctx, id, title, content, ticker), REQUEST_SHOW_BASE + id, at);
        } else if (ReportService.COMMAND_SCHEDULE_ALL_NOTIFICATIONS.equals(command)) {
            rescheduleAll(ctx, now);
        } else if (ReportService.COMMAND_SHOW_NOTIFICATION.equals(command)) {
            if (intent.getBooleanExtra(EXTRA_FROM_ALARM, false)) {
                // Only alarm-fired shows remove the stored entry, since that schedule is now
                // spent.
                removeSchedule(id);
            }
            post(ctx, id, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_CONTENT),
                    intent.getStringExtra(EXTRA_TICKER), openGameIntent(ctx).putExtra("notification", true));
        } else if (ReportService.COMMAND_CLEAR_NOTIFICATION.equals(command)) {
            long at = parseTime(intent.getStringExtra(EXTRA_TIME));
            // A future time arms a clear alarm whose intent carries no time extra. When it fires,
            // parseTime returns -1, so that run takes the cancel path. An empty or invalid time
            // cancels at once.
            if (at > now) {
                setAlarm(ctx, command(ReportService.COMMAND_CLEAR_NOTIFICATION, id), REQUEST_CLEAR_BASE + id, at);
            } else {
                NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(id);
            }
        }
    }

    private static Intent command(String command, int id) {
        Intent intent = new Intent(GameApp.mContext, ReportService.class);
        intent.putExtra(ReportService.COMMAND_START_REPORT_KEY, command);
        intent.putExtra(EXTRA_ID, id);
        return intent;
    }

    private static Intent notice(String command, int id, String title, String content, String ticker) {
        return command(command, id).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_CONTENT, content)
                .putExtra(EXTRA_TICKER, ticker);
    }

    private void dispatch(Intent intent) {
        // In the service process the command runs on the calling thread; from other processes it
        // travels through ReportService.
        if (ProcessUtil.IsServiceProcess()) {
            handleIntent(intent);
        } else {
            AppServiceUtil.startService(GameApp.mContext, intent);
        }
    }

    private static Intent showIntent(Context ctx, int id, String title, String content, String ticker) {
        return notice(ReportService.COMMAND_SHOW_NOTIFICATION, id, title, content, ticker)
                .putExtra(EXTRA_FROM_ALARM, true);
    }

    /**
     * Re-arms every stored entry without removing any, so an entry is re-armed on each call until
     * it fires or is cancelled.
     */
    private synchronized void rescheduleAll(Context ctx, long now) {
        JSONObject all = loadSchedules();
        Iterator<String> keys = all.keys();
        while (keys.hasNext()) {
            JSONObject entry = all.optJSONObject(keys.next());
            // Values that are not JSON objects are skipped.
            if (entry == null) {
                continue;
            }
            int id = entry.optInt("id");
            String title = entry.optString("title");
            String content = entry.optString("content");
            String ticker = entry.optString("ticker");
            // A missing time gives 0, which Math.max below turns into now.
            long at = entry.optLong("at");
            // An alarm that was lost (reboot, force stop) while its time passed shows now.
            setAlarm(ctx, showIntent(ctx, id, title, content, ticker), REQUEST_SHOW_BASE + id, Math.max(at, now));
        }
    }

    private synchronized JSONObject loadSchedules() {
        // An empty or unparsable stored text yields an empty map, so callers always get an object
        // to edit.
        String text = SharedPrefs.getString(KEY_SCHEDULES, "");
        try {
            return TextUtils.isEmpty(text) ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private synchronized void saveSchedule(int id, String title, String content, String ticker, long at) {
        JSONObject all = loadSchedules();
        try {
            JSONObject entry = new JSONObject();
            entry.put("id", id);
            entry.put("title", title);
            entry.put("content", content);
            entry.put("ticker", ticker);
            entry.put("at", at);
            // Keyed by the id as text, so a new schedule for the same id overwrites the old entry.
            all.put(String.valueOf(id), entry);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        SharedPrefs.setString(KEY_SCHEDULES, all.toString());
    }

    private synchronized void removeSchedule(int id) {
        JSONObject all = loadSchedules();
        // Writes back only when the id was actually present.
        if (all.remove(String.valueOf(id)) != null) {
            SharedPrefs.setString(KEY_SCHEDULES, all.toString());
        }
    }

    private static int pendingFlags() {
        // FLAG_UPDATE_CURRENT lets a re-armed alarm carry the new texts; FLAG_IMMUTABLE is added
        // from API 23.
        return PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    private static void setAlarm(Context ctx, Intent intent, int requestCode, long at) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(ctx, requestCode, intent, pendingFlags());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23, setAndAllowWhileIdle lets the alarm fire during Doze; older versions
            // use plain set.
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, at, pi);
        }
    }

    private static void cancelAlarm(Context ctx, Intent intent, int requestCode) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(ctx, requestCode, intent, pendingFlags());
        am.cancel(pi);
        // The PendingIntent itself is cancelled too, not only its alarm.
        pi.cancel();
    }

    /**
     * Time text from the game as epoch ms, or -1: a number of ms or s since the epoch, a number of
     * seconds from now, "yyyy-MM-dd HH:mm:ss" or "HH:mm" (next occurrence), in local time.
     */
    static long parseTime(String text) {
        if (TextUtils.isEmpty(text)) {
            return -1;
        }
        text = text.trim();
        long now = System.currentTimeMillis();
        try {
            long v = Long.parseLong(text);
            // A number from 10^12 up is taken as epoch ms; from 10^9 up it is epoch seconds, so
            // 1700000000 becomes 1700000000000 ms.
            if (v >= 1000000000000L) {
                return v;
            } else if (v >= 1000000000L) {
                return v * 1000;
            }
            // Smaller positive numbers are a delay in seconds, so 3600 gives now plus 3,600,000
            // ms; 0 or a negative number gives -1.
            return v > 0 ? now + v * 1000 : -1;
        } catch (NumberFormatException e) {
            // not a number
        }
        try {
            // The date is parsed in the default time zone by a lenient SimpleDateFormat, so
            // out-of-range fields roll over into the next unit.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
        } catch (ParseException e) {
            // not a date
        }
        try {
            Calendar time = Calendar.getInstance();
            // Only the hour and minute of the parsed time are kept and applied to today's date.
            time.setTime(new SimpleDateFormat("HH:mm").parse(text));
            Calendar next = Calendar.getInstance();
            next.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            next.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            // A time already reached today moves to tomorrow. At 14:30, both "09:00" and "14:30"
            // give tomorrow's time.
            if (next.getTimeInMillis() <= now) {
                next.add(Calendar.DAY_OF_MONTH, 1);
            }
            return next.getTimeInMillis();
        } catch (ParseException e) {
            return -1;
        }
    }

    /** Opens the game; extras are added by the caller. */
    static Intent openGameIntent(Context ctx) {
        Intent intent = new Intent(ctx, AppActivity.class);
        // NEW_TASK lets the activity start from a non-activity context such as a notification tap.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Posts a notification whose tap starts {@code open}. */
    static void post(Context ctx, int id, String title, String content, String ticker, Intent open) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs an existing channel, so the channel is created on
        // the first post and reused afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    ctx.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // An empty title falls back to the app name, and an empty ticker falls back to the content
        // below.
        if (TextUtils.isEmpty(title)) {
            title = ctx.getString(R.string.app_name);
        }
        // Using the id as the request code keeps each notification's tap intent separate, so
        // FLAG_UPDATE_CURRENT cannot overwrite another notification's extras.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(0xff2b4d62)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(TextUtils.isEmpty(ticker) ? content : ticker)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setContentIntent(PendingIntent.getActivity(ctx, id, open, pendingFlags()));
        // Posting under an id that is already shown replaces that notification.
        nm.notify(id, builder.build());
    }
}
