/*
 * Builds a title-less dialog in code for the game to collect text about a song: a title naming the
 * song, a multi-line input with a hint, and Cancel and OK buttons. The TextInputType the game
 * picks supplies the title and hint strings and the numeric code sent back. OK with non-blank text
 * sends a JSON of code, song and text to the native interface and closes the dialog; Cancel closes
 * it without sending.
 */
package com.ixvotec.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvotec.lptms1.R;
import com.ixvotec.util.NativeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text entry about a song, opened by the game. The entered text goes to the game as feedback
 * ({"type","song","text"} through postFeedbackInfo).
 */
public class TextInputDialog extends Dialog {

    /**
     * The code is both what the game passes in and what comes back as "type" in the feedback JSON.
     */
    public enum TextInputType {
        SONG_FEEDBACK(0, R.string.text_input_feedback_title, R.string.text_input_feedback_hint),
        SONG_COMMENT(1, R.string.text_input_comment_title, R.string.text_input_comment_hint);

        final int code;
        final int titleRes;
        final int hintRes;

        TextInputType(int code, int titleRes, int hintRes) {
            this.code = code;
            this.titleRes = titleRes;
            this.hintRes = hintRes;
        }

        /** The constant for the game's show type; unknown types give SONG_FEEDBACK. */
        public static TextInputType valueOf(int type) {
            for (TextInputType t : values()) {
                if (t.code == type) {
                    return t;
                }
            }
            // For example, a show type of 5 matches no code and opens the feedback variant.
            return SONG_FEEDBACK;
        }
    }

    private final String songName;
    private final TextInputType type;

    /**
     * Private, so show is the way in; it creates and shows a new dialog on each call, hosted by
     * the given activity.
     */
    private TextInputDialog(Activity act, String songName, TextInputType type) {
        super(act);
        this.songName = songName;
        this.type = type;
    }

    public static void show(Activity act, String songName, TextInputType type) {
        new TextInputDialog(act, songName, type).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is called at the end of onCreate, or the window
        // rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp converted to pixels for the screen density, e.g. 32 px at density 2.0, used as
        // padding on all four sides.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getContext().getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(getContext());
        // The song name fills the title string's format argument; a null name becomes "".
        title.setText(getContext().getString(type.titleRes, songName == null ? "" : songName));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(title);

        final EditText input = new EditText(getContext());
        input.setHint(type.hintRes);
        input.setMinLines(3);
        root.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(getContext());
        cancel.setText(R.string.text_input_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button ok = new Button(getContext());
        ok.setText(R.string.text_input_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                // Blank or whitespace-only input leaves the dialog open and sends nothing.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                submit(text);
                dismiss();
            }
        });
        // Zero width with weight 1 splits the row evenly between the two buttons; OK gets a copy
        // so the buttons do not share one params object.
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(cancel, half);
        buttons.addView(ok, new LinearLayout.LayoutParams(half));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private void submit(String text) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type.code);
            // A null song name leaves the "song" key out, since JSONObject.put with a null value
            // removes the key.
            json.put("song", songName);
            json.put("text", text);
        } catch (JSONException e) {
            Log.e("TextInputDialog", e.toString());
        }
        NativeUtil.getNativeInterface().postFeedbackInfo(json.toString());
    }
}
