package com.beldavia.bean;

/**
 * A plain answer: "success" or "fail", and desc saying what happened.
 */
public class MetaBean {
    public String answer;
    public String desc;
}
