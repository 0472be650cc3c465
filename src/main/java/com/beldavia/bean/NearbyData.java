package com.beldavia.bean;

import java.util.List;

/**
 * One page of nearby users. When suggest is 1 the server found no one close and suggests users
 * around lat and lon instead.
 */
public class NearbyData {
    public List<NearbyUser> lbs;
    public int newOffset;
    public int suggest;
    public double lat;
    public double lon;
    public int stage;

    public boolean isSuggest() {
        return suggest == 1;
    }
}
