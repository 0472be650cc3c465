package com.beldavia.bean;

/**
 * A banner of the feed collection; opt says what a tap opens: 1 the web page jumpURL, 4 the topic id.
 */
public class BannerModel {
    public String id;
    public String imageURL;
    public String jumpURL;
    public int opt;
}
