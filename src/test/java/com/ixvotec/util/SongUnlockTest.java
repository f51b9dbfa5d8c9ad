/*
 * Checks how song-unlock batches sent through the native interface reach the game: a batch is told
 * through pushUnlockMusicNotify only when the activity resumes, one call per song, and a later
 * batch is taken only after each song of the current one is confirmed.
 */
package com.ixvotec.util;

import android.os.Looper;

import com.ixvotec.AppTestCase;
import com.ixvotec.tile2.ui.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SongUnlockTest extends AppTestCase {
    private static final String BATCH = "[{\"songId\":12,\"moneyType\":1,\"moneyNum\":30},"
            + "{\"songId\":34,\"moneyType\":2,\"moneyNum\":5}]";
    private static final String OTHER = "[{\"songId\":56,\"moneyType\":1,\"moneyNum\":1}]";
    private ActivityController<AppActivity> game;
    private final NativeInterface ni = NativeUtil.getNativeInterface();

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
    }

    /**
     * Pausing and resuming runs the resume path where pending batches are told; idle then runs
     * what it posted.
     */
    private void resume() {
        game.pause().resume();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each entry is one recorded call's argument list; for song 12 it reads songId 12, moneyNum
     * 30, moneyType 1, then false.
     */
    private static List<Object> told() {
        List<Object> songs = new ArrayList<>();
        for (ShadowNativeUtil.Call c : ShadowNativeUtil.calls("pushUnlockMusicNotify")) {
            songs.add(c.args);
        }
        return songs;
    }

    @Test
    public void batchIsToldOnResumeAndClearedWhenConfirmed() {
        ni.startUnLockSongs(BATCH);
        idle();
        assertEquals("[]", told().toString());
        resume();
        assertEquals("[[12, 30, 1, false], [34, 5, 2, false]]", told().toString());

        ni.sendUnLockSuccess(12, 1);
        ni.sendUnLockSuccess(34, 2);
        ni.startUnLockSongs(OTHER);
        resume();
        // Three in total means this resume told only OTHER's one song; the confirmed first batch
        // is not told again.
        assertEquals(3, told().size());
        ni.sendUnLockSuccess(56, 1);
    }

    @Test
    public void batchWaitsForEveryDistinctConfirmation() {
        ni.startUnLockSongs(BATCH);
        ni.sendUnLockSuccess(12, 1);
        ni.sendUnLockSuccess(12, 1);
        // Confirming 12 twice still leaves 34 open, so OTHER arrives while the batch is waiting
        // and, as the assertion shows, is never told.
        ni.startUnLockSongs(OTHER);
        ni.sendUnLockSuccess(34, 2);
        resume();
        assertEquals("[[12, 30, 1, false], [34, 5, 2, false]]", told().toString());
    }
}
