/*
 * Shows a popup card built from a JSON string in the "type_name" extra, tagged with the int "type"
 * extra. A missing or unparsable string finishes the activity before any view is set. Otherwise it
 * sends a show report and tells native code the card was shown. A GameProblemView is then shown in
 * a full-width, content-high window with fade transitions.
 */
package com.ixvotec.tile2.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.ixvotec.appcard.AwardCard;
import com.ixvotec.report.NeituiPopupReport;
import com.ixvotec.util.NativeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GameProblemActivity extends Activity {
	private String typeName;
	private int type;
	private AwardCard popupInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 0);
		typeName = getIntent().getStringExtra("type_name");
		if (TextUtils.isEmpty(typeName)) {
			this.finish();
			return;
		}
		JSONObject root = null;
		try {
			root = new JSONObject(typeName);
		} catch (JSONException e) {
			this.finish();
			return;
		}
		if (root == null) {
			this.finish();
			return;
		}

		popupInfo = new AwardCard(root);
		if (popupInfo == null) {
			this.finish();
			return;
		}
		NeituiPopupReport.reportNeituiPopup("1",
				1, type, popupInfo.pkg,
				popupInfo.scene_type);
		NativeUtil.setCardShow(popupInfo.card_id);
		GameProblemView view = new GameProblemView(this, type,
				popupInfo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		setContentView(view, params);
		// Resizes the window after setContentView so the popup spans the width and is only as tall
		// as its content.
		getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("finish2","GameProblemActivity");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key reports with second argument 4, where the show report used 1, then default
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NeituiPopupReport.reportNeituiPopup("1",
					4, type,
					popupInfo.pkg, popupInfo.scene_type);
		}
		return super.onKeyDown(keyCode, event);
	}
}
