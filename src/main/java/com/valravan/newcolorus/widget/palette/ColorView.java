/*
 * Renders one palette color as a circular swatch with an image child on top. setWorkColor or
 * setFillColor store the color in fillColor, and drawContent paints it as a filled circle.
 * dispatchDraw then draws over the children, adding a thin border when the fill is white and a
 * small center dot while selected. Passing null to setWorkColor switches the view to the
 * empty-color icon with a transparent fill.
 */
package com.valravan.newcolorus.widget.palette;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.circleprogress.CircleProgressView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.dto.WorkColor;

/**
 * 색상을 나타내는 커스텀 뷰
 *
 */
public class ColorView extends BaseFrameLayout {

    /** 색상 하나를 나타내는 workColor. 선택되지 않았다면 null을 가진다. */
    private WorkColor workColor;
    /** 내부 채움 색상 */
    private int fillColor;
    /** 외부 외곽선 색상 */
    private int borderColor;
    /** 선택된 경우 표시되는 중앙의 색상 */
    private int centerColor;
    /** 선택 여부 */
    private boolean circleSelected;

    /** 이미지 로드를 위한 view */
    private LoadImageView colorImageView;
    /** 색상 선택효과를 위한 커스텀 뷰 */
    private CircleProgressView progressView;


    /**
     * 생성자
     */
    public ColorView(Context context) {
        this(context, null);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
    }

    @Override
    public void initStyle() {
        super.initStyle();

        // 중앙 색상은 white, 외곽선은 common_stroke로 표현한다.
        fillColor = 0;
        centerColor = ContextCompat.getColor(getContext(), R.color.white);
        borderColor = ContextCompat.getColor(getContext(), R.color.common_stroke);
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void initListeners() {
        super.initListeners();

        // colorImageView stays null until this lookup runs, and setWorkColor and showEmptyColor
        // both dereference it.
        progressView = (CircleProgressView) findViewById(R.id.color_circleprogressview);
        colorImageView = (LoadImageView) findViewById(R.id.color_loadimageview_img);
    }

    @Override
    public void initData() {
        super.initData();
        // progressview의 여백을 설정해준다.
        ScreenScaler.getInstance().setViewMarginScaledWidth(progressView, 8, 8, 8, 8);
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void updateSize(int viewWidth, int viewHeight) {
        super.updateSize(viewWidth, viewHeight);
    }

    @Override
    public void drawContent(Canvas canvas, int viewWidth, int viewHeight) {
        super.drawContent(canvas, viewWidth, viewHeight);

        // 내부 색상 그리기
        Paint bodyPaint = new Paint();
        bodyPaint.setAntiAlias(true);
        bodyPaint.setColor(fillColor);
        // The circle uses the shorter side and is centered at (radius, radius). A 100 by 80 view
        // gets a radius of 40 centered at (40, 40), touching the left, top and bottom edges.
        float radius = Math.min(viewWidth, viewHeight) / 2f;
        canvas.drawCircle(radius, radius, radius, bodyPaint);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super.dispatchDraw puts the border and the center dot above the child
        // views.
        super.dispatchDraw(canvas);

        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // 흰색인 경우 테두리를 그려준다.
        if(fillColor == -1) {
            Paint paint = new Paint();
            float strokeSize = ScreenScaler.getInstance().dpToPx(1);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeSize);
            paint.setColor(borderColor);
            // A stroke straddles its path, so shrinking the radius by the full stroke width keeps
            // the whole line inside the swatch edge.
            canvas.drawCircle(radius, radius, radius - strokeSize, paint);
        }

        // 선택된 경우 중심의 색상을 그려준다.
        if(circleSelected) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(centerColor);
            // The dot is a quarter of the swatch radius, for example 10 when the radius is 40.
            canvas.drawCircle(radius, radius, radius / 4f, paint);
        }
    }

    @Override
    public void onValueChanged(int newValue) {
        super.onValueChanged(newValue);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }


    public WorkColor getWorkColor() {
        return workColor;
    }

    public void setWorkColor(WorkColor workColor) {
        if(ObjectUtils.isNull(workColor)) {
            this.workColor = null;
            showEmptyColor();
        }
        else {
            this.workColor = workColor;
            // centerColor is not recomputed here. setCircleSelected chooses it from the fill in
            // place at the time of its call, so it should be called after the color changes.
            fillColor = workColor.getColorInt();

            colorImageView.loadFile(workColor.getImageUri(false), ImageInfo.LoadImageType.ASSET).noAnimation().apply();
            colorImageView.setVisibility(VISIBLE);

            invalidate();
        }
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        invalidate();
    }

    public void setCircleSelected(boolean circleSelected) {
        this.circleSelected = circleSelected;
        // A white fill would hide a white center dot, so the divider color is used for the dot
        // instead.
        if(fillColor == ContextCompat.getColor(getContext(), R.color.white)) {
            this.centerColor = ContextCompat.getColor(getContext(), R.color.common_divider);
        }
        else {
            this.centerColor = ContextCompat.getColor(getContext(), R.color.white);
        }
        invalidate();
    }


    /**
     * 빈 색상 아이콘을 보여준다.
     */
    private void showEmptyColor() {
        colorImageView.loadResource(R.drawable.palette_color_empty_icon).apply();
        colorImageView.setVisibility(VISIBLE);
        // Resetting the fill to 0 makes drawContent paint a transparent circle and keeps the
        // white-border check in dispatchDraw from firing.
        fillColor = 0;
        invalidate();
    }

    @Override
    public int getInflateResourceId() {
        return R.layout.view_color;
    }

}
