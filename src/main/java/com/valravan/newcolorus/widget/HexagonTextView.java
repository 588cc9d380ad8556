/*
 * Text view that outlines itself with a white hexagon that has flat top and bottom edges and a
 * point at mid-height on the left and right. setupAppearance scales the slant run and the stroke
 * width, and drawForeground builds a fresh path and paint from them on each draw.
 */
package com.valravan.newcolorus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;

public class HexagonTextView extends ResizeTextView {

  private int sideInset;
  private int strokeWidth;

  public HexagonTextView(Context context) {
    this(context, null);
  }

  public HexagonTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void initialize(AttributeSet attrs) {
    super.initialize(attrs);
  }

  @Override
  public void setupAppearance() {
    super.setupAppearance();

    // Horizontal run of each slanted edge, from a side point to the end of the flat edge.
    sideInset = ScreenScaler.getInstance().scaleHeight(34);
    strokeWidth = ScreenScaler.getInstance().scaleHeight(3);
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
  }

  @Override
  public void drawForeground(Canvas canvas, int width, int height) {
    super.drawForeground(canvas, width, height);

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(ContextCompat.getColor(getContext(), R.color.white));
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(strokeWidth);

    // A stroke is centred on its path, so the path is pulled in by half the stroke to keep the
    // stroke inside the view. With a stroke of 3 on a 200x60 view, the inset is 1.5, realWidth is
    // 198.5 and realHeight is 58.5.
    float inset = strokeWidth / 2.0F;
    float realWidth = width - inset;
    float realHeight = height - inset;

    Path path = new Path();
    // The outline runs clockwise from the top-left corner: along the top edge, to the right point
    // at height/2, back along the bottom edge, to the left point, then closes.
    path.moveTo(inset + sideInset, inset);
    path.lineTo(realWidth - sideInset, inset);
    path.lineTo(realWidth, height / 2.0F);
    path.lineTo(realWidth - sideInset, realHeight);
    path.lineTo(sideInset, realHeight);
    path.lineTo(inset, height / 2.0F);
    path.close();

    canvas.drawPath(path, paint);
  }

  @Override
  public void releaseResources() {
    super.releaseResources();
  }
}
