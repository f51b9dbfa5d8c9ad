package com.ixvotec.notification;

import android.content.Context;

/**
 * The "energy full" reminder the game asks for.
 */
public class EnergyNotifier {

    /**
     * Schedules the reminder for {@code showTime} (see NotificationDispatcher's time formats); a
     * time that is empty, invalid or past cancels it.
     */
    public static void setEnergyNotify(Context ctx, String showTime) {
        NotificationDispatcher dispatcher = NotificationDispatcher.getInstance();
        long delay = NotificationDispatcher.parseTime(showTime) - System.currentTimeMillis();
        if (delay <= 0) {
            dispatcher.cancelNotificationSchedule(NotificationIds.NOTIFICATION_ID_ENERGY);
            return;
        }
        String content = ctx.getString(com.ixvotec.lptms1.R.string.notification_energy_full);
        dispatcher.scheduleNotification(NotificationIds.NOTIFICATION_ID_ENERGY,
                ctx.getString(com.ixvotec.lptms1.R.string.app_name), content, content, "",
                (int) Math.min(delay, Integer.MAX_VALUE));
    }
}
