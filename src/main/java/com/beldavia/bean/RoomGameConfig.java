package com.beldavia.bean;

import java.util.List;

/**
 * How a game's room is played, as the game config answer gives it: the game's name (also its MQTT
 * channel), whether it is played without a room (groundGame 1) or in the game's own room screen
 * (noNativeRoom 1), the seat screen to show before the game, and its help page.
 */
public class RoomGameConfig {
    private String gameName;
    private int groundGame;
    private int noNativeRoom;
    private String gameHelpUrl;
    private String gameHelpTitle;
    private RoomPrepareState roomPrepareState;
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

    public String getGameHelpUrl() {
        return gameHelpUrl;
    }

    public String getGameHelpTitle() {
        return gameHelpTitle;
    }

    public RoomPrepareState getRoomPrepareState() {
        return roomPrepareState;
    }

    /**
     * The seat screen: viewStyle names its fragment class.
     */
    public static class RoomPrepareState {
        private String viewStyle;
        private ViewConfig viewConfig;

        public String getViewStyle() {
            return viewStyle;
        }

        public ViewConfig getViewConfig() {
            return viewConfig;
        }
    }

    public static class ViewConfig {
        private String backGroundColor;

        public String getBackGroundColor() {
            return backGroundColor;
        }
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
