/*
 * Square image view that paints a filled, anti-aliased circle in the shop background color on top
 * of whatever the parent class draws.
 */
package com.valravan.newcolorus.widget.shop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.widget.loadimage.SquareLoadImageView;

public class ShopLoadImageView extends SquareLoadImageView {
    public ShopLoadImageView(Context context) {
        this(context, null);
    }

    public ShopLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void drawContent(Canvas canvas, int w, int h) {
        super.drawContent(canvas, w, h);

        // circular background centered in the view
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(ContextCompat.getColor(getContext(), R.color.shop_img_bg));
        // The radius is half the shorter side so the circle fits the view; for example, at 120 by
        // 100 the radius is 50. Because it is drawn after super, the circle covers the parent's
        // content.
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, p);
    }
}
