/*
 * Draws a filled triangle that spans the view's bounds and points one of four ways. The color
 * resource and direction come from layout attributes in readAttributes or from setArrowStyle.
 * drawContent builds a new path and paint from these two fields on every draw, so changing either
 * only needs a redraw.
 */
package com.valravan.newcolorus.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.valravan.newcolorus.AttrIds;
import com.valravan.newcolorus.common.basic.BaseView;
import com.valravan.newcolorus.common.info.AndroidUtils;

public class ArrowView extends BaseView
{
	/**
	 * Color resource id, turned into a color at draw time; it is white when the attribute is
	 * absent.
	 */
	private int colorId;
	private int direction;
	
	public ArrowView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.initAttributes(attrs);
	}
	
	public ArrowView(Context context)
	{
		this(context, null);
	}
	
	@Override
	public void readAttributes(AttributeSet attrs)
	{
		super.readAttributes(attrs);
		// With no attrs both fields stay 0, and a direction of 0 falls through to the downward
		// branch.
		if (attrs == null) { return; }
		
		TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.ArrowView);
		int colorId = a.getResourceId(0, android.R.color.white);
		int direction = a.getInt(1, 1);
		a.recycle();
		
		this.colorId = colorId;
		this.direction = direction;
	}
	
	@Override
	public void initListeners()
	{
		super.initListeners();
	}
	
	@Override
	public void updateSize(int width, int height)
	{
		super.updateSize(width, height);
	}
	
	@Override
	public void drawContent(Canvas canvas, int width, int height)
	{
		super.drawContent(canvas, width, height);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(AndroidUtils.getColor(colorId));
		
		// direction: 1 = left, 2 = up, 4 = right, anything else = down
		Path p = new Path();
		// Points come from getWidth and getHeight. For an up arrow 20 wide and 10 high they are
		// (0,10), (10,0) and (20,10), and close() joins the last point back to the first.
		if (direction == 1) {
			p.moveTo(getWidth(), 0);
			p.lineTo(0, getHeight() / 2);
			p.lineTo(getWidth(), getHeight());
		} else if (direction == 2) {
			p.moveTo(0, getHeight());
			p.lineTo(getWidth() / 2, 0);
			p.lineTo(getWidth(), getHeight());
		} else if (direction == 4) {
			// No moveTo here, so the path starts at its origin (0,0), the top-left corner, which
			// is the triangle's first vertex; the default branch works the same way.
			p.lineTo(getWidth(), getHeight() / 2);
			p.lineTo(0, getHeight());
		} else {
			p.lineTo(getWidth() / 2, getHeight());
			p.lineTo(getWidth(), 0);
		}
		p.close();
		canvas.drawPath(p, paint);
	}
	
	/**
	 * Takes a color resource id, as the attribute does, and redraws at once.
	 */
	public void setArrowStyle(int colorId, int direction)
	{
		this.colorId = colorId;
		this.direction = direction;
		invalidate();
	}
}
