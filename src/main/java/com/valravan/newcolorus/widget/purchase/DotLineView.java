/*
 * Draws one dashed line along a view, horizontally or vertically, with its color, dash size, gap
 * and orientation read from XML attributes. readAttributes turns the raw attribute numbers into
 * pixels through ScreenScaler's height scale. drawContent builds a fresh paint and path on every
 * draw and uses the dash size as both the stroke thickness and the dash length. onMeasure fixes
 * the view's thickness to that same size, so the stroke fits exactly.
 */
package com.valravan.newcolorus.widget.purchase;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valravan.newcolorus.AttrIds;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseView;
import com.valravan.newcolorus.common.manager.ScreenScaler;

public class DotLineView extends BaseView
{
	// 대시 사이즈와 사이
	private int dashSize;
	@SuppressWarnings("FieldCanBeLocal")
	// 점선의 간격
	private int dashGap;
	// 처음 시작
	private int dashOffset;

	/**
	 * The orientation attribute is compared with LinearLayout's HORIZONTAL and VERTICAL constants.
	 */
	private final int horizontal = LinearLayout.HORIZONTAL;
	private final int vertical = LinearLayout.VERTICAL;

	// 선 색깔
	private int colorResId;

	// 선 방향
	private int orientation;

	public DotLineView(Context context)
	{
		this(context, null);
	}

	public DotLineView(Context context, AttributeSet attrs)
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
	}

	@Override
	public void readAttributes(AttributeSet attrs)
	{
		super.readAttributes(attrs);
		TypedArray array = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.DotLineView);

		// Values are read by index in the styleable array: 0 is color, 1 gap, 2 size, 3 offset and
		// 4 direction. Missing numbers default to 0, and a missing color defaults to white.
		int preGap = array.getInt(1, 0);
		int preSize = array.getInt(2, 0);
		int preOffset = array.getInt(3, 0);
		int colorId = array.getResourceId(0, R.color.white);
		// A default of 0 equals LinearLayout.HORIZONTAL, so a view with no direction draws
		// horizontally. Any other value takes the vertical branch in drawContent and onMeasure.
		int dir = array.getInt(4, 0);

		array.recycle();

		this.colorResId = colorId;
		this.orientation = dir;

		// All three lengths use the height scale, whatever the orientation.
		this.dashGap = ScreenScaler.getInstance().scaleHeight(preGap);
		this.dashSize = ScreenScaler.getInstance().scaleHeight(preSize);
		this.dashOffset = ScreenScaler.getInstance().scaleHeight(preOffset);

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
	}

	@Override
	public void drawContent(Canvas canvas, int width, int height)
	{
		super.drawContent(canvas, width, height);

		Path path = new Path();
		Paint paint = new Paint();

		paint.setAntiAlias(true);
		paint.setColor(ContextCompat.getColor(getContext(), colorResId));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dashSize);
		// The dash length equals the stroke width, so with a size and gap of 4 each, the line
		// alternates 4-pixel squares with 4-pixel gaps.
		paint.setPathEffect(new DashPathEffect(new float[] { (float) dashSize, (float) dashGap }, 0));

		if(orientation == horizontal)
		{
			// The path runs through the middle of the thickness at dashSize / 2. With a size of 6,
			// the line sits at y = 3 and its stroke covers 0 to 6, which exactly fills the height
			// that onMeasure forces.
			path.moveTo(0, (float) dashSize / 2);
			path.lineTo(getWidth(), (float) dashSize / 2);
			canvas.drawPath(path, paint);
		}
		else
		{
			// Vertical case of the same centring, along x, across the width that onMeasure forces
			// to dashSize.
			path.moveTo((float) dashSize / 2, 0);
			path.lineTo((float) dashSize / 2, getHeight());
			canvas.drawPath(path, paint);
		}
	}

	@Override
	public void releaseResources()
	{
		super.releaseResources();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
			// The thickness across the line is forced to exactly dashSize; the length follows the
			// parent's spec.
			if(orientation == horizontal)
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dashSize, MeasureSpec.EXACTLY));
			else
				super.onMeasure(MeasureSpec.makeMeasureSpec(dashSize, MeasureSpec.EXACTLY), heightMeasureSpec);
	}
}
