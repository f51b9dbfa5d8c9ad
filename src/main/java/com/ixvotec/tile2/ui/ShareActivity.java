/*
 * Shows a sharing screen for a finished song: the song name, score and a star or crown rank, a
 * rotating circular disc image that the user can replace from the gallery or camera, and a share
 * button that hands off to ShareHelper. onCreate reads the show type from the intent, builds the
 * views and background, and starts track playback. onResume reloads any saved disc image and
 * starts the rotation, and for show type 1 it also starts the light and share button pulses;
 * onPause cancels the timed animations, clears pending messages and stops the recording. On a
 * first share, a Handler shows a timed tip popup beside the picture buttons, and a second tip
 * follows once a picture is chosen; onDestroy then records that the first share has happened.
 * Activity and permission results are forwarded to ShareHelper and the picture picker.
 */
package com.ixvotec.tile2.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvotec.share.EventLogger;
import com.ixvotec.share.ShareConfig;
import com.ixvotec.share.ShareContent;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.lptms1.R;
import com.ixvotec.tile2.ui.view.CircularImageView;
import com.ixvotec.tile2.ui.view.ScoreRankView;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.Logger;
import com.ixvotec.util.AppServiceUtil;
import com.ixvotec.util.IoUtil;
import com.ixvotec.util.SocialHelper;
import com.ixvotec.util.ViewPulseAnimator;
import com.ixvotec.util.ActivityLogger;
import com.ixvotec.util.TrackPlayer;
import com.ixvotec.util.ImagePicker;
import com.umeng.analytics.game.UMGameAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Acts as its own click, share and picture-change listener; it registers as ShareHelper's share
 * listener in onCreate and clears that in onDestroy.
 */
public class ShareActivity extends Activity implements View.OnClickListener,
		ShareHelper.OnShareListener, ImagePicker.PictureChangedListener {
	private TextView scoreView;
	private TextView songNameView;
	private TextView shareButton;
	private CircularImageView cdImageView;
	private ImageView closeButton;
	private ImageView cameraButton;
	private ImageView galleryButton;
	private ImageView lightView;

	/**
	 * Comes from the "show_type" extra and defaults to 0; value 1 selects the special background
	 * and default disc image and turns on the light and share button pulses in onResume.
	 */
	private int showType = 0;
	private Typeface typeface = null;
	/**
	 * True only when the stored first-share flag is unset or true and ShareHelper reports the
	 * first tip should show; it gates both tips and the flag write in onDestroy.
	 */
	private boolean isFirstShare = false;
	private ImagePicker pictureChooser = null;
	private PopupWindow tipPopup = null;
	/**
	 * While true, a finished gallery pulse starts a camera pulse and the reverse, so the two icons
	 * alternate; tapping either icon clears it.
	 */
	private boolean pendingIconAnim = false;
	/**
	 * Set once tip one is shown; this stops onResume from queuing it again and lets
	 * onPictureChanged queue tip two.
	 */
	private boolean tipShown = false;
	private String songName;
	private ScoreRankView rankView;
	/**
	 * Kept so the rotation can be cancelled before a restart and on pause; lightAnimator likewise
	 * holds the light's latest pulse set.
	 */
	private Animator rotateAnimator;
	private Animator lightAnimator;
	private ViewPulseAnimator buttonAnimator;

	private boolean isReserved = false;//是否为预留
	private boolean isXmasTheme = false;//是否为圣诞定制，圣诞为true

	
	/**
	 * Must run after setContentView, handleIntent and the songName assignment, because it reads
	 * the views, showType and songName.
	 */
	private void initViews() {
		scoreView = (TextView) findViewById(R.id.txt_game_score);
		songNameView = (TextView) findViewById(R.id.txt_song_name);
		songNameView.setText(songName);
		applyTypeface(songNameView);
		applyTypeface(scoreView);
		scoreView.setText(ShareConfig.sScore);

		shareButton = (TextView) findViewById(R.id.btn_share);
		shareButton.setText(NativeUtil.getLanguageTextByKey("share_title"));
		cameraButton = (ImageView) findViewById(R.id.img_open_camera);
		galleryButton = (ImageView) findViewById(R.id.img_open_gallery);
		lightView = (ImageView) findViewById(R.id.img_light);
		cdImageView = (CircularImageView) findViewById(R.id.img_CD);
		closeButton = (ImageView) findViewById(R.id.img_btn_close);

		// The same params object is edited and set back, so only the bottom margin changes: 50 dp
		// in the plain theme and 30 dp in the themed one.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shareButton.getLayoutParams();
		if(!isXmasTheme) {
			// 修改分享按钮为蓝色
			shareButton.setBackgroundResource(R.drawable.bnt_share_xmas_h5_normal);
			shareButton.setTextColor(getResources().getColor(R.color.share_btn_text_blue));
			// 重置按钮margin
			lp.bottomMargin = AppServiceUtil.dp2px(50);
			shareButton.setLayoutParams(lp);
			// 非圣诞，修改默认背景
			if (1 == showType) {
				cdImageView.setImageDrawable(getResources().getDrawable(R.drawable.cd_default_bg_special_music));
			} else {
				cdImageView.setImageDrawable(getResources().getDrawable(R.drawable.cd_default_bg));
			}
		} else {
			// 如果是圣诞，需要显示圣诞的分享按钮和默认背景
			shareButton.setBackgroundResource(R.drawable.bnt_share_xmas_h5);
			shareButton.setTextColor(getResources().getColor(R.color.share_btn_text_white));
			// 重置按钮margin
			lp.bottomMargin = AppServiceUtil.dp2px(30);
			shareButton.setLayoutParams(lp);
			cdImageView.setImageDrawable(getResources().getDrawable(R.drawable.cd_default_bg));
		}
		rankView = (ScoreRankView) findViewById(R.id.score_rank_view);
		// Levels below 4 show that many stars, and higher levels show crowns counted from 4: level
		// 2 gives 2 stars, and level 5 gives 5 - 3 = 2 crowns.
		int scoreLevel = this.getScoreLevel();
		boolean isStar = scoreLevel < 4;
		int level = isStar ? scoreLevel % 4 : scoreLevel - 3;
		int resourceId = isStar ? R.drawable.icon_star : R.drawable.icon_crown;
		rankView.setRankResource(resourceId, level);
		// 不管是否圣诞皮肤，星级或皇冠始终显示

		shareButton.setOnClickListener(this);
		cdImageView.setOnClickListener(this);
		galleryButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	/**
	 * Created during construction, so it uses the activity's main looper and all tip work runs on
	 * the UI thread; message 1 shows tip one, MSG_SHOW_TIP_TWO shows tip two, and both dismiss
	 * messages close the current popup.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Tips are skipped below Honeycomb, where the property-animation pulses they pair with
			// cannot run.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				return;
			if (msg.what == 1) {
				View tipView = LayoutInflater.from(ShareActivity.this).inflate(R.layout.pop_up_from_right, null);
				String tipOne = getString(R.string.tip_one);
				showTipPopup(tipView, tipOne);
				startPulseAnimation(galleryButton);

				// The position is taken from the camera icon on screen: with the camera at (600,
				// 1200), the gallery 100 px wide, the camera 100 px tall, and dp2px(15) and
				// dp2px(10) giving 30 and 20, xOff is 600 - 100 - 30 = 470 and yOff is 1200 - 20 -
				// 100 = 1080.
				int[] posi = new int[2];
				cameraButton.getLocationOnScreen(posi);
				int pwWidth = tipPopup.getContentView().getMeasuredWidth();
				int xOff = posi[0] - galleryButton.getWidth() - AppServiceUtil.dp2px(15);
				int yOff = posi[1] - AppServiceUtil.dp2px(10) - cameraButton.getHeight();
				tipPopup.showAtLocation(galleryButton, Gravity.TOP | Gravity.LEFT, xOff, yOff);
				// The tip dismisses itself after 5 s; onPause removes this message and dismisses
				// the popup directly.
				ShareActivity.this.messageHandler.sendEmptyMessageDelayed(MSG_DISMISS_FIRST, 5000);
				tipShown = true;
			} else if (msg.what == MSG_SHOW_TIP_TWO) {
				View tipView = LayoutInflater.from(ShareActivity.this).inflate(R.layout.pop_up_from_right, null);
				String tipTwo = getString(R.string.tip_two);
				showTipPopup(tipView, tipTwo);

				// Tip two uses fixed offsets of 20 dp and 100 dp from the top-left corner instead
				// of an icon's position.
				int xOff = AppServiceUtil.dp2px(20);
				int yOff = AppServiceUtil.dp2px(100);
				tipPopup.showAtLocation(galleryButton, Gravity.TOP | Gravity.LEFT, xOff, yOff);
				ShareActivity.this.messageHandler.sendEmptyMessageDelayed(MSG_DISMISS_TWO, 5000);
			} else if (msg.what == MSG_DISMISS_FIRST) {
				// The popup may already be gone, for example replaced by showTipPopup or dismissed
				// in onPause, so it is checked first.
				if (tipPopup != null && tipPopup.isShowing()) {
					tipPopup.dismiss();
					tipPopup = null;
				}
			} else if (msg.what == MSG_DISMISS_TWO) {
				if (tipPopup != null && tipPopup.isShowing()) {
					tipPopup.dismiss();
					tipPopup = null;
				}
			}
		}
	};

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	class AnimationEndListener implements Animator.AnimatorListener {
		private View target;

		public AnimationEndListener(View target) {
			this.target = target;
		}

		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if (target == null)
				return;
			switch (target.getId()) {
			case R.id.img_open_gallery:
				if (pendingIconAnim) {
					startPulseAnimation(cameraButton);
				}
				break;
			case R.id.img_open_camera:
				if (pendingIconAnim) {
					startPulseAnimation(galleryButton);
				}
				break;
			case R.id.img_light:
				startPulseAnimation(lightView);
				break;
			}
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			// A cancelled pulse ends without starting the next one.
			target = null;
		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

	}

	/**
	 * Minimum gap in milliseconds between two accepted shares; as a static field it applies to
	 * every instance.
	 */
	private static int shareIntervalMs = 800;
	/**
	 * Time of the last accepted share; it starts at 0, so the first tap always passes.
	 */
	private long lastShareTime = 0L;

	@Override
	public void onClick(View view) {
		// Only the share button sets a positive type, and every other handled id returns early, so
		// the throttle below applies only to shares.
		int type = -1;
		switch (view.getId()) {
		case R.id.btn_share:
			type = 5;
			break;
		case R.id.img_btn_close:
			// 分享页关闭时通知native
			NativeUtil.onShareH5ViewClosed();
			EventLogger.getInst().logEvent("clk_quit_chg_cd_cover_pg");
			int tab = EventLogger.getTabByScene(ShareConfig.getSceneTypeOfResultPage());
			ShareHelper.getInstance().reportShareData(tab, 6355, 0, 2);
			finish();
			return;
		case R.id.img_CD:
			ensurePictureChooser();
			pictureChooser.openGallery();
			// With isFirstShare cleared, a picture picked this way queues no second tip, and
			// onDestroy leaves the stored first-share flag unchanged.
			isFirstShare = false;
			return;
		case R.id.img_open_gallery:
			// Clearing the flag stops the alternating icon pulses once the current set ends.
			pendingIconAnim = false;
			ensurePictureChooser();
			pictureChooser.openGallery();
			return;
		case R.id.img_open_camera:
			pendingIconAnim = false;
			ensurePictureChooser();
			pictureChooser.openCameraWithPermissionCheck();
			return;
		}
		long time = System.currentTimeMillis();
		// 分享时间间隔需大于800毫秒
		if (type > 0 && time - lastShareTime > shareIntervalMs) {
			lastShareTime = time;
			// The listener is set again just before sharing, so the onShare callback reaches this
			// activity.
			ShareHelper.getInstance().setOnShareListener(this);
			String score = NativeUtil.getScore();
			ShareHelper.getInstance().socialShare(score, songName, null, type);
			EventLogger.getInst().logEvent("clk_share_btn_h5_pg");
		}
	}

	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void startPulseAnimation(View view) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return;

		AnimatorSet as = new AnimatorSet();
		ObjectAnimator oaAlpha = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.6f, 1.0f);
		oaAlpha.setRepeatCount(1);
		oaAlpha.setRepeatMode(ObjectAnimator.REVERSE);

		ObjectAnimator oaX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.100f, 1.0f);
		oaX.setRepeatCount(1);
		oaX.setRepeatMode(ObjectAnimator.RESTART);

		ObjectAnimator oaY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.100f, 1.0f);
		oaY.setRepeatCount(1);
		oaY.setRepeatMode(ObjectAnimator.RESTART);

		as.setDuration(1500);
		as.playTogether(oaAlpha, oaX, oaY);
		as.addListener(new AnimationEndListener(view));
		as.start();
		// Only the light's set is kept, so onPause can cancel it; icon pulses are not tracked.
		if (view == lightView) {
			lightAnimator = as;
		}
	}

	private static final int MSG_SHOW_TIP_TWO = 2;
	private static final int MSG_DISMISS_FIRST = 3;
	private static final int MSG_DISMISS_TWO = 4;

	/**
	 * A missing extra gives 0; onResume reads showType again, but the views and background built
	 * in onCreate keep the earlier choice.
	 */
	private void handleIntent(Intent intent) {
		if (intent == null)
			return;
		this.showType = intent.getIntExtra("show_type", 0);
	}

	/**
	 * Replaces any current popup and builds a wrap-content window holding the tip text, but does
	 * not show it; the caller must then call showAtLocation on tipPopup.
	 */
	private void showTipPopup(View v, String tip) {
		if (tipPopup != null) {
			if (tipPopup.isShowing()) {
				tipPopup.dismiss();
			}
			tipPopup = null;
		}

		tipPopup = new PopupWindow(v, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tipPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
		TextView txtTip = (TextView) v.findViewById(R.id.txt_popup_window_content);
		txtTip.setText(tip);
		applyTypeface(txtTip);
	}

	/**
	 * The font is loaded once and cached; if loading throws, the error is logged, the view keeps
	 * its default font, and the next call tries again.
	 */
	private void applyTypeface(TextView view) {
		if (typeface == null) {
			try {
				AssetManager asset = getAssets();
				typeface = Typeface.createFromAsset(asset, "fonts/Futura condensed.ttf");
			} catch (RuntimeException e) {
				Logger.error("ShareActivity", e.getMessage());
				typeface = null;
			}
		}

		if (typeface != null) {
			view.setTypeface(typeface);
		}
	}

	/**
	 * Runs on every resume, so a saved image replaces the default disc image set in initViews;
	 * without the file, the default stays.
	 */
	private void loadSavedCdImage() {
		File file = getFileStreamPath("share_CD_bg.jpg");
		if (file.exists()) {
			String path = file.getAbsolutePath();
			Bitmap b = BitmapFactory.decodeFile(path, null);
			// 重编码后可能丢失density信息，需要指定
			BitmapDrawable drawable = new BitmapDrawable(getResources(), b);
			cdImageView.setImageDrawable(drawable);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void startRotateAnimation(View target) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return;
		// The previous turn stops, so only one rotation runs; onPause stops it and onResume starts
		// it again.
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
		}
		ObjectAnimator rotate = ObjectAnimator.ofFloat(target, "rotation", 0, 360);
		rotateAnimator = rotate;
		rotate.setDuration(15000);
		rotate.setRepeatMode(ObjectAnimator.RESTART);
		rotate.setRepeatCount(ObjectAnimator.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.start();
	}

	private void showCdImage() {
		cdImageView.setVisibility(View.VISIBLE);
	}

	private void startButtonAnimation(View target) {
		// Skipped below Honeycomb, like the other property animations.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return;
		// One pulse for the screen's life: later resumes find it running, and onDestroy stops it.
		if (buttonAnimator == null) {
			buttonAnimator = new ViewPulseAnimator(target, 1500, 0, 500, 0.5f);
		}
		buttonAnimator.initIfNecessary();
	}

	@Override
	public void onShare(ShareContent content) {
		ShareHelper.getInstance().sharePlatform(this, content);
	}

	@Override
	public void onPictureChanged(boolean changed, String path) {
		if (changed && !TextUtils.isEmpty(path)) {
			Bitmap b = BitmapFactory.decodeFile(path, null);
			// 重编码后可能丢失density信息，需要指定
			BitmapDrawable drawable = new BitmapDrawable(getResources(), b);
			cdImageView.setImageDrawable(drawable);
		}
		// Tip two follows 500 ms later only during a first share in which tip one was shown, and
		// the rotation restarts from 0 degrees.
		if (isFirstShare && tipShown) {
			messageHandler.sendEmptyMessageDelayed(MSG_SHOW_TIP_TWO, 500);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				startRotateAnimation(cdImageView);
			}
		}
	}

	/**
	 * The picker is built on first use, so the result forwarders below skip it until a picture
	 * button has been tapped.
	 */
	private void ensurePictureChooser() {
		if (pictureChooser == null) {
			pictureChooser = new ImagePicker(this);
			pictureChooser.setOnPictureChangedListener(this);
		}
	}
	
	private int getScoreLevel() {
		return SocialHelper.getScoreLevel();
	}

	/**
	 * Crops the chosen asset with a region decoder and returns the bitmap, or null on a read
	 * error; the stream is closed in either case.
	 */
	private Bitmap decodeBackground() {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			Rect r = new Rect(0, 0, 0, 0);
			// The themed image is cut to 31/40 of each side starting 20 px in: an 800 x 1280 image
			// gives Rect(20, 0, 620, 992), a 600 x 992 bitmap.
			if (isXmasTheme) {
				is = getAssets().open("res/UI/UIPlist/bg_share_xmas.png");
				BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(is, false);
				int width = decoder.getWidth() * 31 / 40;
				int height = decoder.getHeight() * 31 / 40;
				r.set(20, 0 , width, height);
				bitmap = decoder.decodeRegion(r, new BitmapFactory.Options());
				decoder.recycle();
			} else if (1 == showType) {// 特殊音乐
				is = getAssets().open("res/UI/UIPlist/bg_share_star_special_music.png");
				BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(is, false);
				r = new Rect(0, 0, decoder.getWidth(), decoder.getHeight());
				bitmap = decoder.decodeRegion(r, new BitmapFactory.Options());
				decoder.recycle();
			} else {
				is = getAssets().open("res/UI/UIPlist/bg_share_star.png");
				// The default image keeps its top-left 4/5: 800 x 1280 becomes 640 x 1024.
				BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(is, false);
				int width = decoder.getWidth() * 4 / 5;
				int height = decoder.getHeight() * 4 / 5;
				r = new Rect(0, 0, width, height);
				bitmap = decoder.decodeRegion(r, new BitmapFactory.Options());
				decoder.recycle();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtil.close(is);
		}
		return bitmap;
	}

	/**********************************************************************
	 * 
	 * Callback methods
	 * 
	 *********************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		View contentView = inflater.inflate(R.layout.activity_share, null);
		setContentView(contentView);
		// showType must be set before initViews picks the default disc image and before
		// decodeBackground picks the asset.
		handleIntent(getIntent());
		isXmasTheme = false;
		songName = ShareConfig.sSongName;

		// The default of true makes a fresh install count as a first share until onDestroy writes
		// false.
		isFirstShare = SharedPrefs.getBoolean("key_is_first_shared", true) && ShareHelper.getInstance().isHaveTipFirstShow();
		initViews();
		ShareHelper.getInstance().setOnShareListener(this);
		Cocos2dxHelper.init(this);
		TrackPlayer player = TrackPlayer.getInstance();
		// Loads the track data from ShareConfig and starts playback; onPause stops the recording
		// and onResume resumes the player.
		player.initTrack(ShareConfig.sTrackJson);
		player.playRecord();
		EventLogger.getInst().logEvent("active_share_activity");

		Bitmap bitmap = decodeBackground();
		// 重编码后可能丢失density信息，需要指定
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		contentView.setBackgroundDrawable(drawable);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only showType changes here; the background and default disc image from onCreate stay as
		// they were.
		handleIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		hideSystemUi();
		showCdImage();
		loadSavedCdImage();
		UMGameAgent.onResume(this);
		Logger.debug("ShareActivity", "onResume");
		ActivityLogger.log("ShareActivity onResume ", this);
		
		// Runs on every resume; startRotateAnimation cancels any earlier rotation first.
		startRotateAnimation(cdImageView);
		
		if (1 == showType) {
			lightView.setVisibility(View.VISIBLE);
			startPulseAnimation(lightView);
			startButtonAnimation(shareButton);
		} else {
			lightView.setVisibility(View.GONE);
		}
		TrackPlayer player = TrackPlayer.getInstance();
		player.onResume();
		// The first tip measures the views, so it is sent after layout; onPause drops it.
		if (isFirstShare && !tipShown) {
			messageHandler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.debug("ShareActivity", "onStop");
	}

	@Override
	protected void onPause() {
		super.onPause();
		hideSystemUi();
		UMGameAgent.onPause(this);
		ActivityLogger.log("ShareActivity onPause", this);
		// Removes every pending tip show and dismiss message, so a queued tip cannot appear over a
		// paused screen.
		messageHandler.removeCallbacksAndMessages(null);
		if (tipPopup != null && tipPopup.isShowing()) {
			// The reference is kept, so the next showTipPopup dismisses and replaces this window.
			tipPopup.dismiss();
		}
		// onResume starts the rotation and the light's pulse again.
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
		}
		if (lightAnimator != null) {
			lightAnimator.cancel();
		}
		TrackPlayer.getInstance().stopRecord();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("ShareActivity", "onDestroy");
		// Unregisters this activity as ShareHelper's share listener before ShareHelper's resources
		// are released.
		ShareHelper.getInstance().setOnShareListener(null);
		// Destroy some resources
		ShareHelper.getInstance().destory();

		// The flag is written only when this screen was a first share, so later screens start with
		// isFirstShare false.
		if (isFirstShare) {
			SharedPrefs.setBoolean("key_is_first_shared", false);
		}
		if (buttonAnimator != null) {
			buttonAnimator.teardown();
		}
		pictureChooser = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results always go to ShareHelper, and to the picker only if one was created.
		ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		if (pictureChooser != null) {
			pictureChooser.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (pictureChooser != null) {
			pictureChooser.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes through super and then notifies native, as the close button does, but
		// without the close button's event logs.
		super.onBackPressed();
		// 分享页关闭时通知native
		NativeUtil.onShareH5ViewClosed();
	}

	private void hideSystemUi() {
		// The immersive flags need a level above JELLY_BEAN_MR2; both onResume and onPause call
		// this.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.GONE);
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_FULLSCREEN |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LOW_PROFILE |
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	/**
	 * Starts the screen with the given showType in the "show_type" extra.
	 */
	public static void invokeActivity(Context context, int showType) {
		Logger.debug("ShareActivity", "invokeActivity");
		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("show_type", showType);
		context.startActivity(intent);
	}
}
