/*
 * Draws a vertical scroll indicator: a stroked track outline with a round cap at each end joined
 * by a center line, and a smaller filled handle placed along it. All sizes are scaled from fixed
 * design values in initListeners, and onMeasure forces the view to exactly those sizes.
 * setScrollPosition stores the item count and position and redraws, and drawContent turns them
 * into the handle's vertical offset.
 */
package com.valravan.newcolorus.widget.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.valravan.newcolorus.common.basic.BaseView;
import com.valravan.newcolorus.common.manager.ScreenScaler;

public class LibraryScrollBar extends BaseView
{
	private int position;
	private int itemCount;

	/**
	 * Pixel sizes scaled by screen height in initListeners; onMeasure and drawContent both read
	 * them, and until they are set they are zero.
	 */
	private int trackHeight, circleSize, strokeWidth, spacing;

	public LibraryScrollBar(Context context)
	{
		this(context, null);
	}

	public LibraryScrollBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override public void initAttributes(AttributeSet attrs)
	{
		super.initAttributes(attrs);
	}

	@Override public void initListeners()
	{
		super.initListeners();

		strokeWidth = ScreenScaler.getInstance().scaleHeight(2);
		circleSize = ScreenScaler.getInstance().scaleHeight(26);
		trackHeight = ScreenScaler.getInstance().scaleHeight(800);
		spacing = ScreenScaler.getInstance().scaleHeight(30);
	}

	@Override public void readAttributes(AttributeSet attrs)
	{
		super.readAttributes(attrs);
	}

	@Override public void initData()
	{
		super.initData();
	}

	@Override public void initViews()
	{
		super.initViews();
	}

	@Override public void initStyle()
	{
		super.initStyle();
	}

	@Override public void updateSize(int width, int height)
	{
		super.updateSize(width, height);
	}

	@Override public void drawContent(Canvas canvas, int width, int height)
	{
		super.drawContent(canvas, width, height);

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

		p.setColor(0xFFFFFFFF);

		float centerX = width / 2.0f;
		float halfStrokeWidth = strokeWidth / 2.0f;
		float radius = circleSize / 2.0f;

		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(strokeWidth);

		// Track outline: a circle at each end joined by a line
		canvas.drawCircle(centerX, radius + halfStrokeWidth, radius, p);
		// A stroke is centered on its path, so each cap is inset by half the stroke width to keep
		// the outer edge of the stroke inside the view.
		canvas.drawCircle(centerX, height - radius - halfStrokeWidth, radius, p);

		// The line runs from the bottom of the top cap (center radius + half stroke, plus one more
		// radius) to the matching point at the top of the bottom cap.
		float lineStart = radius * 2 + halfStrokeWidth;
		float lineStop = height - radius * 2 - halfStrokeWidth;

		canvas.drawLine(centerX, lineStart, centerX, lineStop, p);

		p.setStrokeWidth(0);
		p.setStyle(Paint.Style.FILL);

		// Filled handle placed along the track according to the current position
		float handleRadius = radius - ScreenScaler.getInstance().scaleHeight(4);
		float handleStart = lineStart + handleRadius + spacing;
		// Handle travel is the line length minus the handle's diameter and the spacing at both
		// ends. Each of the itemCount steps covers an equal share of it.
		float handleTrack = lineStop - lineStart - handleRadius * 2 - spacing * 2;
		float handleSpacing = handleTrack / itemCount;

		// Position 0 puts the handle's center at handleStart, and position == itemCount puts it at
		// lineStop - handleRadius - spacing. Example: lineStart 28, lineStop 772, handleRadius 9,
		// spacing 30, itemCount 6 gives a travel of 666 and 111 per step, so position 2 is drawn
		// at 67 + 222 = 289.
		canvas.drawCircle(centerX, handleStart + position * handleSpacing, handleRadius, p);
	}

	@Override public void releaseResources()
	{
		super.releaseResources();
	}

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The parent's specs are ignored. Width is the cap diameter plus one stroke, and height is
		// the scaled track height plus one stroke.
		super.onMeasure(MeasureSpec.makeMeasureSpec(circleSize + strokeWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(trackHeight + strokeWidth, MeasureSpec.EXACTLY));
	}

	/**
	 * The values are stored as given, with no range check, and invalidate schedules a redraw with
	 * them.
	 */
	public void setScrollPosition(int itemCount, int position)
	{
		this.itemCount = itemCount;
		this.position = position;

		invalidate();
	}
}
