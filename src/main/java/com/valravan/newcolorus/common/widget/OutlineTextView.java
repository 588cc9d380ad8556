/*
 * Text view that strokes an outline around its text, drawn in drawForeground after the base
 * foreground. readAttributes reads the outline color and a width scaled by ScreenScaler. setupData
 * and setOutline pad the view by that width on every side, and showOutline turns the stroke on or
 * off with a redraw.
 */
package com.valravan.newcolorus.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.valravan.newcolorus.AttrIds;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;

public class OutlineTextView extends ResizeTextView
{
	private int outlineColor;
	private int outlineWidth;
	private boolean showOutline = true;
	
	public OutlineTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public OutlineTextView(Context context)
	{
		this(context, null);
	}
	
	@Override
	public void initialize(AttributeSet attrs)
	{
		super.initialize(attrs);
	}
	
	@Override
	public void setupAppearance()
	{
		super.setupAppearance();
	}
	
	@Override
	public void readAttributes(AttributeSet attrs)
	{
		super.readAttributes(attrs);
		if (ObjectUtils.isNull(attrs)) { return; }

		TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.OutlineTextView);
		// The defaults, a transparent color and width 0, leave no visible outline.
		int outlineColorId = a.getResourceId(0, R.color.transparent);
		int outlineWidth = a.getInt(1, 0);
		a.recycle();
		
		this.outlineColor = ContextCompat.getColor(getContext(), outlineColorId);
		this.outlineWidth = ScreenScaler.getInstance().scaleHeight(outlineWidth);
	}
	
	@Override
	public void setupViews()
	{
		super.setupViews();
	}
	
	@Override
	public void setupData()
	{
		super.setupData();
		// The stroke is twice the width and centered on the glyph edges, so it reaches
		// outlineWidth past them; equal padding keeps it inside the view.
		this.setPadding(outlineWidth, outlineWidth, outlineWidth, outlineWidth);
	}
	
	@Override
	public void setupListeners()
	{
		super.setupListeners();
	}
	
	@Override
	public void onLayoutSize(int width, int height)
	{
		super.onLayoutSize(width, height);
	}
	
	@Override
	public void drawForeground(Canvas canvas, int width, int height)
	{
		super.drawForeground(canvas, width, height);
		
		if (showOutline) {
			Rect bounds = new Rect();
			// A copy of the view's paint keeps the text size and typeface, while the style and
			// color change only for the stroke.
			Paint outlinePaint = new Paint(getPaint());
			Paint.FontMetrics fontMetrics = outlinePaint.getFontMetrics();
			outlinePaint.setAntiAlias(true);
			outlinePaint.getTextBounds(getText().toString(), 0, getText().toString().length(), bounds);
			outlinePaint.setStyle(Paint.Style.STROKE);
			outlinePaint.setStrokeWidth(outlineWidth * 2);
			outlinePaint.setColor(outlineColor);
			// The baseline is top padding minus ascent, which is negative: padding 4 and ascent
			// -20 put it at y 24.
			canvas.drawText(getText().toString(), getPaddingLeft(), getPaddingTop() - fontMetrics.ascent, outlinePaint);
		}
	}
	
	@Override
	public void releaseResources()
	{
		super.releaseResources();
	}
	
	/**
	 * Unlike the attribute path, the color here is a color value, not a resource id, and the width
	 * is in pixels with no scaling.
	 */
	public void setOutline(int outlineColor, int outlineWidth)
	{
		this.outlineColor = outlineColor;
		this.outlineWidth = outlineWidth;
		this.setPadding(outlineWidth, outlineWidth, outlineWidth, outlineWidth);
		invalidate();
	}
	
	public void showOutlineText()
	{
		showOutline = true;
		invalidate();
	}
	
	public void hideOutlineText()
	{
		showOutline = false;
		invalidate();
	}
}
