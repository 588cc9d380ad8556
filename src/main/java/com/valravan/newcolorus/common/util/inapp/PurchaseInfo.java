package com.valravan.newcolorus.common.util.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it. The price is the store's formatted price text.
 */
public class PurchaseInfo {
    String itemType;
    String sku;
    String price;
    String json;

    public PurchaseInfo(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        // Malformed JSON throws. A missing key yields "", so sku and price are never null.
        JSONObject o = new JSONObject(json);
        this.sku = o.optString("productId");
        // Display text from the store, currency symbol included. Not a number to parse or compute
        // with.
        this.price = o.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + json;
    }
}
