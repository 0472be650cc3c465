package com.zalvotec.model;

public class JoinInfo {
}
