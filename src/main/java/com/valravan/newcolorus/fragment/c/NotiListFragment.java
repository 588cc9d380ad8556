/*
 * Base for notification lists that fill a LoadListView page by page. bindViews must run before
 * initListeners and initExtras, because both use the bound list view. When the view asks for more,
 * the subclass's requestMore gets the adapter's last item. After appending data, the subclass
 * calls refreshAdapter and then finishLoading.
 */
package com.valravan.newcolorus.fragment.c;

import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.NotificationAdapter;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.LoadListView;

public abstract class NotiListFragment<T> extends BaseFragment
{
	@Override
	public int getLayoutRes()
	{
		return R.layout.fragment_noti_manage;
	}
	
	@Override
	public void setupViews(View view)
	{
		super.setupViews(view);
	}
	
	@Override
	public void bindViews(View view)
	{
		super.bindViews(view);
		
		this.listView = (LoadListView) view.findViewById(R.id.noti_manage_loadlistview);
	}
	
	@Override
	public void initListeners(View view)
	{
		super.initListeners(view);
		
		this.listView.setDividerHeight(ScreenScaler.getInstance().scaleHeight(2));
	}
	
	@Override
	public void initExtras(View view)
	{
		super.initExtras(view);
		
		this.listView.setOnSimpleListener(new ItemClickListener()
		{
			@Override
			public void onLoadMore()
			{
				// The last item comes from the subclass adapter, so paging continues from whatever
				// the subclass last appended.
				requestMore(getAdapter().getLastItem());
			}
		});
	}
	
	@Override
	public void releaseCache()
	{
		super.releaseCache();
		
	}
	
	protected abstract void requestMore(T lastItem);
	
	protected void finishLoading(boolean last)
	{
		// true ends paging through markLast, while false only ends the current load so that more
		// can be requested.
		if (last)
			this.listView.markLast();
		else
			this.listView.finishLoading();
	}
	
	protected void refreshAdapter()
	{
		// The adapter is attached only the first time. Later calls just invoke getAdapter, where
		// subclasses push their item list into the existing adapter.
		if (ObjectUtils.isNull(this.listView.getAdapter()))
			this.listView.setAdapter(getAdapter());
		else
			getAdapter();
	}
	
	protected abstract NotificationAdapter<T> getAdapter();
	
	
	private LoadListView listView;
	
}
