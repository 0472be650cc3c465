package com.zalvotec.model;

/**
 * The room the server put the player in.
 */
public class JoinInfo {
    public String roomId;
}
