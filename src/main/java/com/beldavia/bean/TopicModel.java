package com.beldavia.bean;

public class TopicModel {
}
