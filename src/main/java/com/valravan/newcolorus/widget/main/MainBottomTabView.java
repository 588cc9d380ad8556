/*
 * A bottom bar of five tabs that tracks the current tab and reports changes to a listener as main
 * pages. A tap goes through onClick into onTabSelected, which ignores taps on the current tab or
 * while the view is marked working. Otherwise it plays a tap sound, deselects the old tab, selects
 * the new one and maps the tab type to the matching page for the listener. selectTab instead
 * switches the highlight directly with setTabType, with no sound and no callback. Library is the
 * current tab after setup.
 */
package com.valravan.newcolorus.widget.main;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.manager.MainFragmentManager;
import com.valravan.newcolorus.manager.SoundManager;

public class MainBottomTabView extends BaseFrameLayout implements View.OnClickListener
{
	private OnMainBottomTabListener listener;
	private MainTabView libraryTab, myWorkTab, contestTab, galleryTab, shopTab;

	/**
	 * currentType starts as LIBRARY in setupDefaultTabs; previousType only holds the tab left by
	 * the latest change.
	 */
	private MainTabView.MainTabType previousType, currentType;

	public interface OnMainBottomTabListener
	{
		void onPageSelected(MainFragmentManager.MainPage page);
	}
	
	public MainBottomTabView(Context context)
	{
		this(context, null);
	}

	public MainBottomTabView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override public void initAttributes(AttributeSet attrs)
	{
		super.initAttributes(attrs);

		// The default tabs are set here, which needs the tab views already found in initListeners.
		setupDefaultTabs();
	}

	@Override public void initStyle()
	{
		super.initStyle();
	}

	@Override public void readAttributes(AttributeSet attributeSet)
	{
		super.readAttributes(attributeSet);
	}

	@Override public void initListeners()
	{
		super.initListeners();

		libraryTab = (MainTabView) findViewById(R.id.main_bottom_tab_maintabview_library);
		myWorkTab = (MainTabView) findViewById(R.id.main_bottom_tab_maintabview_my_work);
		contestTab = (MainTabView) findViewById(R.id.main_bottom_tab_maintabview_contest);
		galleryTab = (MainTabView) findViewById(R.id.main_bottom_tab_maintabview_gallery);
		shopTab = (MainTabView) findViewById(R.id.main_bottom_tab_maintabview_shop);
	}

	@Override public void initData()
	{
		super.initData();
		
		ScreenScaler.getInstance().setViewPaddingScaled(findViewById(R.id.main_bottom_tab_linearlayout_button_panel), 0, 0, 0, 10);
	}

	@Override public void initViews()
	{
		super.initViews();

		libraryTab.setOnClickListener(this);
		myWorkTab.setOnClickListener(this);
		contestTab.setOnClickListener(this);
		galleryTab.setOnClickListener(this);
		shopTab.setOnClickListener(this);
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

		listener = null;
	}

	@Override public void onClick(View v)
	{
		// The cast holds because the only views given this click listener are the five MainTabView
		// tabs.
		onTabSelected(((MainTabView) v).getMainTabType());
	}

	@Override public int getInflateResourceId()
	{
		return R.layout.view_main_bottom_tab;
	}
	
	public void setOnMainBottomTabListener(OnMainBottomTabListener l)
	{
		listener = l;
	}
	
	public MainTabView getTab(MainTabView.MainTabType mainTabType)
	{
		// Any type without a case returns null.
		switch (mainTabType)
		{
			case LIBRARY:
				return libraryTab;
				
			case MY_WORK:
				return myWorkTab;
				
			case CONTEST:
				return contestTab;
				
			case GALLERY:
				return galleryTab;
				
			case SHOP:
				return shopTab;
				
			default:
				return null;
		}
	}
	
	/**
	 * If the type is already current, previousType equals currentType, so the tab is first unset
	 * and then set again and ends up selected.
	 */
	public void selectTab(MainTabView.MainTabType mainTabType)
	{
		previousType = currentType;
		currentType = mainTabType;
		
		getTab(previousType).setTabType(previousType, false);
		getTab(currentType).setTabType(currentType, true);
	}

	private void setupDefaultTabs()
	{
		libraryTab.setTabType(MainTabView.MainTabType.LIBRARY, true);
		myWorkTab.setTabType(MainTabView.MainTabType.MY_WORK, false);
		contestTab.setTabType(MainTabView.MainTabType.CONTEST, false);
		galleryTab.setTabType(MainTabView.MainTabType.GALLERY, false);
		shopTab.setTabType(MainTabView.MainTabType.SHOP, false);
		
		currentType = MainTabView.MainTabType.LIBRARY;
	}

	private void onTabSelected(MainTabView.MainTabType mainTabType)
	{
		// A tap on the tab that is already current does nothing, not even the sound.
		if (currentType == mainTabType)
			return;
		
		if (isWorking())
			return;
		
		// The working flag is set for the whole change and cleared at the end, so a nested
		// selection during this call is dropped by the check above.
		stats = ViewStats.Stats.WORKING;
		
		SoundManager.getInstance().playButtonTap();
		
		previousType = currentType;
		currentType = mainTabType;
		
		// The old tab must be deselected before the new one is selected, so only one tab shows as
		// selected.
		getTab(previousType).deselect();
		getTab(currentType).select();
		
		// Each tab type maps to the page of the same name.
		switch (currentType)
		{
			case LIBRARY:
				listener.onPageSelected(MainFragmentManager.MainPage.LIBRARY);
				break;
				
			case MY_WORK:
				listener.onPageSelected(MainFragmentManager.MainPage.MY_WORK);
				break;
				
			case CONTEST:
				listener.onPageSelected(MainFragmentManager.MainPage.CONTEST);
				break;
				
			case GALLERY:
				listener.onPageSelected(MainFragmentManager.MainPage.GALLERY);
				break;
				
			case SHOP:
				listener.onPageSelected(MainFragmentManager.MainPage.SHOP);
				break;
		}
		
		stats = ViewStats.Stats.NONE;
	}
}
