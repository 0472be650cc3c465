package com.beldavia.bean;

/**
 * A game's room config: groundGame 1 plays without a room, noNativeRoom 1 has no lobby screen.
 */
public class RoomGameConfig {
    private String gameName;
    private int groundGame;
    private int noNativeRoom;

    public String getGameName() {
        return gameName;
    }

    public int getGroundGame() {
        return groundGame;
    }

    public int getNoNativeRoom() {
        return noNativeRoom;
    }
}
