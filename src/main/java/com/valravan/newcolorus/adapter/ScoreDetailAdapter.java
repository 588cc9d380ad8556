/*
 * Lists score entries. Each row shows either a default icon or a colour combination, followed by a
 * name and a signed point value. initHeader finds the four child views, initItem sizes and spaces
 * them, and bindItem picks the visual from the item's type and formats the score text. Both
 * initItem and bindItem read the holder fields that initHeader sets, so the lookup must run first
 * for each holder.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseListAdapter;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.dto.ScoreItem;
import com.valravan.newcolorus.widget.gallery.ColorCombinationView;

import java.util.ArrayList;

public class ScoreDetailAdapter extends BaseListAdapter<ScoreItem>  {

	/** ViewHolder */
	public static class ScoreDetailViewHolder {
		
		/**
		 * Shown only for items of type DEFAULT.
		 */
		public IconView defaultIcon;
		
		/**
		 * Shown only for items of type COLORS.
		 */
		public ColorCombinationView colorCombinationView;
		
		public ResizeTextView nameText;
		
		public ResizeTextView pointsText;
	}
	
	/** Constructor */
	public ScoreDetailAdapter(ArrayList<ScoreItem> items) {
		super(items);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public ScoreDetailViewHolder createHolder(int type) {
		return new ScoreDetailViewHolder();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getItemLayout(int type) {
		return R.layout.content_score_detail;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object createItemHolder(int type) {
		return createHolder(type);
	}
	
	@Override
	public Class getItemClass(int type) {
		return ScoreDetailViewHolder.class;
	}

	/**
	 * {@inheritDoc}
	 * holder 에 view 항목을 초기화한다.
	 */
	@Override
	public void setupView(Context context, Object holder, View parentView) {
		super.setupView(context, holder, parentView);
	}

	/**
	 * {@inheritDoc}
	 * 헤더 뷰에 대한 초기화 처리.
	 */
	@Override
	public void initHeader(Context context, Object holder, View headerView) {
		
		ScoreDetailViewHolder _holder = (ScoreDetailViewHolder)holder;
		_holder.colorCombinationView = (ColorCombinationView) headerView.findViewById(R.id.content_score_detail_colorcombinationview);
		_holder.defaultIcon = (IconView) headerView.findViewById(R.id.content_score_detail_iconview_default);
		_holder.nameText = (ResizeTextView) headerView.findViewById(R.id.content_score_detail_resizetextview_name);
		_holder.pointsText = (ResizeTextView) headerView.findViewById(R.id.content_score_detail_resizetextview_points);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initItem(Context context, Object holder, View itemView) {
		
		ScoreDetailViewHolder _holder = (ScoreDetailViewHolder)holder;
		
		// The colour view is 66 by 37 scaled, the same size bindItem gives the default icon, so
		// both visuals take up the same space.
		ScreenScaler.getInstance().setViewSizeScaledHeight(_holder.colorCombinationView, 66, 37);
		ScreenScaler.getInstance().setViewMarginScaledWidth(_holder.nameText, 18, 0, 0, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(_holder.pointsText, 18, 0, 0, 0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initFooter(Context context, Object holder, View footerView) {
		ScoreDetailViewHolder _holder = (ScoreDetailViewHolder)holder;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void bindItem(Context context, Object holder, View itemView, int position) {
		
		ScoreDetailViewHolder _holder = (ScoreDetailViewHolder)holder;
		
		ScoreItem item = getItem(position);
		
		// Both visuals are hidden before the switch, so a reused row never keeps the previous
		// item's visual. An item type outside the two cases leaves both hidden.
		_holder.defaultIcon.setVisibility(View.GONE);
		_holder.colorCombinationView.setVisibility(View.GONE);
		
		switch (item.getType()) {
		case DEFAULT:
			_holder.defaultIcon.setDrawableResId(R.drawable.score_detail_defalut_icon).setScaledSize(66, 37).refresh();
			_holder.defaultIcon.setVisibility(View.VISIBLE);
			break;
			
		case COLORS:
			_holder.colorCombinationView.setPalettes(item.getColors());
			_holder.colorCombinationView.setVisibility(View.VISIBLE);
			break;
		}
		
		_holder.nameText.setText(item.getName());
		
		StringBuilder sb = new StringBuilder();
		// The sign is written by hand and the magnitude is formatted on its own. A score of -1500
		// gives "-" followed by the formatted 1500, and a score of 0 gets no sign.
		if (item.getScore() > 0) {
			sb.append("+");
		}
		else if (item.getScore() < 0) {
			sb.append("-");
		}
		
		// If formatting throws, 0 is appended after whatever sign was already written.
		try {
			sb.append(TextUtil.formatWithCommas(Math.abs(item.getScore())));
		} catch (Throwable e) {
			e.printStackTrace();
			sb.append(0);
		}
		_holder.pointsText.setText(sb.toString());
	}
}
