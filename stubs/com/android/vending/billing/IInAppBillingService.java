// Stand-in for the Play Store in-app billing service (IInAppBillingService, billing API 3): sells nothing and owns nothing unless a test's own call says otherwise.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Same calls and bundle keys as the Play billing service, answered in memory:
 * - product details for the SKUs the stand-ins list when they start (list) and those a test
 *   registers (registerSku);
 * - every purchase is answered ITEM_UNAVAILABLE, so nothing is paid and nothing is owned;
 * - only after a test calls setAnswerPaid(true) does getBuyIntent record an owned purchase and
 *   return a buy intent whose extras are the store's answer (RESPONSE_CODE, INAPP_PURCHASE_DATA,
 *   INAPP_DATA_SIGNATURE); the test hands that intent back as the activity result.
 */
public class IInAppBillingService {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static final IInAppBillingService instance = new IInAppBillingService();

    // sku -> {type, price}
    private final Map<String, String[]> registeredSkus = new HashMap<>(), listedSkus = new HashMap<>();
    // purchase token -> {sku, type, purchase json}
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private boolean answerPaid;
    private int orderCount;

    private IInAppBillingService() {
    }

    public static IInAppBillingService bind(Context context) {
        return instance;
    }

    /** For tests: the store knows this product, with this price text. */
    public static void registerSku(String sku, String type, String price) {
        synchronized (instance) {
            instance.registeredSkus.put(sku, new String[]{type, price});
        }
    }

    /** The store lists this product, with this price text, as the stand-ins start; listing lets nothing be bought. */
    public static void list(String sku, String type, String price) {
        synchronized (instance) {
            instance.listedSkus.put(sku, new String[]{type, price});
        }
    }

    /** For tests only: purchases are answered paid while this is true. */
    public static void setAnswerPaid(boolean paid) {
        synchronized (instance) {
            instance.answerPaid = paid;
        }
    }

    /** For tests: forget registered products (not listed ones) and owned purchases, and answer unpaid again. */
    public static void reset() {
        synchronized (instance) {
            instance.registeredSkus.clear();
            instance.owned.clear();
            instance.answerPaid = false;
        }
    }

    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        // Answers OK for every API version and type, with no check at all.
        return BILLING_RESPONSE_RESULT_OK;
    }

    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null) {
            for (String sku : skus) {
                String[] info = registeredSkus.containsKey(sku) ? registeredSkus.get(sku) : listedSkus.get(sku);
                if (info != null && info[0].equals(type)) {
                    details.add(json("productId", sku, "type", type, "price", info[1]));
                }
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        if (!answerPaid) {
            result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
            return result;
        }
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(sku)) {
                result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
                return result;
            }
        }
        String token = UUID.randomUUID().toString();
        String purchaseJson = json("orderId", "STANDIN." + (++orderCount), "packageName", packageName, "productId", sku,
                "purchaseTime", System.currentTimeMillis(), "developerPayload", developerPayload, "purchaseToken", token);
        owned.put(token, new String[]{sku, type, purchaseJson});

        Intent buyIntent = new Intent("com.android.vending.billing.PURCHASE");
        buyIntent.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        buyIntent.putExtra("INAPP_PURCHASE_DATA", purchaseJson);
        // Empty here, where Play sends a signature of the purchase data.
        buyIntent.putExtra("INAPP_DATA_SIGNATURE", "");
        result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        // A plain Intent here, where Play returns a PendingIntent, so a caller hands it back as
        // the result instead of launching it.
        result.putParcelable("BUY_INTENT", buyIntent);
        return result;
    }

    /**
     * continuationToken is ignored and no INAPP_CONTINUATION_TOKEN is returned, so every purchase
     * comes in one page.
     */
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            if (purchase[1].equals(type)) {
                skus.add(purchase[0]);
                data.add(purchase[2]);
                signatures.add("");
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }

    private static String json(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                o.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o.toString();
    }
}
