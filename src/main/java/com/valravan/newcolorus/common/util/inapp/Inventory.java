/*
 * Holds billing query results in two maps keyed by sku: PurchaseInfo in purchases and Purchase in
 * skuDetails. Adding an entry for a sku already present replaces it. Both getters return null for
 * an unknown sku, and getSkusByType lists the skus in skuDetails whose item type equals the given
 * one.
 */
package com.valravan.newcolorus.common.util.inapp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    Map<String, PurchaseInfo> purchases = new HashMap<String,PurchaseInfo>();
    Map<String, Purchase> skuDetails = new HashMap<String, Purchase>();

    Inventory() {
    }

    public PurchaseInfo getPurchase(String sku) {
        return purchases.get(sku);
    }

    public Purchase getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }


    List<String> getSkusByType(String itemType) {
        List<String> result = new ArrayList<String>();
        for (Purchase d : skuDetails.values()) {
            // The comparison calls getItemType() on the stored entry, so an entry with a null item
            // type throws here.
            if (d.getItemType().equals(itemType)) {
                result.add(d.getSku());
            }
        }
        return result;
    }



    void addPurchase(PurchaseInfo p) {
        purchases.put(p.getSku(), p);
    }

    void addSkuDetails(Purchase d) {
        skuDetails.put(d.getSku(), d);
    }


}
