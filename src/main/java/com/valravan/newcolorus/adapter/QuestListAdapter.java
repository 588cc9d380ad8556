/*
 * Shows quests as rows that each hold one QuestContentView, which draws the quest and raises
 * refresh and reward events. bindItem gives that view a new listener that forwards those events to
 * the adapter's QuestListener, then binds the quest into it. Clicks on the content itself are
 * ignored here.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseListAdapter;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.Quest;
import com.valravan.newcolorus.widget.quest.QuestContentView;

import java.util.ArrayList;

public class QuestListAdapter extends BaseListAdapter<Quest> {
	
	/**
	 * May be null, in which case quest events are dropped. It is read when an event fires, so a
	 * listener set after binding still receives them.
	 */
	private QuestListener questListener;
	
	public QuestListAdapter(ArrayList<Quest> items) {
		
		super(items);
	}
	
	@Override
	public QuestHolder createItemHolder(int type) {
		
		return new QuestHolder();
	}
	
	public static class QuestHolder {
		
		public QuestContentView contentView;
	}
	
	@Override
	public Class<?> getItemClass(int type) {
		
		return QuestHolder.class;
	}
	
	@Override
	public int getItemLayout(int type) {
		
		return R.layout.content_quest;
	}
	
	@Override
	public void setupView(Context context, Object v, View view) {
		
		super.setupView(context, v, view);
	}
	
	@Override
	public void initHeader(Context context, Object v, View view) {
		
		QuestHolder holder = (QuestHolder) v;
		
		holder.contentView = (QuestContentView) view.findViewById(R.id.content_quest_questcontentview);
	}
	
	@Override
	public void initItem(Context context, Object v, View view) {
		
		QuestHolder holder = (QuestHolder) v;
	}
	
	@Override
	public void initFooter(Context context, Object v, View view) {
		
		QuestHolder holder = (QuestHolder) v;
	}
	
	@Override
	public void bindItem(Context context, Object v, View view, final int i) {
		
		QuestHolder holder = (QuestHolder) v;
		
		Quest quest = getItem(i);
		
		// A new listener replaces the previous one on every bind, so a recycled content view
		// reports through the listener made for its latest bind.
		holder.contentView.setOnQuestContentListener(new QuestContentView.QuestContentListener() {
			
			@Override
			public void onQuestRefresh(Quest restQuest) {
				
				if (!ObjectUtils.isNull(questListener)) {
					
					// A refresh event from the content view is reported as onQuestLongClicked, and
					// a collected reward below as onQuestClicked.
					questListener.onQuestLongClicked(restQuest);
				}
			}

			@Override
			public void onRewardCollected(final Quest restQuest) {
				
				if (!ObjectUtils.isNull(questListener)) {
					
					questListener.onQuestClicked(restQuest);
				}
			}
			
			@Override
			public void onContentClick() {
				
			}
		});
		
		// The listener is attached first, so it is already in place when the quest is bound.
		holder.contentView.bindQuest(quest, true);
	}
	
	public interface QuestListener {

		public void onQuestClicked(Quest quest);

		public void onQuestLongClicked(Quest quest);
	}

	public void setListener(QuestListener listener) {

		this.questListener = listener;
	}
}
