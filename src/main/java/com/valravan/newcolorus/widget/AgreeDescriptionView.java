/*
 * Layout that draws a rounded box with a coloured border. setupAppearance resolves the two colours
 * and scales the corner radius and border width through ScreenScaler, and drawForeground paints
 * with them. The border is not a stroke: it is the rim left when a smaller fill is painted over a
 * full-size rounded rect in the border colour. The other lifecycle overrides only call the base
 * class.
 */
package com.valravan.newcolorus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicLinearLayout;
import com.valravan.newcolorus.common.manager.ScreenScaler;

public class AgreeDescriptionView extends BasicLinearLayout {

  private int backgroundColor;
  private int cornerRadius;
  private int strokeColor;
  private int strokeWidth;

  public AgreeDescriptionView(Context context) {
    this(context, null);
  }

  public AgreeDescriptionView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void initialize(AttributeSet attrs) {
    super.initialize(attrs);
  }

  @Override
  public void setupAppearance() {
    super.setupAppearance();

    backgroundColor = ContextCompat.getColor(getContext(), R.color.agree_description_bg);
    // Radius and border width both go through scaleHeight, so they scale by the same factor on
    // every screen.
    cornerRadius = ScreenScaler.getInstance().scaleHeight(10);
    strokeColor = ContextCompat.getColor(getContext(), R.color.agree_description_stroke);
    strokeWidth = ScreenScaler.getInstance().scaleHeight(2);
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

    // One paint is recoloured between the two shapes, and the order matters: the fill must land on
    // top of the border-coloured rect or the border would cover it.
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(strokeColor);
    canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);
    paint.setColor(backgroundColor);
    // Inset by strokeWidth on every side; on a 200x100 view with a width of 2, the fill spans 2 to
    // 198 by 2 to 98, leaving a 2-pixel rim.
    canvas.drawRoundRect(new RectF(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth), cornerRadius, cornerRadius, paint);
  }

  @Override
  public void releaseResources() {
    super.releaseResources();
  }

}
