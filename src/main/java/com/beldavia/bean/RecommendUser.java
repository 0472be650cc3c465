package com.beldavia.bean;

public class RecommendUser {
}
