package com.beldavia.bean;

public class RoomGameConfig {
}
