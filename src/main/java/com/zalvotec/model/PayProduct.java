/*
 * Holds the coin products on sale as read-only data with no setters; every product value, price
 * and coin count included, is a string.
 */
package com.zalvotec.model;

import java.util.List;

/**
 * The coin products on sale. A product with broadcast "1" also announces the buyer
 * (broadcastDesc says how).
 */
public class PayProduct {
    /**
     * Stays null until filled, so callers should check it before iterating.
     */
    private List<ProductBean> product;

    public List<ProductBean> getProduct() {
        return product;
    }

    /**
     * Prices, coin counts and scores are text and must be parsed before any arithmetic.
     */
    public static class ProductBean {
        private String productId;
        private String coinCount;
        private String price;
        private String score;
        private String broadcast;
        private String broadcastDesc;

        public String getProductId() {
            return productId;
        }

        public String getCoinCount() {
            return coinCount;
        }

        public String getPrice() {
            return price;
        }

        public String getScore() {
            return score;
        }

        public String getBroadcast() {
            return broadcast;
        }

        public String getBroadcastDesc() {
            return broadcastDesc;
        }
    }
}
