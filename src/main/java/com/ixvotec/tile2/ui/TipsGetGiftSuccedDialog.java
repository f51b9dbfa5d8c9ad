/*
 * Shows a short reward notice: a fixed top line and a diamond or music-note icon with " x count".
 * It goes away after 3 seconds, on any key, or on any touch. The static launcher opens it only for
 * reward type 1 or 2 with a count of at least 1; inside the activity, any type other than 1 gets
 * the music note.
 */
package com.ixvotec.tile2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ixvotec.lptms1.R;

public class TipsGetGiftSuccedDialog extends Activity {
	public static final String SONG_NAME = "song_name";
	public static final String COUNT_REWARDES = "count_rewardes";
	public static final String TYPE_REWARDES = "type_rewardes";
	private TextView topText;
	private TextView bottomText;

	public static void showTipsGetSuccedDialog(Context context, int count,
			int type) {
		
		// Skips launching for types other than 1 and 2 and for counts below 1, e.g. a count of 0
		// shows nothing.
		if((type == 1  || type == 2) && count>=1){
			Intent intent = new Intent();
			intent.setClass(context, TipsGetGiftSuccedDialog.class);
			intent.putExtra(COUNT_REWARDES, count);
			intent.putExtra(TYPE_REWARDES, type);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}

	/**
	 * Any key event, not only back, closes the notice.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		finish();
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		Typeface customFont;
		customFont = Typeface.createFromAsset(this.getAssets(),
				"fonts/Futura condensed.ttf");
		String songName = getIntent().getStringExtra(SONG_NAME);
		this.setContentView(R.layout.tipsgetgift_dialog);
		this.topText = (TextView) findViewById(R.id.tipsgetgift_dialog_tvtop);
		this.bottomText = (TextView) findViewById(R.id.tipsgetgift_dialog_tvbottom);
		this.topText.setText(this.getResources().getString(
				R.string.installsuccess));
		// A missing extra reads as -1, so a direct launch without extras shows " x -1" with the
		// music note.
		int type = this.getIntent().getIntExtra(TYPE_REWARDES, -1);
		int countRewardes = this.getIntent().getIntExtra(COUNT_REWARDES, -1);

		if (type == 1) {
			bottomText.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.diamond), null, null,
					null);
		} else {
			bottomText.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.musicnote), null,
					null, null);
		}
		bottomText.setText(" x " + countRewardes);
		if (customFont != null) {
			bottomText.setTypeface(customFont);
			topText.setTypeface(customFont);
		}
		// Touches outside the window close it; onTouchEvent handles touches inside.
		this.setFinishOnTouchOutside(true);
		Handler mHandler = new Handler();
		// Closes it after 3000 ms; the isFinishing check skips the call if a touch or key already
		// finished it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					finish();
				}
			}
		}, 3000);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}

}
