package com.torrario.billing.util;

/** Stand-in for the Play billing helper's product details: the local price. */
public class SkuDetails {
    String price;

    public SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() { return price; }
}
