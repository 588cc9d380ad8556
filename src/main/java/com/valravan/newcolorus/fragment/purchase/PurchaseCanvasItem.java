/*
 * Fills the shared purchase dialog for buying a CanvasSet: every PurchaseFragment hook that takes
 * an argument casts it to CanvasSet and hands it to a protected helper, so any other argument type
 * fails with a ClassCastException. A productSeq of 0 marks a set priced in game currency, which
 * shows a currency icon and price; any other productSeq shows the set's label instead. The preview
 * image comes from the "canvas" extra, not from the CanvasSet. Once a purchase response arrives,
 * applyResponse sends analytics, marks the set owned, saves that to GameDatabase and sends a money
 * log. updateDecrease then shows the spent amount, but only for currency purchases.
 */
package com.valravan.newcolorus.fragment.purchase;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerFrameLayout;
import com.valravan.newcolorus.common.widget.stroke.StrokeTextView;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.CanvasSet;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.dto.imagesource.CanvasImageSource;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.util.avocado.AvocadoLogManager;
import com.valravan.newcolorus.widget.purchase.CirclePurchaseImageView;

import java.util.HashMap;
import java.util.Locale;

public class PurchaseCanvasItem extends PurchaseFragment {

    @Override
    protected void bindCloseIcon(IconView ivClose) {

    }

    @Override
    protected void bindRecommendPanel(FrameLayout flTicket, Object arg) {
        // The ticket frame is hidden for every canvas set, whatever its contents.
        hideFrame(flTicket, (CanvasSet) arg);
    }

    @Override
    protected void bindImagePanel(RelativeLayout rlBg, Object arg) {
        addPurchaseImage(rlBg, (CanvasSet)arg);
    }

    @Override
    protected void bindTitle(ResizeTextView mTvTitle, Object arg) {
        setTitleText(mTvTitle, (CanvasSet)arg);
    }

    @Override
    protected void bindSubTitle(StrokeTextView mTvTitleStroke, Object arg) {
        setStrokeTitle(mTvTitleStroke, (CanvasSet)arg);
    }

    @Override
    protected void bindDescription(LoadImageView livSubIcon, ResizeTextView tvSubText, LinearLayout llSubText, ResizeTextView tvSubTextComplete, Object arg) {
        setDescription(livSubIcon, tvSubText, llSubText, tvSubTextComplete, (CanvasSet)arg);
    }

    @Override
    protected void bindMoneyPanel(RoundedCornerFrameLayout rflDefault, IconView ivEntranceAction, ResizeTextView tvAction, FrameLayout flComplete, ResizeTextView tvActionComplete, Object arg) {
        setActionButtons(rflDefault, ivEntranceAction, tvAction, flComplete, tvActionComplete, (CanvasSet) arg );
    }

    @Override
    protected void bindAdPanel(RoundedCornerFrameLayout rflAction, IconView ivAction, ResizeTextView tvAction, Object arg) {
        setSecondaryButton(rflAction, ivAction, tvAction, (CanvasSet)arg);
    }

    @Override
    protected int getTitleColor(Object arg) {
        return getCanvasTextColor((CanvasSet)arg);
    }

    /**
     * The int returned is a color resolved from canvas_n, not an amount, and the set is not read.
     */
    @Override
    protected int getMoneyAmount(Object arg) {
        return getCanvasColor((CanvasSet)arg);
    }

    @Override
    protected int getAdAmount(Object arg) {
        return getAdColor((CanvasSet)arg);
    }

    @Override
    protected void onEntranceFinished() {

    }

    @Override
    protected void applyResponse(Object arg, HashMap feature) {
        trackPurchasableItem((CanvasSet)arg, feature);
    }

    @Override
    protected boolean updateDecrease(IconView ivCurrencyIcon, ResizeTextView tvCurrencyValue, Object arg) {
        return applyPurchase(ivCurrencyIcon, tvCurrencyValue, (CanvasSet)arg);
    }

    /**
     * Always sets GONE; the canvas argument is ignored.
     */
    protected void hideFrame(FrameLayout flTicket, CanvasSet canvas) {
        flTicket.setVisibility(View.GONE);
    }

    /**
     * The circle view is added to rlBg and sized even when no "canvas" extra exists, so in that
     * case an empty 310x310 circle remains.
     */
    protected void addPurchaseImage(RelativeLayout rlBg, CanvasSet canvas) {
        CirclePurchaseImageView circleImg = new CirclePurchaseImageView(getContext());
        rlBg.addView(circleImg);

        // The 310x310 size is applied before loading, and the image fills the view, so the scaled
        // view size, not the loader, decides the circle's size.
        ScreenScaler.getInstance().setViewSizeScaledHeight(circleImg, 310, 310);

        // The extra must be a Canvas2, because it is cast directly; the CanvasSet argument plays
        // no part in the image.
        if (!ObjectUtils.isNull(getExtra("canvas"))) {
            Canvas2 selectedCanvas = (Canvas2) getExtra("canvas");

            CanvasImageSource source = new CanvasImageSource(selectedCanvas);
            // The chain sets the load path and type, then a border in purchase_img_bg that is 15
            // units wide scaled to screen height, then resets the view and applies the load.
            circleImg.withSource(source.getLoadPath(), source.getLoadType())
                    .setColorAndWidth( ContextCompat.getColor(getContext(), R.color.purchase_img_bg), ScreenScaler.getInstance().scaleHeight(15))
                    .reset()
                    .apply();

        }
    }

    protected void setTitleText(ResizeTextView mTvTitle, CanvasSet canvas) {
        mTvTitle.setText(R.string.purchase_canvas_title);
    }

    protected void setStrokeTitle(StrokeTextView mTvTitleStroke, CanvasSet canvas) {
        mTvTitleStroke.setText(canvas.getDisplayTitle());
    }

    protected void setDescription(LoadImageView livSubIcon, ResizeTextView tvSubText, LinearLayout llSubText, ResizeTextView tvSubTextComplete, CanvasSet canvas) {
        // A productSeq of 0 means the set is paid with in-game currency; otherwise the product's
        // label stands in for the price text.
        if (canvas.getProductSeq() == 0) {
            MoneyInfo.MoneyType currencyType = canvas.getMoneyType();
            String multipleName = MoneyInfo.getMultipleName(currencyType);
            String groupBuyPrice = "";
            // If formatting throws, the error is printed and the price slot stays an empty string,
            // so the description still renders.
            try {
                groupBuyPrice = TextUtil.formatWithCommas(canvas.getBuyPrice());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            // The format arguments fill the description in order: the currency's multiple name,
            // the formatted price, the display title and the literal 5.
            tvSubText.setText(String.format(Locale.KOREA, getString(R.string.purchase_canvas_description), MoneyInfo.getMultipleName(currencyType), groupBuyPrice, canvas.getDisplayTitle(), 5));

        } else {
            // Product-backed sets put the label in the currency slot and leave the price slot
            // empty, with the same title and 5 after them.
            tvSubText.setText(String.format(Locale.KOREA, getString(R.string.purchase_canvas_description), canvas.getLabel(), "", canvas.getDisplayTitle(), 5));
        }
    }

    /**
     * Only the currency branch shows the currency icon and hides flComplete; the product branch
     * hides the icon and sets no visibility on flComplete.
     */
    protected void setActionButtons(RoundedCornerFrameLayout rflDefault, IconView ivEntranceAction, ResizeTextView tvAction, FrameLayout flComplete, ResizeTextView tvActionComplete, CanvasSet canvas) {
        if (canvas.getProductSeq() == 0) {
            MoneyInfo.MoneyType currencyType = canvas.getMoneyType();
            int resource;
            int width;
            int height;
            // Only JEWEL gets the jewel icon at 69x58; GOLD, HEART and any other type fall to the
            // gold icon at 57x61.
            switch (currencyType) {
                case JEWEL: {
                    resource = R.drawable.purchase_jewel_icon;
                    width = 69;
                    height = 58;
                    break;
                }
                default: {
                    resource = R.drawable.purchase_gold_icon;
                    width = 57;
                    height = 61;
                }

            }
            ivEntranceAction.setDrawableResId(resource).setScaledSize(width, height).refresh();
            ivEntranceAction.setVisibility(View.VISIBLE);
            // The button shows the raw buy price, not the comma-formatted one used in the
            // description.
            tvAction.setText(String.format(Locale.KOREA, getString(R.string.purchase_money_use), MoneyInfo.getMultipleName(currencyType), canvas.getBuyPrice()));
            flComplete.setVisibility(View.GONE);
        } else {
            ivEntranceAction.setVisibility(View.GONE);
            tvAction.setText(canvas.getLabel());
        }
    }

    protected void setSecondaryButton(RoundedCornerFrameLayout rflAction, IconView ivAction, ResizeTextView tvAction, CanvasSet canvas) {

    }

    /**
     * Steps run in a fixed order: the GA set event, a GA product event when productSeq is nonzero,
     * the in-memory owned flag, the database write and then the money log.
     */
    protected void trackPurchasableItem(CanvasSet trackedData, HashMap<String, Object> track) {
        GA.trackEventArgs(GA.GACategory.CANVAS, GA.GAAction.PURCHASE_CANVASSET_SEQ, trackedData.getCanvasSetSeq());
        if (trackedData.getProductSeq() != 0) {
            GA.trackEventArgs(GA.GACategory.CASH_ITEM, GA.GAAction.PURCHASE_PRODUCT_SEQ, trackedData.getProductSeq());
        }
        trackedData.setOwned(true);

        // A failed database write is printed and swallowed, so the set stays marked owned in
        // memory and the money log is still sent.
        try {
            GameDatabase.getInstance().setCanvasSetHave(trackedData);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        AvocadoLogManager.AvocadoLogManagerMoneyType avocadoMoneyType = null;
        // A money type other than JEWEL, GOLD or HEART leaves avocadoMoneyType null when it
        // reaches sendMoneyLog.
        switch (trackedData.getMoneyType()) {
            case JEWEL: {
                avocadoMoneyType = AvocadoLogManager.AvocadoLogManagerMoneyType.JEWEL;
                break;
            }
            case GOLD: {
                avocadoMoneyType = AvocadoLogManager.AvocadoLogManagerMoneyType.GOLD;
                break;
            }
            case HEART: {
                avocadoMoneyType = AvocadoLogManager.AvocadoLogManagerMoneyType.HEART;
                break;
            }
        }
        // Logs the buy price spent in the chosen currency for one CANVAS_SET item.
        AvocadoLogManager.sendMoneyLog(avocadoMoneyType, trackedData.getBuyPrice(), AvocadoLogManager.AvocadoLogManagerMoneyType.CANVAS_SET, 1, logEntry);

    }

    /**
     * Returns true only for currency purchases, after setting the same icon choice as
     * setActionButtons and a negative amount, for example a price of 300 shows "-300"; product
     * purchases return false and leave both views untouched.
     */
    protected boolean applyPurchase(IconView ivCurrencyValue, ResizeTextView tvCurrencyValue, CanvasSet currentData) {
        if (currentData.getProductSeq() == 0) {
            MoneyInfo.MoneyType currencyType = currentData.getMoneyType();
            int resource;
            int width;
            int height;
            switch (currencyType) {
                case JEWEL: {
                    resource = R.drawable.purchase_jewel_icon;
                    width = 69;
                    height = 58;
                    break;
                }
                default: {
                    resource = R.drawable.purchase_gold_icon;
                    width = 57;
                    height = 61;
                }

            }
            ivCurrencyValue.setDrawableResId(resource).setScaledSize(width, height).refresh();
            tvCurrencyValue.setText("-" + currentData.getBuyPrice());

            return true;
        }
        return false;
    }

    /**
     * Every color helper ignores its argument; the title and money colors both resolve canvas_n.
     */
    protected int getAdColor(CanvasSet canvasSet) {
        return ContextCompat.getColor(getContext() , R.color.ad_n);
    }

    protected int getCanvasColor(CanvasSet canvasSet) {
        return ContextCompat.getColor(getContext() , R.color.canvas_n);
    }

    protected int getCanvasTextColor(CanvasSet canvasSet) {
        return ContextCompat.getColor(getContext() , R.color.canvas_n);
    }

}
