package com.beldavia.bean;

import java.util.List;

/**
 * A game's room config: groundGame 1 plays without a room, noNativeRoom 1 has no lobby screen.
 */
public class RoomGameConfig {
    private String gameName;
    private int groundGame;
    private int noNativeRoom;
    private InputBoxConfig inputBoxConfig;

    public String getGameName() {
        return gameName;
    }

    public int getGroundGame() {
        return groundGame;
    }

    public int getNoNativeRoom() {
        return noNativeRoom;
    }

    public InputBoxConfig getInputBoxConfig() {
        return inputBoxConfig;
    }

    /**
     * The room's input bar: the ids of the send panel plugins it offers, null for all of them.
     */
    public static class InputBoxConfig {
        private List<Integer> chatItems;

        public List<Integer> getChatItems() {
            return chatItems;
        }
    }
}
