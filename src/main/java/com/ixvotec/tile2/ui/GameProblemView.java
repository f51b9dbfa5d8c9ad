/*
 * Shows a recommendation popup built from an AwardCard, and holds the static check that decides
 * whether the popup may appear. isNeedShowGameProblem tests network, first launch, a per-card day
 * interval, a daily flag, an ad flag and app uptime. It returns the card JSON, or it sends a
 * reason code to ReportService and returns null. showGameBoxlayout starts GameProblemActivity;
 * when that activity is the view's context, dismiss finishes it. Building the view writes today's
 * day number to SharedPrefs, which the next check reads, and registers a home-key receiver. The
 * home key, the back key and both buttons all leave through dismiss, which unregisters that
 * receiver.
 */
package com.ixvotec.tile2.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvotec.appcard.AwardCard;
import com.ixvotec.appcard.CardManager;
import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.lptms1.R;
import com.ixvotec.report.NeituiPopupReport;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.AppServiceUtil;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.webview.ui.WebViewActivity;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inflates its layout into itself and acts as the click listener for both of its buttons.
 */
public class GameProblemView extends RelativeLayout implements
		android.view.View.OnClickListener {

	private Button cancelButton;
	private Button tryItButton;
	private TextView titleView;
	private TextView subtitleView;
	private ImageView iconView;
	private TextView titleBarView;
	public static final String CM_BOOST = "com.ixvotec.activesdk";
	public static final String CM = "com.ixvotec.activesdk";
	public static final String CMBOOST_URL = "https://play.google.adsnmsl/store/apps/details?id=com.ixvotec.activesdk&referrer=utm_source%3D1000";
	public static final String CM_URL = "https://play.google.adsnmsl/store/apps/details?id=com.ixvotec.activesdk&referrer=utm_source%3D1000";
	public static final String TYPE = "type";
	public static final String TYPE_NAME = "type_name";
	public static final String TYPE_HOME = "home";
	public static final String TYPE_EXIT = "exit";
	/**
	 * Set to true by the constructor; the home-key receiver acts only while it is true.
	 */
	private boolean visible = false;
	private Context hostContext;
	/**
	 * Passed unchanged into every NeituiPopupReport call, so each report names the caller that
	 * opened the popup.
	 */
	private int sourceId;
	private AwardCard problemInfo;
	/**
	 * Whole milliseconds divided by this give a day count since the epoch in UTC, e.g.
	 * 1,700,000,000,000 / 86,400,000 = 19675.
	 */
	public final static int MILLIS_PER_DAY = 86400000;

	/**
	 * Java runs the homeKeyReceiver field initializer before this body, so the receiver is already
	 * non-null when it is registered here. It stays registered until dismiss runs.
	 */
	public GameProblemView(Context context, int sourceId,
			AwardCard problemInfo) {
		super(context);
		this.problemInfo = problemInfo;
		this.sourceId = sourceId;
		visible = true;
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(homeKeyReceiver, filter);
		this.hostContext = context;
		// Saves today's day number as the last show day. isNeedShowGameProblem later requires
		// today minus this value to reach the card's interval_show.
		SharedPrefs.setInt(
				"key_gameproblem_lastshowtime",
				new Long(System.currentTimeMillis() / MILLIS_PER_DAY).intValue());
		setupViews();
	}

	/**
	 * Binds the views, sets the button texts and the icon, then fills the title, subtitle and
	 * title bar according to scene_type.
	 */
	private void setupViews() {
		LayoutInflater.from(hostContext).inflate(R.layout.activity_gameproblem,
				this);
		cancelButton = (Button) findViewById(R.id.activity_gameproble_canclelbtn);
		tryItButton = (Button) findViewById(R.id.activity_gameproble_tryitbtn);
		subtitleView = (TextView) findViewById(R.id.activity_gameproble_tvbottom);
		titleView = (TextView) findViewById(R.id.activity_gameproble_tvtop);
		titleBarView = (TextView) findViewById(R.id.title_layout);
		iconView = (ImageView) findViewById(R.id.icon_memory);
		cancelButton.setOnClickListener(this);
		tryItButton.setOnClickListener(this);

		Resources res = getResources();
		Random rand = new Random();
		// random1 falls between "30.0%" and "49.9%", and random2 between "30.0" and "299.9". They
		// replace "##" and "&&" in the card's title and subtitle.
		String random1 = String.valueOf(rand.nextInt(20) + 30)
				+ "."
				+ String.valueOf(rand.nextInt(10)) + "%";
		String random2 = String.valueOf(rand.nextInt(270) + 30)
				+ "."
				+ String.valueOf(rand.nextInt(10));
		titleView.getPaint().setFakeBoldText(true);
		// A text such as "Later||Try" gives "Later" to cancel and "Try" to try-it. The -1 limit
		// keeps a trailing empty part, so "Later||" still has an index 1. Text without "||" goes
		// on both buttons.
		cancelButton.setText(!problemInfo.button_txt.contains("||") ? problemInfo.button_txt
				: problemInfo.button_txt.split("\\|\\|", -1)[0]);
		tryItButton.setText(!problemInfo.button_txt.contains("||") ? problemInfo.button_txt
				: problemInfo.button_txt.split("\\|\\|", -1)[1]);

		// The file is treated as 320 dpi art and scaled to the screen density, e.g. ×1.5 on a 480
		// dpi screen. A missing path or a failed decode falls back to a built-in icon chosen by
		// scene_type.
		if (problemInfo.image_path != null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDensity = 320;
			opts.inTargetDensity = hostContext.getResources()
					.getDisplayMetrics().densityDpi;
			opts.inScaled = true;
			Bitmap bitmap = BitmapFactory.decodeFile(problemInfo.image_path,
					opts);
			if (bitmap != null) {
				iconView.setImageBitmap(bitmap);
			} else {
				iconView.setImageResource(problemInfo.scene_type == 3 ? R.drawable.gameproblem_icon_speed
						: R.drawable.icon_gift);
			}

		} else {
			iconView.setImageResource(problemInfo.scene_type == 3 ? R.drawable.gameproblem_icon_speed
					: R.drawable.icon_gift);
		}
		// Only scene types 1, 2 and 3 set the title and subtitle; any other value keeps the
		// layout's own text.
		if (problemInfo.scene_type == 3) {
			titleView
					.setText(Html.fromHtml(problemInfo.title
							.replace("&&", random2).replace("##", random1)));
			subtitleView.setText(Html
					.fromHtml(problemInfo.subtitle.replace("##", random1)
							.replace("&&", random2)));
			titleBarView
					.setCompoundDrawablesWithIntrinsicBounds(
							getResources()
									.getDrawable(
											R.drawable.gamebox_tag_gamebox_dialog_title_icon),
							null, null, null);
			titleBarView.setText(res
					.getString(R.string.gameboxproblem_gameboost));
		} else if (problemInfo.scene_type == 2) {
			// The img src carries a resource id as a decimal string. The ImageGetter below parses
			// it back with Integer.parseInt to load the drawable inline after the reward count.
			String imgHtml = "<img src='"
					+ R.drawable.gameproblem_diamond_iconsmall
					+ "'/><font color =#feb32b > x"
					+ problemInfo.reward_counts + "</font>";
			Html.ImageGetter imgGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					int id = Integer.parseInt(source);
					Drawable d = getResources().getDrawable(id);
					d.setBounds(0, 0, d.getIntrinsicWidth(),
							d.getIntrinsicHeight());
					return d;
				}
			};
			titleView
					.setText(Html.fromHtml(problemInfo.title
							.replace("&&", random2).replace("##", random1)));
			titleView.setTextColor(getResources().getColor(R.color.babyblue));
			subtitleView
					.setText(Html
							.fromHtml(
									problemInfo.subtitle.replace("##", random1)
											.replace("&&", random2) + "    "
											+ imgHtml, imgGetter, null));
			subtitleView
					.setTextColor(getResources().getColor(R.color.babyblue));
			Drawable drawable = getResources().getDrawable(R.drawable.app_logo);
			// setCompoundDrawables uses the drawable's own bounds, so the logo is sized to 30 dp
			// here before it is attached.
			drawable.setBounds(0, 0, AppServiceUtil.dp2px(30),
					AppServiceUtil.dp2px(30));
			titleBarView.setCompoundDrawables(drawable, null, null, null);
			titleBarView.setText(res.getString(com.aiming.mdt.R.string.app_name));
		} else if (problemInfo.scene_type == 1) {
			// Same layout as scene type 2, but with the music icon next to the reward count.
			String imgHtml = "<img src='"
					+ R.drawable.gameboxproblem_music_iconsmall
					+ "'/><font color =#feb32b > x"
					+ problemInfo.reward_counts + "</font>";
			Html.ImageGetter imgGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					int id = Integer.parseInt(source);
					Drawable d = getResources().getDrawable(id);
					d.setBounds(0, 0, d.getIntrinsicWidth(),
							d.getIntrinsicHeight());
					return d;
				}
			};
			titleView
					.setText(Html.fromHtml(problemInfo.title
							.replace("&&", random2).replace("##", random1)));
			titleView.setTextColor(getResources().getColor(R.color.babyblue));
			subtitleView
					.setText(Html
							.fromHtml(
									problemInfo.subtitle.replace("##", random1)
											.replace("&&", random2) + "    "
											+ imgHtml, imgGetter, null));
			subtitleView
					.setTextColor(getResources().getColor(R.color.babyblue));
			Drawable drawable = getResources().getDrawable(R.drawable.app_logo);
			drawable.setBounds(0, 0, AppServiceUtil.dp2px(30),
					AppServiceUtil.dp2px(30));
			titleBarView.setCompoundDrawables(drawable, null, null, null);
			titleBarView.setText(res.getString(com.aiming.mdt.R.string.app_name));
		}
	}

	/**
	 * Nulls the receiver after unregistering it, so a second call skips the unregister. Failures
	 * from unregisterReceiver are ignored.
	 */
	private void dismiss() {
		if (homeKeyReceiver != null) {
			try {
				hostContext.unregisterReceiver(homeKeyReceiver);
			} catch (Exception e) {
			}
			homeKeyReceiver = null;
		}
		// Finishes the context only when it is a GameProblemActivity; any other host keeps
		// running.
		if (hostContext instanceof GameProblemActivity) {
			((Activity) hostContext).finish();
			Log.d("finish", "GameProblemActivity");
		}
	}

	// Home键监听者
	private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
		// Reacts only to a close-system-dialogs broadcast whose "reason" extra is "homekey". It
		// reports action 5, then dismisses; any other reason leaves the popup open.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				if (visible) {
					String reason = intent.getStringExtra("reason");
					if ("homekey".equals(reason)) {
						NeituiPopupReport.reportNeituiPopup("1", 5, sourceId,
								problemInfo.pkg, problemInfo.scene_type);
						dismiss();
					}
				}
			}
		}
	};

	/**
	 * Returns the raw card JSON when every show condition holds, otherwise null. A null result
	 * caused by a failed condition also sends a reason code to ReportService.
	 */
	public static String isNeedShowGameProblem(String errorType) {
		String retString = null;
		boolean isFirstStart = false;
		// These two early exits return null without sending any report.
		if (!NetworkUtil.isNetworkAvailable(GameApp.mContext)) {
			return retString;
		}
		if (GameApp.mContext == null) {
			return retString;
		}
		int today = new Long(System.currentTimeMillis() / MILLIS_PER_DAY)
				.intValue();
		int lastShowGameproblem = SharedPrefs.getInt(
				"key_gameproblem_lastshowtime", 0);
		// A start count of 0 or 1 counts as first start, and a first start always blocks the
		// popup.
		if (NativeUtil.getStartTimes() <= 1) {
			isFirstStart = true;
		}
		int lastRecommendMessageGameProblem = SharedPrefs.getInt(
				"key_gameproblem_mess_recommend", 0);
		boolean isAdShow = SharedPrefs.getBoolean("key_gameproblem_adshowed",
				false);
		String cardData = CardManager.getInstance().getShowCardData(4);

		boolean homeKeyEnable = CloudConfigManager.getInstance()
				.getBooleanValue(2,
						"section_common", "cloud_key_gameproblem_homekey",
						true);
		// True once at least 30,000 ms (30 s) have passed since GameApp's recorded start time.
		boolean appStartLong = System.currentTimeMillis()
				- GameApp.getAppStartTime() >= 30000;
		AwardCard problemInfo = null;
		// Invalid JSON leaves problemInfo null, which is handled the same as having no card
		// (reason "9").
		if (cardData != null) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(cardData);
			} catch (JSONException e) {
			}
			if (jsonObject == null) {
				problemInfo = null;
			} else {
				problemInfo = new AwardCard(jsonObject);
			}
		}
		// errorType is compared with ==, so only the TYPE_EXIT or TYPE_HOME constant references
		// themselves match. The home case also needs the cloud switch to be on.
		if ((errorType == TYPE_EXIT || (errorType == TYPE_HOME && homeKeyEnable))
				&& problemInfo != null && !isFirstStart
				&& (today - lastShowGameproblem >= problemInfo.interval_show)
				&& today != lastRecommendMessageGameProblem
				&& !isAdShow && appStartLong) {
			retString = cardData;
		} else {
			// The first-start reason "0" and the disabled-home-key reason "7" replace every other
			// code.
			String errorCode;
			if (errorType == TYPE_EXIT && isFirstStart) {
				errorCode = "0";
			} else if (errorType == TYPE_HOME && isFirstStart) {
				errorCode = "0";
			} else if (!homeKeyEnable && errorType == TYPE_HOME) {
				errorCode = "7";
			} else {
				// Appends one digit per failed check. Example: a card shown yesterday with
				// interval_show 3 gives 1 < 3 → "2", and an app running only 10 s adds "8", giving
				// "28".
				errorCode = "";
				if (problemInfo != null
						&& !(today - lastShowGameproblem >= problemInfo.interval_show)) {
					errorCode = errorCode + "2";
				}
				if (today == lastRecommendMessageGameProblem) {
					errorCode = errorCode + "4";
				}
				if (isAdShow) {
					errorCode = errorCode + "5";
				}

				if (!appStartLong) {
					errorCode = errorCode + "8";
				}
				if (problemInfo == null) {
					errorCode = errorCode + "9";
				}
			}
			// 上报日志
			Intent intent = new Intent(GameApp.mContext,
					ReportService.class);
			intent.putExtra("command_start_report",
					"command_start_gameproblem_disproble");
			intent.putExtra("command_start_gameproblem_errorcode",
					errorCode);
			// Any errorType other than TYPE_EXIT is reported as 3.
			intent.putExtra("command_start_gameproblem_errortype",
					errorType == GameProblemView.TYPE_EXIT ? 2 : 3);
			// Without a card, the report uses "all" and 4 in place of the card's pkg and
			// scene_type.
			intent.putExtra("command_start_gameproblem_adtype",
					problemInfo == null ? "all" : problemInfo.pkg);
			intent.putExtra("command_start_gameproblem_abname",
					problemInfo == null ? 4 : problemInfo.scene_type);
			AppServiceUtil.startService(GameApp.mContext, intent);
			retString = null;
		}
		return retString;
	}

	/**
	 * Switches to the application context so the delayed start does not hold the caller;
	 * FLAG_ACTIVITY_NEW_TASK is required because that context is not an Activity.
	 */
	public static void showGameBoxlayout(Context context, final int type,
			final String typeName) {
		final Context appContext = context.getApplicationContext();
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one. Launch exceptions are ignored.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					Intent quitIntent = new Intent().setClass(appContext,
							GameProblemActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							.putExtra(TYPE, type)
							.putExtra(TYPE_NAME, typeName);
					appContext.startActivity(quitIntent);
				} catch (Exception e) {

				}
			}
		}, 100);

	}

	/**
	 * Back runs for both the key press and the key release. dismiss copes with the second call
	 * because the receiver is already null.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			dismiss();
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Cancel reports action 2 and try-it reports action 3. Both dismiss first and read problemInfo
	 * afterwards, which still works because dismiss does not clear it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.activity_gameproble_canclelbtn:
			dismiss();
			NeituiPopupReport.reportNeituiPopup("1", 2, sourceId,
					problemInfo.pkg, problemInfo.scene_type);
			break;
		case R.id.activity_gameproble_tryitbtn:
			// jumpType 2 opens the store page for the card's url; any other value opens it in
			// WebViewActivity.
			if (problemInfo.jumpType == 2) {
				AppServiceUtil.showCMInPlayStore(hostContext, problemInfo.url);
			} else {
				WebViewActivity.StartWebViewActivity(hostContext, problemInfo.url, 0);
			}
			NativeUtil.setCardClick(problemInfo.toJson());
			dismiss();
			NeituiPopupReport.reportNeituiPopup("1", 3, sourceId,
					problemInfo.pkg, problemInfo.scene_type);
			break;
		}
	}
}
