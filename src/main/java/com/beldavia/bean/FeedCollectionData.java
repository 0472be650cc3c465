/*
 * Pairs a list of feeds with a list of banners.
 */
package com.beldavia.bean;

import java.util.List;

public class FeedCollectionData {
    public List<FeedModel> feeds;
    public List<BannerModel> banners;
}
