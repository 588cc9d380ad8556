/*
 * Adds a two-color linear gradient and optional corner masks to ResizeTextView. The attributes,
 * the gradient built in drawForeground and the corner masks work as in the gradient layouts. On a
 * TextView, dispatchDraw belongs to a plain View, and in the standard View.draw sequence it runs
 * after onDraw, so the masks are painted over the text. This class has no color setter, so the
 * colors come only from the attributes.
 */
package com.valravan.newcolorus.common.widget.gradient;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.valravan.newcolorus.AttrIds;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;

/**
 * 그라디언트가 있는 TextView Widget
 * 그라디언트 방향 0~3 : 왼쪽→오른쪽, 위→아래, 오른쪽→왼쪽, 아래→위
 * 코너 라운드 값이 0보다 크면 네 모서리를 코너 색상으로 덮음
 */

public class GradientTextView extends ResizeTextView {

    private int startColor;
    private int endColor;

    private int gradientType;

    private int cornerColor;
    private int cornerRadius;
    private boolean cornerEnabled;

    public GradientTextView(Context context) {
        this(context, null);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
        // A null AttributeSet leaves every field at 0, which means transparent colors,
        // left-to-right direction and corner masks disabled.
        if (ObjectUtils.isNull(attrs)) {
            return;
        }

        // The GradientView attributes are read by index: 0 direction, 1 end color, 2 corner color,
        // 3 corner radius, 4 start color. The fallbacks are transparent, black, transparent and 0.
        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.GradientView);
        int startColorId = a.getResourceId(4, android.R.color.transparent);
        int endColorId = a.getResourceId(1, android.R.color.black);
        int gradientType = a.getInt(0, 0);
        int cornerColorId = a.getResourceId(2, R.color.transparent);
        // The radius comes in as a plain integer, not a dimension, and only goes through
        // ScreenScaler.scaleHeight; any value that scales to 0 or below disables the masks.
        int cornerRadius = a.getInt(3, 0);
        a.recycle();

        this.startColor = ContextCompat.getColor(getContext(), startColorId);
        this.endColor = ContextCompat.getColor(getContext(), endColorId);
        this.gradientType = gradientType;
        this.cornerColor = ContextCompat.getColor(getContext(), cornerColorId);
        this.cornerRadius = ScreenScaler.getInstance().scaleHeight(cornerRadius);
        this.cornerEnabled = (this.cornerRadius > 0);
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

        Paint paint = new Paint();
        // Only types 0 to 3 set a shader; for any other value the Paint stays shaderless and
        // drawPaint paints the whole clip in default black.
        switch (gradientType) {
            case 0:
                paint.setShader(new LinearGradient(0, 0, width, 0, startColor, endColor, Shader.TileMode.CLAMP));
                break;
            case 1:
                paint.setShader(new LinearGradient(0, 0, 0, height, startColor, endColor, Shader.TileMode.CLAMP));
                break;
            case 2:
                paint.setShader(new LinearGradient(width, 0, 0, 0, startColor, endColor, Shader.TileMode.CLAMP));
                break;
            case 3:
                paint.setShader(new LinearGradient(0, height, 0, 0, startColor, endColor, Shader.TileMode.CLAMP));
                break;
        }
        // drawPaint fills the entire clip region, not just the width-by-height passed in.
        canvas.drawPaint(paint);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Each mask fills the region between a view corner and a quarter circle of cornerRadius.
        // For radius 12, the bottom-left path goes from (0,height) to (12,height), arcs to
        // (0,height-12) and closes back to the corner.
        if (cornerEnabled) {
            int width = this.getWidth();
            int height = this.getHeight();

            int backgroundColor = cornerColor;
            int radius = cornerRadius;

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(backgroundColor);

            int diameter = radius * 2;

            Path path = new Path();

            // top left corner
            path.reset();
            path.moveTo(0, 0);
            path.arcTo(new RectF(0, 0, diameter, diameter), 180, 90);
            path.close();
            canvas.drawPath(path, paint);

            // top right corner
            path.reset();
            path.moveTo(width, 0);
            path.arcTo(new RectF(width - diameter, 0, width, diameter), 270, 90);
            path.close();
            canvas.drawPath(path, paint);

            // bottom left corner
            path.reset();
            path.moveTo(0, height);
            path.arcTo(new RectF(0, height - diameter, diameter, height), 90, 90);
            path.close();
            canvas.drawPath(path, paint);

            // bottom right corner
            path.reset();
            path.moveTo(width, height);
            path.arcTo(new RectF(width - diameter, height - diameter, width, height), 0, 90);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
