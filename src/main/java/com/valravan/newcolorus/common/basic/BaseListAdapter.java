/*
 * Generic ListView adapter over an ArrayList that can add one header row at position 0 and one
 * footer row at the last position. A header or footer exists exactly when createHeaderView or
 * createFooterView returns non-null. Item positions are shifted past the header. getView builds or
 * reuses a row for each type, keeps a holder object under the list_holder tag, and hands item rows
 * to the subclass init and bind hooks.
 */
package com.valravan.newcolorus.common.basic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.info.ObjectUtils;

import java.util.ArrayList;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	private final int typeItem = 0;
	private final int typeHeader = 1;
	private final int typeFooter = 2;

	public static class HeaderHolder{

	}

	public static class FooterHolder{

	}

	protected ArrayList<T> items;
	protected ItemClickListener<T> listener;

	public BaseListAdapter(ArrayList<T> items) {
		this.items = new ArrayList<>();
		this.items = items;
	}

	@Override
	public int getCount() {
		// With a header, a footer and 3 items, the count is 1 + 1 + 3 = 5. With null items, only
		// the header and footer rows count.
		int headerCount= hasHeader()?1:0;
		int count= headerCount+ (hasFooter()?1:0);
		if(ObjectUtils.isNull(items))return count;
		return items.size()+count;// add header/footer count
	}

	@Override
	public T getItem(int position) {
		int headerCount= hasHeader()?1:0;

		// Header, footer and out-of-range positions return null. With a header, position 1 maps to
		// items index 0.
		if(position - headerCount < 0 || position -headerCount >= items.size()) return null;
		return items.size() <=0 ? null: items.get(position - headerCount);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Context context = ObjectUtils.isNull(parent) ? null : parent.getContext();
		View view = convertView;
		int viewType = getItemViewType(position);
		switch (viewType){
			case typeHeader:
				HeaderHolder headerHolder;
				if(ObjectUtils.isNull(view)|| !(view.getTag(R.id.list_holder) instanceof HeaderHolder)){
					headerHolder = new HeaderHolder();
					view = createHeaderView();
					view.setTag(R.id.list_holder, headerHolder);
				}
				else
				{
					headerHolder = (HeaderHolder) view.getTag(R.id.list_holder);
				}
				bindHeader(context, headerHolder, view, position);
				break;
			case typeFooter:
				// Footer rows are never bound. A new footer view is created only when the recycled
				// view lacks a FooterHolder tag.
				if(ObjectUtils.isNull(view)|| !(view.getTag(R.id.list_holder) instanceof FooterHolder)){
					FooterHolder footerHolder = new FooterHolder();
					view = createFooterView();
					view.setTag(R.id.list_holder, footerHolder);
				}
				break;
			default:
				Object object;
				// A recycled row is reused only when its holder's class is assignable from
				// getItemClass(position). If getItemClass returns null, a new holder and view are
				// built on every call.
				if(ObjectUtils.isNull(view)|| ObjectUtils.isNull(getItemClass(position))|| !view.getTag(R.id.list_holder).getClass().isAssignableFrom(getItemClass(position))){
					object = createItemHolder(position);
					view = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(position), null);
					setupView(context, object, view);
					view.setTag(R.id.list_holder, object);
				}
				else
				{
					object = view.getTag(R.id.list_holder);
				}
				view.setTag(R.id.list_position, position);
				bindItem(context, object, view, position);
				break;
		}
		return view;
	}

	public View createHeaderView(){
		return null;
	}

	public View createFooterView(){
		return null;
	}

	@Override
	public int getItemViewType(int position){
		// hasHeader and hasFooter call the create methods each time, so createHeaderView and
		// createFooterView run on every type and count query.
		if(hasHeader()&&position==0)return typeHeader;
		if(hasFooter()&&position==(getCount()-1))return typeFooter;
		return typeItem;
	}

	@Override
	public int getViewTypeCount(){ return 3;}

	public Class getItemClass(int position){
		return null;
	}

	public Object createItemHolder(int position){
		return null;
	}

	public void setupView(Context context, Object object, View view)
	{
		// Only item rows reach this method, yet all three init hooks receive the same item holder
		// and view.
		initHeader(context, object, view);
		initItem(context, object, view);
		initFooter(context, object, view);
	}

	public int getItemLayout(int position){
		return 0;
	}

	public abstract void initHeader(Context context, Object holder, View view);
	public void bindHeader(Context context, Object holder, View view, int position){}
	public abstract void initFooter(Context context, Object holder, View view);
	public abstract void initItem(Context context, Object holder, View view);
	public abstract void bindItem(Context context, Object holder, View itemView, int position);

	public void setItems(ArrayList<T> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}

	public boolean hasHeader()
	{
		return !ObjectUtils.isNull(createHeaderView());
	}
	public boolean hasFooter()
	{
		return !ObjectUtils.isNull(createFooterView());
	}

	public boolean isLastPosition(int position)
	{
		return position >= (getCount() -1);
	}

	public void setListener(ItemClickListener<T> listener)
	{
		this.listener = listener;
	}

	public int getDataSize()
	{
		return items.size();
	}

	public T getLastItem()
	{
		// With a header, a footer and 3 items, the position is 5 - 1 - 1 = 3, which getItem maps
		// to index 2. With a header, a footer and no items, it is 0 and returns null.
		return getItem(getCount() - 1 - (hasFooter()?1:0));
	}
}
