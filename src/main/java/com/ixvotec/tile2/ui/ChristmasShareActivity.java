/*
 * Shows a full-screen card page where the user types a blessing, then captures the page as a PNG
 * and hands the file to the share helper. onCreate leaves at once when AppActivity has no
 * reference. Otherwise it inflates the layout, binds views and localized texts fetched from native
 * code, and reports a page view. The share click uploads the blessing, hides the buttons while
 * taking a drawing-cache screenshot, then shares the file at most once per interval. The static
 * uploadTrackTag is 1 while the page is set up and -1 after finish, and both bitmaps are recycled
 * in onDestroy.
 */
package com.ixvotec.tile2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvotec.share.EventLogger;
import com.ixvotec.share.ShareConfig;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.lptms1.R;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.Logger;
import com.ixvotec.util.IoUtil;
import com.ixvotec.util.ShareUploadHelper;
import com.ixvotec.util.ActivityLogger;
import com.umeng.analytics.game.UMGameAgent;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 活动-分享&收集卡片
 */
public class ChristmasShareActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = "ChristmasShareActivity";
	/**
	 * Static so other classes can read it: -1 when no page is set up, 1 once bindTexts has run,
	 * and back to -1 in finish.
	 */
	public static int uploadTrackTag = -1;
	/**
	 * Clicks inside this gap still save a screenshot but skip the share. For example, clicks at
	 * 1000 and 1500 ms give 500, which is not above 800, so the second share is skipped.
	 */
	private static int shareIntervalMs = 800;

	/**
	 * Starts at 0, so the first click always passes the interval check.
	 */
	private long lastShareTime = 0;

	private TextView wordsText;
	private ImageView closeButton;
	private TextView shareButton;
	private RelativeLayout cdLayout;
	private EditText blessingInput;
	private View shareContainer;

	private Bitmap backgroundBitmap;
	private Bitmap cacheBitmap;

	/**
	 * 使用区块读取的方式读取图片，此图片对象可用于后续操作。
	 */
	private Bitmap loadBackgroundBitmap() {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = getAssets().open("res/UI/ActivityMap/bg_map.png");
			// Decodes the whole image as one full-size region with default options. On IOException
			// it returns null, and the stream is closed in every case.
			BitmapRegionDecoder bitmapRegionDecoder = BitmapRegionDecoder
					.newInstance(is, false);
			bitmap = bitmapRegionDecoder
					.decodeRegion(new Rect(0, 0, bitmapRegionDecoder.getWidth(),
							bitmapRegionDecoder.getHeight()),
							new BitmapFactory.Options());
			// Frees only the decoder; the decoded bitmap stays usable.
			bitmapRegionDecoder.recycle();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtil.close(is);
		}
		return bitmap;
	}

	/**
	 * 保存截屏，分享时使用
	 */
	private String saveScreenshot() {
		SimpleDateFormat nameFormat = new SimpleDateFormat(
				"yyyy-MM-dd_HH-mm-ss", Locale.US);
		// The name has one-second resolution, so two captures within the same second write to the
		// same path.
		String filePath = getFilesDir().getAbsolutePath() + "/screenCap"
				+ nameFormat.format(new Date()) + ".png";

		shareContainer.setDrawingCacheEnabled(true);
		shareContainer.buildDrawingCache();
		// Kept in a field so onDestroy can recycle it.
		cacheBitmap = shareContainer.getDrawingCache();

		boolean done = false;
		if (cacheBitmap != null) {
			try (FileOutputStream opStream = new FileOutputStream(filePath)) {
				cacheBitmap.compress(Bitmap.CompressFormat.PNG, 100, opStream);
				done = true;
				Logger.debug(TAG, "filePath:" + filePath + "output  done.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Logger.debug(TAG, "bitmap  is NULL !");
			done = false;
		}
		// Returns null when there was no cache bitmap or the write failed; onClick passes that
		// null on to christmasCardShare unchanged.
		return done ? filePath : null;
	}

	/**
	 * 隐藏与分享相关的视图
	 */
	private void hideShareViews() {
		shareButton.setVisibility(View.GONE);
		closeButton.setVisibility(View.GONE);
	}

	/**
	 * 显示与分享相关的视图
	 */
	private void showShareViews() {
		shareButton.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏activity上部状态栏和虚拟按键。
	 */
	private void setImmersiveMode() {
		// Runs only from API 19 up, where SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			View decor = getWindow().getDecorView();
			decor.setSystemUiVisibility(8);
			// This call replaces the flags set just above, since each call sets the whole flag
			// set.
			decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LOW_PROFILE
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	public static void invokeActivity(Context context) {
		Intent intent = new Intent(context, ChristmasShareActivity.class);
		context.startActivity(intent);
	}

	// ------------------------------------------------------------------------------------
	// init
	// ------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "onCreate");
		// Without the main activity reference no layout is set and no views are bound. finish
		// still resets uploadTrackTag.
		if (AppActivity.getActivityRef() == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_christmas);
		bindViews();
		bindTexts();
		// Every report from this page uses the tab for scene 16.
		int tab = EventLogger.getTabByScene(16);
		ShareHelper.getInstance()
				.reportShareData(tab, 0, 0, 1);
	}

	void bindViews() {
		wordsText = (TextView) this.findViewById(R.id.img_words);
		closeButton = (ImageView) this.findViewById(R.id.img_btn_close);
		shareButton = (TextView) this.findViewById(R.id.btn_share);
		cdLayout = (RelativeLayout) this.findViewById(R.id.img_CD);
		blessingInput = (EditText) this
				.findViewById(R.id.edt_send_bless_to);

		shareContainer = this.findViewById(R.id.christmas_share);

		shareButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		// The background must be set before the first screenshot so it appears in the captured
		// image.
		backgroundBitmap = loadBackgroundBitmap();
		Drawable contentDrawable = new BitmapDrawable(backgroundBitmap);
		shareContainer.setBackgroundDrawable(contentDrawable);
	}

	void bindTexts() {
		EventLogger.getInst().logEvent("active_share_activity");

		String value;

		value = NativeUtil.getLanguageTextByKey("easter_collect_share");
		wordsText.setText(value);

		value = NativeUtil.getLanguageTextByKey("shareh5_cm_button_valentine");
		shareButton.setText(value);

		value = NativeUtil.getLanguageTextByKey("share_xmas_sb");
		blessingInput.setHint(value);

		// Set last, after all texts are in place.
		uploadTrackTag = 1;
	}

	// ------------------------------------------------------------------------------------
	// actions
	// ------------------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share: {
			ShareConfig.generateNewShareUUID();
			String bless = blessingInput.getText().toString();
			ShareUploadHelper.uploadChristmasCardInfoForComposePicture(bless);

			// The buttons are hidden only around the synchronous capture. They are left out of the
			// saved image and shown again right after.
			hideShareViews();
			String filePath = saveScreenshot();
			showShareViews();

			int tab = EventLogger
					.getTabByScene(16);
			// The extra report is sent only when a blessing was typed, but the upload above runs
			// even for empty text.
			if (!TextUtils.isEmpty(bless)) {
				ShareHelper.getInstance().reportShareData(tab,
						9101,
						0,
						2);
			}

			long now = System.currentTimeMillis();
			// Only the share itself and its event log are throttled. The upload, screenshot and
			// report above run on every click.
			if (now - lastShareTime > shareIntervalMs) {
				lastShareTime = now;
				ShareHelper.getInstance().christmasCardShare(
						16, filePath);
				// 分享相关
				EventLogger.getInst()
						.logEvent("clk_chr_cd_share_btn");
			}
			break;
		}
		case R.id.img_btn_close: {
			EventLogger.getInst()
					.logEvent("clk_quit_chg_cd_cover_pg");

			int tab = EventLogger
					.getTabByScene(16);
			// The close report uses the same scene tab as the share report, with its own second
			// argument.
			ShareHelper.getInstance().reportShareData(tab,
					6355, 0,
					2);

			finish();
			break;
		}
		default:
			break;
		}
	}

	// ------------------------------------------------------------------------------------
	// generalized
	// ------------------------------------------------------------------------------------
	@Override
	public void finish() {
		Logger.debug(TAG, "finish");
		// Reset before super.finish so the flag is cleared on every exit path, including the early
		// exit in onCreate.
		uploadTrackTag = -1;
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded, so ShareHelper receives results of screens it started from
		// this activity.
		ShareHelper.getInstance().onActivityResult(requestCode, resultCode,
				data);
	}

	@Override
	protected void onDestroy() {
		// The isRecycled checks and nulling make each bitmap recycled at most once.
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
			System.gc();
		}
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
			cacheBitmap = null;
			System.gc();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reapplied on both pause and resume so the bars stay hidden when the page comes back.
		setImmersiveMode();
		UMGameAgent.onPause(this);
		ActivityLogger.log("ChristmasShareActivity onPause", this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setImmersiveMode();
		UMGameAgent.onResume(this);
		Logger.debug(TAG, "onResume");
		ActivityLogger.log("ChristmasShareActivity onResume ", this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs only for touches no child view consumed, so tapping empty space closes the
		// keyboard.
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(blessingInput.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}
}
