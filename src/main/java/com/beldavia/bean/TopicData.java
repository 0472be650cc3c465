package com.beldavia.bean;

public class TopicData {
}
