package com.beldavia.bean;

public class SignData {
}
