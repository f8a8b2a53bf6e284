package com.dormefen.sdk.abroadlib.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Owned purchases returned by an inventory query, by sku.
 */
public class Inventory {

    private Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /**
     * Returns the owned purchase of the sku, or null if it is not owned.
     */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
