/* Stand-in for the Play billing helper's inventory: owned purchases and product details by sku. */
package com.torrario.billing.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Inventory {
    Map<String, Purchase> purchases = new HashMap<String, Purchase>();
    Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

    public Purchase getPurchase(String sku) { return purchases.get(sku); }
    public boolean hasPurchase(String sku) { return purchases.containsKey(sku); }
    public Collection<Purchase> getAllPurchases() { return new ArrayList<Purchase>(purchases.values()); }
    public SkuDetails getSkuDetails(String sku) { return skuDetails.get(sku); }
}
