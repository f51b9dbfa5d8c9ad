/*
 * Handles incoming push messages. Each message is first checked against the campaign ids stored in
 * shared preferences, and a repeat is dropped. Otherwise a copy of the bundle gets its alert text
 * replaced with the user's selected language, the push is reported through ShareHelper, and a
 * notification is shown. Tapping the notification opens AppActivity with the localized bundle
 * attached.
 */
package com.ixvotec.gcmPush;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.aiming.mdt.R;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.notification.NotificationIds;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.SharedPrefs;
import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MyGcmListenerService. Receive push messages in here
 */

public class MyGcmListenerService extends GcmListenerService {

	/**
	 * Reads the title and body from the alert object inside the fb_push_card JSON string. If the
	 * card is missing or malformed, the exception is caught and title and content stay null, but
	 * the notification is still posted.
	 */
	private void showNotification(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		Context context = getApplicationContext();
		// The whole bundle travels under KEY_PUSH, so the activity can read the original payload
		// when the notification is tapped.
		Intent intent = new Intent(context, AppActivity.class).setAction(PushUtil.ACTION_DEFAULT).putExtra(PushUtil.KEY_PUSH, bundle);
		String title = null;
		String content = null;
		try {

			String fbCard = bundle.getString(PushUtil.KEY_FB_PUSH_CARD);
			JSONObject fbCardObj = new JSONObject(fbCard);
			JSONObject alert = fbCardObj.getJSONObject(PushUtil.KEY_ALERT);
			title = alert.isNull(PushUtil.KEY_TITLE) ? null : alert.getString(PushUtil.KEY_TITLE);
			// A missing, null or empty title falls back to the app name.
			if (TextUtils.isEmpty(title)) {
				title = GameApp.mContext.getString(R.string.app_name);
			}
			// A missing or null body becomes an empty string rather than null.
			content = alert.isNull(PushUtil.KEY_BODY) ? "" : alert.getString(PushUtil.KEY_BODY);


		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The pending intent uses request code 0 with FLAG_UPDATE_CURRENT, so every push reuses
		// one PendingIntent and its extras are replaced by the latest bundle.
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(context)
						.setSmallIcon(com.ixvotec.lptms1.R.drawable.notification_icon)
						.setColor(0xff2b4d62)
						.setContentTitle(title)
						.setContentText(content)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(content))
						.setAutoCancel(true)
						.setSound(defaultSoundUri)
						.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The id is fixed, so a new push replaces the previous notification instead of stacking
		// beside it.
		notificationManager.notify(NotificationIds.NOTIFICATION_ID_FB_PUSH_MESSAGE, notificationBuilder.build());
	}


	/**
	 * 去重，判断是否有重复的推送
	 *
	 * @param bundle
	 * @return 如果是重复的，返回true；不是重复的，返回false
	 */
	private boolean isDuplicateCampaign(Bundle bundle) {
		boolean flag = false;
		if (bundle != null) {
			String campaignId = PushUtil.getCampaignId(bundle);
			String ids = SharedPrefs.getString("key_push_campaign_id", "");
			// The stored list has a leading comma, for example ",a,b". Adding a trailing comma
			// gives ",a,b,", so ",b," only matches whole ids and never the b inside "ab".
			if (!TextUtils.isEmpty(ids) && campaignId != null) {
				flag = (ids + ",").contains("," + campaignId + ",");
			}
			// A new id is recorded at once, so the same campaign arriving later counts as a
			// duplicate. A null campaign id is never flagged and is appended as the text "null".
			if (!flag) {
				ids += "," + campaignId;
				SharedPrefs.setString("key_push_campaign_id", ids);
			}
		}
		return flag;
	}

	@Override
	public void onMessageReceived(String from, Bundle data) {
		if (data == null) {
			return;
		}
		data.getString(PushUtil.KEY_DATA);

		//去重，防止出现重复push的情况
		if (isDuplicateCampaign(data)) return;

		//根据所选语言替换推送文案
		Bundle adaptedData = PushUtil.multiLanguageAdaptation(new Bundle(data));
		// Runs only for non-duplicate pushes, and before the notification is built. It reads the
		// ids from the unadapted bundle.
		ShareHelper.getInstance().reportMessagePush(
				PushUtil.getCampaignId(data), data.getString(PushUtil.KEY_FUNCTION_ID), 1);

		showNotification(adaptedData);
	}
}
