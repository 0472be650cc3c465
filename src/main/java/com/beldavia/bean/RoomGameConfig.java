package com.beldavia.bean;

import java.util.List;

public class RoomGameConfig {
    private String gameName;
    private InputBoxConfig inputBoxConfig;

    public String getGameName() {
        return gameName;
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
