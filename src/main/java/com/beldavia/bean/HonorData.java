package com.beldavia.bean;

public class HonorData {

    public static class PrizeData {
    }
}
