package com.beldavia.bean;

/**
 * One add-friend price tier: the label shown for it and the raw value the server takes.
 */
public class Price {
    private String name;
    private int price;

    public Price(String name, int price) {
        this.name = name;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }
}
