/*
 * Lists contest ranking entries, one ContestWorkView per row, with a single holder class and
 * layout for every row. The holder holds nothing because bindItem casts the row view itself and
 * binds the data to it directly.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseListAdapter;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.contest.ContestWorkView;

import java.util.ArrayList;

public class ContestRankingAdapter extends BaseListAdapter<GalleryItem>
{

    public ContestRankingAdapter(ArrayList<GalleryItem> items) {
        super(items);
    }

    @Override
    public Object createItemHolder(int type) {
        return newHolder(type);
    }

    /**
     * Used for every row type, since all rows share one layout.
     */
    public RankingHolder newHolder(int type)
    {
        return new RankingHolder();
    }

    @Override
    public Class getItemClass(int type)
    {
        return RankingHolder.class;
    }

    @Override
    public int getItemLayout(int type)
    {
        return R.layout.content_contest_ranking;
    }

    @Override
    public void setupView(Context context, Object holder, View view)
    {
        super.setupView(context, holder, view);
    }

    @Override
    public void initHeader(Context context, Object holder, View view)
    {
        RankingHolder viewHolder = ((RankingHolder) holder);
    }

    @Override
    public void initItem(Context context, Object holder, View view)
    {
        RankingHolder viewHolder = ((RankingHolder) holder);
    }

    @Override
    public void initFooter(Context context, Object holder, View view)
    {
        RankingHolder viewHolder = ((RankingHolder) holder);
    }

    @Override
    public void bindItem(Context context, Object holder, View view, final int position)
    {
        RankingHolder viewHolder = ((RankingHolder) holder);
        // A new listener is attached on each bind, so a recycled view reports the position it is
        // currently showing. listener comes from BaseListAdapter; when it is null, a tap only
        // plays the sound.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playButtonTap();

                if(listener != null) listener.onItemClick(getItem(position), position);
            }
        });

        UserRank rank = getItem(position);

        // The root view of content_contest_ranking must itself be a ContestWorkView, or this cast
        // throws.
        ContestWorkView contest = (ContestWorkView) view;

        // The like state comes from the entry. showRank then turns on the rank display for this
        // row.
        contest.setWorkWithOptions(rank, rank.isLiked(), true);
        contest.showRank();
    }

    public static class RankingHolder {

    }
}
