package com.beldavia.bean;

public class RoomGameConfig {
    private String gameName;

    public String getGameName() {
        return gameName;
    }
}
