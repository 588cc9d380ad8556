/*
 * Generic RecyclerView adapter over an ArrayList with an optional header at position 0 and an
 * optional footer at the last position. Each is present when createHeaderView or createFooterView
 * returns non-null. Item rows are inflated from getLayoutRes and wrapped by createViewHolder.
 * Every new holder, header and footer included, goes through the three init hooks, and every bind
 * goes to bindItem. Each time a row is attached to the window, its holder is also passed to
 * onItemClick with its layout position.
 */
package com.valravan.newcolorus.common.basic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.impl.ItemClickCallback;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.AppLog;

import java.util.ArrayList;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter implements ItemClickCallback<T> {
	protected final int typeItem = 0;
	protected final int typeHeader = 1;
	protected final int typeFooter = 2;

	public static class HeaderViewHolder extends RecyclerView.ViewHolder{
		public HeaderViewHolder(View v) {
			super(v);
		}
	}

	public static class FooterViewHolder extends RecyclerView.ViewHolder{
		public FooterViewHolder(View v) {
			super(v);
		}
	}

	protected ArrayList<T> items;

	protected ItemClickListener<T> listener;

	public BaseRecyclerAdapter(ArrayList<T> items) {
		this.items = new ArrayList<>();
		this.items = items;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		View view;
		RecyclerView.ViewHolder holder;
		if(viewType == typeHeader){
			view = createHeaderView();
			holder = new HeaderViewHolder(view);
		}
		else if(viewType == typeFooter)
		{
			view = createFooterView();
			holder = new FooterViewHolder(view);
		}
		else
		{
			view = LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(viewType), parent, false);
			holder = createViewHolder(view, viewType);
		}
		// setupHolder runs for header and footer holders too, so the init hooks must check which
		// kind of holder they receive.
		setupHolder(parent.getContext(), holder, view);
		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		AppLog.error("onBindViewHolder holder : " + holder  );
		// Header and footer positions are bound here as well, and the position still counts the
		// header.
		bindItem(holder.itemView.getContext(), holder, holder.itemView, position);
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		AppLog.error("onViewAttachedToWindow holder : " + holder  );
		AppLog.error("onViewAttachedToWindow getAdapterPosition : " + holder.getAdapterPosition());
		AppLog.error("onViewAttachedToWindow getLayoutPosition : " + holder.getLayoutPosition());
		super.onViewAttachedToWindow(holder);

		// This runs on every attach, including when a row that scrolled off comes back.
		onItemClick(holder.itemView.getContext(), holder, holder.itemView, holder.getLayoutPosition());
	}
	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		AppLog.error("onViewDetachedFromWindow holder : " + holder  );
		super.onViewDetachedFromWindow(holder);
	}

	@Override
	public int getItemCount() {
		int count = hasHeader()?1:0;
		count= hasFooter()?count+1:count;
		// A header, a footer and 4 items give 1 + 1 + 4 = 6.
		return count+items.size();
	}

	@Override
	public int getItemViewType(int position) {
		if(hasHeader()&&position==0) return typeHeader;
		if(hasFooter()&&position==(getItemCount()-1)) return typeFooter;
		// Custom types should avoid 1 and 2, which onCreateViewHolder would treat as header and
		// footer.
		int viewtype= getCustomViewType(position);
		return viewtype;
	}

	public void setupHolder(Context context, RecyclerView.ViewHolder holder, View view){
		initHeader(context, holder, view);
		initItem(context, holder, view);
		initFooter(context, holder, view);
	}

	public void setItems(ArrayList<T> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}

	public T getItem(int position)
	{
		int headercout=hasHeader()?1:0;
		position = position - headercout;//header 무시
		// With a header, position 0 returns null. There is no upper bound check, so the footer
		// position makes items.get throw IndexOutOfBoundsException.
		if(position < 0)return null;
		return items.get(position);
	}
	public boolean hasHeader()
	{
		return !ObjectUtils.isNull(createHeaderView());
	}
	public boolean hasFooter()
	{
		return !ObjectUtils.isNull(createFooterView());
	}

	public void setListener(ItemClickListener<T> listener)
	{
		this.listener = listener;
	}

	public abstract int getLayoutRes(int viewType);
	public abstract RecyclerView.ViewHolder createViewHolder(View v, int viewType);
	public View createHeaderView(){
		return null;
	}
	public abstract void bindItem(Context context, RecyclerView.ViewHolder holder, View view, int position);
	/**
	 * The default 0 equals typeItem, so without an override all data rows share one view type.
	 */
	public int getCustomViewType(int position){
		return 0;
	}
	public View createFooterView(){
		return null;
	}
	public abstract void initHeader(Context context, RecyclerView.ViewHolder holder, View view);
	public abstract void initItem(Context context, RecyclerView.ViewHolder holder, View view);
	public abstract void initFooter(Context context, RecyclerView.ViewHolder holder, View view);
}
