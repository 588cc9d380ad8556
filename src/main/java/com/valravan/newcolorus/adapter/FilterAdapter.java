/*
 * Adapts a list of Filter models into fixed-size cells, each showing a name, a price line with an
 * optional currency icon, a filter image and a selection indicator bar. The base adapter's hooks
 * are filled in order: initHeader looks up the child views into a FilterViewHolder, initItem
 * scales those same views, so it needs initHeader to have run first. bindItem then fills the text
 * and indicator for a position, and onItemClick fills the price icon and the filter image. Two
 * fields, the selected position and a show-indicator flag, decide which indicators are visible,
 * and each setter redraws every row.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseRecyclerAdapter;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.icon.SquareIconView;
import com.valravan.newcolorus.dto.Filter;
import com.valravan.newcolorus.info.FilterInfo;
import com.valravan.newcolorus.manager.SoundManager;

import java.util.ArrayList;
import java.util.Locale;

public class FilterAdapter extends BaseRecyclerAdapter<Filter> {

    /**
     * Index of the row whose indicator shows, for every filter type except QUADRUPLE. It starts at
     * 0, so the first such row is marked until setSelectedPosition is called.
     */
    private int selectedPosition;
    /**
     * One flag shared by every QUADRUPLE row, rather than a per-row choice; it starts false, so
     * those indicators stay hidden until it is set.
     */
    private boolean showIndicator;

    public FilterAdapter(ArrayList<Filter> models) {
        super(models);
    }

    @Override
    public int getCustomViewType(int position) {
        return super.getCustomViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return new FilterViewHolder(itemView);
    }

    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.content_filter;
    }

    @Override
    public void setupHolder(Context context, RecyclerView.ViewHolder holder, View view) {
        super.setupHolder(context, holder, view);
    }

    @Override
    public void initHeader(Context context, RecyclerView.ViewHolder holder, View view) {
        // Holders of any other type are left untouched, here and in the other hooks.
        if (holder instanceof FilterViewHolder) {
            FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
            // Views are looked up once and cached in the holder, so the bind and click hooks reuse
            // them instead of searching the layout again.
            filterViewHolder.priceIcon = (IconView) view.findViewById(R.id
                .content_filter_iconview_price);
            filterViewHolder.nameView = (ResizeTextView) view.findViewById(R.id
                .content_filter_resizetextview_name);
            filterViewHolder.priceView = (ResizeTextView) view.findViewById(R.id
                .content_filter_resizetextview_price);
            filterViewHolder.filterImageView = (SquareIconView) view.findViewById(R.id
                .content_filter_squareiconview_filter_img);
            filterViewHolder.indicatorView = view.findViewById(R.id
                .content_filter_view_indicator);
        }
    }

    @Override
    public void initItem(Context context, RecyclerView.ViewHolder holder, View view) {
        if (holder instanceof FilterViewHolder) {
            FilterViewHolder filterViewHolder = (FilterViewHolder) holder;

            // Replaces the inflated layout params: width is 106 design units scaled to the screen,
            // and height fills the parent.
            view.setLayoutParams(new ViewGroup.LayoutParams(ScreenScaler.getInstance().scaleHeight(106), ViewGroup.LayoutParams.MATCH_PARENT));
            // The indicator becomes a bar as wide as its parent and 6 scaled units tall, inset 24
            // units on each side by the margin set below.
            ScreenScaler.getInstance().setViewSizeScaledHeight(filterViewHolder.indicatorView, ViewGroup.LayoutParams.MATCH_PARENT, 6);
            ScreenScaler.getInstance().setViewMarginScaledWidth(filterViewHolder.priceIcon, 0, 0, 6, 0);
            ScreenScaler.getInstance().setViewMarginScaledWidth(view.findViewById(R.id.content_filter_linearlayout_price_panel), 0, 12, 0, 12);
            ScreenScaler.getInstance().setViewMarginScaledWidth(filterViewHolder.indicatorView, 24, 0, 24, 0);
            ScreenScaler.getInstance().setViewPaddingScaled(filterViewHolder.nameView, 0, 6, 0, 6);
        }
    }

    @Override
    public void initFooter(Context context, RecyclerView.ViewHolder holder, View view) {

    }

    @Override
    public void bindItem(Context context, RecyclerView.ViewHolder holder, final View view, final int position) {
        if (holder instanceof FilterViewHolder) {
            // The click listener is replaced on every bind, so a tap reports the position this
            // view was last bound to.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance().playButtonTap();

                    // With no listener registered, a tap only plays the sound.
                    if (!ObjectUtils.isNull(listener)) {
                        listener.onItemClick(getItem(position), position);
                    }
                }
            });

            FilterViewHolder filterViewHolder = (FilterViewHolder) holder;

            Filter filter = this.getItem(position);

            // Price text has three states: free, remaining use count when above zero, otherwise
            // the buy price; onItemClick must follow the same order for the icon.
            if (filter.isFree()) {
                filterViewHolder.priceIcon.setVisibility(View.GONE);
                filterViewHolder.priceView.setText(AndroidUtils.getString2(R.string.free));
            } else {
                // Uses left on this filter. For example, 3 fills the usable format with 3, while 0
                // or a negative value falls through to the buy price.
                int useCount = filter.getUserExpiredCount();

                if (useCount > 0) {
                    // Locale.KOREA fixes the number formatting, whatever the device locale is.
                    filterViewHolder.priceView.setText(String.format(Locale.KOREA, AndroidUtils.getString2(R.string.publish_filter_usable_format), useCount));
                } else {
                    filterViewHolder.priceView.setText(String.valueOf(filter.getBuyPrice()));
                }
            }

            filterViewHolder.nameView.setText(FilterInfo.getFilterDescription(filter));

            // Quadruple filters follow the shared indicator flag, all others the selected position
            if (filter.getFilterType() == FilterInfo.FilterType.QUADRUPLE) {
                filterViewHolder.indicatorView.setVisibility(showIndicator ? View.VISIBLE : View.INVISIBLE);
            } else {
                filterViewHolder.indicatorView.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(Context context, RecyclerView.ViewHolder holder, View view, int position) {
        if (holder instanceof FilterViewHolder) {
            FilterViewHolder filterViewHolder = (FilterViewHolder) holder;

            Filter filter = this.getItem(position);

            // Repeats the order used for the price text in bindItem. The currency icon is hidden
            // when the filter is free or has uses left, and it shows only in the buy-price case.
            if (filter.isFree()) {
                filterViewHolder.priceIcon.setVisibility(View.GONE);
            } else if (filter.getUserExpiredCount() > 0) {
                filterViewHolder.priceIcon.setVisibility(View.GONE);
            } else {
                int resId = FilterInfo.getMoneyIconResId(filter);

                // The icon is sized to the drawable's own width and height. A failure is printed
                // and swallowed, and the icon is still made visible below.
                try {
                    filterViewHolder.priceIcon.setDrawableResId(resId)
                        .setScaledSize(ImageManager.getResourceWidth(resId), ImageManager.getResourceHeight(resId))
                        .refresh();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                filterViewHolder.priceIcon.setVisibility(View.VISIBLE);
            }

            // The filter image is set only in this hook, not in bindItem.
            filterViewHolder.filterImageView
                .setDrawableResId(FilterInfo.getFilterImageResId(filter))
                .refresh();
        }
    }

    /**
     * Every row is rebound because both the old and the new selected rows need redrawing. For
     * example, moving from 2 to 5 hides row 2's bar and shows row 5's.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;

        notifyDataSetChanged();
    }

    /**
     * Also rebinds all rows, since the flag applies to every QUADRUPLE row at once.
     */
    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;

        notifyDataSetChanged();
    }

    /**
     * Plain holder whose public fields stay null until initHeader fills them.
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        public IconView priceIcon;
        public ResizeTextView nameView;
        public ResizeTextView priceView;
        public SquareIconView filterImageView;
        public View indicatorView;

        public FilterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
