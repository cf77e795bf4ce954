package com.torrario.billing.util;

/** Stand-in for the Play billing helper's product details: sku and local price. */
public class SkuDetails {
    String sku;
    String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() { return sku; }
    public String getPrice() { return price; }
}
