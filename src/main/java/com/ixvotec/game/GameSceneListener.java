package com.ixvotec.game;

import com.ixvotec.base.util.DebugLog;

/**
 * Told of each scene change by GameSceneManager; it logs the change and when it happened.
 */
public class GameSceneListener {
    private static final String TAG = "GameScene";

    private long lastChangeTime = 0;

    public GameSceneListener() {
    }

    public void onSceneChanged(GameSceneManager.SceneType from, GameSceneManager.SceneType to) {
        long now = System.currentTimeMillis();
        long stayed = lastChangeTime == 0 ? 0 : now - lastChangeTime;
        lastChangeTime = now;
        DebugLog.d(TAG, "scene " + from + " -> " + to + " after " + stayed + " ms");
    }
}
