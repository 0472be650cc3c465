package com.zalvotec.who.event;

import com.zalvotec.model.Order;

/**
 * The AliPay result string of one payment, with the order that was paid.
 */
public class AliPayEvent {
    private String result;
    private Order order;

    public AliPayEvent(String result, Order order) {
        this.result = result;
        this.order = order;
    }

    public String getResult() {
        return result;
    }

    public Order getOrder() {
        return order;
    }
}
