/*
 * Fills a purchase dialog for re-publishing a gallery item and logs what it costs. The base
 * fragment's generic hooks receive the item as Object. Each hook casts it to GalleryItem and hands
 * off to a protected helper, so a subclass can override one helper at a time. Every helper reads
 * the price and currency from the static SystemInfo.pullingPrice and SystemInfo.pullingType, not
 * from the item. The title, image and description come from fixed re-publish resources, and
 * logPurchase sends the spend to AvocadoLogManager.
 */
package com.valravan.newcolorus.fragment.purchase;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerFrameLayout;
import com.valravan.newcolorus.common.widget.stroke.StrokeTextView;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.SystemInfo;
import com.valravan.newcolorus.util.avocado.AvocadoLogManager;
import com.valravan.newcolorus.widget.purchase.CirclePurchaseImageView;

import java.util.HashMap;
import java.util.Locale;

public class RePublishPanel extends PurchaseFragment<Object> {

    /**
     * Every hook below casts item to GalleryItem before delegating, so an item of any other type
     * fails here with a ClassCastException.
     */
    @Override
    protected int getTitleColor(Object item) {
        return getTitleColor((GalleryItem) item);
    }

    @Override
    protected int getMoneyAmount(Object item) {
        return getIconColor((GalleryItem) item);
    }

    @Override
    protected int getAdAmount(Object item) {
        return getBackgroundColor((GalleryItem) item);
    }

    @Override
    protected void bindRecommendPanel(FrameLayout frameView, Object item) {
        setupFrame(frameView, (GalleryItem) item);
    }

    /**
     * Leaves the close icon exactly as the base fragment set it up.
     */
    @Override
    protected void bindCloseIcon(IconView closeIconView) {
    }

    @Override
    protected void bindAdPanel(RoundedCornerFrameLayout backPanel, IconView decreaseMoneyIcon, ResizeTextView decreaseMoneyText, Object item) {
        setupBackPanel(backPanel, decreaseMoneyIcon, decreaseMoneyText, (GalleryItem) item);
    }

    @Override
    protected void bindImagePanel(RelativeLayout purchaseIconPanel, Object item) {
        addRePublishImage(purchaseIconPanel, (GalleryItem) item);
    }

    @Override
    protected void bindTitle(ResizeTextView titleText, Object item) {
        setTitleText(titleText, (GalleryItem) item);
    }

    @Override
    protected void bindSubTitle(StrokeTextView strokeView, Object item) {
        hideStrokeView(strokeView, (GalleryItem) item);
    }

    @Override
    protected void bindDescription(LoadImageView descriptionIconView, ResizeTextView descriptionText, LinearLayout labelDescriptionPanel, ResizeTextView labelDescriptionText, Object item) {
        setupDescription(descriptionIconView, descriptionText, labelDescriptionPanel, labelDescriptionText, (GalleryItem) item);
    }

    @Override
    protected void bindMoneyPanel(RoundedCornerFrameLayout purchaseButton, IconView purchaseIcon, ResizeTextView purchaseText, FrameLayout purchaseIconPanel, ResizeTextView purchaseIconText, Object item) {
        setupPurchaseButton(purchaseButton, purchaseIcon, purchaseText, purchaseIconPanel, purchaseIconText, (GalleryItem) item);
    }

    @Override
    protected boolean updateDecrease(IconView decreaseMoneyIcon, ResizeTextView decreaseMoneyText, Object item) {
        return setupDecreaseMoney(decreaseMoneyIcon, decreaseMoneyText, (GalleryItem) item);
    }

    @Override
    protected void applyResponse(Object item, HashMap<String, Object> logParams) {
        logPurchase((GalleryItem) item, logParams);
    }

    @Override
    protected void onEntranceFinished() {
    }

    /**
     * Resolves the color through the fragment's own context, so this needs the fragment to be
     * attached; getContext() returns null once it is detached.
     */
    protected int getBackgroundColor(GalleryItem galleryItem) {
        return ContextCompat.getColor(getContext(), R.color.ad_n);
    }

    protected int getIconColor(GalleryItem galleryItem) {
        return AndroidUtils.getColor(R.color.re_publish);
    }

    protected int getTitleColor(GalleryItem galleryItem) {
        return AndroidUtils.getColor(R.color.re_publish);
    }

    /**
     * No-op by default; the recommend frame is left as the layout defines it unless a subclass
     * overrides this helper.
     */
    protected void setupFrame(FrameLayout frameView, GalleryItem galleryItem) {
    }

    protected void setupBackPanel(RoundedCornerFrameLayout backPanel, IconView decreaseMoneyIcon, ResizeTextView decreaseMoneyText, GalleryItem galleryItem) {

    }

    /**
     * Builds a new circular image view on every call and appends it to the panel, so each repeated
     * bind adds one more child.
     */
    protected void addRePublishImage(RelativeLayout purchaseIconPanel, GalleryItem galleryItem) {
        CirclePurchaseImageView re_publish_title_img = new CirclePurchaseImageView(getContext());
        // The border width goes through scaleHeight(15), so its thickness follows the screen
        // height, while the image itself is requested at 310 by 310 through sizeRes.
        re_publish_title_img.withResource(R.drawable.re_publish_title_img)
                .setColorAndWidth(ContextCompat.getColor(getContext(), R.color.purchase_img_bg), ScreenScaler.getInstance().scaleHeight(15)).sizeRes(310, 310).apply();
        purchaseIconPanel.addView(re_publish_title_img);
    }

    protected void setTitleText(ResizeTextView titleText, GalleryItem galleryItem) {
        titleText.setText(R.string.re_publish);
    }

    /**
     * The subtitle is never used for re-publishing, so it is always removed from the layout,
     * whatever the item.
     */
    protected void hideStrokeView(StrokeTextView titleText, GalleryItem galleryItem) {
        titleText.setVisibility(View.GONE);
    }

    /**
     * Only the detail image and text are set; the label description panel and label text are left
     * untouched.
     */
    protected void setupDescription(LoadImageView descriptionIconView, ResizeTextView descriptionText, LinearLayout labelDescriptionPanel, ResizeTextView labelDescriptionText, GalleryItem galleryItem) {
        descriptionIconView.loadResource(R.drawable.re_publish_detail_img).sizeRes(556, 307).apply();
        descriptionIconView.setVisibility(View.VISIBLE);
        descriptionText.setText(AndroidUtils.getString(R.string.re_publish_description));
    }

    protected void setupPurchaseButton(RoundedCornerFrameLayout purchaseButton, IconView purchaseIcon, ResizeTextView purchaseText, FrameLayout purchaseIconPanel, ResizeTextView purchaseIconText, GalleryItem galleryItem) {
        // The currency icon depends on the global pullingType, and it is drawn at the drawable's
        // own width and height rather than at fixed numbers.
        int iconResourceId = MoneyInfo.getPurchaseIconResId(SystemInfo.pullingType);
        purchaseIcon.setDrawableResId(iconResourceId).setScaledSize(ImageManager.getResourceWidth(iconResourceId), ImageManager.getResourceHeight(iconResourceId)).refresh();
        purchaseIcon.setVisibility(View.VISIBLE);
        // Locale.KOREA pins the number formatting, so the price text does not change with the
        // device's locale.
        purchaseText.setText(String.format(Locale.KOREA, getString(R.string.re_publish_do_format), SystemInfo.pullingPrice));
    }

    protected boolean setupDecreaseMoney(IconView decreaseMoneyIcon, ResizeTextView decreaseMoneyText, GalleryItem galleryItem) {
        int iconResourceId = MoneyInfo.getPurchaseIconResId(SystemInfo.pullingType);
        decreaseMoneyIcon.setDrawableResId(iconResourceId).setScaledSize(ImageManager.getResourceWidth(iconResourceId), ImageManager.getResourceHeight(iconResourceId)).refresh();
        // The text is the price with a minus sign, so pullingPrice 30 shows as "-30"; this always
        // reports true.
        decreaseMoneyText.setText("-" + SystemInfo.pullingPrice);
        return true;
    }

    protected void logPurchase(GalleryItem galleryItem, HashMap<String, Object> hashParams) {
        // The switch maps pullingType onto the logger's currency enum; any value other than JEWEL,
        // HEART or GOLD leaves moneyType null, and that null is passed on to sendMoneyLog.
        AvocadoLogManager.AvocadoLogManagerMoneyType moneyType = null;

        switch (SystemInfo.pullingType) {
            case JEWEL:
                moneyType = AvocadoLogManager.AvocadoLogManagerMoneyType.JEWEL;
                break;
            case HEART:
                moneyType = AvocadoLogManager.AvocadoLogManagerMoneyType.HEART;
                break;
            case GOLD:
                moneyType = AvocadoLogManager.AvocadoLogManagerMoneyType.GOLD;
                break;
        }

        AvocadoLogManager.sendMoneyLog(
                moneyType,
                SystemInfo.pullingPrice,
                AvocadoLogManager.AvocadoLogManagerMoneyType.RE_PUBLISH,
                1,
                logEntry);
    }
}
