/*
 * Shows one row per Contest: a section banner with a title line, and a ContestWinnerView listing
 * that contest's winners. initHeader caches the three views on a WinnerHolder. setupView gives the
 * title text a scaled shadow, and initItem applies scaled sizes. bindItem attaches a
 * winner-selection callback that reports the row's Contest and the chosen rank to the shared item
 * listener.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseListAdapter;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.dto.Contest;
import com.valravan.newcolorus.widget.contest.ContestWinnerView;

import java.util.ArrayList;
import java.util.Locale;

public class ContestWinnerAdapter extends BaseListAdapter<Contest>
{

    public ContestWinnerAdapter(ArrayList<Contest> items) {
        super(items);
    }

    @Override
    public Object createItemHolder(int type) {
        return newHolder(type);
    }

    public WinnerHolder newHolder(int type)
    {
        return new WinnerHolder();
    }

    @Override
    public Class getItemClass(int type)
    {
        return WinnerHolder.class;
    }

    @Override
    public int getItemLayout(int type)
    {
        return R.layout.content_contest_winner;
    }

    /**
     * timesText is read after super.setupView returns, so the holder's views must already be in
     * place by then.
     */
    @Override
    public void setupView(Context context, Object holder, View view)
    {
        super.setupView(context, holder, view);
        WinnerHolder viewHolder = ((WinnerHolder) holder);

        // Shadow radius 2, offset 1 right and 1 down, all scaled by screen height so the shadow
        // grows with the display.
        viewHolder.timesText.setShadowLayer(ScreenScaler.getInstance().scaleHeight(2),
                ScreenScaler.getInstance().scaleHeight(1),
                ScreenScaler.getInstance().scaleHeight(1),
                AndroidUtils.getColor(R.color.shadow));


    }

    @Override
    public void initHeader(Context context, Object holder, View view)
    {
        WinnerHolder viewHolder = ((WinnerHolder) holder);

        viewHolder.winnerView = (ContestWinnerView) view.findViewById(R.id.contest_winner_contestwinnerview);
        viewHolder.sectionBg = (LoadImageView) view.findViewById(R.id.contest_winner_loadimageview_secion_bg);
        viewHolder.timesText = (ResizeTextView) view.findViewById(R.id.contest_winner_resizetextview_secion_times);
    }

    @Override
    public void initItem(Context context, Object holder, View view)
    {
        WinnerHolder viewHolder = ((WinnerHolder) holder);

        // Fixes the section banner's height at 67 scaled units.
        ScreenScaler.getInstance().setViewSizeScaledHeight(view.findViewById(R.id
                .contest_winner_framelayout_section_panel), -1, 67);

        // Adds 20 units of space above the winner view and 10 below it.
        ScreenScaler.getInstance().setViewMarginScaledWidth(viewHolder.winnerView, 0, 20, 0, 10);

        ScreenScaler.getInstance().setViewPaddingScaled(viewHolder.timesText, 12, 0, 12, 0);
    }

    @Override
    public void initFooter(Context context, Object holder, View view)
    {
        WinnerHolder viewHolder = ((WinnerHolder) holder);
    }

    @Override
    public void bindItem(Context context, Object holder, View view, int position)
    {
        WinnerHolder viewHolder = ((WinnerHolder) holder);

        final Contest contest = getItem(position);

        // The listener is replaced on every bind and captures this row's final Contest, so a
        // recycled view never reports an earlier contest.
        viewHolder.winnerView.setOnContestWinnerListener(new ContestWinnerView.OnContestWinnerListener()
        {
            @Override
            public void onWinnerSelected(int rank)
            {
                if(!ObjectUtils.isNull(listener)) {
                    // The selected rank is passed where other adapters pass the row position.
                    listener.onItemClick(contest, rank);
                }
            }
        });

        viewHolder.winnerView.setRankings(contest);

        // Every row uses the same background drawable.
        viewHolder.sectionBg
                .loadResource(R.drawable.contest_winner_section_bg)
                .apply();

        // The contest title is placed into the localized format string to form the banner text.
        viewHolder.timesText.setText(String.format(Locale.KOREA,
                AndroidUtils.getString(R.string.contest_winner_times_format),
                contest.getTitle()));
    }

    public static class WinnerHolder
    {
        public ContestWinnerView winnerView;
        public LoadImageView sectionBg;
        public ResizeTextView timesText;
    }
}
