package com.zalvotec.model;

public class Order {
}
