package com.ixvotec.social;

/**
 * The signed-in player, as the game describes it in its player JSON.
 */
public class PlayerInfo {
    public String id;
    public String name;

    public PlayerInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }
}
