/*
 * Shows an icon next to a numeric count in a horizontal, centered, transparent rounded layout
 * inflated from a fixed resource. setupViews looks up the two children and setupData applies
 * scaled padding and spacing. setIconAndCount then fills both children, so it depends on
 * setupViews having run.
 */
package com.valravan.newcolorus.widget.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerLinearLayout;

public class GalleryDetailNaviIconCountView extends RoundedCornerLinearLayout {

	private IconView iconView;
	private ResizeTextView countText;

	//////////////////////////////////////////////////////////////////////////////
	/// Constructor
	//////////////////////////////////////////////////////////////////////////////

	public GalleryDetailNaviIconCountView(Context context) {
		this(context, null);
	}

	public GalleryDetailNaviIconCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//////////////////////////////////////////////////////////////////////////////
	/// UI Lifecycle
	//////////////////////////////////////////////////////////////////////////////

	@Override
	public void initialize(AttributeSet attrs) {
		super.initialize(attrs);

		// Horizontal, centered children keep the icon and the count on one line in the middle of
		// the rounded background.
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0x00000000);
	}

	@Override
	public void setupAppearance() {
		super.setupAppearance();
	}

	@Override
	public void readAttributes(AttributeSet attrs) {
		super.readAttributes(attrs);
	}

	@Override
	public void setupViews() {
		super.setupViews();

		iconView = (IconView) findViewById(R.id.view_gallery_detail_navi_icon_count_iconview_icon);
		countText = (ResizeTextView)findViewById(R.id.view_gallery_detail_navi_icon_count_resizetextview_count);
	}

	@Override
	public void setupData() {
		super.setupData();

		// Scaled horizontal padding of 20 on each side, plus a 16-unit right margin on the icon
		// that separates it from the count.
		ScreenScaler.getInstance().setViewPaddingScaled(this, 20, 0, 20, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(iconView, 0, 0, 16, 0);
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
	public int getInflateResourceId() {
		return R.layout.view_gallery_detail_navi_icon_count;
	}

	//////////////////////////////////////////////////////////////////////////////
	/// Public Methods
	//////////////////////////////////////////////////////////////////////////////

	public void setIconAndCount(int drawableResId, int count) {
		// Sizes the icon from the drawable's own resource width and height, scaled, then calls
		// refresh to apply the new drawable and size.
		iconView.setDrawableResId(drawableResId).setScaledSize(ImageManager.getResourceWidth(drawableResId), ImageManager.getResourceHeight(drawableResId)).refresh();
		// The count is shown as formatted by TextUtil.formatWithCommas.
		countText.setText(TextUtil.formatWithCommas(count));
	}
}
