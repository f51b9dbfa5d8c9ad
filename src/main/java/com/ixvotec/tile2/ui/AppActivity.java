/*
 * Hosts the Cocos2d-x game and links the Android lifecycle to native game code, SDKs, ad
 * providers, sign-in, sharing, push and reporting. onCreate always runs setUpOnCreate, but runs
 * initSdks only when GameApp.isQuickLoad is false; otherwise initActive must be called later, and
 * until then `initialized` stays false and the lifecycle hooks skip all ad-component work. Ad
 * providers are loaded 500 ms after initSdks and then get each lifecycle, back-key and
 * activity-result event in list order. Results for native code are posted to the GL thread through
 * SocialHelper, Cocos2dxHelper or the NativeUtil *OnGLThread helpers.
 */
package com.ixvotec.tile2.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import bolts.AppLinks;

import com.ixvotec.ad.AdManager;
import com.ixvotec.ad.AdProvider;
import com.ixvotec.base.PayAdapter;
import com.ixvotec.base.util.DebugLog;
import com.ixvotec.appcard.CardManager;
import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.exitpopup.TabShowReporter;
import com.ixvotec.gaid.GaidFetcher;
import com.ixvotec.login.GoogleSignInHelper;
import com.ixvotec.login.SignInHelper;
import com.ixvotec.gcmPush.PushUtil;
import com.ixvotec.gcmPush.RegistrationIntentService;
import com.ixvotec.policy.gdpr.GdprPolicy;
import com.ixvotec.game.GameSceneManager;
import com.ixvotec.report.SessionReporter;
import com.ixvotec.share.EventLogger;
import com.ixvotec.share.ShareContent;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.internalpush.InternalPushHelper;
import com.ixvotec.internalpush.InternalPushScreen;
import com.ixvotec.internalpush.InternalPushManager;
import com.ixvotec.kinfoc.report.KInfocReportManager;
import com.ixvotec.lptms1.R;
import com.ixvotec.pay.PayAdapterGetter;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.view.NetStatReceiver;
import com.ixvotec.util.ConnectionChangedReceiver;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.TaskQueue;
import com.ixvotec.util.WiredHeadStateReceiver;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.AppServiceUtil;
import com.ixvotec.util.FlavorUtil;
import com.ixvotec.util.SocialHelper;
import com.ixvotec.util.ActivityLogger;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.ImagePicker;
import com.ixvotec.util.async.BackgroundExecutor;
import com.ixvotec.util.report.DeviceStateCache;
import com.ixvotec.util.gamedata.GameTimeStore;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.notifications.NotificationsManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity implements ShareHelper.OnShareListener {
	/** Request code launching email for feedback */
	public static final int FEEDBACK_SEND_EMAIL_REQUEST = 2000;
	/**
	 * When a result arrives with this request code, onActivityResult calls
	 * NativeUtil.sendEmailCallbackOnGLThread(1) whatever the result code is.
	 */
	public static final int BREAK_RECORD_SEND_EMAIL_REQUEST = 2001;

	/**
	 * Static flag shared by all instances; gpSignIn overwrites it on every call, and the Play
	 * Games start, stop and activity-result calls only run while it is true and a client exists.
	 */
	public static boolean USE_GOOGLE_PLAY_GAME_SERVICES = true;

	/**
	 * Becomes true once initSdks has run, either in onCreate or in initActive; start, resume,
	 * pause, stop, destroy and activity-result ad handling are skipped while it is false.
	 */
	private boolean initialized = false;

	/**
	 * Set in setUpOnCreate; getActivityRef returns null before that or after the activity has been
	 * garbage-collected.
	 */
	private static WeakReference<Activity> activityRef;
	private Cocos2dxGLSurfaceView glSurfaceView; // Renderer View

	private AudioManager audioManager;
	private CallbackManager facebookCallbackManager;

	public long mResumeTime;
	/**
	 * True from the end of onResumeWork until pauseWork; the home-key receiver acts only while
	 * this is true.
	 */
	public boolean mResume = false;

	/**
	 * Posted by stopWork after a cloud-configured delay and removed by onResumeWork, so the report
	 * runs only if the activity stays stopped for the whole delay.
	 */
	private Runnable delayedReportTask = new Runnable() {

		@Override
		public void run() {
			NativeUtil.reportTask();
		}
	};

	/**
	 * The no-argument constructor binds to the looper of the thread that creates the activity, so
	 * posted tasks run on the main thread.
	 */
	private Handler handler = new Handler();
	private ImagePicker pictureSelector = null;

	/** network status listener */
	ConnectionChangedReceiver.NetworkChangeListener networkChangeListener = new ConnectionChangedReceiver.NetworkChangeListener() {
		@Override
		public void NetworkChangeNotify(final int netStatus) {
			SocialHelper.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					NativeUtil.notifyNetWorkChange(netStatus);
				}
			});
		}
	};

	/**
	 * Registered by registerWiredHead from initSdks and unregistered in destroyAdComponents, which
	 * swallows the exception thrown when it was never registered.
	 */
	private WiredHeadStateReceiver wiredHeadReceiver = new WiredHeadStateReceiver();

	/**
	 * Stays null until setupAccessTokenReceiver runs inside initSdks; resumeAdComponents and
	 * pauseAdComponents use it, and they only run after initialization, or inside a try block.
	 */
	private LocalBroadcastManager localBroadcastManager = null;

	private AccessTokenChangedReceiver accessTokenReceiver = null;

	private NetStatReceiver netStatReceiver = null;

	/**
	 * Filled by loadAdComponents 500 ms after initSdks; lifecycle callbacks that arrive before
	 * then iterate an empty list.
	 */
	private List<AdProvider> adComponents = new ArrayList<AdProvider>();

	/**
	 * Time of the last NativeUtil.adPrepare(1) from onNetConnected, used to allow at most one
	 * prepare every 15 seconds.
	 */
	private long lastAdPrepareTime = 0L;

	/**
	 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey". While the activity is
	 * resumed, it asks GameProblemView for an ad name for scene "home" and, if one is returned,
	 * starts ReportService with that name and the home report command. Registered in
	 * setUpOnCreate; releaseResources unregisters it and sets it to null.
	 */
	private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
				String reason = intent.getStringExtra("reason");
				if ("homekey".equals(reason)) {
					if (mResume) {
						String scene = "home";
						String adName = GameProblemView.isNeedShowGameProblem(scene);

						if (null != adName) {

							Intent intentService = new Intent(GameApp.mContext, ReportService.class);

							if (adName != null) {
								intentService.putExtra("command_start_gameproblem_adname", adName);
								intentService.putExtra("command_start_report", "command_start_gameproblem_home");
							}
							AppServiceUtil.startService(context, intentService);
						}
					}
				}
			}
		}
	};

	/**
	 * Only logs whether the default preferences flag "sentTokenToServer" is set. It is registered
	 * for "registrationComplete" on each resume and unregistered on each pause.
	 */
	private BroadcastReceiver gcmTokenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			boolean sentToken = sharedPreferences
					.getBoolean("sentTokenToServer", false);
			if (sentToken) {
				Log.i("AppActivity", AppActivity.getContext().getString(R.string.gcm_send_message));
			} else {
				Log.i("AppActivity", AppActivity.getContext().getString(R.string.token_error_message));
			}
		}
	};

	/**
	 * Checks Google Play services again and creates the sign-in helper only on first use, so later
	 * calls reuse it. With services and network present it asks for user info without showing an
	 * account picker or requesting access. Otherwise it builds a failure JSON and passes it to
	 * playGamesCallback, the same path native code takes for a real failure.
	 */
	public void gpSignIn() {
		boolean hasNetwork = NetworkUtil.isNetworkAvailable(GameApp.mContext);
		USE_GOOGLE_PLAY_GAME_SERVICES = AppServiceUtil
				.isHasGooglePlayServices(this, true);
		if (USE_GOOGLE_PLAY_GAME_SERVICES && playGamesClient == null) {
			playGamesClient = new GoogleSignInHelper(this, playGamesCallback);
		}
		if (USE_GOOGLE_PLAY_GAME_SERVICES && hasNetwork) {
			((GoogleSignInHelper) playGamesClient).setShowPickUserAccount(false);
			((GoogleSignInHelper) playGamesClient).setIsReqGrantAccessAccount(false);
			playGamesClient.getUserInfo();
		} else {
			try {
				// we call the android to tell the game login is failed
				JSONObject userInfoJSON = new JSONObject();
				userInfoJSON.put("platform", 0);
				userInfoJSON.put("isLogin", 0);
				userInfoJSON.put("ab_test_type", 1);
				// The services check comes first: with no services and no network the code is
				// 50002 and no toast is shown. With services present but no network the code is
				// 50006 and the no-network toast is shown.
				if (!USE_GOOGLE_PLAY_GAME_SERVICES) {
					userInfoJSON.put("error_code", 50002);
				} else if (!hasNetwork) {
					userInfoJSON.put("error_code", 50006);
					NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
				}
				userInfoJSON.put("show_pick_user_account", false);
				userInfoJSON.put("req_authorize", false);
				playGamesCallback.onSignInFailed(userInfoJSON.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化sdk 和 ad
	 */
	public void initActive() {
		// Deferred start-up used when onCreate skipped initSdks. Start and resume are called
		// directly because onStart and onResume already ran while `initialized` was false; they
		// act on adComponents as it is at that moment, because the delayed load in initSdks has
		// not run yet. `initialized` is set before native code is told loading has ended.
		GameApp.getInstance().delayInit();
		initSdks();
		startAdComponents();
		resumeAdComponents();
		initialized = true;
		SocialHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				NativeUtil.androidLoadedEnd();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Exceptions from the sign-in helper are swallowed so the pay, share, picker and ad
		// handlers below still receive the result.
		try {
			if (USE_GOOGLE_PLAY_GAME_SERVICES && playGamesClient != null) {
				playGamesClient.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
		}
		// onKeyUp reads this time stamp and ignores a back key released within 800 ms of it.
		ShareHelper.getInstance().setCallOnActivityResultTime(System.currentTimeMillis());
		super.onActivityResult(requestCode, resultCode, data);
		// The adapter's return value does not stop dispatch; every later handler still receives
		// the result.
		PayAdapter adapter = PayAdapterGetter.getInstance().getAdapter();
		if (adapter != null) {
			if (adapter.handleResult(requestCode, resultCode, data)) {
				// 支付Adapter已处理结果
			}
		}
		ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		if (pictureSelector != null) {
			pictureSelector.onActivityResult(requestCode, resultCode, data);
		}
		if (BREAK_RECORD_SEND_EMAIL_REQUEST == requestCode) {
			NativeUtil.sendEmailCallbackOnGLThread(1);
		}
		// The callback manager and ad components only exist after initSdks. Ad components are
		// offered the result in list order, and the first one returning true ends the loop.
		if (initialized) {
			if (facebookCallbackManager != null) {
				facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
			}

			for (AdProvider component : adComponents) {
				if (component != null && component.activityResult(requestCode, resultCode, data)) {
					break;
				}
			}
		}
		if (NotificationsManager.handleActivityResult(requestCode, resultCode, data) != null) {
			return;
		}

	}

	@Override
	public void onBackPressed() {
		// The first ad component that reports the back press as handled stops it; otherwise the
		// default back handling runs.
		boolean intercept = false;
		for (int i = 0; i < adComponents.size(); i++) {
			AdProvider com = adComponents.get(i);
			if (com != null) {
				if (com.onBackPressed()) {
					intercept = true;
					break;
				}
			}
		}
		if (intercept) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setUpOnCreate always runs; with quick load, SDK setup waits for initActive and
		// `initialized` stays false.
		super.onCreate(savedInstanceState);
		setUpOnCreate();
		if (!GameApp.isQuickLoad) {
			initSdks();
			initialized = true;
		}
	}

	@Override
	@SuppressLint("NewApi")
	public Cocos2dxGLSurfaceView onCreateView() {
		glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// 设置沉浸模式
		hideSystemUi();
		// The arguments are red, green, blue, alpha, depth and stencil sizes: an RGB565 surface
		// with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		// The exit report comes before super.onDestroy. Ad components, and the headset receiver
		// registered in initSdks, are only torn down if initialization happened.
		if (KInfocReportManager.getInstance() != null) {
			KInfocReportManager.getInstance().onGameExit();
		}
		super.onDestroy();
		releaseResources();
		if (initialized) {
			destroyAdComponents();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is accepted only when more than 800 ms have passed since the last activity
		// result or resume. For example, with a stored time of 1000 and a key-up at 1500, the
		// difference of 500 is not above 800, so the event goes to super.onKeyUp.
		boolean isBackClickLegal = false;
		if (System.currentTimeMillis()
				- ShareHelper.getInstance().getCallOnActivityResultTime() > 800) {
			isBackClickLegal = true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && isBackClickLegal) {
			boolean intercept = false;
			for (int i = 0; i < adComponents.size(); i++) {
				AdProvider com = adComponents.get(i);
				if (com != null) {
					if (com.onBackPressed()) {
						intercept = true;
						break;
					}
				}
			}
			if (intercept) {
				return true;
			}
			// If no ad component consumes the key, native code handles back and the event is
			// reported as consumed.
			NativeUtil.onBackKeyClicked();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent is not called here, so getIntent() still returns the launch intent; only this
		// new intent goes through handleLaunchIntent.
		handleLaunchIntent(intent);
	}

	@Override
	protected void onPause() {
		// The app start time is reset to 0 here and in onStop; onResumeWork logs the time since
		// it.
		GameApp.setAppStartTime(0);
		if (KInfocReportManager.getInstance() != null) {
			KInfocReportManager.getInstance().onGamePause();
		}
		super.onPause();
		pauseWork();
		if (initialized) {
			pauseAdComponents();
		}
	}

	@Override
	protected void onResume() {
		// mResumeTime is recorded before any other resume work.
		mResumeTime = System.currentTimeMillis();
		if (KInfocReportManager.getInstance() != null) {
			KInfocReportManager.getInstance().onGameResume();
		}
		super.onResume();
		onResumeWork();
		if (initialized) {
			resumeAdComponents();
		}
	}

	@Override
	public void onShare(final ShareContent shareContent) {
		ShareHelper.getInstance().sharePlatform(this, shareContent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The enter time is recorded on every start, even before initialization.
		recordLastEnterTime();
		if (initialized) {
			startAdComponents();
		}
	}

	@Override
	protected void onStop() {
		// stopWork schedules the delayed report and notifications even when `initialized` is
		// false.
		GameApp.setAppStartTime(0);
		super.onStop();
		stopWork();
		if (initialized) {
			stopAdComponents();
		}
	}

	/**
	 * 设置沉浸模式
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus comes back after another window has covered this one, and the immersive flags are
		// applied again then.
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			hideSystemUi();
		}
	}

	public void registerWiredHead() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.HEADSET_PLUG");
		registerReceiver(wiredHeadReceiver, filter);
	}

	/**
	 * Only one picker at a time receives activity results; a new one replaces the old.
	 */
	public void setPictureSelector(ImagePicker p) {
		if (pictureSelector != null) {
			pictureSelector = null;
		}
		pictureSelector = p;
	}

	/**
	 * Shown only in countries where GDPR is enforced. Declining ends the process through
	 * System.exit(0).
	 */
	public void showGDPRDialog() {
		if (GameApp.isGDPREnforcedCountry) {
			GdprPolicy.showGDPRDialog(this, new GdprPolicy.GdprAgreeListener() {
				@Override
				public void onGDPRAgreed(boolean isAgreed) {
					if (!isAgreed) {
						System.exit(0);
					}
				}
			});
		}
	}

	public void showGiftSuccess() {

	}

	/**
	 * Android throws IllegalArgumentException if the receiver is not registered at this point.
	 */
	public void unRegisterWiredHead() {
		unregisterReceiver(wiredHeadReceiver);
	}

	private void destroyAdComponents() {
		for (AdProvider component : adComponents) {
			if (component != null) {
				component.onDestroy(this);
			}
		}
		/** unregister wiredHeadReceiver broadcast */
		try {
			unregisterReceiver(wiredHeadReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Asks GaidFetcher only while no value is stored under "key_gaid".
	 */
	private void getGAId() {
		String gaid = SharedPrefs.getString("key_gaid");
		if (TextUtils.isEmpty(gaid)) {
			GaidFetcher.getInstance().asyncGetGAId(this);
		}
	}

	private void handleDeepLink() {
		Intent e = this.getIntent();
		if (e != null) {
			Uri data = e.getData();
			if (data != null) {
				String uriString = data.toString();
				boolean deepLinkInstall = false;
				String host = null;

				Uri url = AppLinks.getTargetUrlFromInboundIntent(this, e);
				if (url != null) {
					deepLinkInstall = false;
				}
				if (TextUtils.isEmpty(uriString)) {
					return;
				}

				int index = uriString.indexOf("?");
				if (index < 0 || index >= uriString.length()) {
					return;
				}

				host = uriString.substring(0, index);
				host = host.replace("pianotiles2share://story/", "");
				if (!TextUtils.isEmpty(host) && !host.trim().equals("1000")) {
					if (host.trim().equals("1001")) {
						deepLinkInstall = true;
					}
				}
			}
		}
	}

	/**
	 * 处理启动或新到的Intent
	 */
	private void handleLaunchIntent(Intent intent) {
		// Handles three independent cases on one intent: a local notification with JSON data, a
		// week-race open, and a push bundle under "push".
		if (intent != null) {
			// 本地推送逻辑
			if (intent.getBooleanExtra("notification", false)) {
				// Extra fields are merged into notify_data. If notify_data is not valid JSON, the
				// exception is swallowed and the raw string is passed on unchanged. An action of
				// 0, the default when the extra is missing, sends nothing to native code.
				final String version = intent
						.getStringExtra("notification_version");
				int id = intent.getIntExtra("notify_cloud_id", 0);
				int action = intent.getIntExtra("notify_action", 0);
				int style = intent.getIntExtra("notify_img_style", 0);
				String dataStr = intent.getStringExtra("notify_data");
				int textId = intent.getIntExtra("notify_text_id", 0);
				try {
					JSONObject dataJson;
					if (!TextUtils.isEmpty(dataStr)) {
						dataJson = new JSONObject(dataStr);
					} else {
						dataJson = new JSONObject();
					}
					dataJson.put("notification_version", version);
					dataJson.put("notify_img_style", style);
					dataJson.put("notify_cloud_id", id);
					dataJson.put("notify_text_id", textId);
					dataStr = dataJson.toString();
				} catch (Exception e) {
				}
				if (action != 0) {
					final String finalDataStr = dataStr;
					final int finalAction = action;
					Cocos2dxHelper.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							NativeUtil.doNotificationAction(finalAction,
									finalDataStr);
						}
					});
				}
			}
			if (intent.getBooleanExtra("week_race", false)) {
				// The page opens 300 ms later on the main thread and reads the race id stored
				// under "key_week_race_id_just_end", defaulting to "".
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						String key = SharedPrefs
								.getString("key_week_race_id_just_end", "");
						NativeUtil.openGetWeekRaceDiamondPage(key);
						ShareHelper.getInstance().reportWhitetile2Class(
								605, 2, 0, 0);
					}
				}, 300);
			}
			// Called for every non-null intent, whatever its extras are.
			NotificationsManager.presentCardFromNotification(this);
			// facebook notify
			Bundle extras = intent.getBundleExtra("push");
			if (extras != null) {
				String function_id = extras.getString("function_id");
				// Stays -1 when function_id is missing or not numeric, so those pushes take the
				// default branch. For example "1" leads to the VIP store notification after 300
				// ms, while "abc" leads to presentCard.
				int functionId = -1;
				if (!TextUtils.isEmpty(function_id)) {
					try {
						functionId = Integer.parseInt(function_id);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				switch (functionId) {
				case 1:
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							NativeUtil.pushVipStoreNotify();
						}
					}, 300);
					break;
				default:
					try {
						NotificationsManager.presentCard(this, extras);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				// Reporting and open logging run for every push bundle, whichever branch was
				// taken.
				ShareHelper.getInstance().reportMessagePush(
						PushUtil.getCampaignId(extras), function_id, 2);
				EventLogger.getInst().getAppEventsLogger()
						.logPushNotificationOpen(extras, intent.getAction());
			}
		}
	}

	/**
	 * Unregistering is wrapped in a try block because the receiver may not be registered, and the
	 * manager may still be null.
	 */
	private void pauseAdComponents() {
		UMGameAgent.onPause(this);
		for (AdProvider component : adComponents) {
			if (component != null) {
				component.onPaused(this);
			}
		}
		try {
			localBroadcastManager.unregisterReceiver(gcmTokenReceiver);
		} catch (Exception e) {
		}
	}

	private void pauseWork() {
		ActivityLogger.log("AppActivity onPause", this);
		AppEventsLogger.deactivateApp(this);
		mResume = false;
		// Mirrors mResume in preferences; onResumeWork sets it back to true.
		SharedPrefs.setBoolean("key_gameproblem_isresume", false);
		unregisterNetReceiver();
	}

	private void recordLastEnterTime() {
		GameTimeStore.setLastEnterGameTime(System.currentTimeMillis());
	}

	/**
	 * A new receiver is created on every resume; pauseWork calls unregisterNetReceiver, which
	 * unregisters it and clears the field.
	 */
	private void registerNetReceiver() {
		Log.d("NetReceiver", "registNetReceiver");
		netStatReceiver = new NetStatReceiver(getContext());
		netStatReceiver.setOnNetStatListener(new NetStatReceiver.NetStatListener() {
			@Override
			public void onConnectingTimeOut() {
				Log.d("NetReceiver", "onConnectingTimeOut");

			}

			@Override
			public void onNetConnected() {
				Log.d("NetReceiver", "onNetConnected");
				long currentTime = System.currentTimeMillis();
				// Prepares ad type 1 only when it cannot show yet, and at most once every 15 s.
				// For example, with a prepare at t=0, a reconnect at t=10000 is skipped and one at
				// t=20000 prepares again. Because the field starts at 0, the first connect always
				// passes.
				if (!NativeUtil.canAdShow(1, 0, 0, false)) {
					if ((currentTime - lastAdPrepareTime) > 15000) {
						NativeUtil.adPrepare(1);
						lastAdPrepareTime = currentTime;
					}
				}
			}

			@Override
			public void onNetConnecting() {
				Log.d("NetReceiver", "onNetConnecting");

			}

			@Override
			public void onWifiDisabled() {
				Log.d("NetReceiver", "onWifiDisabled");

			}

			@Override
			public void onWifiEnabled() {
				Log.d("NetReceiver", "onWifiEnabled");

			}
		});
	}

	/**
	 * Each step guards against a partly initialized activity. The home receiver is nulled so it is
	 * unregistered only once, and the access-token receiver exists only if initSdks ran.
	 * Abandoning focus with a null listener pairs with the null-listener request in setUpOnCreate.
	 */
	private void releaseResources() {
		if (homeKeyReceiver != null) {
			try {
				unregisterReceiver(homeKeyReceiver);
			} catch (Exception e) {
			}
			homeKeyReceiver = null;
		}
		if (accessTokenReceiver != null) {
			localBroadcastManager.unregisterReceiver(accessTokenReceiver);
		}
		ConnectionChangedReceiver
				.unregisterNetworkListener(networkChangeListener);
		PayAdapter mPayAdapter = PayAdapterGetter.getInstance().getAdapter();
		if (mPayAdapter != null)
			mPayAdapter.onDestory();
		ShareHelper.getInstance().setOnShareListener(null);
		ShareHelper.getInstance().destory();
		/** Dref imagePicker object */
		pictureSelector = null;
		/** abandon audiofocus manually */
		audioManager.abandonAudioFocus(null);
		TaskQueue.clear();
	}

	private void resumeAdComponents() {
		UMGameAgent.onResume(this);
		// The app id defaults to the Play build; Amazon and Naranya flavors replace it, and the
		// Amazon check takes priority.
		String facebookId = getResources().getString(R.string.facebook_app_id_gp);
		if (FlavorUtil.isAmazonFlavor()) {
			facebookId = getResources().getString(R.string.facebook_app_id_amazon);
		} else if (FlavorUtil.isNaranyaFlavor()) {
			facebookId = getResources().getString(R.string.facebook_app_id_naranya);
		}
		AppEventsLogger.activateApp(this, facebookId);
		for (AdProvider component : adComponents) {
			if (component != null) {
				component.onResume(this);
			}
		}
		// Paired with the unregister in pauseAdComponents, so the receiver is only active while
		// the activity is resumed.
		localBroadcastManager.registerReceiver(gcmTokenReceiver,
				new IntentFilter("registrationComplete"));
	}

	public static Activity getActivityRef() {
		return (activityRef == null) ? null : activityRef.get();
	}

	/**
	 * Removing delayedReportTask cancels the report stopWork scheduled, when the user returns
	 * within the delay. The refresh task is queued first and TaskQueue.execute is posted, so it
	 * runs on a later pass of the main looper rather than inside onResume.
	 */
	private void onResumeWork() {
		ActivityLogger.log("AppActivity onResume", this);
		hideSystemUi();
		ShareHelper.getInstance().setCallOnActivityResultTime(
				System.currentTimeMillis());
		handler.removeCallbacks(delayedReportTask);
		ShareHelper.getInstance().setOnShareListener(this);
		showGiftSuccess();
		if (GameSceneManager.getInstance().isMainPageShow()) {
			CardManager.getInstance().addCardAward();
		}
		TaskQueue.addTask(new TaskQueue.Task() {

			@Override
			public void execute() {
				NativeUtil.refreshSDKMessage();
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				TaskQueue.execute();
			}
		});
		SharedPrefs.setBoolean("key_h5_login", false);
		SharedPrefs.setBoolean("key_gameproblem_isresume", true);
		// A value of 0 means unset, so only the first resume after it was cleared records the
		// time.
		if (GameApp.getActiveResumeEndTime() == 0) {
			GameApp.setActiveResumeEndTime(System.currentTimeMillis());
		}

		mResume = true;
		Log.d("lifecycleaaaa", "lifecycle----6 time = "+ (System.currentTimeMillis() - GameApp.getAppStartTime()));

		registerNetReceiver();
	}

	/**
	 * Refreshes the token when it expires within two days; 172800000 ms is 48 hours. For example,
	 * a token expiring in 30 hours lies before now plus 48 hours, so a refresh is started.
	 */
	private void refreshFacebookToken() {
		AccessToken currentToken = AccessToken.getCurrentAccessToken();
		if (currentToken == null) {
			return;
		}
		Date expiresDate = currentToken.getExpires();
		Date curDate = new Date(System.currentTimeMillis());
		Date twoDaysAfter = new Date(curDate.getTime() + 172800000);
		if (twoDaysAfter.after(expiresDate)) {
			AccessToken.refreshCurrentAccessTokenAsync();
		}
	}

	/**
	 * 创建的时候对一些监听进行初始化
	 */
	private void setUpOnCreate() {
		// activityRef is set first so that code run later, including the delayed ad-component
		// onCreate, can reach this activity; the launch intent is handled before the other
		// listeners are set up.
		activityRef = new WeakReference<>(this);
		handleLaunchIntent(getIntent());
		SharedPrefs.setBoolean("key_gameproblem_adshowed", false);
		SessionReporter.reportOpen(this, 1);
		ConnectionChangedReceiver.registerNetworkListener(networkChangeListener); // network
		handleDeepLink();
		saveScreenSize();
		SocialHelper.initHandleAndGLSurfaceView(Cocos2dxGLSurfaceView
				.getInstance());
		PayAdapterGetter.getInstance().init(this);
		ShareHelper.getInstance().setOnShareListener(this);
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		// Focus is requested with a null listener, so focus-change callbacks are not delivered to
		// this activity.
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		// 注册监听home键
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeKeyReceiver, filter);
		startReportService();
		GdprPolicy.setReport(new GdprPolicy.GdprReportListener() {
			@Override
			public void doReport(String event, String param) {
				InternalPushHelper.reportData(event, param);
			}
		});
		showGDPRDialog();
	}

	/**
	 * Each outcome is sent to native code with a first argument of 1 and error code 0 for success,
	 * 1 for cancel and 2 for error; only an error carries a message.
	 */
	private void initFacebookLogin() {
		facebookCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(facebookCallbackManager,
				new FacebookCallback<LoginResult> () {

					@Override
					public void onCancel() {
						int errCode = 1;
						String errMsg = null;
						NativeUtil.loginCallbackOnGLThread(1, errCode, errMsg);
					}

					@Override
					public void onError(FacebookException exception) {
						int errCode = 2;
						String errMsg = (exception != null) ? exception
								.getMessage() : "unknow facebook login error!";
						NativeUtil.loginCallbackOnGLThread(1, errCode, errMsg);
					}

					@Override
					public void onSuccess(LoginResult result) {
						int errCode = 0;
						String errMsg = null;
						NativeUtil.loginCallbackOnGLThread(1, errCode, errMsg);
					}
				});
	}

	/** hide system UI on wide devices **/
	private void hideSystemUi() {
		// Runs only above API 18, where the immersive sticky flag exists. The second call sets the
		// full set of flags that hide the navigation and status bars.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			View view = this.getWindow().getDecorView();
			view.setSystemUiVisibility(
					8
			);
			view.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_LOW_PROFILE
			);
		}
	}

	/**
	 * 初始化所有sdk
	 */
	private void initSdks() {

		// Initializes analytics, the headset receiver, the GAID, Facebook login and the token
		// listener first. Ad components are loaded and given onCreate 500 ms later on this
		// thread's looper; getActivityRef may be null by then, and that null is passed on
		// unchanged.
		UMGameAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_GAME);
		UMGameAgent.init(this);
		registerWiredHead();
		getGAId();
		initFacebookLogin();
		String facebookId = getResources().getString(R.string.facebook_app_id_gp);
		if (FlavorUtil.isAmazonFlavor()) {
			facebookId = getResources().getString(R.string.facebook_app_id_amazon);
		} else if (FlavorUtil.isNaranyaFlavor()) {
			facebookId = getResources().getString(R.string.facebook_app_id_naranya);
		}
		refreshFacebookToken();
		setupAccessTokenReceiver();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadAdComponents();
				for (AdProvider component : adComponents) {
					if (component != null) {
						component.onCreate(getActivityRef());
					}
				}
			}
		}, 500);
		EventLogger.getInst().logEvent("active_main");
		EventLogger.getInst().logAppLaunchEvent();

		BackgroundExecutor.post(new Runnable() {
			@Override
			public void run() {
				CardManager.getInstance().reportAppInstallByCloud();
			}
		});
		// The registration service starts only when Google Play services are present.
		if (AppServiceUtil.isHasGooglePlayServices(this, false)) {
			Intent intent = new Intent(getContext(),RegistrationIntentService.class);
			AppServiceUtil.startService(getContext(),intent);
		}
		InternalPushManager.getInst().setListener(new InternalPushScreen.InternalPushListener() {
			@Override
			public void onShow() {
			}
			@Override
			public void onClose() {
				SocialHelper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						DebugLog.d("internal_push", "NativeUtil.onOpenScreenClose()");
						NativeUtil.onOpenScreenClose();
					}
				});
			}
			@Override
			public void onVideoStarted() {

			}

			@Override
			public void onVideoCompleted(boolean skip) {
			}
		});

		int state = AppServiceUtil.getIs50Proba() ? 1 : 2;
		new TabShowReporter().report(1040, state, 0, 0, 0, "");
		// App-event auto logging and advertiser ID collection follow the stored GDPR consent and
		// are turned off when it is not given.
		if(GdprPolicy.checkIfGDPRAgreedAdStayInformed(this)) {
			FacebookSdk.setAutoLogAppEventsEnabled(true);
			FacebookSdk.setAdvertiserIDCollectionEnabled(true);
		} else {
			FacebookSdk.setAutoLogAppEventsEnabled(false);
			FacebookSdk.setAdvertiserIDCollectionEnabled(false);
		}
	}

	/**
	 * Keys come from AdManager.getCloudKey, and null instances are skipped. List order follows key
	 * order, and that decides which component first handles back presses and activity results.
	 */
	private void loadAdComponents() {
		Integer[] components = AdManager.getCloudKey();
		for (int i = 0; i < components.length; i++) {
			AdProvider component = AdManager.getAdInstance(components[i], null);
			if (component != null) {
				adComponents.add(component);
			}
		}
	}

	/**
	 * Stays null until gpSignIn creates it, so every start, stop and result call checks for null.
	 */
	protected SignInHelper playGamesClient = null;

	/** after the sign-in succeed or failed, the callback will be called */
	SignInHelper.SignInListener playGamesCallback = new SignInHelper.SignInListener() {

		@Override
		public void onSignInFailed(String userInfoJSON) {
			NativeUtil.reqPlayGamesUserInfoCallBackOnGLThread(userInfoJSON);
		}

		@Override
		public void onSignInSucceeded(String userInfoJSON) {
			NativeUtil.reqPlayGamesUserInfoCallBackOnGLThread(userInfoJSON);
		}
	};

	/**
	 * 上报当前运行环境GPU信息
	 */
	@Override
	public void ReportGL(GL10 gl) {
		// Reads version, vendor and renderer from the GL10 handle passed in by the renderer and
		// stores them in DeviceStateCache.
		DeviceStateCache.getInstanse().setGpuGlVersion(gl.glGetString(GL10.GL_VERSION));
		DeviceStateCache.getInstanse().setGpuGlVendor(gl.glGetString(GL10.GL_VENDOR));
		DeviceStateCache.getInstanse().setGpuGlRenderer(gl.glGetString(GL10.GL_RENDERER));
	}

	/**
	 * Stored only once, as "widthxheight" such as "1080x1920", using the display size in the
	 * current orientation.
	 */
	private void saveScreenSize() {
		String screenSize = SharedPrefs.getString("key_screen_display_size", null);
		if (TextUtils.isEmpty(screenSize)) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			String sizeStr = String.valueOf(metrics.widthPixels) + "x"
					+ String.valueOf(metrics.heightPixels);
			SharedPrefs.setString("key_screen_display_size", sizeStr);
		}
	}

	private void scheduleNotifications() {
		Intent intent = new Intent(getApplicationContext(), ReportService.class);
		intent.putExtra("command_start_report",
				"command_schedule_all_notifications");
		AppServiceUtil.startService(this, intent);
	}

	/**
	 * Also creates localBroadcastManager, which the resume and pause ad paths rely on afterwards.
	 */
	private void setupAccessTokenReceiver() {
		localBroadcastManager = LocalBroadcastManager
				.getInstance(GameApp.mContext);
		IntentFilter filter = new IntentFilter(
				"com.facebook.sdk.ACTION_CURRENT_ACCESS_TOKEN_CHANGED");
		accessTokenReceiver = new AccessTokenChangedReceiver();
		localBroadcastManager.registerReceiver(accessTokenReceiver, filter);
	}

	private void startAdComponents() {
		for (AdProvider component : adComponents) {
			if (component != null) {
				component.onStart(this);
			}
		}
		// The Play Games client is started only after gpSignIn has created it and services are
		// available.
		if (USE_GOOGLE_PLAY_GAME_SERVICES && playGamesClient != null)
			playGamesClient.onStart(this);
	}

	private void startReportService() {
		Intent intent = new Intent(getApplicationContext(), ReportService.class);
		intent.putExtra("report_channel", true);
		AppServiceUtil.startService(this, intent);
	}

	private void stopAdComponents() {
		for (AdProvider component : adComponents) {
			if (component != null) {
				component.onStop(this);
			}
		}
		if (USE_GOOGLE_PLAY_GAME_SERVICES && playGamesClient != null)
			playGamesClient.onStop();
	}

	private void stopWork() {
		ActivityLogger.log("AppActivity onStop", this);

		// The delay is read in seconds, defaulting to 50, and converted to milliseconds, so the
		// default posts the report after 50000 ms.
		int delayedReportSeconds = CloudConfigManager
				.getInstance()
				.getIntValue(2, "section_probability",
						"CLOUD_KEY_REPORT_DELAYED_TIME", 50);
		handler.postDelayed(delayedReportTask, delayedReportSeconds * 1000);
		GameTimeStore.setLastExitGameTime(System.currentTimeMillis());
		scheduleNotifications();
	}

	private void unregisterNetReceiver() {
		Log.d("NetReceiver", "unregistNetReceiver");
		// The receiver field is cleared in the finally block, so a failed unregister still lets
		// the next resume create a fresh receiver.
		if (getContext() == null) {
			return;
		}
		if (netStatReceiver != null)
			try {
				getContext().unregisterReceiver(netStatReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				netStatReceiver = null;
			}
	}
}
