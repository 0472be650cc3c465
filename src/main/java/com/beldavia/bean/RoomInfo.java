/*
 * Holds a room's game type, its type id and isVip, all as strings.
 */
package com.beldavia.bean;

public class RoomInfo {
    public String gameType;
    public String gameTypeId;
    public String isVip;
}
