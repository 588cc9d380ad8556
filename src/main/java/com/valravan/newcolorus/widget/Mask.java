/*
 * Frame layout that clips its own drawing to rounded corners. draw renders the view into an
 * offscreen bitmap, then paints that bitmap onto the real canvas through a BitmapShader, using
 * only rounded and plain rectangles, so content outside those shapes does not appear.
 * readAttributes takes the sides to round and the radius from the RoundedCorner styleable. draw
 * then either rounds the whole outline or builds it from one rounded strip per flagged side plus a
 * plain centre rect, and the bitmap, canvas, shader, paint and rect are kept in fields between
 * draws.
 */
package com.valravan.newcolorus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.valravan.newcolorus.AttrIds;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;

public class Mask extends BaseFrameLayout {

  private Bitmap maskBitmap;
  private Canvas maskCanvas;
  private Paint maskPaint;
  private RectF maskRect;
  private BitmapShader maskShader;

  private int cornerFlags;
  private int cornerDiameter;
  private int cornerRadius;

  public Mask(Context context) {
    this(context, null);
  }

  public Mask(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void initAttributes(AttributeSet attrs) {
    super.initAttributes(attrs);
  }

  @Override
  public void initStyle() {
    super.initStyle();
  }

  @Override
  public void readAttributes(AttributeSet attrs) {
    super.readAttributes(attrs);

    TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.RoundedCorner);
    // If the attributes are absent, flags default to 15, which rounds every side, and the radius
    // defaults to 0.
    int cornerFlags = a.getInt(0, 15);
    int cornerRadius = a.getInt(7, 0);
    a.recycle();

    this.cornerFlags = cornerFlags;
    this.cornerRadius = ScreenScaler.getInstance().scaleHeight(cornerRadius);
    // The diameter sets the width of the right and bottom strips, so they match the left and top
    // strips, which end at left + radius = 2 radius.
    this.cornerDiameter = this.cornerRadius * 2;
  }

  @Override
  public void initListeners() {
    super.initListeners();
  }

  @Override
  public void initData() {
    super.initData();
  }

  @Override
  public void initViews() {
    super.initViews();
  }

  @Override
  public void updateSize(int width, int height) {
    super.updateSize(width, height);
  }

  @Override
  public void drawContent(Canvas canvas, int width, int height) {
    super.drawContent(canvas, width, height);
  }

  @Override
  public void onValueChanged(int value) {
    super.onValueChanged(value);
  }

  @Override
  public void releaseResources() {
    super.releaseResources();
  }

  @Override
  public void draw(Canvas canvas) {
    // Sizes come from the canvas passed in, not from the view's measured size.
    float width = canvas.getWidth();
    float height = canvas.getHeight();

    // The bitmap, canvas, shader and rect are built from the canvas size and rebuilt whenever that
    // size changes.
    if (ObjectUtils.isNull(maskBitmap)
        || maskBitmap.getWidth() != canvas.getWidth()
        || maskBitmap.getHeight() != canvas.getHeight()) {
      maskBitmap =
          Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
      // Clearing the canvas forces the shader, paint and rect to be rebuilt below against the new
      // bitmap.
      maskCanvas = null;
    }

    // Cleared on every draw so nothing from the previous frame shows through transparent parts of
    // the content.
    maskBitmap.eraseColor(Color.TRANSPARENT);

    if (ObjectUtils.isNull(maskCanvas)) {
      maskCanvas = new Canvas(maskBitmap);

      maskShader = new BitmapShader(maskBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

      maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      maskPaint.setShader(maskShader);

      maskRect = new RectF(0, 0, width, height);
    }

    // super.draw gets the offscreen canvas, so the content goes only into the bitmap; the real
    // canvas receives it only through maskPaint's shader.
    super.draw(maskCanvas);

    // Flags 1, 2, 4 and 8 round the left, top, right and bottom edges; 15 rounds all of them
    if (cornerFlags == 15) {
      canvas.drawRoundRect(maskRect, cornerRadius, cornerRadius, maskPaint);
    } else {
      float left = 0;
      float top = 0;
      float right = width;
      float bottom = height;

      // Example with radius 10 on a 100x50 view and flags 3 (left and top): the left strip spans 0
      // to 20 by 0 to 50, the top strip 0 to 100 by 0 to 20, and the centre rect 10 to 100 by 10
      // to 50.
      if (AndroidUtils.hasFlag(cornerFlags, 1)) {
        left += cornerRadius;
        canvas.drawRoundRect(new RectF(0, 0, left + cornerRadius, height), cornerRadius, cornerRadius,
            maskPaint);
      }

      if (AndroidUtils.hasFlag(cornerFlags, 2)) {
        top += cornerRadius;
        canvas.drawRoundRect(new RectF(0, 0, width, top + cornerRadius), cornerRadius, cornerRadius,
            maskPaint);
      }

      if (AndroidUtils.hasFlag(cornerFlags, 4)) {
        right -= cornerRadius;
        canvas.drawRoundRect(new RectF(width - cornerDiameter, 0, width, height), cornerRadius, cornerRadius,
            maskPaint);
      }

      if (AndroidUtils.hasFlag(cornerFlags, 8)) {
        bottom -= cornerRadius;
        canvas.drawRoundRect(new RectF(0, height - cornerDiameter, width, height), cornerRadius, cornerRadius,
            maskPaint);
      }

      // The centre rect fills what the strips leave out, with square corners on every side that
      // has no flag.
      canvas.drawRect(new RectF(left, top, right, bottom), maskPaint);
    }
  }
}
