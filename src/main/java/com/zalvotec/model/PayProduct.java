package com.zalvotec.model;

public class PayProduct {
}
