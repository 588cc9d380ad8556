/*
 * Shows the quests from QuestManager in a list. A tap asks the manager to reward the quest, and a
 * long press asks it to refresh the quest after a confirmation. The adapter is created once and
 * kept in a field, so setupViews reattaches it to a newly bound list and loadQuests then reloads
 * its items. Both callbacks of each manager call run loadQuests, so the list is refreshed whether
 * the action succeeds or fails.
 */
package com.valravan.newcolorus.fragment;

import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.QuestListAdapter;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.basic.BasicListView;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.dto.Quest;
import com.valravan.newcolorus.manager.QuestManager;

public class QuestFragment extends BaseFragment implements View.OnClickListener {
    private QuestListAdapter adapter;

    private BasicListView questList;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_quest;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);

        questList = (BasicListView) rootView.findViewById(R.id.quest_basiclistview);
    }

    @Override
    public void initListeners(View rootView) {
        super.initListeners(rootView);

        ScreenScaler.getInstance().setViewMarginScaledWidth(questList, 0, 0, 0, 48);
    }

    @Override
    public void initExtras(View rootView) {
        super.initExtras(rootView);
    }

    @Override
    public void setupViews(View rootView) {
        super.setupViews(rootView);

        // After the view is rebuilt, the kept adapter is set on the new list view first, and
        // loadQuests then only swaps in fresh items.
        if (!ObjectUtils.isNull(adapter)) {
            questList.setAdapter(adapter);
        }
        loadQuests();
    }

    @Override
    public void releaseCache() {
        super.releaseCache();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    private void loadQuests() {
        // The first call creates the adapter with its listener and sets it on the list; later
        // calls only replace the items with the manager's current quests.
        if (ObjectUtils.isNull(adapter)) {
            adapter = new QuestListAdapter(QuestManager.getInstance().getQuests());
            adapter.setListener(new QuestListAdapter.QuestListener() {
                @Override
                public void onQuestClicked(Quest quest) {
                    QuestManager.getInstance().rewardQuest(quest, new QuestManager.QuestCallback() {
                        @Override
                        public void onComplete() {
                            loadQuests();
                        }

                        @Override
                        public void onFail() {
                            loadQuests();
                        }
                    });
                }

                @Override
                public void onQuestLongClicked(final Quest quest) {
                    // The refresh happens only if the user confirms; declining does nothing and
                    // leaves the list as it is.
                    ChoiceDialog.showConfirm(getString(R.string.quest_check_refresh), new BoolCallback() {
                        @Override
                        public void onChanged(boolean refresh) {
                            if (refresh) {
                                QuestManager.getInstance().refreshQuest(quest, new QuestManager.QuestCallback() {
                                    @Override
                                    public void onComplete() {
                                        loadQuests();
                                    }

                                    @Override
                                    public void onFail() {
                                        loadQuests();
                                    }
                                });
                            }
                        }
                    });
                }
            });

            questList.setAdapter(adapter);

        } else {
            adapter.setItems(QuestManager.getInstance().getQuests());
        }
    }
}
