/*
 * Fills the view with a linear gradient whose direction is chosen by gradientType, and can paint
 * its four corners in a solid color. readAttributes loads the start and end colors, type, corner
 * color and corner radius from XML. drawContent builds a new shader on each draw, using the
 * colors/positions arrays when both are non-empty and the two colors otherwise. dispatchDraw then
 * paints the corner wedges on top of everything, children included.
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
import com.valravan.newcolorus.common.basic.BaseView;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;

/**
 * 주어진 색상을 기반으로 그라디언트 뷰를 그릴 뷰
 */

public class GradientView extends BaseView {

  //Member Variables
  //시작 색상 / 종료 색상
  private int startColor, endColor;

  //색상 배열 / 위치 배열
  private int[] colors;
  /**
   * Gradient stops paired index by index with colors; LinearGradient rejects arrays of unequal
   * length.
   */
  private float[] positions;

  //그라디언트 종류
  private int gradientType;

  //최외층 곡률 처리 관련 변수
  private int cornerRadius, cornerColor;
  /**
   * True only when the scaled radius is positive; dispatchDraw skips the corners otherwise.
   */
  private boolean cornerEnabled;

  //Constructors
  public GradientView (Context context) { this(context, null); }
  public GradientView (Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  //Initialization Methods
  @Override
  public void initAttributes (AttributeSet attrs) {
    super.initAttributes(attrs);
  }

  @Override
  public void initListeners () {
    super.initListeners();
  }

  @Override
  public void readAttributes (AttributeSet attrs) {
    super.readAttributes(attrs);
    // With no attrs the fields keep their zero defaults, so both colors are 0 and no corners are
    // drawn.
    if(ObjectUtils.isNull(attrs)) return;

    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.GradientView);

    // Falls back to transparent for the start color and black for the end color when the
    // attributes are absent.
    int startColorId = typedArray.getResourceId(4, android.R.color.transparent);
    int endColorId = typedArray.getResourceId(1, android.R.color.black);
    int gradientType = typedArray.getInt(0, 0);

    int cornerColorId = typedArray.getResourceId(2, R.color.transparent);
    int cornerRadius = typedArray.getInt(3, 0);

    typedArray.recycle();

    this.startColor = ContextCompat.getColor(getContext(), startColorId);
    this.endColor = ContextCompat.getColor(getContext(), endColorId);
    this.gradientType = gradientType;
    this.cornerColor = ContextCompat.getColor(getContext(), cornerColorId);
    // The radius goes through scaleHeight before it is stored, so cornerEnabled tests the scaled
    // value.
    this.cornerRadius = ScreenScaler.getInstance().scaleHeight(cornerRadius);
    this.cornerEnabled = this.cornerRadius > 0;
  }

  @Override
  public void initData () {
    super.initData();
  }

  @Override
  public void initViews () {
    super.initViews();
  }

  @Override
  public void initStyle () {
    super.initStyle();
  }

  //Update Display Methods
  @Override
  public void updateSize (int newWidth, int newHeight) {
    super.updateSize(newWidth, newHeight);
  }

  @Override
  public void drawContent(Canvas canvas, int width, int height) {
    super.drawContent(canvas, width, height);

    // Both arrays must be non-null and non-empty; if either fails, the two single colors are used
    // instead.
    boolean useArray = ObjectUtils.isNull(this.colors) == false
            && ObjectUtils.isNull(this.positions) == false
            && this.colors.length > 0
            && this.positions.length > 0;
    Paint paint = new Paint();

    //0 : 왼쪽 -> 오른쪽, 1 : 위 -> 아래, 2 : 오른쪽 -> 왼쪽, 3 : 아래 -> 위
    switch (this.gradientType) {
      // Cases differ only in their start and end points. A type outside 0 to 3 sets no shader, so
      // drawPaint fills with the Paint's default color.
      case 0:
        if(useArray) {
          paint.setShader(new LinearGradient(0, 0, width, 0, this.colors, this.positions, Shader.TileMode.CLAMP));
          break;
        } else {
          paint.setShader(new LinearGradient(0, 0, width, 0, this.startColor, this.endColor, Shader.TileMode.CLAMP));
          break;
        }

      case 1:
        if(useArray) {
          paint.setShader(new LinearGradient(0, 0, 0, height, this.colors, this.positions, Shader.TileMode.CLAMP));
          break;
        } else {
          paint.setShader(new LinearGradient(0, 0, 0, height, this.startColor, this.endColor, Shader.TileMode.CLAMP));
          break;
        }

      case 2:
        if(useArray) {
          // Same axis as case 0 but from width back to 0, so startColor sits at the right edge.
          paint.setShader(new LinearGradient(width, 0, 0, 0, this.colors, this.positions, Shader.TileMode.CLAMP));
          break;
        } else {
          paint.setShader(new LinearGradient(width, 0, 0, 0, this.startColor, this.endColor, Shader.TileMode.CLAMP));
          break;
        }

      case 3:
        if(useArray) {
          paint.setShader(new LinearGradient(0, height, 0, 0, this.colors, this.positions, Shader.TileMode.CLAMP));
          break;
        } else {
          paint.setShader(new LinearGradient(0, height, 0, 0, this.startColor, this.endColor, Shader.TileMode.CLAMP));
          break;
        }
    }
    // drawPaint covers the whole clip, not just a rectangle, so the shader's CLAMP mode extends
    // the end colors past the gradient line.
    canvas.drawPaint(paint);
  }

  @Override
  public void releaseResources() {
    super.releaseResources();
  }


  @Override
  protected void dispatchDraw(Canvas canvas) {
    // Corners are drawn after super so they cover children as well as the gradient.
    super.dispatchDraw(canvas);

    if(this.cornerEnabled) {
      final int width = getWidth();
      final int height = getHeight();
      final int backColor = this.cornerColor;
      // arcTo takes the oval's bounding box, so its side is twice the corner radius.
      final int radius = this.cornerRadius * 2;

      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setColor(backColor);

      Path path = new Path();

      //왼쪽 위
      path.reset();
      path.moveTo(0, 0);
      // With cornerRadius 10 the oval is 20 by 20. arcTo draws a line from (0,0) to the arc start
      // at (0,10), then sweeps to (10,0).
      path.arcTo(new RectF(0, 0, radius, radius), 180, 90);
      // Closing back to the corner makes a filled wedge between the corner point and the curve.
      path.close();

      canvas.drawPath(path, paint);

      //오른쪽 위
      path.reset();
      path.moveTo(width, 0);
      path.arcTo(new RectF(width - radius, 0, width, radius), 270, 90);
      path.close();

      canvas.drawPath(path, paint);

      //왼쪽 아래
      path.reset();
      path.moveTo(0, height);
      path.arcTo(new RectF(0, height - radius, radius, height), 90, 90);
      path.close();

      canvas.drawPath(path, paint);

      //오른쪽 아래
      path.reset();
      path.moveTo(width, height);
      path.arcTo(new RectF(width - radius, height - radius, width, height), 0, 90);
      path.close();

      canvas.drawPath(path, paint);
    }
  }

  //Helper Methods
  public void setColors(int startColor, int endColor) {
    this.startColor = startColor;
    this.endColor = endColor;
    // Only the two colors change; non-empty colors/positions arrays would still take precedence on
    // redraw.
    invalidate();
  }

}
