package com.ixvotec.util;

/**
 * Song lock state, as the game keeps it.
 */
public class SongLockHelper {
    public static final int FLAG_LOCKED = 0;
    public static final int FLAG_UNLOCKED = 1;

    public static int getSongLockFlag(int songId) {
        return isSongUnlocked(songId) ? FLAG_UNLOCKED : FLAG_LOCKED;
    }

    public static boolean isSongUnlocked(int songId) {
        return NativeUtil.isUnlockMusicByMid(songId);
    }
}
