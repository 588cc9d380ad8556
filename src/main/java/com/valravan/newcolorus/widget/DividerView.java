/*
 * Layout used as a divider whose thickness comes from XML. readAttributes reads a height and a
 * width from the DividerView styleable and scales each nonzero one through ScreenScaler. onMeasure
 * then forces that size as an exact measure spec. A set width fixes the width and leaves the
 * height to the parent's spec; otherwise the height is fixed and the width follows the parent.
 */
package com.valravan.newcolorus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.valravan.newcolorus.AttrIds;
import com.valravan.newcolorus.common.basic.BasicLinearLayout;
import com.valravan.newcolorus.common.manager.ScreenScaler;

public class DividerView extends BasicLinearLayout {

  private int dividerWidth;
  private int dividerHeight;

  public DividerView(Context context) {
    this(context, null);
  }

  public DividerView(Context context, AttributeSet attrs) {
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

    TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.DividerView);
    // Index 0 is read as the height and index 1 as the width; an absent attribute gives 0, which
    // leaves the field at 0.
    int height = a.getInt(0, 0);
    int width = a.getInt(1, 0);

    a.recycle();

    if(width != 0) {
      this.dividerWidth = ScreenScaler.getInstance().scaleHeight(width);
    }
    if(height != 0) {
      this.dividerHeight = ScreenScaler.getInstance().scaleHeight(height);
    }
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
  }

  @Override
  public void releaseResources() {
    super.releaseResources();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // Width wins when both are set: with width 4 and height 2, only the width is forced. If
    // neither is set, the height is forced to exactly 0.
    if (dividerWidth != 0) {
      super.onMeasure(MeasureSpec.makeMeasureSpec(dividerWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
    } else {
      super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dividerHeight, MeasureSpec.EXACTLY));
    }
  }
}
