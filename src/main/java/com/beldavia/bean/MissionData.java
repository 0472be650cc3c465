package com.beldavia.bean;

public class MissionData {
}
