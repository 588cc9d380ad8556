/*
 * Adds a quadruple toggle button over a loaded image, placed from the image's top-right corner.
 * onMeasure sizes the image as a square that fits both the available height and the width minus a
 * scaled margin, then positions the button. setQuadruple swaps the button between its on and off
 * drawables. A tap plays a sound and calls the simple listener.
 */
package com.valravan.newcolorus.widget.publish;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.manager.SoundManager;

/**
 * 로딩된 이미지에 4배 버튼을 추가한다
 */

public class PublishLoadImageView extends LoadImageView {
    private IconView quadrupleButton;
    private ItemClickListener simpleListener;

    public PublishLoadImageView(Context context) {
        this(context, null);
    }

    public PublishLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void createViews() {
        super.createViews();

        // Without a context the button is not created.
        if (ObjectUtils.isNull(getContext())) {
            return;
        }
        quadrupleButton = new IconView(getContext());
        // The button starts with the off drawable at scaled size 77x51; setQuadruple keeps this
        // same size.
        quadrupleButton.setDrawableResId(R.drawable.publish_quadruple_off).setScaledSize(77, 51).refresh();
        addView(quadrupleButton);
        quadrupleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap sound plays only when a listener is set.
                if (!ObjectUtils.isNull(simpleListener)) {
                    SoundManager.getInstance().playButtonTap();
                    simpleListener.onClick();
                }
            }
        });
    }

    @Override
    public void updateLayoutParams() {
        super.updateLayoutParams();
        /** Position of Quadruple Button */
        int imageViewTop = imageView.getTop();
        int imageViewRight = imageView.getRight();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The button's top sits a scaled 20 below the image top. Its left edge sits a scaled 97
        // left of the image's right edge.
        layoutParams.topMargin = imageViewTop + ScreenScaler.getInstance().scaleHeight(20);
        layoutParams.leftMargin = imageViewRight - ScreenScaler.getInstance().scaleHeight(97);
        quadrupleButton.setLayoutParams(layoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The side is the smaller of height and width minus a scaled 76. With a scale of 1, a
        // 1080x900 spec gives 1004, and since 900 does not exceed it the image is 900x900.
        int layoutSize = widthSize - ScreenScaler.getInstance().scaleHeight(76);
        if (heightSize > layoutSize) {
            options.size(layoutSize, layoutSize);
        } else {
            options.size(heightSize, heightSize);
        }

        // This runs before super.onMeasure, so the button is placed from the image's top and right
        // of the previous layout pass.
        updateLayoutParams();

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Receives every button tap; with no listener set, taps are ignored, including the sound.
     */
    public void setOnSimpleListener(ItemClickListener listener) {
        simpleListener = listener;
    }

    public void setQuadruple(boolean showIndicator) {
        int resId = showIndicator ? R.drawable.publish_quadruple_on : R.drawable.publish_quadruple_off;
        quadrupleButton.setDrawableResId(resId).setScaledSize(77, 51).refresh();
    }

    public void resetState() {
        // Hides the button. setQuadruple changes only the drawable, not the visibility.
        quadrupleButton.setVisibility(View.GONE);
    }

}
