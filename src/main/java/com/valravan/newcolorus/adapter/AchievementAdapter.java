/*
 * Binds Achievement items into content_achievement rows through BaseListAdapter's holder methods.
 * createItemHolder makes an empty AchievementHolder, initItem stores the row's views in it, and
 * bindItem writes one item into those views. bindItem therefore relies on initItem having filled
 * the same holder. Icon, name and description come from AchievementInfo, keyed by the achievement
 * type. The reward button passes the item and its position to the inherited listener.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseListAdapter;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.Achievement;
import com.valravan.newcolorus.info.AchievementInfo;

import java.util.ArrayList;

/**
 * 업적 목록: 아이콘, 이름, 내용, 진행도와 보상 받기 버튼
 */
public class AchievementAdapter extends BaseListAdapter<Achievement> {

	public AchievementAdapter(ArrayList<Achievement> items) {

		super(items);
	}

	/**
	 * Caches the row's views so that bindItem does not search the layout again.
	 */
	public static class AchievementHolder {

		public ImageView iconView;
		public TextView nameView;
		public TextView contentView;
		public ProgressBar progressBar;
		public TextView countView;
		public Button rewardButton;
	}

	/**
	 * The holder, its class and its layout ignore the type argument: every row uses the same kind.
	 */
	@Override
	public Object createItemHolder(int type) {

		return new AchievementHolder();
	}

	@Override
	public Class<?> getItemClass(int type) {

		return AchievementHolder.class;
	}

	@Override
	public int getItemLayout(int type) {

		return R.layout.content_achievement;
	}

	@Override
	public void initHeader(Context context, Object v, View view) {}

	@Override
	public void initFooter(Context context, Object v, View view) {}

	/**
	 * Header and footer need no setup; only item rows have views to look up.
	 */
	@Override
	public void initItem(Context context, Object v, View view) {

		AchievementHolder holder = (AchievementHolder) v;

		holder.iconView = (ImageView) view.findViewById(R.id.content_achievement_imageview_icon);
		holder.nameView = (TextView) view.findViewById(R.id.content_achievement_textview_name);
		holder.contentView = (TextView) view.findViewById(R.id.content_achievement_textview_content);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.content_achievement_progressbar);
		holder.countView = (TextView) view.findViewById(R.id.content_achievement_textview_count);
		holder.rewardButton = (Button) view.findViewById(R.id.content_achievement_button_reward);
	}

	@Override
	public void bindItem(Context context, Object v, View itemView, final int position) {

		AchievementHolder holder = (AchievementHolder) v;
		final Achievement achievement = getItem(position);

		holder.iconView.setImageResource(AchievementInfo.getIconResId(achievement.getType()));
		holder.nameView.setText(AchievementInfo.getFormattedName(achievement.getType(), achievement.getGoalCount()));
		holder.contentView.setText(AchievementInfo.getContent(achievement.getType()));
		// The maximum is at least 1, so a goal count of 0 still gives the bar a nonzero range.
		holder.progressBar.setMax(Math.max(1, achievement.getGoalCount()));
		// Progress is clamped to the goal. With 15 done and a goal of 10, the bar shows 10 of 10
		// while the count text below reads "15/10".
		holder.progressBar.setProgress(Math.min(achievement.getUserGoalCount(), achievement.getGoalCount()));
		// A reached goal gets the full-style progress drawable; any other state gets the normal
		// one.
		holder.progressBar.setProgressDrawable(context.getResources().getDrawable(achievement.isGoal() ? R.drawable.progressbar_achievement_max : R.drawable.progressbar_achievement));
		holder.countView.setText(achievement.getUserGoalCount() + "/" + achievement.getGoalCount());

		// 달성했고 아직 받지 않은 업적만 보상을 받을 수 있다
		holder.rewardButton.setEnabled(achievement.isGoal() && !achievement.isRewarded());
		// The listener is attached even to a disabled button, and it captures this row's
		// achievement and position. A null listener makes the click do nothing.
		holder.rewardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ObjectUtils.isNull(listener)) {
					listener.onItemClick(achievement, position);
				}
			}
		});
	}
}
