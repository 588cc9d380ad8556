package com.valravan.newcolorus.widget;

/**
 * Tells the user that the purchase is complete: the purchased message of PurchasedDialog.
 */
public class PurchaseNotice {
    public static void showPurchasedMessage() {
        PurchasedDialog.showPurchasedMessage();
    }
}
