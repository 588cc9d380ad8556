/*
 * Renders three overlapping colored circles as a soft, blurred backdrop. updateSize works out a
 * small offscreen bitmap size and the circles' centers and radius. drawContent paints the circles
 * onto that bitmap, blurs it with RenderScript, scales it up to the view size and draws it. A
 * subclass can take over the final draw through drawOverlay. Nothing is drawn until setColors
 * supplies at least three colors.
 */
package com.valravan.newcolorus.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;

import com.valravan.newcolorus.common.basic.BaseView;
import com.valravan.newcolorus.common.info.ObjectUtils;

public class BlurCircleView extends BaseView
{
	/**
	 * Created in initListeners and set to null by releaseResources, so drawContent depends on
	 * initListeners having run first.
	 */
	private Paint paint;

	private int bitmapWidth;
	private int bitmapHeight;

	private int[] colors;

	private float centerX;
	private float centerY;

	private float offsetX0;
	private float offsetY0;

	private float circle1X;
	private float circle1Y;
	private float circle1OffsetX;
	private float circle1OffsetY;

	private float circle2X;
	private float circle2Y;
	private float circle2OffsetX;
	private float circle2OffsetY;

	private float circleDiameter;
	private float circleRadius;
	private float halfWidth;
	private float halfHeight;

	public BlurCircleView(Context context)
	{
		this(context, null);
	}

	public BlurCircleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void initAttributes(AttributeSet attrs)
	{
		super.initAttributes(attrs);
	}

	@Override
	public void initListeners()
	{
		super.initListeners();

		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	public void readAttributes(AttributeSet attrs)
	{
		super.readAttributes(attrs);
	}

	@Override
	public void initData()
	{
		super.initData();
	}

	@Override
	public void initViews()
	{
		super.initViews();
	}

	@Override
	public void initStyle()
	{
		super.initStyle();
	}

	@Override
	public void updateSize(int width, int height)
	{
		super.updateSize(width, height);

		// Circles are drawn on a bitmap 1/16 of the view's size, blurred and scaled up
		bitmapWidth = (int) (width / 16.0f);
		bitmapHeight = (int) (height / 16.0f);

		// Example for a 320x480 view: the bitmap is 20x30, the offsets are 5 and 7.5 and the
		// extended size is 25x37.5. The diameter takes the larger side, 37.5, so the radius is
		// 18.75. A view narrower or shorter than 16 px gives a zero bitmap dimension.
		float offsetX = bitmapWidth / 4.0f;
		float offsetY = bitmapHeight / 4.0f;

		float extendedWidth = bitmapWidth + offsetX;
		float extendedHeight = bitmapHeight + offsetY;

		circleDiameter = extendedWidth > extendedHeight ? extendedWidth : extendedHeight;
		circleRadius = (float) circleDiameter / 2.0f;

		halfWidth = extendedWidth / 2.0f;
		halfHeight = extendedHeight / 2.0f;

		// Distance from the base point to each of the two lower circles, cos 30° times the radius:
		// 16.24 in the 320x480 example.
		double offsetRadius = Math.cos(Math.PI / 6.0) * circleDiameter / 2.0;

		offsetX /= 2;
		offsetY /= 2;

		centerX = 0;
		centerY = 0;

		centerX += halfWidth;
		centerY += circleRadius / 2.0f;

		offsetX0 = 0;
		offsetY0 = 0;

		offsetX0 += -offsetX;
		offsetY0 += -circleRadius / 4.0f - offsetY;

		circle1X = 0;
		circle1Y = 0;

		// The lower circles sit at 120° and 60° from the base point, and y grows downward, so
		// circle1 lands below-left and circle2 below-right. In the example both have y near 23.44,
		// and x is near 4.38 and 20.62 before their offsets.
		circle1X += (float) (centerX + offsetRadius * Math.cos(Math.PI / 3.0 * 2));
		circle1Y += (float) (centerY + offsetRadius * Math.sin(Math.PI / 3.0 * 2));

		circle1OffsetX = 0;
		circle1OffsetY = 0;

		circle1OffsetX += -circleRadius / 2.0f - offsetX;
		circle1OffsetY += 0 + offsetY;

		circle2X = 0;
		circle2Y = 0;

		circle2X += (float) (centerX + offsetRadius * Math.cos(Math.PI / 3.0));
		circle2Y += (float) (centerY + offsetRadius * Math.sin(Math.PI / 3.0));

		circle2OffsetX = 0;
		circle2OffsetY = 0;

		circle2OffsetX += 0 + offsetX;
		circle2OffsetY += 0 + offsetY;
	}

	@Override
	public void drawContent(Canvas canvas, int width, int height)
	{
		super.drawContent(canvas, width, height);

		if(ObjectUtils.isNull(colors) || colors.length < 3) return;

		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas canv = new Canvas(bitmap);

		// Painted back to front, so colors[0] ends up on top wherever the circles overlap.
		paint.setColor(colors[2]);
		canv.drawCircle(circle2X + circle2OffsetX, circle2Y + circle2OffsetY, circleRadius, paint);

		paint.setColor(colors[1]);
		canv.drawCircle(circle1X + circle1OffsetX, circle1Y + circle1OffsetY, circleRadius, paint);

		paint.setColor(colors[0]);
		canv.drawCircle(centerX + offsetX0, centerY + offsetY0, circleRadius, paint);

		RenderScript rs = RenderScript.create(getContext());
		final Allocation input = Allocation.createFromBitmap(rs, bitmap);
		final Allocation output = Allocation.createTyped(rs, input.getType());
		final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, input.getElement());
		// 25 is the largest radius ScriptIntrinsicBlur accepts. On a bitmap 1/16 of the view's
		// size, the blur spreads far wider once scaled up.
		script.setRadius(25.0f);
		script.setInput(input);
		script.forEach(output);
		output.copyTo(bitmap);

		Bitmap big = Bitmap.createScaledBitmap(bitmap, width, height, true);

		// These objects are created anew on every draw, so each draw releases all of them before
		// returning.
		input.destroy();
		output.destroy();
		bitmap.recycle();
		script.destroy();
		rs.destroy();

		if(!drawOverlay(canvas, big))
		{
			canvas.drawBitmap(big, 0, 0, null);
		}

		System.gc();
	}

	@Override
	public void releaseResources()
	{
		paint = null;
		colors = null;

		super.releaseResources();
	}

	public void setColors(int[] colors)
	{
		this.colors = colors;
		invalidate();
	}

	/**
	 * Subclasses can draw the scaled bitmap themselves and return true to skip the default
	 * full-view draw at (0, 0).
	 */
	protected boolean drawOverlay(Canvas canvas, Bitmap bitmap)
	{
		return false;
	}
}
