/*
 * Paints a two-tone rounded frame as this layout's content. An outer rounded rectangle in
 * contest_shadow_out fills the whole view, then an inner one in contest_shadow_in is inset on
 * every side, leaving a band of the outer colour around the edge. initStyle computes the inset and
 * both corner radii once, and drawContent reads them on every draw.
 */
package com.valravan.newcolorus.widget.contest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;

public class ContestShadowFrameLayout extends BaseFrameLayout
{
    /**
     * Width of the visible outer band on each side.
     */
    private int shadowInset;

    private int outerRadius;
    private int innerRadius;

    public ContestShadowFrameLayout(final Context context) {
        this(context, null);
    }

    public ContestShadowFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    // ============================================================
    // Initialize
    // ============================================================

    @Override
    public void initAttributes(final AttributeSet attrs) {
        super.initAttributes(attrs);
    }

    @Override
    public void initStyle() {
        super.initStyle();

        shadowInset = ScreenScaler.getInstance().scaleHeight(8);
        outerRadius = ScreenScaler.getInstance().scaleHeight(30);
        // Shrinking the radius by the inset keeps the inner corners concentric with the outer
        // ones. With scaled values of 8 and 30 the inner radius is 22, so the band is 8 wide
        // around the curves as well as along the straight edges.
        innerRadius = outerRadius - shadowInset;
    }

    @Override
    public void readAttributes(final AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    // ============================================================
    // Draw
    // ============================================================

    @Override
    public void drawContent(final Canvas canvas, final int width, final int height) {
        // Both rectangles are drawn after the parent's content drawing. Each draw allocates a new
        // Paint and new rectangles.
        super.drawContent(canvas, width, height);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(AndroidUtils.getColor(R.color.contest_shadow_out));
        canvas.drawRoundRect(new RectF(0, 0, width, height), outerRadius, outerRadius, paint);

        paint.setColor(AndroidUtils.getColor(R.color.contest_shadow_in));
        // With an inset of 8, a 300 by 200 view gets an inner rectangle from (8, 8) to (292, 192).
        canvas.drawRoundRect(new RectF(shadowInset, shadowInset, width - shadowInset, height - shadowInset), innerRadius, innerRadius, paint);
    }

    // ============================================================
    // Size
    // ============================================================

    @Override
    public void updateSize(final int width, final int height) {
        super.updateSize(width, height);
    }

    // ============================================================
    // Notify
    // ============================================================

    @Override
    public void onValueChanged(final int id) {
        super.onValueChanged(id);
    }

    // ============================================================
    // Release
    // ============================================================

    @Override
    public void releaseResources() {
        super.releaseResources();
    }
}
