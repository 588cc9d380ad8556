/*
 * Runs in-app billing flows over one static IabHelper. Each public flow (setupAndQuery,
 * queryProductDetails, purchase) starts in ensureSetup, which disposes any current helper, builds
 * and sets up a new one, then calls the flow's onSetup. Purchases are consumed in consumePurchase,
 * and each consumed purchase is reported to the server with USER_CHARGE_COMPLETE. notifySuccess
 * and notifyFailure dispose the helper before calling back, so a helper lives for one flow. The
 * hosting activity must pass its activity results to handleActivityResult so a launched purchase
 * can finish.
 */
package com.valravan.newcolorus.common.util.inapp;

import android.app.Activity;
import android.content.Intent;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.activity.AvocadoSplash;
import com.valravan.newcolorus.common.impl.OnChangeListener;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.CheckUtils;
import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.manager.ActivityStack;
import com.valravan.newcolorus.common.util.ImageUrlBuilder;
import com.valravan.newcolorus.common.util.LogUtil;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.ProgressWidget;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.info.ShopCatalog;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.newcolorus.widget.PurchaseNotice;

import java.util.ArrayList;
import java.util.HashMap;

public class InAppBilling {
    /**
     * The one shared helper. ensureSetup replaces it and disposeHelper sets it to null, so every
     * async callback checks it again before use.
     */
    private static IabHelper helper;
    private static boolean initialized;

    /**
     * Base callback. notifySuccess and notifyFailure call it only after disposing the helper, and
     * they skip a null callback.
     */
    private interface Callback {
        void onSuccess();
        void onFailure();
    }

    /**
     * onSetup is called only after setup reports success while the helper is still non-null.
     */
    private interface SetupListener extends Callback {
        void onSetup();
    }

    /**
     * Receives the fields of a consumed purchase. The caller turns them into the parameters of the
     * charge-complete request.
     */
    private interface PurchaseCompleteListener extends Callback {
        void onComplete(String orderNumber, String productCode, String secretCode, String token, String clientDate, String purchaseData, String dataSignature);
    }

    /**
     * onRetry means the retry round ended, either declined, with nothing to do, or after every
     * item was processed. The helper is disposed before the call.
     */
    public interface RetryListener extends Callback {
        void onRetry();
    }

    /**
     * onFailed is called when the inventory holds no pending entry for any catalog product, and
     * onDone when a retry round ends. onFailure covers setup, query and retry errors.
     */
    public interface InAppCallback extends Callback {
        void onFailed();
        void onDone();
    }

    /**
     * onSuccess(response) comes only after the server accepts a purchase. Plain onSuccess is used
     * for cancelled purchases and success paths that carry no server response.
     */
    public interface InAppCallback2 extends Callback {
        void onSuccess(Server.Response response);
    }

    public interface InventoryListener extends Callback {
        void onProductsLoaded(HashMap<String, PurchaseInfo> skuMap);
    }

    /**
     * Releases any helper left from an earlier flow.
     */
    public static void start(){
        disposeHelper();
    }

    /**
     * Looks up pending purchases for catalog products and, if any exist, asks the user whether to
     * deliver them now.
     */
    public static void setupAndQuery(final InAppCallback callback){
        ensureSetup(new SetupListener() {
            @Override
            public void onSetup() {
                if(CheckUtils.isNull(helper)){
                    notifyFailure(callback);
                    return;
                }
                try {
                    helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            // Another flow may have disposed the helper while the query ran.
                            if(CheckUtils.isNull(helper)){
                                notifyFailure(callback);
                                return;
                            }
                            if(result.isFailure()) {
                                notifyFailure(callback);
                            } else {
                                // The Purchase entry kept under each catalog product code counts
                                // as pending. For codes [A, B, C] with only B present, one item is
                                // collected and logged with index 1.
                                ArrayList<String> productCodes = ShopCatalog.getProductNames();
                                ArrayList<Purchase> catchedPurchases = new ArrayList<>();
                                for(int i = 0 ; i < productCodes.size() ; i++){
                                    Purchase purchase = inv.getSkuDetails(productCodes.get(i));
                                    if(!CheckUtils.isNull(purchase)){
                                        catchedPurchases.add(purchase);
                                        LogUtil.info("미지급 내역[ "+ i +"] : "+ purchase.toString());
                                    }
                                }
                                if(catchedPurchases.size() > 0){
                                    // The progress indicator stays up during the dialog and the
                                    // consumes. onRetry and onFailure hide it.
                                    ProgressWidget.show();
                                    retryPurchase(catchedPurchases, new InAppBilling.RetryListener() {
                                        @Override
                                        public void onRetry() {
                                            ProgressWidget.hide();
                                            disposeHelper();
                                            if(!CheckUtils.isNull(callback))
                                                callback.onDone();
                                        }

                                        @Override
                                        public void onSuccess() {
                                            notifySuccess(callback);
                                        }

                                        @Override
                                        public void onFailure() {
                                            ProgressWidget.hide();
                                            notifyFailure(callback);
                                        }
                                    });
                                } else {
                                    // Nothing pending: the helper is released and onFailed is
                                    // reported, not onFailure.
                                    disposeHelper();
                                    if(!CheckUtils.isNull(callback))
                                        callback.onFailed();
                                }
                            }
                        }
                    });
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // Thrown when the helper is already running an async operation. notifyFailure
                    // also disposes that helper.
                    notifyFailure(callback);
                }
            }

            @Override
            public void onSuccess() {
                notifySuccess(callback);
            }

            @Override
            public void onFailure() {
                notifyFailure(callback);
            }
        });
    }

    /**
     * Queries the inventory for the given skus and hands back the PurchaseInfo found for each.
     * Skus with no entry are left out, so the map may be empty. The helper is disposed before
     * onProductsLoaded.
     */
    public static void queryProductDetails(final ArrayList<String> skus, final InventoryListener listener){
        ensureSetup(new SetupListener() {
            @Override
            public void onSetup() {
                if(CheckUtils.isNull(helper)){
                    notifyFailure(listener);
                    return;
                }
                try {
                    helper.queryInventoryAsync(true, skus, null, new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            if(CheckUtils.isNull(helper)){
                                notifyFailure(listener);
                                return;
                            }
                            if(result.isFailure()){
                                notifyFailure(listener);
                            } else {
                                HashMap<String, PurchaseInfo> skuMap = new HashMap<>();
                                for(String sku : skus){
                                    PurchaseInfo info = inv.getPurchase(sku);
                                    if(!CheckUtils.isNull(info)){
                                        skuMap.put(sku, info);
                                        LogUtil.info("등록된 상품 정보[ "+ sku +"] : "+ info.toString());
                                    }
                                }
                                disposeHelper();
                                if(!CheckUtils.isNull(listener))
                                    listener.onProductsLoaded(skuMap);
                            }
                        }
                    });
                } catch (IabHelper.IabAsyncInProgressException e) {
                    notifyFailure(listener);
                }
            }

            @Override
            public void onSuccess() {
                notifySuccess(listener);
            }

            @Override
            public void onFailure() {
                notifyFailure(listener);
            }
        });
    }

    public static void purchase(final String sku, final String msg, final InAppCallback2 callback){
        ensureSetup(new SetupListener() {
            @Override
            public void onSetup() {
                // Launching needs a live activity. With none, or a finishing one, the flow fails
                // before any purchase UI opens.
                Activity activity = GlobalApplication.getCurrentActivity();
                if(CheckUtils.isNull(activity) || activity.isFinishing()){
                    notifyFailure(callback);
                    return;
                }
                if(CheckUtils.isNull(helper)){
                    notifyFailure(callback);
                    return;
                }
                try {
                    LogUtil.debug("Inapp purchase : " + sku);
                    // 1001 is the request code for this flow. Its result reaches the helper only
                    // through handleActivityResult, and msg is passed as the flow's last argument.
                    helper.launchPurchaseFlow(activity, sku, 1001, new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            LogUtil.debug("InApp onIabPurchaseFinished : "+result.isSuccess());
                            if(result.isSuccess()){
                                // consumePurchase goes through ensureSetup again, so the helper
                                // that launched the flow is disposed and a fresh one does the
                                // consume.
                                consumePurchase(purchase, new PurchaseCompleteListener() {
                                    @Override
                                    public void onSuccess() {
                                        notifySuccess(callback);
                                    }

                                    @Override
                                    public void onFailure() {
                                        notifyFailure(callback);
                                    }

                                    // At this point the purchase is already consumed. A server
                                    // failure reports onFailure and keeps no record for a retry
                                    // here.
                                    @Override
                                    public void onComplete(final String orderNumber, final String productCode, final String secretCode, final String token, final String clientDate, final String purchaseData, final String dataSignature) {
                                        // Reports the consumed purchase to the server. product_seq
                                        // is put twice with the same value, so it is sent once.
                                        new Server().post(NetInfo.RequestAPI.USER_CHARGE_COMPLETE).setListener(new Server.ResponseListener() {
                                            @Override
                                            public void onSuccess(NetInfo.RequestAPI api, Server.Response response) {
                                                LogUtil.info("구매 및 지급 완료");
                                                PurchaseNotice.showPurchasedMessage();
                                                disposeHelper();
                                                if(!CheckUtils.isNull(callback))
                                                    callback.onSuccess(response);

                                            }

                                            @Override
                                            public void onFailure(NetInfo.RequestAPI api, Server.Response response, ServerError error) {
                                                notifyFailure(callback);
                                            }
                                        }).putParam("login_token", MyUser.getInstance().getLoginToken()).putParam("token", token)
                                                .putParam("order_number", orderNumber)
                                                .putParam("product_seq", ShopCatalog.getProductId(productCode))
                                                .putParam("client_date", clientDate)
                                                .putParam("secret_code", secretCode)
                                                .putParam("inapp_purchase_data", purchaseData)
                                                .putParam("inapp_data_signature", dataSignature)
                                                .putParam("product_seq", ShopCatalog.getProductId(productCode))
                                                .putParam("product_code", productCode)
                                                .send();
                                    }
                                });
                            } else {
                                LogUtil.info("구매 실패 : "+result.getMessage());
                                int response = result.getResponse();
                                // 7: 이미 보유한 상품
                                if(response == 7){
                                    // Runs the pending-purchase lookup so the owned item can be
                                    // delivered. onFailed and onFailure become failure, and onDone
                                    // leaves the caller without a further call.
                                    setupAndQuery(new InAppCallback() {
                                        @Override
                                        public void onFailed() {
                                            notifyFailure(callback);
                                        }

                                        @Override
                                        public void onSuccess() {
                                            notifySuccess(callback);
                                        }

                                        @Override
                                        public void onFailure() {
                                            notifyFailure(callback);
                                        }

                                        @Override
                                        public void onDone() {

                                        }
                                    });
                                // -1005: 사용자 취소
                                } else if(response == -1005){
                                    // A cancel is reported as plain onSuccess with no server
                                    // response, after the helper is disposed.
                                    notifySuccess(callback);
                                } else {
                                    notifyFailure(callback);
                                }
                            }
                        }
                    }, msg);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                    // Another async operation holds the helper, so the purchase cannot start.
                    notifyFailure(callback);
                }
            }

            @Override
            public void onSuccess() {
                notifySuccess(callback);
            }

            @Override
            public void onFailure() {
                notifyFailure(callback);
            }
        });
    }

    /**
     * Returns false when no helper exists. Otherwise the helper decides whether the result belongs
     * to it.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        return !CheckUtils.isNull(helper) && helper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every flow starts here, and each call discards the previous helper.
     */
    private static void ensureSetup(final SetupListener listener){
        GlobalApplication app = GlobalApplication.getInstance();
        // Without an application instance it returns and calls no listener method, so the caller
        // gets no callback at all.
        if(CheckUtils.isNull(app))
            return;
        if(!CheckUtils.isNull(helper))
            disposeHelper();
        // The helper gets the application and a string built by ImageUrlBuilder from the inappbase
        // resource.
        helper = new IabHelper(app, ImageUrlBuilder.buildUrl(AndroidUtils.getString(R.string.inappbase)));
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // Setup failure disposes the new helper and reports onFailure.
                if(!result.isSuccess()){
                    notifyFailure(listener);
                    return;
                }
                // The helper may have been disposed by another flow while setup ran.
                if(CheckUtils.isNull(helper)){
                    notifyFailure(listener);
                    return;
                }
                if(!CheckUtils.isNull(listener))
                    listener.onSetup();
            }
        });
    }

    /**
     * Consumes one purchase on a freshly set-up helper, then passes the purchase's order id, sku,
     * developer payload, token, formatted purchase time, original JSON and signature to
     * onComplete.
     */
    private static void consumePurchase(final Purchase purchase, final PurchaseCompleteListener listener){
        ensureSetup(new SetupListener() {
            @Override
            public void onSetup() {
                try {
                    helper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                        @Override
                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                            // The fields are read from the purchase passed to this callback.
                            // onComplete receives them whether or not result reports success.
                            String orderNo = purchase.getOrderId();
                            String productId = purchase.getSku();
                            String secretCode = purchase.getDeveloperPayload();
                            String token = purchase.getToken();
                            String clientPurchaseData = purchase.getOriginalJson();
                            String clientDataSignature = purchase.getSignature();
                            String clientDate;
                            try{
                                // If formatting the purchase time throws, client_date is sent as
                                // an empty string.
                                clientDate = DateInfo.formatMillis(purchase.getPurchaseTime());
                            } catch (Throwable e){
                                e.printStackTrace();
                                clientDate = "";
                            }
                            if(!CheckUtils.isNull(listener))
                                listener.onComplete(orderNo, productId, secretCode, token, clientDate, clientPurchaseData, clientDataSignature);
                        }
                    });
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                    notifyFailure(listener);
                }
            }

            @Override
            public void onSuccess() {
                notifySuccess(listener);
            }

            @Override
            public void onFailure() {
                notifyFailure(listener);
            }
        });
    }

    /**
     * A null or empty list ends the round at once with no dialog. Otherwise a confirm dialog asks
     * the user: yes consumes the purchases one by one, and no releases the helper and reports
     * onRetry.
     */
    private static void retryPurchase(final ArrayList<Purchase> purchases, final RetryListener listener){
        if(CheckUtils.isNull(purchases) || purchases.size() <= 0){
            disposeHelper();
            if(!CheckUtils.isNull(listener))
                listener.onRetry();
            return;
        }
        ChoiceDialog.showConfirm(AndroidUtils.getString(R.string.retry_purchase_message), new OnChangeListener() {
            @Override
            public void onChanged(boolean isYes) {
                if(isYes)
                    processNextPurchase(purchases, listener);
                else {
                    disposeHelper();
                    if(!CheckUtils.isNull(listener))
                        listener.onRetry();
                }
            }
        });
    }

    /**
     * Handles the head of the list and calls itself again from both server callbacks until the
     * list is empty. For [P1, P2] it consumes P1, removes it, posts it, then repeats with [P2],
     * then []. An empty list shows the done message.
     */
    private static void processNextPurchase(final ArrayList<Purchase> purchases, final RetryListener listener){
        if(CheckUtils.isNull(purchases) || purchases.size() <= 0){
            ChoiceDialog.showMessage(AndroidUtils.getString(R.string.purchased_message), new OnChangeListener() {
                @Override
                public void onChanged(boolean isYes) {
                    // After the user closes the message, the helper is released, onRetry runs, and
                    // every activity is finished. The app then restarts at AvocadoSplash with no
                    // transition animation, as long as a live activity exists.
                    disposeHelper();

                    if(!CheckUtils.isNull(listener))
                        listener.onRetry();

                    Activity activity = GlobalApplication.getCurrentActivity();
                    if(!CheckUtils.isNull(activity) && !activity.isFinishing()){
                        ActivityStack.getInstance().finishAll();
                        Intent intent = new Intent(activity, AvocadoSplash.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0,0);
                    }
                }
            });
            return;
        }
        // Removed in onComplete before the post, so a failed post moves on and does not retry the
        // same item.
        final Purchase purchase = purchases.get(0);

        consumePurchase(purchase, new PurchaseCompleteListener() {
            @Override
            public void onSuccess() {
                notifySuccess(listener);
            }

            @Override
            public void onFailure() {
                // A failed setup or consume ends the chain here. Items still in the list are not
                // processed.
                notifyFailure(listener);
            }

            @Override
            public void onComplete(String orderNumber, String productCode, String secretCode, String token, String clientDate, String purchaseData, String dataSignature) {
                purchases.remove(purchase);
                new Server().post(NetInfo.RequestAPI.USER_CHARGE_COMPLETE).setListener(new Server.ResponseListener() {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI api, Server.Response response) {
                        // The server response goes to ServerResponses.handlePurchase before the
                        // next item is handled.
                        ServerResponses.handlePurchase(response, null);
                        processNextPurchase(purchases, listener);
                    }

                    @Override
                    public void onFailure(NetInfo.RequestAPI api, Server.Response response, ServerError error) {
                        processNextPurchase(purchases, listener);
                    }
                }).putParam("login_token", MyUser.getInstance().getLoginToken()).putParam("token", token)
                        .putParam("order_number", orderNumber)
                        .putParam("product_seq", ShopCatalog.getProductId(productCode))
                        .putParam("client_date", clientDate)
                        .putParam("secret_code", secretCode)
                        .putParam("inapp_purchase_data", purchaseData)
                        .putParam("inapp_data_signature", dataSignature)
                        .putParam("product_seq", ShopCatalog.getProductId(productCode))
                        .putParam("product_code", productCode)
                        .send();
            }
        });
    }

    /**
     * helper becomes null only when dispose returns normally. An in-progress exception leaves the
     * old helper in place.
     */
    private static void disposeHelper(){
        if(!CheckUtils.isNull(helper)){
            try {
                helper.dispose();
                helper = null;
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The helper is disposed before the callback runs, so a callback that starts a new flow sets
     * up a new helper.
     */
    private static void notifyFailure(Callback callback){
        disposeHelper();
        if(!CheckUtils.isNull(callback))
            callback.onFailure();
    }

    private static void notifySuccess(Callback callback){
        disposeHelper();
        if(!CheckUtils.isNull(callback))
            callback.onSuccess();
    }


}
