/*
 * Wraps the Play billing service calls (support check, owned purchases, SKU details, buy intent
 * and consume) behind listener callbacks. The asyncOperation string works as a lock.
 * flagStartAsync sets it, or throws if another operation holds it. flagEndAsync clears it, either
 * just before a failure is reported or inside the main-thread runnable that calls the listener.
 * The service calls themselves run on the caller's thread. launchPurchaseFlow stores the request
 * code, item type and listener, and handleActivityResult matches and clears them.
 */
package com.valravan.newcolorus.common.util.inapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play billing service (API version 3) for in-app products. One async operation
 * (inventory query, purchase flow, consume) runs at a time; its listener is called on the main
 * thread after the operation has ended, so the listener may dispose this helper. The purchase flow
 * ends in handleActivityResult.
 */
public class IabHelper {
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    // Billing service response codes
    private static final int BILLING_RESPONSE_RESULT_OK = 0;

    // Codes of this helper's own errors
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    /**
     * Kept negative so that getResponseDesc can tell them apart from the service codes 0 to 8.
     */
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int IABHELPER_MISSING_TOKEN = -1007;
    private static final int IABHELPER_UNKNOWN_ERROR = -1008;

    private final Context context;
    // The public key of the app's store listing, kept as passed; nothing here decodes it.
    private final String signatureBase64;
    /**
     * Posting through this handler puts every deferred listener call on the main thread, whatever
     * thread started the operation.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by startSetup and used by every other operation, so startSetup must run first. After
     * dispose sets it to null, the helper can no longer be used.
     */
    private IInAppBillingService service;
    private boolean disposed = false;
    /**
     * Holds the name of the running operation, or null when the helper is idle; it appears in the
     * IabAsyncInProgressException messages.
     */
    private String asyncOperation = null;

    /**
     * These three fields are written by launchPurchaseFlow and read by handleActivityResult, which
     * clears the listener once it has handled a result.
     */
    private int requestCode;
    private String purchasingItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Thrown when an async operation is started, or the helper disposed, while another async
     * operation has not ended.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context so the helper does not hold on to the Activity that
        // created it.
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    /**
     * Connects to the billing service and checks that in-app billing is supported. The listener is
     * called on the main thread, unless the helper has been disposed by then.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        service = IInAppBillingService.bind(context);
        // The support check runs on the calling thread before this method returns; only the
        // delivery of its result is posted.
        final int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // After dispose the result is dropped and no listener is called.
                if (disposed || listener == null)
                    return;
                if (response == BILLING_RESPONSE_RESULT_OK)
                    listener.onIabSetupFinished(new IabResult(response, "Setup successful."));
                else
                    listener.onIabSetupFinished(new IabResult(response, "Billing v3 is not supported."));
            }
        });
    }

    /**
     * Can't be called while an async operation is running.
     */
    public void dispose() throws IabAsyncInProgressException {
        // This refuses while asyncOperation is set, so the caller must wait until the pending
        // listener call has run.
        if (asyncOperation != null)
            throw new IabAsyncInProgressException("Can't dispose because an async operation (" + asyncOperation + ") is in progress.");
        disposed = true;
        service = null;
        purchaseListener = null;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    /**
     * The inventory holds the owned purchases (getSkuDetails) and, when querySkuDetails is true,
     * the store details of the given SKUs (getPurchase).
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // The flag is taken before any service call, so a second start throws before touching the
        // service.
        flagStartAsync("refresh inventory");
        Inventory inv = null;
        IabResult result;
        try {
            // The whole query runs here on the caller's thread; the operation stays flagged until
            // the posted runnable runs.
            inv = queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus);
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        } catch (IabException e) {
            // On failure the inventory stays null, so the listener gets a null inventory along
            // with the error result.
            result = e.getResult();
        }
        final IabResult finalResult = result;
        final Inventory finalInv = inv;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared even when the helper has been disposed. Clearing it before
                // the listener call lets the listener start another operation.
                flagEndAsync();
                if (!disposed && listener != null)
                    listener.onQueryInventoryFinished(finalResult, finalInv);
            }
        });
    }

    /**
     * Asks the service for the buy screen of the SKU and opens it for a result with requestCode.
     * When the service refuses, the listener hears it at once with the service's response code.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        // A bundle without RESPONSE_CODE counts as OK.
        int response = buyIntentBundle.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            // On this path the flag is cleared and the listener is called at once, on the caller's
            // thread rather than posted.
            flagEndAsync();
            if (listener != null)
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }

        Intent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        // Stored before the buy screen opens, because the result comes back later through
        // handleActivityResult.
        this.requestCode = requestCode;
        this.purchasingItemType = ITEM_TYPE_INAPP;
        this.purchaseListener = listener;
        try {
            act.startActivityForResult(buyIntent, requestCode);
        } catch (ActivityNotFoundException e) {
            flagEndAsync();
            // When the buy screen can't open, the stored listener is dropped so that a later
            // activity result can't complete this failed purchase.
            purchaseListener = null;
            if (listener != null)
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to open the purchase screen."), null);
        }
    }

    /**
     * Ends the purchase flow with the buy screen's result. Returns false when the result is not
     * for a purchase flow of this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for another request code, or when no purchase is pending. After one result
        // has been handled, repeats are also refused, because the listener is cleared next.
        if (requestCode != this.requestCode || purchaseListener == null)
            return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The listener is taken and the flag cleared before any callback, so the listener may
        // start a new purchase.
        purchaseListener = null;
        flagEndAsync();

        // Cancellation is checked first, so a cancelled screen with no data reports -1005, not a
        // bad response.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result."), null);
            return true;
        }

        // A missing RESPONSE_CODE counts as OK, as in launchPurchaseFlow.
        int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        // For example, RESULT_OK with RESPONSE_CODE 7 gives result code 7, "Problem purchasing
        // item", and getResponseDesc(7) reads "7:Item already owned".
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        } else if (responseCode != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "No purchase data or signature in the result."), null);
                return true;
            }
            try {
                // purchasingItemType is always "inapp" here, because launchPurchaseFlow sets only
                // that type.
                Purchase purchase = new Purchase(purchasingItemType, purchaseData, dataSignature);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    /**
     * Consumes an owned in-app purchase so it can be bought again. The listener gets the purchase
     * and the result on the main thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        IabResult result;
        String token = purchase.getToken();
        // A null or empty token gives -1007 without calling the service; the result is still
        // posted like any other.
        if (token == null || token.equals("")) {
            result = new IabResult(IABHELPER_MISSING_TOKEN, "Purchase is missing token for sku: " + purchase.getSku());
        } else {
            int response = service.consumePurchase(API_VERSION, context.getPackageName(), token);
            if (response == BILLING_RESPONSE_RESULT_OK)
                result = new IabResult(response, "Successful consume of sku " + purchase.getSku());
            else
                result = new IabResult(response, "Error consuming sku " + purchase.getSku());
        }
        final IabResult finalResult = result;
        handler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (!disposed && listener != null)
                    listener.onConsumeFinished(purchase, finalResult);
            }
        });
    }

    /**
     * "code:description" for a billing service response code (0..8) or one of this helper's own
     * codes (-1002..-1008).
     */
    public static String getResponseDesc(int code) {
        // For example, -1005 gives "-1005:User cancelled", and 9 falls to the default and gives
        // "9:Unknown".
        switch (code) {
            case 0: return "0:OK";
            case 1: return "1:User cancelled";
            case 2: return "2:Service unavailable";
            case 3: return "3:Billing unavailable";
            case 4: return "4:Item unavailable";
            case 5: return "5:Developer error";
            case 6: return "6:Error";
            case 7: return "7:Item already owned";
            case 8: return "8:Item not owned";
            case IABHELPER_BAD_RESPONSE: return code + ":Bad response from the billing service";
            case IABHELPER_SEND_INTENT_FAILED: return code + ":Could not open the purchase screen";
            case IABHELPER_USER_CANCELLED: return code + ":User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return code + ":Unknown purchase response";
            case IABHELPER_MISSING_TOKEN: return code + ":Missing token";
            case IABHELPER_UNKNOWN_ERROR: return code + ":Unknown error";
            default: return code + ":Unknown";
        }
    }

    /**
     * Owned in-app purchases are read first. SKU details follow only when querySkuDetails is set,
     * and subscriptions only when their list is non-null. The first step that throws abandons the
     * whole inventory.
     */
    private Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) throws IabException {
        Inventory inv = new Inventory();
        queryPurchases(inv, ITEM_TYPE_INAPP);
        if (querySkuDetails)
            querySkuDetails(inv, ITEM_TYPE_INAPP, moreItemSkus);
        // Subscription details are fetched whenever moreSubsSkus is non-null, even when
        // querySkuDetails is false.
        if (moreSubsSkus != null)
            querySkuDetails(inv, ITEM_TYPE_SUBS, moreSubsSkus);
        return inv;
    }

    private void queryPurchases(Inventory inv, String itemType) throws IabException {
        Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, null);
        // As elsewhere, a missing RESPONSE_CODE counts as OK.
        int response = owned.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK)
            throw new IabException(response, "Error refreshing inventory (querying owned items).");

        ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        if (purchaseDataList == null || signatureList == null)
            throw new IabException(IABHELPER_BAD_RESPONSE, "Owned items response has no purchase lists.");
        try {
            // The i-th purchase data string is paired with the i-th signature; the data list's
            // size sets the number of entries.
            for (int i = 0; i < purchaseDataList.size(); i++)
                inv.addSkuDetails(new Purchase(itemType, purchaseDataList.get(i), signatureList.get(i)));
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.", e);
        }
    }

    private void querySkuDetails(Inventory inv, String itemType, List<String> skus) throws IabException {
        // A null or empty SKU list returns without contacting the service.
        if (skus == null || skus.isEmpty())
            return;
        Bundle query = new Bundle();
        // The SKUs are copied into an ArrayList because Bundle stores only ArrayList string lists.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
        int response = details.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK)
            throw new IabException(response, "Error querying sku details.");
        ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
        if (detailsList == null)
            throw new IabException(IABHELPER_BAD_RESPONSE, "Sku details response has no detail list.");
        try {
            for (String json : detailsList)
                inv.addPurchase(new PurchaseInfo(itemType, json));
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Failed to parse sku details.", e);
        }
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // Only one operation can hold the flag. Starting a second one throws and leaves the first
        // one's name in place.
        if (asyncOperation != null)
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        asyncOperation = operation;
    }

    private void flagEndAsync() {
        asyncOperation = null;
    }
}
