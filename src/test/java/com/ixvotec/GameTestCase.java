package com.ixvotec;

import android.content.Intent;
import android.os.Looper;

import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeInterface;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.util.ShareServer;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A test that starts with the game on screen (AppActivity launched, the intents it started
 * dropped) and calls it the way the game does, through NativeUtil.getNativeInterface().
 */
public abstract class GameTestCase extends AppTestCase {
    protected AppActivity game;
    protected final NativeInterface ni = NativeUtil.getNativeInterface();

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        while (next() != null) {
            idle();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity any screen started, or null. */
    protected Intent next() {
        return shadowOf(game).getNextStartedActivity();
    }

    /** Sets the game's texts: key, text, key, text... */
    protected static void texts(String... keyText) {
        for (int i = 0; i < keyText.length; i += 2) {
            ShadowNativeUtil.texts.put(keyText[i], keyText[i + 1]);
        }
    }

    /** The text of the next system share, waiting for its chooser. */
    protected String sharedText() {
        assertTrue(ShareServer.await(() -> shadowOf(game).peekNextStartedActivity() != null));
        Intent chooser = next();
        assertTrue(Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Arguments of the last share report with this action, or null. */
    public static String reported(int action) {
        List<ShadowNativeUtil.Call> calls = ShadowNativeUtil.calls("reportShareData");
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).args.get(1).equals(action)) {
                return calls.get(i).args.toString();
            }
        }
        return null;
    }
}
