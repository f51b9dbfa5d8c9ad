/*
 * Opens the gift-code dialog through the native interface and follows a redemption attempt. The OK
 * button stays disabled until a code is typed. A request the server never answers and a missing
 * network both end in a toast. reported() polls until the string form of the reportTabshowOfShare
 * calls contains [500, action, status].
 */
package com.ixvotec.tile2.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvotec.GameTestCase;
import com.ixvotec.lptms1.R;
import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.util.ShareServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GiftCodeDialogTest extends GameTestCase {

    private static boolean reported(final int action, final int status) {
        return ShareServer.await(() -> ShadowNativeUtil.calls("reportTabshowOfShare").toString()
                .contains("[500, " + action + ", " + status + "]"));
    }

    private Dialog open() {
        texts("gift_inputcode", "Enter your code", "gift_ok", "Redeem", "gift_exchangesucfai", "Try again later",
                "gift_network", "No network");
        // The dialog is shown on the main thread, so the looper is idled before the latest dialog
        // is taken.
        ni.showGiftConvertDialog();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GiftCodeDialog && dialog.isShowing());
        return dialog;
    }

    @Test
    public void codeIsSentAndUnansweredRequestFails() {
        Dialog dialog = open();
        assertEquals("Enter your code", ((TextView) dialog.findViewById(R.id.title_textview)).getText().toString());
        Button ok = dialog.findViewById(R.id.btn_ok);
        assertEquals("Redeem", ok.getText().toString());
        assertFalse(ok.isEnabled());
        // Opening the dialog reports action 5007 with status 1; pressing OK reports the same
        // action with status 2.
        assertTrue(reported(5007, 1));

        ((EditText) dialog.findViewById(R.id.edt_convert_code)).setText("GIFT1");
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertTrue(reported(5007, 2));
        // The failure toast is posted after the request gives up, so each poll idles the main
        // looper before reading the latest toast.
        assertTrue(ShareServer.await(() -> {
            idle();
            return "Try again later".equals(ShadowToast.getTextOfLatestToast());
        }));
        // Both failure paths end with action 5008 and status 4.
        assertTrue(reported(5008, 4));
    }

    @Test
    public void noNetworkSendsNothing() {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the dialog see no connection, so the click shows "No
        // network" instead of sending.
        shadowOf(cm).setActiveNetworkInfo(null);
        Dialog dialog = open();
        ((EditText) dialog.findViewById(R.id.edt_convert_code)).setText("GIFT1");
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
        assertEquals("No network", ShadowToast.getTextOfLatestToast());
        assertTrue(reported(5008, 4));
        // On this path the dialog stays open, unlike nothing else checked here; it is not
        // dismissed by the failure.
        assertTrue(dialog.isShowing());
    }
}
