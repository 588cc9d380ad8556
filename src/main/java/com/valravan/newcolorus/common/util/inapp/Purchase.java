/*
 * Wraps one purchase record from the billing service. The constructor keeps the raw JSON and
 * signature string exactly as received and parses the JSON once to fill the order id, product id,
 * purchase time, developer payload and token. Everything after that is read-only getters.
 */
package com.valravan.newcolorus.common.util.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: the purchase JSON and its signature, both kept
 * as received so they can be passed on to the server.
 */
public class Purchase {
    String itemType;
    String orderId;
    String sku;
    long purchaseTime;
    String developerPayload;
    String token;
    String originalJson;
    String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        // Throws JSONException when the text is not a JSON object, so no Purchase is created from
        // malformed data.
        JSONObject o = new JSONObject(originalJson);
        // The optString and optLong calls never fail on absent keys. A missing string field
        // becomes an empty string, and a missing purchaseTime becomes 0.
        this.orderId = o.optString("orderId");
        this.sku = o.optString("productId");
        this.purchaseTime = o.optLong("purchaseTime");
        this.developerPayload = o.optString("developerPayload");
        // Reads "token" first and falls back to "purchaseToken" only when "token" is absent, so
        // either key name yields the token.
        this.token = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "):" + originalJson;
    }
}
