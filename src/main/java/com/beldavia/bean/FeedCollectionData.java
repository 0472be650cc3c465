package com.beldavia.bean;

public class FeedCollectionData {
}
