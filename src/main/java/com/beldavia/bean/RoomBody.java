package com.beldavia.bean;

import java.util.List;

/**
 * The body of a "roominfo" message: the seats and the watchers of the room.
 */
public class RoomBody {
    public String roomId;
    public List<RoomSeat> seats;
    public List<RoomUser> observers;
    public int observerNum;
}
