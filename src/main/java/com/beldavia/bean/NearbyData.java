package com.beldavia.bean;

public class NearbyData {
}
