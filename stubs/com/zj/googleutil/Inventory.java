package com.zj.googleutil;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the billing helper's Inventory: the purchases owned, by sku (none here). */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    Inventory() {
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
