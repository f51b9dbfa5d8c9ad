/*
 * Tracks the game's current UI scene as the engine reports it and tells registered listeners when
 * it changes. onUiChanged swaps the volatile current scene and, only when it differs from the
 * previous one, calls each listener with the old and new scene; isGaming and isMainPageShow just
 * read it.
 */
package com.ixvotec.game;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's current UI scene, as the engine reports it (NativeInterface.notifyUIChange), and
 * the listeners told of each change.
 */
public class GameSceneManager {

    /**
     * The engine's scene states. Unknown states map to NONE.
     */
    public enum SceneType {
        NONE(0),
        MAIN_PAGE(1),
        GAMING(2),
        RESULT(3),
        OTHER(4);

        private final int state;

        SceneType(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }

        public static SceneType valueOf(int state) {
            for (SceneType type : values()) {
                if (type.state == state) {
                    return type;
                }
            }
            // For example, state 7 matches no constant and reads as NONE.
            return NONE;
        }
    }

    private static final GameSceneManager instance = new GameSceneManager();

    /**
     * Copy-on-write, so a listener added while a change is being delivered does not disturb the
     * loop, which keeps the snapshot it began with.
     */
    private final List<GameSceneListener> listeners = new CopyOnWriteArrayList<GameSceneListener>();
    private volatile SceneType currentScene = SceneType.NONE;

    public static GameSceneManager getInstance() {
        return instance;
    }

    public void addGameSceneListener(GameSceneListener l) {
        // The same listener is registered at most once, so it is not told twice per change.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void onUiChanged(SceneType scene) {
        SceneType previous = currentScene;
        currentScene = scene;
        // Reporting the same scene again changes nothing and notifies no one.
        if (previous != scene) {
            for (GameSceneListener l : listeners) {
                l.onSceneChanged(previous, scene);
            }
        }
    }

    public boolean isGaming() {
        return currentScene == SceneType.GAMING;
    }

    public boolean isMainPageShow() {
        return currentScene == SceneType.MAIN_PAGE;
    }
}
