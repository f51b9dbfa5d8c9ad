/*
 * Holds the fixed notification ids and posts two kinds of notification directly through
 * NotificationDispatcher.post, skipping the schedule store and the ReportService routing. Cloud
 * notifications are filtered by their time window and by a persisted comma-separated list of
 * version_id marks, so an entry already shown under the same version is skipped.
 */
package com.ixvotec.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.lptms1.R;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Notification ids, and the notifications the service process posts on its own: the week-race
 * diamond reminder and the notifications configured in the cloud.
 */
public class NotificationIds {
    public static final int NOTIFICATION_ID_FB_PUSH_MESSAGE = 10001;
    public static final int NOTIFICATION_ID_WEEK_RACE_DIAMOND = 10002;
    public static final int NOTIFICATION_ID_ENERGY = 10003;
    /** Cloud notification n is posted under this id plus n. */
    public static final int NOTIFICATION_ID_CLOUD_BASE = 20000;

    private static final String SECTION_NOTIFICATION = "section_notification";
    private static final String KEY_CLOUD_SHOWN = "key_cloud_notification_shown";

    /**
     * "Collect your week-race diamonds"; tapping it opens the game's diamond page.
     */
    public static void showGetWeekRaceDiamondNotification(String raceId) {
        Context ctx = GameApp.mContext;
        Intent open = NotificationDispatcher.openGameIntent(ctx).putExtra("week_race", true);
        String content = ctx.getString(R.string.notification_week_race_diamond);
        // Posted at once under a fixed id, so a repeat call replaces the earlier reminder instead
        // of adding a second one.
        NotificationDispatcher.post(ctx, NOTIFICATION_ID_WEEK_RACE_DIAMOND,
                ctx.getString(R.string.app_name), content, content, open);
    }

    /**
     * Shows the cloud-configured notifications that are due and not shown yet. The section
     * "section_notification" holds {"version":"v","data":[{"id","title","content","action",
     * "img_style","text_id","data",{...},"start_time","end_time"}]}; times are epoch seconds,
     * 0 or absent meaning open.
     */
    public static void checkAndShowNotification(Context ctx) {
        String section = CloudConfigManager.getInstance().getData(2, SECTION_NOTIFICATION);
        if (TextUtils.isEmpty(section)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(section);
            String version = root.optString("version");
            JSONArray list = root.optJSONArray("data");
            // Taken in seconds to match start_time and end_time.
            long now = System.currentTimeMillis() / 1000;
            String shown = SharedPrefs.getString(KEY_CLOUD_SHOWN, "");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                // A missing id reads as 0, so such entries share one mark and notification id
                // 20000.
                int id = item.optInt("id");
                long start = item.optLong("start_time");
                long end = item.optLong("end_time");
                // The mark is wrapped in commas, e.g. ",v3_7,", so a search for id 7 cannot match
                // an existing ",v3_17,".
                String mark = "," + version + "_" + id + ",";
                // An entry is skipped if it was already shown for this version, has not started
                // yet, or has already ended. A new version string makes every entry eligible
                // again.
                if (shown.contains(mark) || (start > 0 && now < start) || (end > 0 && now > end)) {
                    continue;
                }
                JSONObject data = item.optJSONObject("data");
                Intent open = NotificationDispatcher.openGameIntent(ctx)
                        .putExtra("notification", true)
                        .putExtra("notification_version", version)
                        .putExtra("notify_cloud_id", id)
                        .putExtra("notify_action", item.optInt("action"))
                        .putExtra("notify_img_style", item.optInt("img_style"))
                        .putExtra("notify_text_id", item.optInt("text_id"))
                        .putExtra("notify_data", data == null ? "" : data.toString());
                String content = item.optString("content");
                // Each cloud id gets its own notification id (20000 plus the id), so several can
                // be shown at once.
                NotificationDispatcher.post(ctx, NOTIFICATION_ID_CLOUD_BASE + id, item.optString("title"),
                        content, content, open);
                // Appends the mark, adding a leading comma when the list does not end with one. ""
                // becomes ",v_7,", and a later id 8 gives ",v_7,v_8,".
                shown = (shown.endsWith(",") ? shown : shown + ",") + version + "_" + id + ",";
            }
            // The list is written once after the loop, so if parsing throws midway nothing new is
            // recorded.
            SharedPrefs.setString(KEY_CLOUD_SHOWN, shown);
        } catch (Exception e) {
            Log.e("NotificationIds", "cloud notification: " + e);
        }
    }
}
