package com.google.pay.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the player owns, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /**
     * Owned purchases of one item type ("inapp" or "subs").
     */
    public List<Purchase> getPurchases(String itemType) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase p : purchases.values()) {
            if (p.getItemType().equals(itemType)) {
                result.add(p);
            }
        }
        return result;
    }

    void addPurchase(Purchase p) {
        purchases.put(p.getSku(), p);
    }
}
