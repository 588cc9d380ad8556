/*
 * Draws a menu bar that can also paint a filled triangle pointing up at one of its children, with
 * its base on the bar's bottom edge. setArrow and hideArrow only change the flag and child index
 * and request a redraw. onLayoutSize turns the chosen child's position into the four corner
 * fields, and drawForeground builds the triangle from those fields. The arrow's size and color
 * come from setupAppearance.
 */
package com.valravan.newcolorus.widget.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicLinearLayout;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;

/**
 * 그림판 최상단의 메뉴바를 가지는 커스텀뷰
 * 다른 뷰와 다르게 별도로 화살표를 그려준다.
 */
public class PaintTopMenuView extends BasicLinearLayout {


    /** 화살표의 하단 좌측 x좌표 */
    private float arrowStartX;
    /** 화살표의 상단 정점 Y좌표 */
    private float arrowTipY;
    /** 화살표의 하단 우측 x좌표 */
    private float arrowEndX;
    /** 화살표의 하단 y좌표 */
    private float arrowBaseY;

    /** 화살표의 넓이 */
    private int arrowWidth;
    /** 화살표의 높이 */
    private int arrowHeight;
    /** 화살표의 색상 */
    private int arrowColor;
    /** 화살표가 위치할 자식뷰의 index */
    private int arrowChildIndex;
    /** 화살표 표시 여부 */
    private boolean showArrow;


    /**
     * 생성자
     */
    public PaintTopMenuView(Context context) {
        this(context, null);
    }

    public PaintTopMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();
        // Both dimensions go through scaleHeight, so the arrow's width follows the height scale
        // rather than a width scale.
        arrowWidth = ScreenScaler.getInstance().scaleHeight(25);
        arrowHeight = ScreenScaler.getInstance().scaleHeight(18);
        this.arrowColor = ContextCompat.getColor(getContext(), R.color.paint_top_menu_arrow);
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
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
        // 화살표 사용인경우
        if(showArrow) {
            // getChildAt returns null for an index outside the child range. The null check then
            // skips the update, and the corner fields keep the values from the previous layout.
            View arrowAvailableView = getChildAt(arrowChildIndex);
            if(!ObjectUtils.isNull(arrowAvailableView)) {
                // Centers the arrow on the child. A child at left 100 with width 200 and an
                // arrowWidth of 25 gives 100 + 100 - 12.5 = 187.5 here, an arrowEndX of 212.5 and
                // a tip at x 200.
                arrowStartX = arrowAvailableView.getLeft() + arrowAvailableView.getWidth() / 2f - arrowWidth / 2f;
                // The tip sits arrowHeight above the bottom edge and the base lies on the bottom
                // edge, so the triangle stays inside the view.
                arrowTipY = height - arrowHeight;
                arrowEndX = arrowStartX + arrowWidth;
                arrowBaseY = height;
            }
        }
    }

    @Override
    public void drawForeground(Canvas canvas, int width, int height) {
        super.drawForeground(canvas, width, height);
        // 사용시 화살표를 그려준다.
        if(showArrow) {
            // A new Paint and Path are built on each draw. The path runs from bottom-left up to
            // the tip over the middle of the base and down to bottom-right, and close() joins the
            // base so FILL paints a solid triangle.
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(arrowColor);
            Path path = new Path();
            path.moveTo(arrowStartX, arrowBaseY);
            path.lineTo(arrowStartX + arrowWidth / 2f, arrowTipY);
            path.lineTo(arrowEndX, arrowBaseY);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    /**
     * 화살표 표시
     * @param childIndex 화살표가 위치할 자식뷰의 index
     */
    public void setArrow(int childIndex) {
        this.showArrow = true;
        this.arrowChildIndex = childIndex;
        this.invalidate();
    }

    /**
     * 화살표를 숨긴다.
     */
    public void hideArrow() {
        this.showArrow = false;
        this.invalidate();
    }
}
