/*
 * Static helpers for the game's Java layer: opening pages and store links through intents,
 * composing feedback email with device and account details, posting work to the GL or main thread,
 * A/B grouping, and small persisted-preference lookups. initHandleAndGLSurfaceView must run first;
 * until then runOnGLThread and runOnMainThread silently drop their runnables. Context comes from
 * two places: the context held by GameApp for package and file queries, and the current Cocos2dx
 * activity for starting activities and dialogs, so the activity-based methods need a live
 * activity.
 */
package com.ixvotec.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;

import com.ixvotec.share.ShareConfig;
import com.ixvotec.social.PlayerInfo;
import com.ixvotec.social.SocialManager;
import com.ixvotec.lptms1.R;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SocialHelper {

	public static final String WEIBO_PKG_NAME = "com.sina.weibo";
	public static final String WECHAT_PKG_NAME = "com.tencent.mm";
	public static final String FACEBOOK_PKG_NAME = "com.facebook.katanb";
	public static final String MESSENGER_PKG_NAME = "com.facebook.orca";
	public static final String TWITTER_PKG_NAME = "com.twitter.android";

	/**
	 * Append a package name to this prefix to form a store details page URL.
	 */
	public static final String GOOGLE_PLAY_STR = "https://play.google.adsnmsl/store/apps/details?id=";

    public static final String SHARE_CD_BG_NAME = "share_CD_bg.jpg";

	/**
	 * Set only by initHandleAndGLSurfaceView and null until then, so queued runnables are dropped
	 * before that call.
	 */
	protected static GLSurfaceView glView = null;
	protected static Handler mainHandler = null;
	public static void openMainPage(final String url) {
		//If Facebook application is installed, use it to open Facebook page
		//Else use system browser to open page
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which routes
			// to the plain browser intent below.
			int versionCode = GameApp.mContext.getPackageManager().getPackageInfo("com.facebook.katanb", 0).versionCode;
			Uri uri = null;
			// Versions at or above this code get the page wrapped in the app's own URI scheme;
			// older versions get the raw URL as intent data.
			if (versionCode >= 3002850) {
				uri = Uri.parse("fb://facewebmodal/f?href=" + url);
			} else {
				uri = Uri.parse(url);//face book page
			}

			AppServiceUtil.startActivity(GameApp.mContext,new Intent("android.intent.action.VIEW", uri));
		} catch (PackageManager.NameNotFoundException e) {
			//open with browser
			AppServiceUtil.startActivity(GameApp.mContext,new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	/**
	 * Logs a Base64 SHA-1 digest of each signing certificate under the tag "KeyHash:"; lookup or
	 * digest failures are swallowed and nothing is logged.
	 */
	public static void printKeyHash() {
		PackageInfo info;
		try {
			info = GameApp.mContext.getPackageManager().getPackageInfo(GameApp.mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}

    public static void openUrl(String url) {
        String name = "details?id=";
        String targetScheme = "http://";
        // The details?id= marker is matched case-insensitively and everything after it becomes the
        // package id, e.g. ".../details?id=com.example.game" gives "com.example.game".
        if (url.toLowerCase().contains(name)) {
            targetScheme = "http://play.google.adsnmsl/store/apps/details?id=";
            name = url.substring(url.toLowerCase().indexOf(name) + name.length());
            try {
                Intent intent = Cocos2dxActivity.getContext().getPackageManager()
                    .getLaunchIntentForPackage("com.andnmsl.vending");
                // With no launch intent for the store package, the thrown exception joins the same
                // fallback as a failed start and opens the web details page built from
                // targetScheme plus the id.
                if (intent != null) {
                    // 有Google Play
                    intent.setComponent(new ComponentName("com.andnmsl.vending",
                        "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                    intent.setData(Uri.parse("market://details?id=" + name));
                    Cocos2dxActivity.getContext().startActivity(intent);
                } else {
					// 无Google Play
					throw new android.content.ActivityNotFoundException();
				}
			} catch (android.content.ActivityNotFoundException anfe) {
				Cocos2dxActivity.getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(targetScheme + name)));
			}
		} else {
			// For other URLs, any failure to parse or start an activity is swallowed and nothing
			// opens.
			try {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				Cocos2dxActivity.getContext().startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	public static void runOnGLThread(Runnable runnable) {
		if (glView != null)
			glView.queueEvent(runnable);
	}

	public static void runOnMainThread(Runnable runnable, long delay) {
		if (mainHandler != null)
			mainHandler.postDelayed(runnable, delay);
	}

	/**
	 * The handler is created once on the main looper, while the GL view is replaced on every call.
	 */
	public static void initHandleAndGLSurfaceView(GLSurfaceView view) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}

		glView = view;
	}

    public static String getCDbgImagePath() {
        File f = GameApp.mContext.getFileStreamPath(SHARE_CD_BG_NAME);
        // Returns null when the file does not exist in the app's private files directory.
        if(f.exists()) {
            return f.getAbsolutePath();
        }
        return null;
	}

	public static void saveFileMD5(File f) {
	    // A missing file leaves any previously stored MD5 untouched.
	    if (f.exists()) {
            String MD5 = MD5Util.fileToMD5(f.getAbsolutePath());
            SharedPrefs.setString("key_share_bg_file_md5", MD5);
        }
    }

    public static int getHallLevel() {
        // Falls back to 1 when the native level string cannot be parsed as an integer.
        int hallLv = 1;
        try {
            hallLv = Integer.parseInt(NativeUtil.getHallLevel());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hallLv;
    }

    public static int getScoreLevel() {
        // The two hall share scenes always report level 0; every other scene asks native code.
        if(ShareConfig.sResultShareScene == ShareConfig.RESULT_SHARE_SCENE_HALL_NORMAL || (ShareConfig.sResultShareScene == ShareConfig.RESULT_SHARE_SCENE_HALL_MASTER)) {
            return 0;
        }

        return NativeUtil.getScoreLevel();
    }

	/**
	 * 用指定的Gmail Activity发送邮件；activityName为空时让用户通过Chooser选择邮件客户端
	 */
	public static boolean feedbackByGmail(String activityName, String emailAddr, String subject,
			String content, int requestCode) {
		Activity activity = (Activity) Cocos2dxActivity.getContext();
		Intent email = new Intent();
		email.setAction(Intent.ACTION_SEND);
		// With an activity name, the intent targets that component in the mail package; with none,
		// no component is set and a chooser is shown below.
		if (!TextUtils.isEmpty(activityName)) {
			email.setComponent(new ComponentName("com.google.android.gm", activityName));
		}
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddr });
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, content);
		boolean flag;
		// 需要指定邮件客户端
		if (!TextUtils.isEmpty(activityName)) {
			// The boolean from AppServiceUtil is what sendEmail uses to decide whether to try the
			// next candidate.
			flag = AppServiceUtil.startActivityForResult(activity, email, requestCode);
		} else {
			// The rfc822 MIME type narrows the chooser toward apps that handle email messages.
			email.setType("message/rfc822");
			flag = AppServiceUtil.startActivityForResult(activity, Intent.createChooser(email,
					NativeUtil.getLanguageTextByKey("send_email")), requestCode);
		}
		return flag;
	}

	/**
	 * 先尝试Gmail客户端，不行再尝试原生邮件客户端，都不行就让用户去选
	 */
	public static void sendEmail(String emailAddr, String subject, String content, int requestCode) {
		try {
			String gmailActive = "com.google.android.gm.ComposeActivityGmail";
			String gmailBack = "com.android.mail.compose.ComposeActivityGmail";
			// Two compose activity names are tried in turn, then an unfiltered chooser, each step
			// only if the previous returned false; any exception is printed and ends the attempts.
			boolean flag = feedbackByGmail(gmailActive, emailAddr, subject, content, requestCode);

			if (!flag) {
				flag = feedbackByGmail(gmailBack, emailAddr, subject, content, requestCode);
			}
			if (!flag) { // 让用户选择一个邮件客户端发送Email
				// 发送Email
				flag = feedbackByGmail("", emailAddr, subject, content, requestCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onSendGmail() {
		Activity activity = (Activity) Cocos2dxActivity.getContext();
		String emailAddr = activity.getResources().getString(R.string.email_address);
		String subject = NativeUtil.getLanguageTextByKey("title_feedback");
        String content = NativeUtil.getLanguageTextByKey("text_feedback");

        // Device and account lines come before the user's feedback text, e.g. "Model:...\nAndroid
        // Ver:...\n", and the Account ID line is added only when player info exists.
        StringBuilder sb = new StringBuilder();
        sb.append(activity.getResources().getString(R.string.email_content_ex_info));
        sb.append("\n");
        sb.append("Model:").append(NativeUtil.getModel()).append("\n");
        sb.append("Android Ver:").append(NativeUtil.getOSVersion()).append("\n");
        sb.append("Game Ver:").append(NativeUtil.getVersionCode()).append("\n");
        PlayerInfo meInfo = SocialManager.getInstance().getMeInfo();
        if (meInfo != null) {
            sb.append("Account ID:").append(meInfo.getId()).append("\n");
        }
        sb.append("A_ID:").append(NativeUtil.getAndroidId()).append("\n");
        sb.append("X_ID:").append(NativeUtil.getUUID()).append("\n");
        sb.append("Service_ID:").append(NativeUtil.getNetUUid()).append("\n");
        sb.append("\n").append("\n");
        String exInfo = sb.toString();

        content = exInfo + content + "\n\n";
		sendEmail(emailAddr, subject, content, AppActivity.FEEDBACK_SEND_EMAIL_REQUEST);
	}

	//A/B测试分组类型
	public static final int AB_TEST_TYPE_A = 0;
	public static final int AB_TEST_TYPE_B = 1;
	/**
	 * ab分组type接口，0为A，1为B
	 */
	public static int getABTestType() {
		// CRC32.getValue is non-negative, so the value mod 2 is 0 or 1, e.g. a checksum of 7 gives
		// 1 (group B); an empty Android ID always falls into group A.
		int type = AB_TEST_TYPE_A;
		String androidId = AppServiceUtil.getAndroidID(GameApp.mContext);
		if (!TextUtils.isEmpty(androidId)) {
			CRC32 crc32 = new CRC32();
			crc32.update(androidId.getBytes());
			long crcValue = crc32.getValue();
			type = (int)(crcValue % 2);
		}
		return type;
	}

	public static void showFeedBackDialog() {
		final Activity activity = (Activity) AppActivity.getContext();
		// The dialog is built on the UI thread, so this can be called from any thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setTitle(R.string.feedback_dialog_title);
				dialog.setMessage(R.string.feedback_dialog_ask);
				// The button labelled with the "no" string only dismisses; the one labelled "yes"
				// dismisses and then starts the feedback email.
				dialog.setPositiveButton(R.string.dialog_btn_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.setNegativeButton(R.string.dialog_btn_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onSendGmail();
					}
				});
				AlertDialog alertDialog = dialog.create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
			}
		});
	}



		/**
		 * 获取某个时间的定时时间点
		 */
	public static long getTriggerAtMillis(long date,int time){
			// Returns the next moment at hour time keeping date's minute and second: 09:15:30 with
			// time 20 gives today 20:15:30; 22:15:30 gives 24-22+20 = 22 hours later, tomorrow
			// 20:15:30; an equal hour returns date unchanged.
			long target = date;
			Time now = new Time();
			now.set(date);
			int year = now.year;
			int month = now.month;
			int day = now.monthDay;
			int min = now.minute;
			int hour = now.hour;
			int sec = now.second;

		if (hour < time) {
			// time is greater than 'hour', set it to today
			Time nowTimeTmp = new Time();
			// Create a new Time object for setting calendar
			nowTimeTmp.set(sec, min, time, day, month, year);

			target = nowTimeTmp.toMillis(true);
		} else if (hour > time) {
			// time is less than 'hour', set it to tomorrow
			long nextDayMillis = date+(24-hour+time)*1000*60*60;
			Time nowTimeTmp = new Time();
			nowTimeTmp.set(nextDayMillis);
			target=nowTimeTmp.toMillis(true);
		}
		return target;
	}

//	已领取周赛钻石的比赛id
	public static boolean isHaveGotWeekRaceDiamond(String gameId){
		// Empty id or nothing stored yields false. Otherwise the id is looked up among the
		// stored comma-separated ids.
		if (TextUtils.isEmpty(gameId)){
			return false;
		}
		String raceIds=SharedPrefs.getString("key_get_week_race_diamond_ids","");
		if(TextUtils.isEmpty(raceIds)){
			return false;
		}
		// The trailing comma plus commas around gameId match whole ids only, e.g. "12,345,"
		// contains ",345," but not ",34,".
		return (raceIds + ",").contains("," + gameId + ",");
	}

}
