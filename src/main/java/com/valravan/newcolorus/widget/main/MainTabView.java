/*
 * A bottom tab that shows an icon and a name label for one of five tab categories. After its
 * layout is inflated, it looks up the two child views and gives them sizes and an icon margin
 * through the shared ScreenScaler. setTabType must be called first: it stores the category and the
 * selected flag, then picks the icon and the label. select and deselect only flip the flag and
 * swap the icon between its selected (_s) and normal (_n) drawables. Icon and label come from two
 * separate switches over the category, so a new enum constant needs a case in both.
 */
package com.valravan.newcolorus.widget.main;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;

/**
 * 대분류 탭
 */
public class MainTabView extends BaseFrameLayout {

	/******************************************************
	 * Enumeration / Class
	 ******************************************************/
	public enum MainTabType {
		/**
		 * Each constant maps to its own drawable pair in updateIcon and its own string in
		 * updateText; declaration order is not used here.
		 */
		LIBRARY, MY_WORK, CONTEST, GALLERY, SHOP
	}

	/******************************************************
	 * Instance variables
	 ******************************************************/
	private IconView iconView; // 아이콘 이미지
	private ResizeTextView nameView; // 이름 텍스트
	/**
	 * Null until setTabType runs; a Java switch on a null enum throws NullPointerException, so
	 * select and deselect must not be called before setTabType.
	 */
	private MainTabType tabType; // 대분류 타입
	/**
	 * True picks the _s drawable and false picks the _n drawable; the label is the same in both
	 * states.
	 */
	private boolean selected;

	/******************************************************
	 * Constructors
	 ******************************************************/
	public MainTabView(Context context) {
		this(context, null);
	}

	public MainTabView(Context context, AttributeSet attrs) {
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

	}

	@Override
	public void initData() {
		super.initData();

		// Runs after initListeners, which is where iconView and nameView are looked up; both views
		// must exist by this point.
		ScreenScaler.getInstance().setViewSizeScaledHeight(iconView, 101, 101);
		ScreenScaler.getInstance().setViewSizeScaledHeight(nameView, 102, 36);
		// Only the icon gets margins here; the name view keeps whatever margins the layout gives
		// it.
		ScreenScaler.getInstance().setViewMarginScaledWidth(iconView,0, 0, 0, 20);
	}

	@Override
	public void initListeners() {
		super.initListeners();

		// The casts assume view_main_tab has an IconView and a ResizeTextView under these ids; any
		// other type there throws ClassCastException.
		iconView = (IconView) findViewById(R.id.main_tab_iconview_icon);
		nameView = (ResizeTextView) findViewById(R.id.main_tab_resizetextview_name);
	}

	@Override
	public void initViews() {
		super.initViews();

	}

	@Override
	public int getInflateResourceId() {
		// The base class inflates this layout into the view, so it must contain both ids looked up
		// in initListeners.
		return R.layout.view_main_tab;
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

	/******************************************************
	 * Getter / Setter
	 ******************************************************/
	public MainTabType getMainTabType() {
		// Returns null until setTabType has been called.
		return tabType;
	}

	/******************************************************
	 * Other Methods
	 ******************************************************/
	/**
	 * 탭 타입 설정
	 * 
	 * @param tabType
	 *            대분류 타입
	 * @param enabled
	 *            선택 여부
	 */
	public void setTabType(MainTabType tabType, boolean enabled) {
		// Both fields are stored before updateIcon and updateText read them. Example:
		// setTabType(SHOP, true) shows main_bottom_tab_shop_s and the main_tab_shop string.
		this.tabType = tabType;
		this.selected = enabled;

		updateIcon();
		updateText();
		refreshState();
	}

	/**
	 * 선택 상태로 변경
	 */
	public void select() {
		// This marks the tab as selected and swaps to the selected icon; the
		// name text is left unchanged.
		this.selected = true;
		updateIcon();
		refreshState();
	}

	public void deselect() {
		// The opposite of select: it clears the flag and shows the _n drawable, and the label
		// stays as it was.
		this.selected = false;
		updateIcon();
		refreshState();
	}

	/**
	 * 아이콘 설정
	 */
	private void updateIcon() {
		// There is no default branch, so a type without a case keeps the previous drawable;
		// refresh() is chained on the IconView returned by setDrawableResId.
		switch (tabType) {
		case LIBRARY:
			iconView.setDrawableResId(
					selected ? R.drawable.main_bottom_tab_library_s
							: R.drawable.main_bottom_tab_library_n).refresh();
			break;
		case MY_WORK:
			iconView.setDrawableResId(
					selected ? R.drawable.main_bottom_tab_my_work_s
							: R.drawable.main_bottom_tab_my_work_n).refresh();
			break;
		case CONTEST:
			iconView.setDrawableResId(
					selected ? R.drawable.main_bottom_tab_contest_s
							: R.drawable.main_bottom_tab_contest_n).refresh();
			break;
		case GALLERY:
			iconView.setDrawableResId(
					selected ? R.drawable.main_bottom_tab_gallery_s
							: R.drawable.main_bottom_tab_gallery_n).refresh();
			break;
		case SHOP:
			iconView.setDrawableResId(
					selected ? R.drawable.main_bottom_tab_shop_s
							: R.drawable.main_bottom_tab_shop_n).refresh();
			break;
		}
	}

	/**
	 * 이름 설정
	 */
	private void updateText() {
		// The builder starts empty, so a type that reaches the default branch ends with an empty
		// label.
		StringBuilder stringBuilder = new StringBuilder();

		switch (tabType) {
		case LIBRARY:
			stringBuilder.append(AndroidUtils
					.getString2(R.string.main_tab_library));
			break;
		case MY_WORK:
			stringBuilder.append(AndroidUtils
					.getString2(R.string.main_tab_my_work));
			break;
		case CONTEST:
			stringBuilder.append(AndroidUtils
					.getString2(R.string.main_tab_contest));
			break;
		case GALLERY:
			stringBuilder.append(AndroidUtils
					.getString2(R.string.main_tab_gallery));
			break;
		case SHOP:
			stringBuilder.append(AndroidUtils.getString2(R.string.main_tab_shop));
			break;
		default:
			break;
		}

		// The builder is passed as a CharSequence, so the label shows exactly what was appended,
		// possibly nothing.
		nameView.setText(stringBuilder);
	}

	/**
	 * 선택 여부 갱신
	 */
	private void refreshState() {
		if (this.selected) {

		} else {

		}
	}
}
