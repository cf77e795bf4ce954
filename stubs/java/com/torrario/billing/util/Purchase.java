/* Stand-in for the Play billing helper's purchase: its item type, sku and developer payload. */
package com.torrario.billing.util;

public class Purchase {
    String itemType;
    String sku;
    String developerPayload;

    public Purchase(String itemType, String sku, String developerPayload) {
        this.itemType = itemType;
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() { return sku; }
    public String getDeveloperPayload() { return developerPayload; }
    public String toString() { return "Purchase(type:" + itemType + "): " + sku; }
}
