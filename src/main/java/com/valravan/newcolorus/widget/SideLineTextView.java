/*
 * Centers its text and draws a horizontal bar on each side of it at mid-height, reaching out to
 * the view edges. readAttributes takes the bar color, the gap to the text and the bar thickness
 * from XML, and scales the gap and thickness by screen height. drawForeground measures the current
 * text after the base class has drawn and fills the two bars around it.
 */
package com.valravan.newcolorus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;

import com.valravan.newcolorus.AttrIds;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;

/**
 *
 * 양쪽에 라인이 그어지는 텍스트뷰
 *
 */
public class SideLineTextView extends ResizeTextView {

    /**
     * These keep Java's default of 0 when no attribute set is given, because readAttributes
     * returns early then; a color of 0 is fully transparent.
     */
    private int lineColor;
    private int lineThickness;
    private int sideGap;

    public SideLineTextView(Context context) {
        this(context, null);
    }

    public SideLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);

        if(ObjectUtils.isNull(attrs))
            return;

        // The index constants below are positions in the AttrIds.Styleable.SideLineTextView array,
        // so they must follow its order.
        final TypedArray styles = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.SideLineTextView);

        final int INDEX_SIDELINETEXTVIEW_COLOR = 0;
        final int INDEX_SIDELINETEXTVIEW_GAP = 1;
        final int INDEX_SIDELINETEXTVIEW_THICKNESS = 2;

        final int colorId = styles.getResourceId(INDEX_SIDELINETEXTVIEW_COLOR, R.color.transparent);
        // Gap and thickness are read as plain ints and scaled below, so XML gives them as unscaled
        // numbers rather than dimensions.
        final int sideGap = styles.getInt(INDEX_SIDELINETEXTVIEW_GAP, 0);
        final int lineThickness = styles.getInt(INDEX_SIDELINETEXTVIEW_THICKNESS, 0);

        styles.recycle();

        this.lineColor = ContextCompat.getColor(getContext(), colorId);
        this.sideGap = ScreenScaler.getInstance().scaleHeight(sideGap);
        this.lineThickness = ScreenScaler.getInstance().scaleHeight(lineThickness);
    }

    @Override
    public void setupViews() {
        super.setupViews();
    }

    @Override
    public void setupData() {
        super.setupData();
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


        Rect bounds = new Rect();

        Paint textPaint = new Paint(getPaint());
        textPaint.setAntiAlias(true);

        // Measures the text with a copy of the view's own paint, so font, size and style match
        // what is on screen.
        textPaint.getTextBounds(getText().toString(), 0, getText().toString().length(), bounds);
        Paint lp = new Paint(Paint.ANTI_ALIAS_FLAG);
        lp.setColor(lineColor);

        int textWidth = bounds.right + bounds.left;
        int textHeight = bounds.bottom + bounds.top;

        float h = lineThickness / 2f;

        float y1 = height / 2f - h;
        // Example: width 300, textWidth 100, thickness 4 and gap 10 give h 2, x1 = 100 - 2 - 10 =
        // 88 and x2 = 200 + 2 + 10 = 212, so the bars span 0 to 88 and 212 to 300.
        float x1 = (width - textWidth) / 2f - h - sideGap;
        float y2 = height / 2f + h;
        float x2 = (width + textWidth) / 2f + h + sideGap;

        // When the text plus its gaps fills the width, x1 drops to 0 or below and that bar is
        // skipped.
        if(x1 > 0) {
            canvas.drawRect(0, y1, x1, y2, lp);
        }
        if(x2 < width) {
            canvas.drawRect(x2, y1, width, y2, lp);
        }
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

}
