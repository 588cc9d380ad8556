/*
 * Draws a decorative double outline over a padded LinearLayout, with two parallel stroked lines
 * per side and a crossed notch in the top and bottom edges near the horizontal center.
 * setupAppearance takes the sizes from ScreenScaler, readAttributes takes the side mask and flip
 * flag from XML attributes, and setupData pads the children inward so they sit inside the outline.
 * On each call, drawForeground builds one Path from these values and strokes it with the white_50
 * color.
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
import com.valravan.newcolorus.common.basic.BasicLinearLayout;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;

public class TwoLineLinearLayout extends BasicLinearLayout {

    /**
     * Notch height and width. The vertical padding reserves cellHeight plus two strokes at top and
     * bottom so the children clear the notch.
     */
    private int cellHeight;
    private int cellWidth;
    private int strokeWidth;
    /**
     * marginX is the gap between the outer and inner line on each side. offsetA and offsetB move
     * the top lines' start points and the left lines' end points away from the top-left corner
     * when flipped is true.
     */
    private int marginX;
    private int offsetA;
    private int offsetB;

    private boolean flipped;
    /**
     * Bit mask of the sides to draw, as tested in drawForeground: 0x01 left, 0x02 top, 0x04 right,
     * 0x08 bottom. 0b1111 draws all four.
     */
    private int flags;

    public TwoLineLinearLayout(Context context) {
        this(context, null);
    }

    public TwoLineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();
        cellHeight = ScreenScaler.getInstance().scaleHeight(54);
        cellWidth = ScreenScaler.getInstance().scaleHeight(72);
        strokeWidth = ScreenScaler.getInstance().scaleHeight(2);
        marginX = ScreenScaler.getInstance().scaleHeight(16);

        offsetA = ScreenScaler.getInstance().scaleHeight(50);
        offsetB = ScreenScaler.getInstance().scaleHeight(72);
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);

        // Without XML attributes all four sides are drawn, and flipped keeps its default of false.
        if (attrs == null) {
            flags = 0b1111;
            return;
        }

        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.TwoLineView);

        // Index 1 of the TwoLineView styleable is read as the flip flag and index 0 as the side
        // mask, which defaults to all sides. The array is recycled before the values are stored.
        boolean reverse = a.getBoolean(1, false);
        int flags = a.getInt(0, 0b1111);

        a.recycle();

        flipped = reverse;
        this.flags = flags;
    }

    @Override
    public void setupViews() {
        super.setupViews();
    }

    @Override
    public void setupData() {
        super.setupData();

        // Example: with marginX 16, strokeWidth 2 and cellHeight 54 after scaling, children are
        // inset 20 on the left and right and 58 at the top and bottom.
        setPadding(marginX + strokeWidth * 2, cellHeight + strokeWidth * 2,
                marginX + strokeWidth * 2, cellHeight + strokeWidth * 2);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
    }

    @Override
    public void onLayoutSize(int width, int height) {
        super.onLayoutSize(width, height);
    }

    @Override
    public void drawForeground(Canvas canvas, int width, int height) {
        super.drawForeground(canvas, width, height);

        // A new Paint and Path are created on every draw, so nothing is kept between frames.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

        p.setColor(ContextCompat.getColor(getContext(), R.color.white_50));
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(strokeWidth);

        float w = strokeWidth;

        Path path = new Path();

        // left, right, top and bottom are the inner line positions, one margin inside the outer
        // lines at w, rr and bb. Each outer line is inset by one stroke width so the stroke stays
        // inside the view.
        float left = w + marginX,
                right = width - w - marginX,
                rr = width - w,
                top = w + marginX,
                bottom = height - w - marginX,
                bb = height - w,
                centerV = (width - cellHeight) / 2f,
                terraceLeftV = centerV + cellHeight,
                centerH = (width - cellWidth) / 2f,
                terraceRightH = centerH + cellWidth;


        // When flipped, the line along y=w starts offsetA to the right of left, and the line along
        // y=top starts at w+offsetB instead of w. The left side below is shortened to match.
        float leftA = flipped ? left + offsetA : left;
        float leftB = flipped ? w + offsetB : w;

        // Top edge: the line along y=w crosses itself between centerV and terraceLeftV, drawing an
        // X one cellHeight deep, while the line along y=top dips to a V in the span from centerH
        // to terraceRightH. Example: width 300, cellHeight 54 and cellWidth 72 put the X between
        // 123 and 177 and the V between 114 and 186, with its tip at 150.
        if (AndroidUtils.hasFlag(flags, 0x02)) {

            // Top
            path.moveTo(leftA, w);
            path.lineTo(centerV, w);
            path.lineTo(terraceLeftV, w + cellHeight);

            path.moveTo(centerV, w + cellHeight);
            path.lineTo(terraceLeftV, w);
            path.lineTo(right, w);

            path.moveTo(leftB, top);
            path.lineTo(centerH, top);
            path.lineTo(centerH + cellWidth / 2f, w + cellHeight);
            path.lineTo(terraceRightH, top);
            path.lineTo(rr, top);
        }

        // Right
        if (AndroidUtils.hasFlag(flags, 0x04)) {
            // Each side's lines run past the neighbouring edges; for example, x=right spans from
            // y=w to y=bb, so adjacent sides meet in crossed corners instead of joined ones.
            path.moveTo(right, w);
            path.lineTo(right, bb);

            path.moveTo(rr, top);
            path.lineTo(rr, bottom);
        }

        // Bottom
        if (AndroidUtils.hasFlag(flags, 0x08)) {
            // The bottom edge mirrors the top, drawn from right to left: an X whose upper ends sit
            // at y=bb-cellHeight and a V whose tip rises to the same height.
            path.moveTo(right, bb);
            path.lineTo(terraceLeftV, bb);
            path.lineTo(centerV, bb - cellHeight);

            path.moveTo(terraceLeftV, bb - cellHeight);
            path.lineTo(centerV, bb);
            path.lineTo(left, bb);

            path.moveTo(rr, bottom);
            path.lineTo(terraceRightH, bottom);
            path.lineTo(terraceRightH - cellWidth / 2f, bb - cellHeight);
            path.lineTo(centerH, bottom);
            path.lineTo(w, bottom);

        }

        // Left
        if (AndroidUtils.hasFlag(flags, 0x01)) {
            // With flipped set, the left lines stop short of the top by the same offsets used for
            // the top lines: offsetB on x=left and offsetA on x=w.
            path.moveTo(left, bb);
            path.lineTo(left, w + (flipped ? offsetB : 0));

            path.moveTo(w, bottom);
            path.lineTo(w, top + (flipped ? offsetA : 0));
        }

        // The whole outline is stroked in one draw call. A flags value of 0 leaves the path empty,
        // so nothing is drawn.
        canvas.drawPath(path, p);

    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }
}
