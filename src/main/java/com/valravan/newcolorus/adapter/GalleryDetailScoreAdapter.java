/*
 * Renders ScoreEntry rows, each with an icon chosen by the entry's type, the entry's name, and its
 * points written with a sign and thousands separators. initHeader stores the views in a
 * ScoreHolder, initItem fixes the row height and the points margin, and bindItem fills the views,
 * so the lookups must come before either later step. bindItem also casts the row to
 * StrokeLinearLayout to draw a divider, passing 10 as the last stroke argument for the first row
 * and 8 for every other row, so the row layout's root must be that class.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AbsListView;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseListAdapter;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.stroke.StrokeLinearLayout;
import com.valravan.newcolorus.dto.ScoreEntry;
import com.valravan.newcolorus.info.ScoreInfo;
import com.valravan.newcolorus.manager.SoundManager;

import java.util.ArrayList;

public class GalleryDetailScoreAdapter extends BaseListAdapter<ScoreEntry> {

    public GalleryDetailScoreAdapter(ArrayList<ScoreEntry> array) {
        super(array);
    }

    @Override
    public Class getItemClass(int type) {
        return ScoreHolder.class;
    }

    @Override
    public Object createItemHolder(int type) {
        return newHolder(type);
    }

    public ScoreHolder newHolder(int type) {
        return new ScoreHolder();
    }

    @Override
    public int getItemLayout(int type) {
       return R.layout.content_gallery_detail_score;
    }

    @Override
    public void setupView(Context context, Object holder, View view) {
        super.setupView(context, holder, view);
    }

    @Override
    public void initHeader(Context context, Object holder, View view) {
        ScoreHolder viewHolder = (ScoreHolder) holder;
        viewHolder.icon = (IconView) view.findViewById(R.id.content_gallery_detail_score_iconview_icon);
        viewHolder.arrow = (IconView) view.findViewById(R.id.content_gallery_detail_score_iconview_arrow);
        viewHolder.name = (ResizeTextView) view.findViewById(R.id.content_gallery_detail_score_resizetextview_name);
        viewHolder.points = (ResizeTextView) view.findViewById(R.id.content_gallery_detail_score_resizetextview_points);
    }

    @Override
    public void initItem(Context context, Object holder, View view) {
        ScoreHolder viewHolder = (ScoreHolder) holder;
        // Rows are 94 scaled units tall; the points view then gets scaled margins of 18 and 10 in
        // the first and third slots, which needs the view looked up in initHeader.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenScaler.getInstance().scaleHeight(94)));
        ScreenScaler.getInstance().setViewMarginScaledWidth(viewHolder.points, 18, 0, 10, 0);
    }

    @Override
    public void initFooter(Context context, Object holder, View view) {
        ScoreHolder viewHolder = (ScoreHolder) holder;
    }

    @Override
    public void bindItem(final Context context, Object holder, View view, final int position) {
        final ScoreHolder viewHolder = (ScoreHolder) holder;
        // Unlike the other list adapters here, the click reports the clicked row view rather than
        // the data item, together with the captured position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance().playButtonTap();
                if (!ObjectUtils.isNull(listener))
                    listener.onItemClick(view, position);
            }
        });
        ((StrokeLinearLayout)view).setStroke(ContextCompat.getColor(context, R.color.gallery_detail_score_divider), ScreenScaler.getInstance().scaleHeight(1), position == 0 ? 10 : 8);
        ScoreEntry scoreEntry = getItem(position);
        int scoreIconId = ScoreInfo.getScoreIcon(scoreEntry.getType());
        int scoreIconWidth = 0;
        int scoreIconHeight = 0;
        // If the resource size lookup throws, both sizes stay 0 and the icon is still bound, so
        // one bad resource does not abort the whole row.
        try {
            scoreIconWidth = ImageManager.getResourceWidth(scoreIconId);
            scoreIconHeight =  ImageManager.getResourceHeight(scoreIconId);
        }catch (Throwable e){
            e.printStackTrace();
        }
        viewHolder.icon.setDrawableResId(scoreIconId).setScaledSize(scoreIconWidth, scoreIconHeight).refresh();
        // The margin shrinks as the icon grows past 66 units: a 66-wide icon gets 18, a 76-wide
        // icon 8, anything 84 or wider 0, a 50-wide icon 34, and a failed size lookup (width 0)
        // gets 84.
        ScreenScaler.getInstance().setViewMarginScaledWidth(viewHolder.icon, 0, 0, Math.max(18 - (scoreIconWidth - 66), 0), 0);
        viewHolder.name.setText(scoreEntry.getName());
        StringBuilder sb = new StringBuilder();
        // Zero counts as positive, so 0 is shown with a plus sign; the digits come from the
        // absolute value, so -1500 becomes a minus sign followed by the formatted 1500.
        if(scoreEntry.getPoints() >= 0)
            sb.append("+");
        else if(scoreEntry.getPoints() < 0)
            sb.append("-");
        // If formatting throws, a literal 0 follows the sign, giving +0 or -0 rather than an empty
        // points field.
        try {
            sb.append(TextUtil.formatWithCommas(Math.abs(scoreEntry.getPoints())));
        }catch (Throwable e){
            e.printStackTrace();
            sb.append(0);
        }
        viewHolder.points.setText(sb.toString());
    }

    public static class ScoreHolder {
        public IconView icon;
        public IconView arrow;
        public ResizeTextView name;
        public ResizeTextView points;
    }

}
