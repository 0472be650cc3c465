package com.beldavia.bean;

public class TopicDetailData {
}
