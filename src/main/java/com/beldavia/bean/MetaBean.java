package com.beldavia.bean;

public class MetaBean {
}
