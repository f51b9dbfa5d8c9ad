package com.ixvotec.tile2.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Title text of the app's dialogs; a plain TextView under its own layout tag.
 */
public class MsgTextView extends TextView {

    public MsgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
