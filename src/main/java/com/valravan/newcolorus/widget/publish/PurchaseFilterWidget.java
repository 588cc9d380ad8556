/*
 * A full-width dialog, built on LargeTitleDialog hooks, that hosts a FilterPurchaseFragment, shows
 * the user's filter pass count as its ticket count, and passes the fragment's results on to a
 * listener set by the caller. createContentFragment copies the filter and purchased-only flag into
 * the fragment when it builds it, so setPurchaseFilter and setPurchasedOnly take effect only if
 * called before that point. A purchase reported by the fragment just refreshes the ticket count,
 * while results pass through unchanged.
 */
package com.valravan.newcolorus.widget.publish;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.Filter;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.fragment.FilterPurchaseFragment;
import com.valravan.newcolorus.widget.LargeTitleDialog;

public class PurchaseFilterWidget extends LargeTitleDialog implements FilterPurchaseFragment.FilterPurchaseListener
{
	// 메인 필터
	private Filter purchaseFilter;

	// 구매만 보기를 표시할 것인지 판단
	private boolean purchasedOnly;

	// 아이템을 결정한 이후 호출되는 리스너
	private FilterChangeListener listener;

	// 구매에 따른 변경을 확인
	private FilterPurchaseFragment filterFragment;

	@Override
	protected int getTitleImageColorRes()
	{
		return R.drawable.filter_purchase_title_img;
	}

	@Override
	protected String getTitle()
	{
		return getString(R.string.publish_filter_purchase);
	}

	@Override
	protected int getTitleColorRes()
	{
		return R.color.filter_purchase_title_bg;
	}

	@Override
	protected int getCloseButtonColorRes()
	{
		return R.color.transparent;
	}

	@Override
	protected BaseFragment createContentFragment()
	{
		// The fragment is kept in a field so onContentReady can later start its button animation.
		filterFragment = new FilterPurchaseFragment();
		filterFragment.setPicture(purchaseFilter);
		filterFragment.setHasPass(purchasedOnly);
		filterFragment.setListener(this);

		return filterFragment;
	}

	@Override
	protected void onContentReady()
	{
		// Skips the animation when createContentFragment has not run yet and the field is still
		// null.
		if(!ObjectUtils.isNull(filterFragment))
		{
			filterFragment.animateButtons();
		}
	}

	@Override
	protected boolean isFullWidth()
	{
		return true;
	}

	@Override
	protected boolean isFragmentPanelPadded()
	{
		return true;
	}

	@Override
	protected boolean hasCloseButton()
	{
		return false;
	}

	@Override
	protected boolean hasDividers()
	{
		return false;
	}

	@Override
	protected boolean hasTicketCount()
	{
		return true;
	}

	@Override
	public void onResult(boolean changed, boolean reload, boolean buy)
	{
		// Results that arrive before requestItems has set a listener are dropped, not queued.
		if(!ObjectUtils.isNull(listener))
		{
			listener.onResult(changed, reload, buy);
		}
	}

	public void requestItems(FilterChangeListener listener)
	{
		// Only stores the listener, and a later call replaces the earlier one.
		this.listener = listener;
	}

	@Override
	public void onPurchased()
	{
		// After the fragment reports a purchase, the dialog's ticket count is refreshed so the new
		// pass total can show.
		updateTicketCount();
	}

	public void setPurchaseFilter(Filter purchaseFilter)
	{
		this.purchaseFilter = purchaseFilter;
	}

	public void setPurchasedOnly(boolean purchasedOnly)
	{
		this.purchasedOnly = purchasedOnly;
	}

	@Override
	protected String getTicketCountText()
	{
		// Reads the count from the shared user singleton on every call, so 3 passes give "x3".
		return "x" + MyUser.getInstance().getFilterPass();
	}

	public interface FilterChangeListener
	{
		void onResult(boolean changed, boolean reload, boolean buy);
	}
}
