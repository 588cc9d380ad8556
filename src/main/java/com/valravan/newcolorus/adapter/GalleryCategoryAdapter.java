/*
 * Shows a list of Library entries as full-width rows, each painted with the library's color and
 * labeled with its localized title. The holder class, the row layout and three init hooks are
 * supplied to BaseListAdapter: initHeader stores the title view in a CategoryHolder, initItem
 * fixes the row height, and bindItem reads that holder to fill the row, so initHeader must have
 * run on a holder before that holder is bound.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseListAdapter;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.manager.SoundManager;

import java.util.ArrayList;

public class GalleryCategoryAdapter extends BaseListAdapter<Library> {

    public GalleryCategoryAdapter(ArrayList<Library> array) {
        super(array);
    }

    @Override
    public Class getItemClass(int type) {
        return CategoryHolder.class;
    }

    @Override
    public Object createItemHolder(int type) {
        return newHolder(type);
    }

    public CategoryHolder newHolder(int type) {
        return new CategoryHolder();
    }

    @Override
    public int getItemLayout(int type) {
       return R.layout.content_gallery_category;
    }

    @Override
    public void setupView(Context context, Object holder, View view) {
        super.setupView(context, holder, view);
    }

    @Override
    public void initHeader(Context context, Object holder, View view) {
        CategoryHolder viewHolder = (CategoryHolder) holder;
        viewHolder.title = (ResizeTextView) view.findViewById(R.id.content_gallery_category_resizetextview);
    }

    @Override
    public void initItem(Context context, Object holder, View view) {
        CategoryHolder viewHolder = (CategoryHolder) holder;
        // The height is 116 units passed through ScreenScaler, so rows keep the same proportion on
        // any screen, while the width fills the list; AbsListView.LayoutParams is the params type
        // a list row takes.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenScaler.getInstance().scaleHeight(116)));
    }

    @Override
    public void initFooter(Context context, Object holder, View view) {
        CategoryHolder viewHolder = (CategoryHolder) holder;
    }

    @Override
    public void bindItem(Context context, Object holder, View view, final int position) {
        // The listener is replaced on every bind and captures this position, so a reused row never
        // reports the position it showed before; listener is read at click time, so the null check
        // lets it be set after binding.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance().playButtonTap();
                if (!ObjectUtils.isNull(listener))
                    listener.onItemClick(getItem(position), position);
            }
        });
        CategoryHolder viewHolder = (CategoryHolder) holder;
        Library library = getItem(position);
        view.setBackgroundColor(library.getColor());
        viewHolder.title.setText(library.getLocalizedTitle());
    }

    public static class CategoryHolder {
        public ResizeTextView title;
    }

}
