package com.zalvotec.model;

/**
 * An AliPay order: its id and the signed order string the AliPay SDK is given.
 */
public class Order {
    private String orderId;
    private String payStr;

    public String getOrderId() {
        return orderId;
    }

    public String getPayStr() {
        return payStr;
    }
}
