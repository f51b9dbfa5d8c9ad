/*
 * Opens the text input dialog through showEditTextDialog and finds its title, input and buttons by
 * child index from the content root. Whitespace-only input keeps the dialog open, trimmed text is
 * posted as JSON to doPostFeedbackInfo after the looper runs, and the cancel button closes it
 * without posting.
 */
package com.ixvotec.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvotec.AppTestCase;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.ixvotec.PromoFixture.*;
import static org.junit.Assert.*;

/** The text input dialog. */
public class TextInputDialogTest extends AppTestCase {

    /**
     * Each index selects a child of the view before it; (root, 0, 2, 1) is the second child of the
     * third child of root's first child.
     */
    private static View child(View v, int... path) {
        for (int i : path) {
            v = ((ViewGroup) v).getChildAt(i);
        }
        return v;
    }

    private static Dialog open(int type, String song) {
        NativeUtil.getNativeInterface().showEditTextDialog(type, song);
        // The dialog is shown by a main-looper task, so the looper runs before the latest dialog
        // is read.
        idle(0);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void dialogOfTheGivenTypeSendsTheEnteredText() {
        game();
        Dialog d = open(1, "Song A");
        View root = d.findViewById(android.R.id.content);
        assertEquals("Comment on Song A", ((TextView) child(root, 0, 0)).getText().toString());
        EditText input = (EditText) child(root, 0, 1);
        assertEquals("Write your comment", input.getHint().toString());
        Button ok = (Button) child(root, 0, 2, 1);
        input.setText("  ");
        ok.performClick();
        // Text of only spaces is refused and the dialog stays open.
        assertTrue(d.isShowing());
        input.setText(" Nice ");
        ok.performClick();
        assertFalse(d.isShowing());
        idle(0);
        // The text is sent trimmed, and only after the looper has run.
        assertEquals("{\"type\":1,\"song\":\"Song A\",\"text\":\"Nice\"}",
                ShadowNativeUtil.calls("doPostFeedbackInfo").get(0).args.get(0));

        d = open(9, "B");
        root = d.findViewById(android.R.id.content);
        assertEquals("Feedback on B", ((TextView) child(root, 0, 0)).getText().toString());
        // The first child of the button row closes the dialog without a second post.
        child(root, 0, 2, 0).performClick();
        assertFalse(d.isShowing());
        assertEquals(1, ShadowNativeUtil.calls("doPostFeedbackInfo").size());
    }
}
