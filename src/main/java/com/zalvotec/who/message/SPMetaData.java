package com.zalvotec.who.message;

/**
 * What the send panel knows of the room it sends into, carried as JSON under "metaData". Type 1
 * is an MQTT game room whose RoomGameConfig is the JSON in config.
 */
public class SPMetaData {
    public int type;
    public String config;
    public String roomId;
}
