/*
 * A frame layout that strokes a decorative double outline around its content in white_50. Each
 * enabled side gets an outer line and an inner line. At the middle of the top and bottom, the
 * outer line carries an X-shaped notch and the inner line a V-shaped dip. initStyle scales all
 * sizes by screen height, readAttributes picks which sides to draw and whether to shift, initData
 * pads the content clear of the lines, and drawContent builds every segment into one Path and
 * strokes it once.
 */
package com.valravan.newcolorus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.valravan.newcolorus.AttrIds;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;

public class TwoLineFrameLayout extends BaseFrameLayout {

    /**
     * When true, the left ends of both top lines move right and the top ends of both left lines
     * move down, leaving the top left corner open.
     */
    private boolean shiftEnabled = false;

    private int lineHeight;
    private int slashWidth;
    private int lineWidth;
    private int horizontalPadding;
    private int firstShift;
    private int secondShift;

    /**
     * Sides to draw, as bits: 1 left, 2 top, 4 right, 8 bottom.
     */
    private int lineMask;

    public TwoLineFrameLayout(Context context) {
        this(context, null);
    }

    public TwoLineFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
    }

    @Override
    public void initStyle() {
        super.initStyle();

        // All six sizes are scaled by screen height, the horizontal ones included, so they keep
        // the same proportions to each other on any screen.
        this.lineHeight         = (int)ScreenScaler.getInstance().scaleHeight(54);
        this.slashWidth         = (int)ScreenScaler.getInstance().scaleHeight(72);
        this.lineWidth          = (int)ScreenScaler.getInstance().scaleHeight(2);
        this.horizontalPadding  = (int)ScreenScaler.getInstance().scaleHeight(16);
        this.firstShift         = (int)ScreenScaler.getInstance().scaleHeight(50);
        this.secondShift        = (int)ScreenScaler.getInstance().scaleHeight(72);
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);

        // Without attrs, every side is drawn and shift stays off, as with the attribute defaults.
        if(attrs == null) {
            this.lineMask = 0b1111;
            return;
        }

        final TypedArray styles = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.TwoLineView);
        final int INDEX_ATTRIBUTE_LINE_MASK = 0;
        final int INDEX_ATTRIBUTE_LINE_SHIFT = 1;

        final boolean shiftEnabled = styles.getBoolean(INDEX_ATTRIBUTE_LINE_SHIFT, false);
        final int lineMask = styles.getInt(INDEX_ATTRIBUTE_LINE_MASK, 0b1111);

        styles.recycle();

        this.shiftEnabled = shiftEnabled;
        this.lineMask = lineMask;
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void initData() {
        super.initData();

        // Left and right are padded by horizontalPadding plus two line widths, and top and bottom
        // by lineHeight plus two line widths; this keeps children clear of both outlines and of
        // the notches, which reach lineHeight into the view.
        setPadding(horizontalPadding + lineWidth * 2,
                lineHeight + lineWidth * 2,
                horizontalPadding + lineWidth * 2,
                lineHeight + lineWidth * 2);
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
        super.drawContent(canvas, width, height);

        {
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.white_50));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);

            // Every coordinate below is inset by this value, which equals the full lineWidth.
            final float HALF_STROKE_WIDTH = lineWidth;

            Path path = new Path();

            {
                final float LINE_LEFT_X = horizontalPadding + HALF_STROKE_WIDTH;
                final float LINE_LEFT_Y = HALF_STROKE_WIDTH;

                final float LINE_RIGHT_X = width - HALF_STROKE_WIDTH - horizontalPadding;
                final float LINE_RIGHT_Y = HALF_STROKE_WIDTH;


                // Example: width 400, lineHeight 54 and inset 2 give SLASH_1 at (173, 2) and
                // SLASH_2 at (227, 56), two corners of a 54 by 54 square centered on the top edge;
                // SLASH_3 and SLASH_4 are its other two corners.
                final float SLASH_1_X = (width - lineHeight) / 2f;
                final float SLASH_1_Y = HALF_STROKE_WIDTH;

                final float SLASH_2_X = SLASH_1_X + lineHeight;
                final float SLASH_2_Y = HALF_STROKE_WIDTH + lineHeight;


                final float SLASH_3_X = SLASH_1_X;
                final float SLASH_3_Y = HALF_STROKE_WIDTH + lineHeight;

                final float SLASH_4_X = SLASH_2_X;
                final float SLASH_4_Y = HALF_STROKE_WIDTH;


                // 위쪽
                if(AndroidUtils.hasFlag(lineMask, 2)) {
                    // Outer top line: it runs from the left end to the square and down its first
                    // diagonal, then a new subpath goes up the second diagonal to the right end,
                    // so the two diagonals cross in an X.
                    path.moveTo(LINE_LEFT_X + (shiftEnabled ? firstShift : 0), LINE_LEFT_Y);
                    path.lineTo(SLASH_1_X, SLASH_1_Y);
                    path.lineTo(SLASH_2_X, SLASH_2_Y);

                    path.moveTo(SLASH_3_X, SLASH_3_Y);
                    path.lineTo(SLASH_4_X, SLASH_4_Y);
                    path.lineTo(LINE_RIGHT_X, LINE_RIGHT_Y);


                    // The inner top line lies horizontalPadding lower than the outer one but spans
                    // the full width, from the left inset to width minus the inset.
                    final float LINE_RIGHT_2_X = width - HALF_STROKE_WIDTH;
                    final float LINE_RIGHT_2_Y = HALF_STROKE_WIDTH + horizontalPadding;


                    // With slashWidth 72 and width 400, SLASH_5 is at x 164, SLASH_6 at 200 and
                    // SLASH_7 at 236, so the inner line dips to lineHeight plus the inset at the
                    // center and then rises back.
                    final float SLASH_5_X = (width - slashWidth) / 2f;
                    final float SLASH_5_Y = HALF_STROKE_WIDTH + horizontalPadding;

                    final float SLASH_6_X = SLASH_5_X + (slashWidth / 2f);
                    final float SLASH_6_Y = HALF_STROKE_WIDTH + lineHeight;


                    final float SLASH_7_X = SLASH_5_X + slashWidth;
                    final float SLASH_7_Y = HALF_STROKE_WIDTH + horizontalPadding;

                    path.moveTo(HALF_STROKE_WIDTH + (shiftEnabled ? secondShift : 0), LINE_RIGHT_2_Y);
                    path.lineTo(SLASH_5_X, SLASH_5_Y);
                    path.lineTo(SLASH_6_X, SLASH_6_Y);
                    path.lineTo(SLASH_7_X, SLASH_7_Y);
                    path.lineTo(LINE_RIGHT_2_X, LINE_RIGHT_2_Y);
                }


                // 오른쪽
                if(AndroidUtils.hasFlag(lineMask, 4)) {
                    final float LINE_RIGHT_2_BOTTOM_Y = height - HALF_STROKE_WIDTH;


                    final float LINE_RIGHT_2_TOP_X = width - HALF_STROKE_WIDTH;
                    final float LINE_RIGHT_2_TOP_Y = horizontalPadding + HALF_STROKE_WIDTH;

                    // The outer right line at LINE_RIGHT_X runs the full height; the inner one
                    // sits at the right inset and stops horizontalPadding short of the top and
                    // bottom.
                    path.moveTo(LINE_RIGHT_X, LINE_RIGHT_Y);
                    path.lineTo(LINE_RIGHT_X, LINE_RIGHT_2_BOTTOM_Y);

                    path.moveTo(LINE_RIGHT_2_TOP_X, LINE_RIGHT_2_TOP_Y);
                    path.lineTo(LINE_RIGHT_2_TOP_X, LINE_RIGHT_2_BOTTOM_Y - horizontalPadding);
                }


                // 아래쪽
                if(AndroidUtils.hasFlag(lineMask, 8)) {
                    final float LINE_LEFT_2_X = horizontalPadding + HALF_STROKE_WIDTH;
                    final float LINE_LEFT_2_Y = height - HALF_STROKE_WIDTH;


                    final float LINE_RIGHT_3_X = LINE_RIGHT_X;
                    final float LINE_RIGHT_3_Y = height - HALF_STROKE_WIDTH;


                    final float LINE_LEFT_3_X = HALF_STROKE_WIDTH;
                    final float LINE_LEFT_3_Y = height - horizontalPadding - HALF_STROKE_WIDTH;


                    final float LINE_RIGHT_4_X = width - HALF_STROKE_WIDTH;
                    final float LINE_RIGHT_4_Y = height - horizontalPadding - HALF_STROKE_WIDTH;


                    final float SLASH_8_X = (width - slashWidth) / 2f;
                    final float SLASH_8_Y = height - horizontalPadding - HALF_STROKE_WIDTH;

                    final float SLASH_9_X = SLASH_8_X + (slashWidth / 2f);
                    final float SLASH_9_Y = height - HALF_STROKE_WIDTH - lineHeight;

                    final float SLASH_10_X = SLASH_8_X + slashWidth;
                    final float SLASH_10_Y = height - horizontalPadding - HALF_STROKE_WIDTH;


                    final float SLASH_11_X = (width - lineHeight) / 2f;
                    final float SLASH_11_Y = LINE_LEFT_2_Y;

                    final float SLASH_12_X = SLASH_11_X + lineHeight;
                    final float SLASH_12_Y = LINE_LEFT_2_Y - lineHeight;


                    // The outer bottom line mirrors the top. It runs from the right end to the
                    // bottom right corner of the centered square, then diagonally up to its top
                    // left. A new subpath then follows the other diagonal and continues on to the
                    // left end.
                    path.moveTo(LINE_RIGHT_3_X, LINE_RIGHT_3_Y);
                    path.lineTo(SLASH_11_X + lineHeight, SLASH_11_Y);
                    path.lineTo(SLASH_11_X, SLASH_12_Y);
                    path.moveTo(SLASH_12_X, SLASH_12_Y);
                    path.lineTo(SLASH_11_X, SLASH_11_Y);
                    path.lineTo(LINE_LEFT_2_X, LINE_LEFT_2_Y);

                    // The inner bottom line runs horizontalPadding above the bottom inset across
                    // the full width, rising in a V at the center to height minus the inset minus
                    // lineHeight.
                    path.moveTo(LINE_RIGHT_4_X, LINE_RIGHT_4_Y);
                    path.lineTo(SLASH_10_X, SLASH_10_Y);
                    path.lineTo(SLASH_9_X, SLASH_9_Y);
                    path.lineTo(SLASH_8_X, SLASH_8_Y);
                    path.lineTo(LINE_LEFT_3_X, LINE_LEFT_3_Y);
                }


                // 왼쪽
                if(AndroidUtils.hasFlag(lineMask, 1)) {
                    // The outer left line runs from the bottom up to the top inset, or secondShift
                    // lower when shifted; the inner one spans from horizontalPadding above the
                    // bottom to horizontalPadding below the top, with its top lowered by
                    // firstShift when shifted.
                    path.moveTo(LINE_LEFT_X, height - HALF_STROKE_WIDTH);
                    path.lineTo(LINE_LEFT_X, LINE_LEFT_Y + (shiftEnabled ? secondShift : 0));

                    path.moveTo(HALF_STROKE_WIDTH, height - horizontalPadding - HALF_STROKE_WIDTH);
                    path.lineTo(HALF_STROKE_WIDTH, LINE_LEFT_Y + horizontalPadding + (shiftEnabled ? firstShift : 0));
                }

            }
            // One stroke call draws every subpath; with a lineMask of 0 the path is empty and
            // nothing is drawn.
            canvas.drawPath(path, paint);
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
