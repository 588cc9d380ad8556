/*
 * Fills the shared recommend-purchase screen for a canvas set: a title and message, a hidden
 * rental option, and one buy panel priced either in in-game money or in cash. The parent class
 * calls the bind methods once after the screen's first layout. After a successful purchase it
 * calls the record and decrease-money hooks in that order. The canvas set passed in is the same
 * object each time, and the record step marks it owned and writes it to the game database.
 */
package com.valravan.newcolorus.fragment.purchase;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerFrameLayout;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.CanvasSet;
import com.valravan.newcolorus.info.MoneyInfo;

import java.util.HashMap;
import java.util.Locale;

/**
 * Canvas sets can only be bought outright, so every hook maps to a plain protected helper that
 * subclasses could override on its own.
 */
public class RecommendCanvasPurchase extends RecommendPurchasePanel<CanvasSet> {


    @Override
    protected void bindTitle(ResizeTextView view, CanvasSet canvasSet) {
        setTitle(view, canvasSet);
    }

    @Override
    protected void bindPermanentPanel(RoundedCornerFrameLayout permanentPanel, IconView permanentIcon, ResizeTextView permanentText, LinearLayout permanentPanelLinear, FrameLayout originPermanentPanel, ResizeTextView originPermanentText, CanvasSet canvasSet) {
        showPermanentPanel(permanentPanel, permanentIcon, permanentText, permanentPanelLinear, originPermanentPanel, originPermanentText, canvasSet);
    }

    @Override
    protected void bindRentalPanel(RoundedCornerFrameLayout rentalPanel, IconView rentalIcon, ResizeTextView rentalText, CanvasSet canvasSet) {
        hideRental(rentalPanel, rentalIcon, rentalText, canvasSet);
    }

    @Override
    protected void recordPurchase(CanvasSet product, HashMap<String, Object> map) {
        recordPurchaseEvent(product, map);
    }

    @Override
    protected boolean applyDecreaseMoney(IconView decreaseMoneyIcon, ResizeTextView decreaseMoneyText, CanvasSet product, HashMap<String, Object> map) {
        return showDecreaseMoney(decreaseMoneyIcon, decreaseMoneyText, product, map);
    }

    @Override
    protected void bindMessage(ResizeTextView view, CanvasSet item) {
        setMessage(view, item);
    }

    /**
     * Formats the title template with Locale.KOREA, inserting the set's display title as the first
     * argument, so the template needs a matching format specifier.
     */
    protected void setTitle(final ResizeTextView returnMessageView, CanvasSet canvasSet) {

        String title = AndroidUtils.getString2(R.string.recommend_purchase_title);

        returnMessageView.setText(String.format(Locale.KOREA, title, canvasSet.getDisplayTitle()));
    }


    /**
     * The canvas set is not used; every canvas set shows the same fixed message resource.
     */
    protected void setMessage(final ResizeTextView returnMessageView, CanvasSet item) {

        String title = AndroidUtils.getString2(R.string.recommend_purchase_canvas_content);
        returnMessageView.setText(title);

    }

    /**
     * The panel is only set to GONE. Its icon and text are left untouched, and the click listener
     * the parent attaches never fires while the panel is hidden.
     */
    protected void hideRental(RoundedCornerFrameLayout rentalPanel, IconView rentalIcon, ResizeTextView rentalText, CanvasSet item) {
        // 대여하기 기능 없음
        rentalPanel.setVisibility(View.GONE);
    }

    /**
     * Chooses between two pricing modes by product sequence, then gives both modes the same panel
     * colour, corner radius (scaled 10) and zero margin.
     */
    protected void showPermanentPanel(RoundedCornerFrameLayout permanentPanel, IconView permanentIcon, ResizeTextView permanentText, LinearLayout permanentPanelLinear, FrameLayout originPermanentPanel, ResizeTextView originPermanentText, CanvasSet item) {

        // A product sequence of 0 means the set is bought with in-game money of its MoneyType; any
        // other value means a cash product with an optional discount.
        if (item.getProductSeq() == 0) {
            int iconResId = 0;
            int iconWidth = 0;
            int iconHeight = 0;
            String message = "";

            MoneyInfo.MoneyType moneyType = item.getMoneyType();
            switch (moneyType) {
                case JEWEL:
                    iconResId = R.drawable.purchase_jewel_icon;
                    // These are fixed icon sizes passed to setScaledSize, unlike showDecreaseMoney,
                    // which reads the size from the resource.
                    iconWidth = 69;
                    iconHeight = 58;
                    break;
                default:
                    iconResId = R.drawable.purchase_gold_icon;
                    iconWidth = 57;
                    iconHeight = 61;
                    break;
            }

            permanentIcon.setDrawableResId(iconResId).setScaledSize(iconWidth, iconHeight).refresh();
            permanentIcon.setVisibility(View.VISIBLE);
            // The money-use template gets the plural money name and the buy price, and the
            // original-price panel is hidden because money prices have no discount.
            message = String.format(Locale.KOREA, getString(R.string.purchase_money_use), MoneyInfo.getMultipleName(moneyType), item.getBuyPrice());
            permanentText.setText(message);
            originPermanentPanel.setVisibility(View.GONE);
        } else {
            boolean isDiscounted = false;
            int originCash = item.getOriginCash();
            // Rounds the discount up to a whole percent. For example, originCash 1000 and cash 800
            // gives ceil(200 / 1000 * 100) = 20. Equal prices give 0, which hides the original
            // price.
            int percent = (int) (Math.ceil((float) (originCash - item.getCash()) / (float) originCash * 100));
            isDiscounted = percent > 0;

            originPermanentPanel.setVisibility(isDiscounted ? View.VISIBLE : View.GONE);

            if(isDiscounted) {
                String strOriginPrice = "";
                // If comma formatting throws, the original-price text is set to an empty string
                // instead of failing the bind.
                try {
                    strOriginPrice = TextUtil.formatWithCommas(item.getOriginCash());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                originPermanentText.setText(strOriginPrice);
            }

            // Cash prices show no currency icon, so only the formatted number is displayed.
            permanentIcon.setVisibility(View.GONE);
            String strPrice = "";
            try {
                strPrice = TextUtil.formatWithCommas(item.getCash());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            permanentText.setText(strPrice);
        }

        permanentPanel.setColors(AndroidUtils.getColor(R.color.canvas_n), ScreenScaler.getInstance().scaleHeight(10), true);
        ScreenScaler.getInstance().setViewMarginDp(permanentPanelLinear, 0);

    }

    protected void recordPurchaseEvent(CanvasSet canvasSet, HashMap<String, Object> map) {

        // The canvas set sequence is logged for every purchase. The product sequence below is
        // logged only for cash products, where it is non-zero.
        GA.trackEventArgs(GA.GACategory.CANVAS, GA.GAAction.PURCHASE_CANVASSET_SEQ, canvasSet.getCanvasSetSeq());

        if (canvasSet.getProductSeq() != 0) {
            GA.trackEventArgs(GA.GACategory.CASH_ITEM, GA.GAAction.PURCHASE_PRODUCT_SEQ, canvasSet.getProductSeq());
        }

        // Ownership is set in memory before the database write, so the object stays owned even if
        // the write throws and the error is only printed.
        canvasSet.setOwned(true);

        try {
            GameDatabase.getInstance().setCanvasSetHave(canvasSet);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Shows the amount taken for the purchase on the floating panel that the parent animates. The
     * result map is not read.
     */
    protected boolean showDecreaseMoney(IconView decreaseMoneyIcon, ResizeTextView decreaseMoneyText, CanvasSet item, HashMap<String, Object> map) {
        int iconResId = 0;
        int iconWidth = 0;
        int iconHeight = 0;

        iconResId = MoneyInfo.getPurchaseIconResId(item.getMoneyType());
        try {
            // Unlike the fixed sizes in showPermanentPanel, the icon is sized from the drawable
            // itself. On failure the icon keeps its previous drawable, but the text is still set.
            iconWidth = ImageManager.getResourceWidth(iconResId);
            iconHeight = ImageManager.getResourceHeight(iconResId);
            decreaseMoneyIcon.setDrawableResId(iconResId).setScaledSize(iconWidth, iconHeight).refresh();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // Always shows the money buy price, even for cash products. For example, a buy price of 30
        // gives "-30".
        decreaseMoneyText.setText("-" + item.getBuyPrice());

        // Returning true makes the parent play the money animation. That animation then reports
        // purchase completion instead of the parent reporting it directly.
        return true;
    }
}
