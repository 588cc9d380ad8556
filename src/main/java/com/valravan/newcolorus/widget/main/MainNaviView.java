/*
 * A top navigation bar that shows either a row of money counters (jewel, gold, heart) or a title,
 * plus a left button and an optional right text button. setState decides what is visible and
 * stores the mode and button types that the click callbacks hand back. Clicks on the left panel,
 * the right controls and the jewel or gold counters go to the listener, while the heart counter
 * opens the heart shop dialog itself. The view registers with the popup scheduler at setup and
 * unregisters on release. Scheduler ticks refresh the heart counter, finish reloads all counters,
 * and money events refresh only the counters named. refreshMoney reads the counter values from the
 * user singleton.
 */
package com.valravan.newcolorus.widget.main;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.AppPreferences;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.NotiInfo;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.util.PopupScheduler;
import com.valravan.newcolorus.util.avocado.AvocadoUtil;
import com.valravan.newcolorus.widget.money.GoldMoneyView;
import com.valravan.newcolorus.widget.money.HeartMoneyView;
import com.valravan.newcolorus.widget.money.JewelMoneyView;
import com.valravan.newcolorus.widget.shop.HeartShopPanel;

import java.util.ArrayList;
import java.util.HashSet;

public class MainNaviView extends BaseFrameLayout implements View.OnClickListener, PopupScheduler.PopupCallback
{
	private OnMainNaviListener listener;

	/**
	 * These are set by setState and passed back unchanged in onLeftClicked and onRightClicked.
	 * They stay null until setState is first called.
	 */
	private MainNaviType type;
	private MainNaviLeftType leftType;
	private MainNaviRightType rightType;

	private FrameLayout leftPanel;
	private GoldMoneyView goldView;
	private HeartMoneyView heartView;
	private IconView leftIcon, rightIcon, newIcon;
	private JewelMoneyView jewelView;
	private LinearLayout moneyPanel;
	private ResizeTextView titleView;
	private View emptyView;
	private ResizeTextView rightTextView;

	public interface OnMainNaviListener
	{
		void onMoneyClicked(MoneyInfo.MoneyType type);

		void onLeftClicked(MainNaviType type, MainNaviLeftType leftType);

		void onRightClicked(MainNaviType type, MainNaviRightType rightType);
	}

	public enum MainNaviType
	{
		NONE, MONEY, TITLE
	}

	public enum MainNaviLeftType
	{
		SLIDE, CLOSE
	}

	public enum MainNaviRightType
	{
		NONE, FILTER
	}

	public MainNaviView(Context context)
	{
		this(context, null);
	}

	public MainNaviView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override public void initAttributes(AttributeSet attrs)
	{
		super.initAttributes(attrs);

		// Make sure taps do not go through
		setClickable(true);

		// This registration is paired with removeCallback in releaseResources.
		PopupScheduler.getInstance().addCallback(this, true);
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

		leftPanel = (FrameLayout) findViewById(R.id.main_navi_framelayout_left_panel);
		goldView = (GoldMoneyView) findViewById(R.id.main_navi_goldmoneyview);
		heartView = (HeartMoneyView) findViewById(R.id.main_navi_heartmoneyview);
		leftIcon = (IconView) findViewById(R.id.main_navi_iconview_left);
		rightIcon = (IconView) findViewById(R.id.main_navi_iconview_right);
		newIcon = (IconView) findViewById(R.id.main_navi_iconview_new);
		jewelView = (JewelMoneyView) findViewById(R.id.main_navi_jewelmoneyview);
		moneyPanel = (LinearLayout) findViewById(R.id.main_navi_linearlayout_money_panel);
		titleView = (ResizeTextView) findViewById(R.id.main_navi_resizetextview_title);
		emptyView = findViewById(R.id.main_navi_view_empty);
		rightTextView = (ResizeTextView) findViewById(R.id.main_navi_resizetextview_right);
	}

	@Override public void initData()
	{
		super.initData();

		// The left panel and right icon are 116 scaled units wide, and each money counter is 50
		// units high.
		ScreenScaler.getInstance().setViewSizeScaledHeight(leftPanel, 116, -1);
		ScreenScaler.getInstance().setViewSizeScaledHeight(rightIcon, 116, -1);
		ScreenScaler.getInstance().setViewSizeScaledHeight(goldView, 0, 50);
		ScreenScaler.getInstance().setViewSizeScaledHeight(heartView, 0, 50);
		ScreenScaler.getInstance().setViewSizeScaledHeight(jewelView, 0, 50);
		ScreenScaler.getInstance().setViewMarginScaledWidth(goldView, 0, 0, 14, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(heartView, 0, 0, 34, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(jewelView, 0, 0, 14, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(newIcon, 20, 0, 0, 20);
		ScreenScaler.getInstance().setViewPaddingScaled(rightTextView, 34, 0, 34, 0);
	}

	@Override public void initViews()
	{
		super.initViews();

		leftPanel.setOnClickListener(this);
		rightIcon.setOnClickListener(this);
		jewelView.setOnClickListener(this);
		goldView.setOnClickListener(this);
		heartView.setOnClickListener(this);
		rightTextView.setOnClickListener(this);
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
		// The view unregisters from the scheduler before the base class releases its resources.
		PopupScheduler.getInstance().removeCallback(this);

		super.releaseResources();
	}

	@Override public void onTick()
	{
		// Each tick refreshes only the heart counter; all counters are reloaded in onFinish.
		heartView.refreshHeartInfo();
	}

	@Override public void onFinish()
	{
		reloadMoney();
	}

	@Override public void onMoneyReceived(ArrayList<MoneyInfo.MoneyType> moneyTypes)
	{
		// Copying into a set drops duplicates, so [GOLD, GOLD, HEART] refreshes gold once and
		// heart once. Types with no case are ignored.
		HashSet<MoneyInfo.MoneyType> set = new HashSet<MoneyInfo.MoneyType>(moneyTypes);

		for (MoneyInfo.MoneyType moneyType : set)
		{
			switch (moneyType)
			{
				case JEWEL:
					jewelView.refresh();
					break;

				case GOLD:
					goldView.refresh();
					break;

				case HEART:
					heartView.refresh();
					break;
			}
		}
	}

	@Override public void onClick(View v)
	{
		// The tap sound plays for every click, including when no listener is set.
		SoundManager.getInstance().playButtonTap();

		switch (v.getId())
		{
			case R.id.main_navi_framelayout_left_panel:
				if (!ObjectUtils.isNull(listener))
					listener.onLeftClicked(type, leftType);
				break;

			case R.id.main_navi_iconview_right:
				if (!ObjectUtils.isNull(listener))
					listener.onRightClicked(type, rightType);
				break;

			case R.id.main_navi_jewelmoneyview:
				if (!ObjectUtils.isNull(listener))
					listener.onMoneyClicked(MoneyInfo.MoneyType.JEWEL);
				break;

			case R.id.main_navi_goldmoneyview:
				if (!ObjectUtils.isNull(listener))
					listener.onMoneyClicked(MoneyInfo.MoneyType.GOLD);
				break;

			case R.id.main_navi_heartmoneyview:
				// The heart counter opens its shop dialog directly and never reaches the listener.
				DialogHelper.showDialog(HeartShopPanel.newInstance(), "heart_shop");
				break;
				
			case R.id.main_navi_resizetextview_right:
				// The right text reports the same callback as the right icon, so the listener
				// cannot tell which one was tapped.
				if (!ObjectUtils.isNull(listener))
					listener.onRightClicked(type, rightType);
				break;
		}
	}

	@Override public int getInflateResourceId()
	{
		return R.layout.view_main_navi;
	}

	public void setOnMainNaviListener(OnMainNaviListener l)
	{
		listener = l;
	}

	public void setState(MainNaviType t, MainNaviLeftType l, MainNaviRightType r)
	{
		type = t;
		leftType = l;
		rightType = r;

		// NONE has no case, so the money panel, title and empty view keep whatever visibility they
		// had before.
		switch (type)
		{
			case MONEY:
				moneyPanel.setVisibility(VISIBLE);
				titleView.setVisibility(GONE);
				emptyView.setVisibility(GONE);
				break;

			case TITLE:
				moneyPanel.setVisibility(GONE);
				titleView.setVisibility(VISIBLE);
				emptyView.setVisibility(VISIBLE);
				break;
		}

		// Each left icon type uses its own drawable and scaled size.
		switch (l)
		{
			case SLIDE:
				leftIcon.setDrawableResId(R.drawable.main_navi_slide_icon).setScaledSize(48, 39).refresh();
				break;

			case CLOSE:
				leftIcon.setDrawableResId(R.drawable.common_black_close_icon).setScaledSize(42, 41).refresh();
				break;
		}

		// The right icon is cleared and hidden in both cases; for FILTER only the text button is
		// shown.
		switch (r)
		{
			case NONE:
				rightIcon.clearImage();
				rightIcon.setVisibility(GONE);
				rightTextView.setVisibility(GONE);
				break;

			case FILTER:
				rightIcon.clearImage();
				rightIcon.setVisibility(GONE);
				rightTextView.setVisibility(VISIBLE);
				rightTextView.setText(AndroidUtils.getString(R.string.gallery_category));
				
				try {
					// The text color comes from the database for the saved gallery category, and 0
					// falls back to black. If the lookup fails, the error is printed and the text
					// keeps its previous color.
					int color = GameDatabase.getInstance().getLibraryColor(AppPreferences.getGalleryCategory());
					if (color == 0)
					{
						rightTextView.setTextColor(AndroidUtils.getColor(R.color.black));
					}
					else {
						rightTextView.setTextColor(color);	
					}
				} catch (Throwable e)
				{
					e.printStackTrace();
				}
				
				break;
		}
	}

	public void reloadMoney()
	{
		refreshMoney();
	}

	public void refreshMoney()
	{
		// Jewel and gold are set from the user's stored values, while the heart counter recomputes
		// its own display.
		jewelView.setValue(MyUser.getInstance().getJewel());
		goldView.setValue(MyUser.getInstance().getGold());
		heartView.refreshHeartInfo();
	}

	public void setTitle(String title)
	{
		titleView.setText(title);
	}

	public void setNewIconVisible(boolean visible)
	{
		// The badge shows only when the caller asks for it and there is news or a new gift;
		// passing false always hides it.
		newIcon.setVisibility(visible && (NotiInfo.hasAnyNew() || AvocadoUtil.hasNewGifts()) ? VISIBLE : GONE);
	}
}
