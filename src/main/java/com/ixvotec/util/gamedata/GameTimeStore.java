package com.ixvotec.util.gamedata;

import com.ixvotec.util.SharedPrefs;

/**
 * Enter and exit times of the game, and the player counters the game writes into the app
 * preferences (through NativeInterface.setSharedPreferenceInt).
 */
public class GameTimeStore {
    public static final String KEY_LAST_ENTER_GAME_TIME = "key_last_enter_game_time";
    public static final String KEY_LAST_EXIT_GAME_TIME = "key_last_exit_game_time";
    public static final String KEY_USER_LEVEL = "key_user_level";
    public static final String KEY_PLAY_COUNT = "key_play_count";
    public static final String KEY_PLAY_MID_ID_COUNT = "key_play_mid_id_count";

    public static void setLastEnterGameTime(long ms) {
        SharedPrefs.setLong(KEY_LAST_ENTER_GAME_TIME, ms);
    }

    public static void setLastExitGameTime(long ms) {
        SharedPrefs.setLong(KEY_LAST_EXIT_GAME_TIME, ms);
    }

    /** The player's level. */
    public static int getUserLevel() {
        return SharedPrefs.getInt(KEY_USER_LEVEL, 0);
    }

    /** Rounds played. */
    public static int getPlayCount() {
        return SharedPrefs.getInt(KEY_PLAY_COUNT, 0);
    }

    /** Distinct songs played. */
    public static int getPlayMidIdCount() {
        return SharedPrefs.getInt(KEY_PLAY_MID_ID_COUNT, 0);
    }
}
