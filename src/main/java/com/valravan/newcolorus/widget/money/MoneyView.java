/*
 * The abstract base for the balance pills. It inflates view_money as a horizontal, vertically
 * centred row on the money background, finds the value panel and the buy button, and has each
 * subclass fill the panel through attachValuePanel. Subclasses supply the panel content and the
 * icon animation, and refresh only plays that animation. The hooks depend on order: setupViews
 * finds the views that setupData and initialize then use.
 */
package com.valravan.newcolorus.widget.money;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicLinearLayout;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.icon.IconView;

/**
 * 보유 재화 뷰 베이스 클래스
 */
public abstract class MoneyView extends BasicLinearLayout {

	/******************************************************
	 * Instance variables
	 ******************************************************/
	private FrameLayout valuePanel;
	/**
	 * Found in setupViews; setupData sets its horizontal margins, so setupViews must run before
	 * setupData.
	 */
	private IconView buyButton;

	/******************************************************
	 * Constructors
	 ******************************************************/
	public MoneyView(Context context) {
		this(context, null);
	}

	public MoneyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize(AttributeSet attrs) {
		super.initialize(attrs);

		// Background, gravity and orientation apply to this layout itself, before the subclass
		// content is attached.
		setBackgroundResource(R.drawable.main_navi_money_bg);
		setGravity(Gravity.CENTER_VERTICAL);
		setOrientation(LinearLayout.HORIZONTAL);

		// valuePanel is assigned in setupViews; if initialize runs first, subclasses get null
		// here and removeAllViews throws.
		attachValuePanel(valuePanel);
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

		// The casts assume view_money holds a FrameLayout and an IconView under these ids; another
		// type there throws ClassCastException.
		valuePanel = (FrameLayout) findViewById(R.id.money_framelayout_value_panel);
		buyButton = (IconView) findViewById(R.id.money_iconview_buy);
	}

	@Override
	public void setupData() {
		super.setupData();

		// Uses the buyButton found in setupViews; null there would pass a null view to
		// ScreenScaler.
		ScreenScaler.getInstance().setViewMarginScaledWidth(buyButton, 10,0, 10, 0);
	}

	@Override
	public void setupListeners() {
		super.setupListeners();

	}

	@Override
	public void onLayoutSize(int w, int h) {
		super.onLayoutSize(w, h);
	}

	@Override
	public void drawForeground(Canvas canvas, int w, int h) {
		super.drawForeground(canvas, w, h);
	}

	@Override
	public void releaseResources() {
		super.releaseResources();
	}

	/******************************************************
	 * Other Methods
	 ******************************************************/
	@Override
	public int getInflateResourceId() {
		// The base class inflates this layout, so it must contain both ids looked up in
		// setupViews.
		return R.layout.view_money;
	}

	/**
	 * 값 표시 영역에 컨텐츠 뷰 부착
	 *
	 * @param layout
	 *            값 표시 영역
	 */
	protected abstract void attachValuePanel(FrameLayout layout);

	/**
	 * 아이콘 애니메이션 실행
	 */
	public void refresh() {
		// refresh just starts the subclass's icon animation.
		playIconAnimation();
	}

	/**
	 * 아이콘 회전 애니메이션
	 */
	protected abstract void playIconAnimation();
}
