/*
 * A frame layout that fills chosen corners with a solid color, covering the area outside a quarter
 * circle of the given radius so the content beneath looks rounded. readAttributes reads the corner
 * bit set, radius and color from the RoundedCorner styleable. It scales the radius by screen
 * height and caches twice that value. drawContent then fills each selected corner using one reused
 * Path and paint.
 */
package com.valravan.newcolorus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.valravan.newcolorus.AttrIds;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;

/**
 * 모서리 마스크
 *
 */
public class TrickRoundedCornerMask extends BaseFrameLayout {

    /**
     * Bits 1, 2, 4 and 8 select top left, top right, bottom right and bottom left; the default
     * 0b1111 fills all four.
     */
    private int cornerMask = 0;
    private int cornerRadius = 0;
    /**
     * Cached as twice the scaled radius; it is the side of the square that each corner arc is
     * drawn in.
     */
    private int cornerDiameter = 0;
    private int cornerColor = Color.TRANSPARENT;

    public TrickRoundedCornerMask(Context context) {
        this(context, null);
    }

    public TrickRoundedCornerMask(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
    }

    @Override
    public void initStyle() {
        super.initStyle();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);

        // Indices 5, 7 and 2 below are positions in the AttrIds.Styleable.RoundedCorner array, so
        // they must follow its order.
        final TypedArray styles = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.RoundedCorner);

        final int INDEX_ATTRIBUTE_CORNER_POSITION = 5;
        final int INDEX_ATTRIBUTE_CORNER_RADIUS = 7;
        final int INDEX_ATTRIBUTE_CORNER_COLOR = 2;

        final int cornerMask = styles.getInt(INDEX_ATTRIBUTE_CORNER_POSITION, 0b1111);
        // The radius is a plain int that is scaled below; its default of 0 makes every arc box
        // empty, so nothing shows.
        final int cornerRadius = styles.getInt(INDEX_ATTRIBUTE_CORNER_RADIUS, 0);
        final int cornerColorId = styles.getResourceId(INDEX_ATTRIBUTE_CORNER_COLOR, R.color.transparent);
        styles.recycle();

        this.cornerMask = cornerMask;
        this.cornerRadius = ScreenScaler.getInstance().scaleHeight(cornerRadius);
        // Example: a scaled radius of 12 gives diameter 24, so the top right arc sits in the box
        // from width - 24 to width across and 0 to 24 down.
        this.cornerDiameter = this.cornerRadius * 2;
        this.cornerColor = AndroidUtils.getColor(cornerColorId);
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    @Override
    public void updateSize(int width, int height) {
        super.updateSize(width, height);
    }

    @Override
    public void drawContent(Canvas canvas, int width, int height) {
        // The corners are painted in drawContent rather than dispatchDraw, so whether they
        // cover children depends on when the base class calls this.
        super.drawContent(canvas, width, height);

        // 배경
        {
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // A new paint is made on each draw; with the transparent default color the fills are
            // invisible.
            paint.setColor(cornerColor);

            Path path = new Path();

            // 왼쪽 위
            if(AndroidUtils.hasFlag(cornerMask, 1)) {
                path.reset();
                // No half-stroke offset is applied here; each piece starts exactly at the view
                // corner.
                path.moveTo(0, 0);
                // The arc sweeps 90 degrees from 180, the left side of its box, to 270, the top;
                // closing back to the corner point encloses the area outside the curve.
                path.arcTo(new RectF(0, 0, cornerDiameter, cornerDiameter), 180, 90);
                path.close();
                canvas.drawPath(path, paint);
            }

            // 오른쪽 위
            if(AndroidUtils.hasFlag(cornerMask, 2)) {
                path.reset();
                // The other corners repeat this pattern with start angles 270, 0 and 90, each arc
                // bounded by the box that touches its corner.
                path.moveTo(width, 0);
                path.arcTo(new RectF(width-cornerDiameter, 0, width, cornerDiameter), 270, 90);
                path.close();
                canvas.drawPath(path, paint);
            }

            // 오른쪽 아래
            if(AndroidUtils.hasFlag(cornerMask, 4)) {
                path.reset();
                path.moveTo(width, height);
                path.arcTo(new RectF(width-cornerDiameter, height-cornerDiameter, width, height), 0, 90);
                path.close();
                canvas.drawPath(path, paint);
            }

            // 왼쪽 아래
            if(AndroidUtils.hasFlag(cornerMask, 8)) {
                path.reset();
                path.moveTo(0, height);
                path.arcTo(new RectF(0, height-cornerDiameter, cornerDiameter, height), 90, 90);
                path.close();
                canvas.drawPath(path, paint);
            }
        }

    }

    @Override
    public void onValueChanged(int value) {
        super.onValueChanged(value);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

}
