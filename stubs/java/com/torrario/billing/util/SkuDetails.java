/* Stand-in for the Play billing helper's product details: the local price. */
package com.torrario.billing.util;

public class SkuDetails {
    String price;

    public SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() { return price; }
}
