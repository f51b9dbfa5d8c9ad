/*
 * Shows a share screen for a song mix: the title and description from the launch intent, and a
 * spinning cover image. The user can replace the cover from the camera or the gallery through a
 * lazily created ImagePicker. Sharing first requests an H5 share URL and then calls
 * ShareHelper.songMixShare, blocking repeat taps until that request finishes. The lifecycle
 * methods pair up: onResume starts the rotation and resumes the track, onPause cancels both, and
 * onDestroy clears the static custom-image flag.
 */
package com.ixvotec.tile2.ui;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvotec.base.util.MainThreadUtil;
import com.ixvotec.share.ShareConfig;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.share.EventLogger;
import com.ixvotec.lptms1.R;
import com.ixvotec.tile2.ui.view.CircularImageView;
import com.ixvotec.util.ImagePicker;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShareUploadHelper;
import com.ixvotec.util.TrackPlayer;
import com.umeng.analytics.game.UMGameAgent;

public class SongMixShareActivity extends Activity implements
		ImagePicker.PictureChangedListener {

	private CircularImageView cdImage;
	private TextView songNameView;
	private TextView descriptionView;
	private TextView shareButton;
	private ImageView closeButton;
	private ImageView cameraButton;
	private ImageView galleryButton;
	private ImagePicker pictureHelper = null;
	private ObjectAnimator rotation = null;
	/**
	 * Cleared when a share request starts and set again in its callback, so taps in between are
	 * ignored.
	 */
	private boolean canShare = true;
	private long timestamp = 0;

	/**
	 * Static, so it is shared across instances. It turns true when a picked picture is applied and
	 * stays true until onDestroy resets it.
	 */
	public static boolean sSelectCustomImage = false;

	private String shareTitle = null;
	private String shareDesc = null;

	/**
	 * Must run before bindViews, which copies these fields into the text views. A missing extra
	 * leaves the field null, and the view shows empty text.
	 */
	private void readShareExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			shareTitle = intent.getStringExtra("extra_share_title");
			shareDesc = intent.getStringExtra("extra_share_desc");
		}
	}

	/**
	 * One full turn every 15 s, repeated forever at constant speed. Each call stops the previous
	 * turn, so only one rotation runs; onPause stops it and onResume starts it again.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void startRotation(View v) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (rotation != null) {
				rotation.cancel();
			}
			ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation",
					new float[] { 0, 360 });
			rotation = animator;
			animator.setDuration(15000);
			animator.setRepeatMode(ObjectAnimator.RESTART);
			animator.setRepeatCount(ObjectAnimator.INFINITE);
			animator.setInterpolator(new LinearInterpolator());
			animator.start();
		}
	}

	/**
	 * Assumes setContentView has already run; every findViewById here depends on that layout.
	 */
	private void bindViews() {
		cdImage = (CircularImageView) findViewById(R.id.img_CD);
		songNameView = (TextView) findViewById(R.id.song_name);
		songNameView.setText(shareTitle);

		descriptionView = (TextView) findViewById(R.id.description);
		descriptionView.setText(shareDesc);

		shareButton = (TextView) findViewById(R.id.btn_share);
		shareButton.setText(NativeUtil.getLanguageTextByKey("shareh5_cm_button_valentine"));
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canShare) {
					shareH5();
				}
			}
		});

		closeButton = (ImageView) findViewById(R.id.img_btn_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger.getInst().logEvent("clk_quit_chg_cd_cover_pg");
				int tabIndex = EventLogger.getTabByScene(18);
				ShareHelper.getInstance().reportShareData(tabIndex, 6355, 0, 2);
				NativeUtil.onShareH5ViewClosed();
				finish();
			}
		});

		cameraButton = (ImageView) findViewById(R.id.btn_camera);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initPictureHelper();
				pictureHelper.openCameraWithPermissionCheck();
			}
		});

		galleryButton = (ImageView) findViewById(R.id.btn_gallery);
		galleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initPictureHelper();
				pictureHelper.openGallery();
			}
		});
	}

	private void initPictureHelper() {

		if (pictureHelper == null) {
			pictureHelper = new ImagePicker(this);
			pictureHelper.setOnPictureChangedListener(this);
		}
	}

	/**
	 * The check allows API 19 and up, the level where SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists.
	 */
	private void hideSystemUi() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			View decor = getWindow().getDecorView();
			decor.setSystemUiVisibility(8);
			// setSystemUiVisibility replaces the whole flag set, so only this combination stays in
			// effect.
			decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LOW_PROFILE
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	/**
	 * Makes a new share UUID for each attempt before requesting the URL.
	 */
	private void shareH5() {
		ShareConfig.generateNewShareUUID();
		canShare = false;
		ShareUploadHelper.getH5ShareUrl("song_mix",
				new com.ixvotec.util.ShareUploadHelper.RequestCallback() {

					@Override
					public void onReqFinish() {
						// Re-enables sharing whenever the request finishes, because the callback
						// reports no success or failure.
						canShare = true;
						boolean isSuccess = false;
						// When Facebook is installed, the song info is uploaded and the share
						// waits 2000 ms. Both paths read the title and description from the views
						// at the moment of sharing, not from the intent.
						if (NativeUtil.isFacebookInstalled()) {
							ShareUploadHelper
									.uploadSongMixInfoForComposePicture(
											songNameView.getText().toString(),
											descriptionView.getText()
													.toString());
							isSuccess = true;
						}
						if(isSuccess){
							MainThreadUtil.postDelay(new Runnable() {
								@Override
								public void run() {
									String title = songNameView.getText().toString();
									String desc = descriptionView.getText().toString();
									ShareHelper.getInstance().songMixShare(SongMixShareActivity.this, title,
											desc, null, 2);
									EventLogger.getInst().logEvent("clk_share_btn_h5_pg");
								}
							},2000);
						}else {
							String title = songNameView.getText().toString();
							String desc = descriptionView.getText().toString();
							ShareHelper.getInstance().songMixShare(SongMixShareActivity.this, title,
									desc, null, 2);
							EventLogger.getInst().logEvent("clk_share_btn_h5_pg");
						}

					}
				});
	}

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK only for non-Activity contexts, which cannot start an activity
	 * inside an existing task.
	 */
	public static void start(Context context, String title, String desc) {
		Intent intent = new Intent(context, SongMixShareActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("extra_share_title", title);
		intent.putExtra("extra_share_desc", desc);
		context.startActivity(intent);
	}

	/**
	 * Forwards permission results to the picker only once it exists.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (pictureHelper != null) {
			pictureHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to ShareHelper; the picker sees results only once it has been
		// created.
		ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		if (pictureHelper != null) {
			pictureHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Order matters: the layout first, then the extras, then bindViews, which reads both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_song_mix_share);

		readShareExtras();
		bindViews();
		hideSystemUi();

		// Starts playback of the shared track data. onPause stops the recording and onResume
		// resumes the player.
		TrackPlayer.getInstance().initTrack(ShareConfig.sTrackJson);
		TrackPlayer.getInstance().playRecord();

		// Sets the global share scene to 8 for later share results, then reports that the page was
		// opened.
		ShareConfig.sResultShareScene = 8;
		int tabIndex = EventLogger.getTabByScene(18);
		ShareHelper.getInstance().reportShareData(tabIndex, 0, 0, 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sSelectCustomImage = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMGameAgent.onPause(this);
		if (rotation != null) {
			rotation.cancel();
		}
		TrackPlayer.getInstance().stopRecord();
	}

	/**
	 * Decodes the picked file only when a change is reported with a non-empty path. Either way the
	 * rotation restarts from 0 degrees.
	 */
	@Override
	public void onPictureChanged(boolean isChanged, String path) {
		if (isChanged && !TextUtils.isEmpty(path)) {
			Bitmap bm = BitmapFactory.decodeFile(path, null);
			BitmapDrawable drawable = new BitmapDrawable(getResources(), bm);
			cdImage.setImageDrawable(drawable);
			sSelectCustomImage = true;
		}
		startRotation(cdImage);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UMGameAgent.onResume(this);
		TrackPlayer.getInstance().onResume();
		startRotation(cdImage);
	}
}
