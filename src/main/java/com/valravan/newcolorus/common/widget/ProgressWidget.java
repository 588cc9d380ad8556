package com.valravan.newcolorus.common.widget;

/**
 * Progress shown over the current activity while a purchase is processed; the shared LoadingDialog.
 */
public class ProgressWidget {
    /**
     * Static calls, so this shares the one loading indicator with every other LoadingDialog
     * caller.
     */
    public static void show() {
        LoadingDialog.showLoading();
    }

    public static void hide() {
        LoadingDialog.hideLoading();
    }
}
