/*
 * Fills the shared purchase dialog for a canvas the user already owns: every PurchaseFragment hook
 * that takes an argument casts it to Canvas2. No price or purchase is shown; the buttons instead
 * offer to continue or start anew, chosen by whether the canvas's work has a nonzero myWorkSeq.
 * Each tap plays the button sound and then calls the ActionListener given to setListener; with no
 * listener set, a tap only plays the sound. applyPurchase always returns false and applyResponse
 * records nothing, so no currency decrease or tracking happens here.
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
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerFrameLayout;
import com.valravan.newcolorus.common.widget.stroke.StrokeTextView;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.dto.imagesource.CanvasImageSource;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.purchase.CirclePurchaseImageView;

import java.util.HashMap;

public class PurchasedCanvasItem extends PurchaseFragment {

    @Override
    protected void bindCloseIcon(IconView ivClose) {
        // Tapping the close icon calls onOpen on the listener, not a close callback.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playButtonTap();
                if (!ObjectUtils.isNull(listener)) {
                    listener.onOpen();
                }
            }
        });
    }

    @Override
    protected void bindRecommendPanel(FrameLayout flTicket, Object arg) {
        hideFrame(flTicket, (Canvas2) arg);
    }

    @Override
    protected void bindImagePanel(RelativeLayout rlBg, Object arg) {
        addPurchaseImage(rlBg, (Canvas2) arg);
    }

    @Override
    protected void bindTitle(ResizeTextView mTvTitle, Object arg) {
        setTitleText(mTvTitle, (Canvas2) arg);
    }

    @Override
    protected void bindSubTitle(StrokeTextView mTvTitleStroke, Object arg) {
        setStrokeTitle(mTvTitleStroke, (Canvas2) arg);
    }

    @Override
    protected void bindDescription(LoadImageView livSubIcon, ResizeTextView tvSubText, LinearLayout llSubText, ResizeTextView tvSubTextComplete, Object arg) {
        setDescription(livSubIcon, tvSubText, llSubText, tvSubTextComplete, (Canvas2) arg);
    }

    @Override
    protected void bindMoneyPanel(RoundedCornerFrameLayout rflDefault, IconView ivEntranceAction, ResizeTextView tvAction, FrameLayout flComplete, ResizeTextView tvActionComplete, Object arg) {
        setContinueButton(rflDefault, ivEntranceAction, tvAction, flComplete, tvActionComplete, (Canvas2) arg);
    }

    @Override
    protected void bindAdPanel(RoundedCornerFrameLayout rflAction, IconView ivAction, ResizeTextView tvAction, Object arg) {
        setActionButton(rflAction, ivAction, tvAction, (Canvas2) arg);
    }

    @Override
    protected int getTitleColor(Object arg) {
        // Title and money colors both resolve noti_n, and the canvas is not read.
        return getNotiTextColor((Canvas2) arg);
    }

    @Override
    protected int getMoneyAmount(Object arg) {
        return getNotiColor((Canvas2) arg);
    }

    @Override
    protected int getAdAmount(Object arg) {
        return getAdColor((Canvas2) arg);
    }

    @Override
    protected void onEntranceFinished() {

    }

    @Override
    protected void applyResponse(Object arg, HashMap feature) {
        trackPurchasedItem((Canvas2) arg, feature);
    }

    @Override
    protected boolean updateDecrease(IconView ivCurrencyIcon, ResizeTextView tvCurrencyValue, Object arg) {
        return applyPurchase(ivCurrencyIcon, tvCurrencyValue, (Canvas2) arg);
    }

    @Override
    public void setupViews(View view) {
        super.setupViews(view);
    }

    protected void hideFrame(FrameLayout flTicket, Canvas2 canvas) {

    }

    /**
     * The image comes straight from the given Canvas2 and is sized through sizeRes on the loader;
     * the view is added to rlBg only after its load is set up.
     */
    protected void addPurchaseImage(RelativeLayout rlBg, Canvas2 canvas) {
        CirclePurchaseImageView circleImg = new CirclePurchaseImageView(getContext());

        CanvasImageSource source = new CanvasImageSource(canvas);
        // Loading uses the canvas image source, which picks the user's saved work when there is
        // one. The 310x310 size is scaled to the screen like the 15-unit border.
        circleImg.withSource(source.getLoadPath(), source.getLoadType())
                .setColorAndWidth(ContextCompat.getColor(getContext(), R.color.purchase_img_bg), ScreenScaler.getInstance().scaleHeight(15))
                .reset().sizeRes(310, 310).apply();

        rlBg.addView(circleImg);
    }

    protected void setTitleText(ResizeTextView mTvTitle, Canvas2 canvas) {
        mTvTitle.setText(R.string.purchased_canvas_title);
    }

    protected void setStrokeTitle(StrokeTextView mTvTitleStroke, Canvas2 canvas) {
        mTvTitleStroke.setText(canvas.getDisplayTitle());
    }

    protected void setDescription(LoadImageView livSubIcon, ResizeTextView tvSubText, LinearLayout llSubText, ResizeTextView tvSubTextComplete, Canvas2 canvas) {
        tvSubText.setText(R.string.purchased_canvas_description);
    }

    /**
     * The secondary button appears only when saved work exists (myWorkSeq != 0), offering
     * start-new; otherwise its click listener is cleared and it is hidden. getWork() must be
     * non-null here.
     */
    protected void setActionButton(RoundedCornerFrameLayout rflAction, IconView ivAction, ResizeTextView tvAction, Canvas2 canvas) {
        if(canvas.getWork().getMyWorkSeq() != 0) {
            rflAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance().playButtonTap();
                    if (!ObjectUtils.isNull(listener)) {
                        listener.onStartNew();
                    }

                }
            });
            tvAction.setText(R.string.purchased_canvas_start_a_new);
            rflAction.setVisibility(View.VISIBLE);

        } else{
            rflAction.setOnClickListener(null);
            rflAction.setVisibility(View.GONE);

        }

        // The action icon is hidden in both cases.
        ivAction.setVisibility(View.GONE);
    }

    /**
     * With saved work, for example myWorkSeq 42, the main button reads continue and the secondary
     * one offers start-new; with myWorkSeq 0 the main button offers start-new and the secondary
     * one is gone.
     */
    protected void setContinueButton(RoundedCornerFrameLayout rflAction, IconView ivAction, ResizeTextView tvAction, FrameLayout flComplete, ResizeTextView tvCompleteAction, Canvas2 canvas) {
        if(canvas.getWork().getMyWorkSeq() != 0) {
            rflAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance().playButtonTap();
                    if (!ObjectUtils.isNull(listener)) {
                        listener.onContinue();
                    }
                }
            });
            tvAction.setText(R.string.purchased_canvas_continue);
        } else{
            rflAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance().playButtonTap();
                    if (!ObjectUtils.isNull(listener)) {
                        listener.onStartNew();
                    }

                }
            });
            tvAction.setText(R.string.purchased_canvas_start_a_new);
        }
        ivAction.setVisibility(View.GONE);
    }

    /**
     * Always false, so an owned canvas never shows a currency decrease.
     */
    protected boolean applyPurchase(IconView ivCurrencyValue, ResizeTextView tvCurrencyValue, Canvas2 currentData) {
        return false;
    }

    protected void trackPurchasedItem(Canvas2 trackedData, HashMap<String, Object> track) {

    }

    protected int getAdColor(Canvas2 canvas) {
        return ContextCompat.getColor(getContext(), R.color.ad_n);
    }

    protected int getNotiColor(Canvas2 canvas) {
        return ContextCompat.getColor(getContext(), R.color.noti_n);
    }

    protected int getNotiTextColor(Canvas2 canvas) {
        return ContextCompat.getColor(getContext(), R.color.noti_n);
    }

    /**
     * The field is read when a button is tapped, not when the views are bound, so a listener set
     * after binding still receives later taps.
     */
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }
    private ActionListener listener;

    /**
     * onStartNew and onContinue come from the action buttons and onOpen comes from the close icon.
     */
    public interface ActionListener {
        void onStartNew();
        void onContinue();
        void onOpen();
    }
}
