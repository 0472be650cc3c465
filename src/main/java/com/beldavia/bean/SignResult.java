package com.beldavia.bean;

public class SignResult {
}
