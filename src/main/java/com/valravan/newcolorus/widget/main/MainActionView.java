/*
 * Inflates a main action button made of a background icon, a title image, a text title and a "new"
 * badge, and fills them from styled XML attributes. initAttributes uses the resource ids stored by
 * readAttributes and the views found by initListeners, so both must run before it; initData uses
 * `up` from initStyle. Subclasses get two hooks, both called at the end of initAttributes:
 * addIconViews, to put extra icons into the icon panel, and animateUp, to start an animation with
 * the lift distance.
 */
package com.valravan.newcolorus.widget.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valravan.newcolorus.AttrIds;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.nineoldandroids.view.ViewHelper;

public class MainActionView extends BaseFrameLayout
{
	private int bgResId, titleImageResId;
	private String titleText;
	
	/**
	 * The vertical lift distance, 24 design units scaled. It is added to the panel heights and
	 * used as their top padding, so an icon raised this far stays inside the view.
	 */
	private float up;
	
	private FrameLayout bgPanel, iconPanel;
	private IconView bgIcon, titleImage, newIcon;
	private ResizeTextView titleView;
	
	public MainActionView(Context context)
	{
		this(context, null);
	}
	
	public MainActionView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	@Override public void initStyle()
	{
		super.initStyle();

		up = ScreenScaler.getInstance().scaleHeight(24);
	}

	@Override public void initAttributes(AttributeSet attrs)
	{
		super.initAttributes(attrs);

		bgIcon.setDrawableResId(bgResId).refresh();
		
		// Any failure while sizing the title image is printed and ignored, so the title text,
		// extra icons and animation below are still set up.
		try
		{
			titleImage.setDrawableResId(titleImageResId).setScaledSize(ImageManager.getResourceWidth(titleImageResId), ImageManager.getResourceHeight(titleImageResId)).refresh();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		
		titleView.setShadowLayer(ScreenScaler.getInstance().scaleHeight(1), 0, 0, ContextCompat.getColor(getContext(), R.color.shadow));
		titleView.setText(titleText);

		// The subclass hooks run only after the base views are filled, and the animation always
		// starts from here.
		addIconViews(iconPanel);

		animateUp(up);
	}

	@Override public void readAttributes(AttributeSet attributeSet)
	{
		super.readAttributes(attributeSet);

		TypedArray a = getContext().obtainStyledAttributes(attributeSet, AttrIds.Styleable.MainActionView);
		// The indexes are positions in the MainActionView styleable array: 0 is the background, 1
		// is the title text, 2 is the title image. A missing resource id reads as 0 and missing
		// text becomes null.
		int bgId = a.getResourceId(0, 0);
		int titleImageId = a.getResourceId(2, 0);
		String titleText = ObjectUtils.isNull(a.getText(1)) ? null : a.getText(1).toString();
		// The array is recycled only after every value has been copied into locals.
		a.recycle();
		
		this.bgResId = bgId;
		this.titleImageResId = titleImageId;
		this.titleText = titleText;
	}

	@Override public void initListeners()
	{
		super.initListeners();
		
		bgPanel = (FrameLayout) findViewById(R.id.main_action_framelayout_bg_panel);
		iconPanel = (FrameLayout) findViewById(R.id.main_action_framelayout_icon_panel);
		bgIcon = (IconView) findViewById(R.id.main_action_iconview_bg);
		titleImage = (IconView) findViewById(R.id.main_action_iconview_title_img);
		newIcon = (IconView) findViewById(R.id.main_action_iconview_new);
		titleView = (ResizeTextView) findViewById(R.id.main_action_resizetextview_title);
	}

	@Override public void initData()
	{
		super.initData();

		int bgSize = ScreenScaler.getInstance().scaleHeight(98);
		// The panels are the icon height plus the lift. For example, at a scale of 1.0 that is 96
		// + 24 = 120, with `up` as top padding, so the 96-unit content sits at the bottom and has
		// room above it to rise.
		int iconSize = ScreenScaler.getInstance().scaleHeight(96) + (int)up;

		ScreenScaler.getInstance().setViewSize(bgPanel, bgSize, iconSize);
		ScreenScaler.getInstance().setViewSize(iconPanel, bgSize, iconSize);
		ScreenScaler.getInstance().setViewSizeScaledHeight(bgIcon, 98, 96);
		ScreenScaler.getInstance().setViewMarginScaledWidth(titleImage, 0, 0, 0, 10);
		ScreenScaler.getInstance().setViewMarginScaledWidth(titleView, 0, 0, 0, 12);
		
		ScreenScaler.getInstance().setViewPadding(bgPanel, 0, (int)up, 0, 0);
		ScreenScaler.getInstance().setViewPadding(iconPanel, 0, (int)up, 0, 0);

		// The pivot is the center of the 96-unit content below the top padding (48, 48 + 24 = 72
		// at scale 1.0), so transforms of this view center on the background icon rather than on
		// the taller panel.
		ViewHelper.setPivotX(this, ScreenScaler.getInstance().scaleHeight(96) / 2.0f);
		ViewHelper.setPivotY(this, ScreenScaler.getInstance().scaleHeight(96) / 2.0f + up);
	}

	@Override public void initViews()
	{
		super.initViews();
	}

	@Override public void updateSize(int width, int height)
	{
		super.updateSize(width, height);
	}

	@Override public void drawContent(Canvas canvas, int width, int height)
	{
		super.drawContent(canvas, width, height);
	}

	@Override public void onValueChanged(int value)
	{
		super.onValueChanged(value);
	}

	@Override public void releaseResources()
	{
		super.releaseResources();
	}

	@Override public int getInflateResourceId()
	{
		return R.layout.view_main_action;
	}
	
	/**
	 * Default hooks do nothing; the base button has no extra icons and no animation.
	 */
	protected void addIconViews(FrameLayout iconPanel) { }
	
	protected void animateUp(float up) { }
	
	public float getUp()
	{
		return up;
	}
	
	public void setNewIconVisible(boolean visible)
	{
		newIcon.setVisibility(visible ? VISIBLE : GONE);
	}
}
