/*
 * Keeps the user's quest list in memory as a lazily created singleton, loading it from
 * GameDatabase at construction and keeping it in step with server responses. requestQuests,
 * rewardQuest and refreshQuest send requests, and a response that carries a quest list passes
 * through updateQuestList, which replaces the list, saves it and computes the next reset date.
 * Each request ends in finishRequest or failRequest, which hide the loading dialog and notify an
 * optional QuestCallback. updateGoals applies progress counts from other responses and queues
 * changed quests for a toast. getRemainingTimeText turns the reset date into a countdown and
 * refetches once that date has passed, with isRequesting preventing overlapping list requests.
 */
package com.valravan.newcolorus.manager;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.Quest;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.BroadcastSender;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.info.TimerInfo;
import com.valravan.newcolorus.util.avocado.AvocadoLogManager;
import com.valravan.newcolorus.widget.ProductGetDialog;
import com.valravan.newcolorus.widget.quest.QuestPage;
import com.valravan.newcolorus.widget.quest.QuestToastDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestManager {
    /**
     * Whatever the database returns at construction, later replaced as a whole by updateQuestList;
     * getQuest and hasRewardReady treat null as empty.
     */
    private ArrayList<Quest> quests = new ArrayList<>();
    /**
     * Quests changed by updateGoals are appended here, and this same list object is handed to
     * QuestToastDialog.newInstance; nothing in this class removes entries.
     */
    private ArrayList<Quest> pendingQuests = new ArrayList<>();
    /**
     * True while a quest-list request is in flight. It is set in requestQuests, cleared in both
     * listener paths, and read by the countdown and by the error recovery in rewardQuest and
     * refreshQuest.
     */
    private boolean isRequesting;
    /**
     * Last countdown text, two zero-padded fields joined by a colon; returned unchanged when no
     * reset date is known or a request is running.
     */
    private String remainingTime;
    /**
     * The day after the current GMT-05:00 date, made with pattern yyyy-MM-dd. It is set only by
     * updateQuestList and is null until a list update in this process succeeds.
     */
    private String tomorrowDate;

    /**
     * Holder idiom: the JVM creates the instance once, on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final QuestManager instance = new QuestManager();
    }

    private QuestManager() {
        // A database failure is caught, so the singleton still builds, with an empty list.
        try {
            quests = GameDatabase.getInstance().getQuests();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static QuestManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns the field itself, so a caller holding it keeps the old list after updateQuestList
     * assigns a new one.
     */
    public ArrayList<Quest> getQuests() {
        return quests;
    }

    /**
     * 타이머
     */
    public String getRemainingTimeText() {
        // Without a reset date there is nothing to count down to, so the cached text or an empty
        // string is returned.
        if (!ObjectUtils.isNull(tomorrowDate)) {
            if (isRequesting) {
                return remainingTime != null ? remainingTime : "";
            } else {
                String runDate = null;
                try {
                    // Uses the same fixed GMT-05:00 zone as updateQuestList, so both dates compare
                    // on the same calendar; if formatting throws, runDate stays null and is still
                    // passed on.
                    runDate = DateInfo.formatDefaultInZone(TimerInfo.getElapsedTime(), "GMT-05:00");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                AppLog.error("runDate : " + runDate);
                AppLog.error("tomorrowDate : " + tomorrowDate);

                boolean isAfter = false;
                try {
                    // A failed comparison leaves isAfter false, so the code falls through to the
                    // countdown branch.
                    isAfter = DateInfo.isAfter(new String[] {runDate, tomorrowDate});
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (isAfter) {
                    AppLog.error("퀘스트 업데이트");
                    // Refetches with no callback; the new list brings a new tomorrowDate, and
                    // until then the old text is shown.
                    requestQuests(null);
                    return remainingTime != null ? remainingTime : "";
                } else {
                    long[] result = null;
                    try {
                        // If splitting fails, result stays null and the previous text is kept.
                        result = DateInfo.splitDuration(runDate, tomorrowDate, DateInfo.TimeType.HOU);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (!ObjectUtils.isNull(result)) {
                        // result[2] and result[1] are printed as two-digit fields, e.g. 5 and 7
                        // give "05:07".
                        String format = String.format(Locale.KOREA, "%02d:%02d", result[2], result[1]);
                        if (ObjectUtils.isNull(remainingTime) || !remainingTime.equals(format)) {
                            remainingTime = format;
                        }
                    }
                    return remainingTime != null ? remainingTime : "";
                }
            }
        }

        return remainingTime != null ? remainingTime : "";
    }

    /**
     * public
     */

    public Quest getQuest(int seq) {
        if (ObjectUtils.isNull(quests)) return null;

        // The argument is compared with getFixTier, not getSeq; the first match in list order is
        // returned, and null when none matches.
        for (Quest quest : quests) {
            if (quest.getFixTier() == seq) {
                return quest;
            }
        }

        return null;
    }

    public boolean hasRewardReady() {
        if (ObjectUtils.isNull(quests)) return false;

        for (Quest quest : quests) {
            // True as soon as any quest has reached its goal but has not been rewarded.
            if (quest.isGoal() && !quest.isRewarded()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs after a reward succeeds. Tier 0 marks an ordinary quest and is skipped; tiers 1 and 2
     * log the start of the next tutorial quest and show chat steps 2 and 4, tier 3 shows step 5
     * with no start event, and other tiers only log the end event.
     */
    private void handleTutorialQuest(Quest info) {
        if (ObjectUtils.isNull(info)) return;
        if (info.getFixTier() == 0) return;

        int actionValue = 0;
        GA.trackEventArgs(GA.GACategory.TUTORIAL, GA.GAAction.FIX_QUEST, "end", info.getFixTier());
        switch (info.getFixTier()) {
            case 1: // 튜토리얼 퀘스트 1
                actionValue = 2;
                GA.trackEventArgs(GA.GACategory.TUTORIAL, GA.GAAction.FIX_QUEST, "start", actionValue);
                QuestTutorialHelper.showTutorialChat(2, null);
                break;
            case 2: // 튜토리얼 퀘스트 2
                actionValue = 3;
                GA.trackEventArgs(GA.GACategory.TUTORIAL, GA.GAAction.FIX_QUEST, "start", actionValue);
                QuestTutorialHelper.showTutorialChat(4, null);
                break;
            case 3: // 튜토리얼 퀘스트 3
                QuestTutorialHelper.showTutorialChat(5, null);
                break;
        }
    }

    public void saveQuests() {
        // Only broadcasts a change; writing to storage happens in updateGoals and updateQuestList
        // through GameDatabase.
        BroadcastSender.sendQuestBroadcast();
    }

    /**
     * update
     */
    public void updateGoals(JSONObject json) throws JSONException {
        if (ObjectUtils.isNull(json)) return;
        // A response without goal_info leaves every quest untouched.
        if (json.isNull("goal_info")) return;

        ArrayList<Quest> updateQuests = new ArrayList<>();
        JSONArray jsonArray = json.getJSONArray("goal_info");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject goalObj = jsonArray.getJSONObject(i);
            // Missing fields default to 0, so such an entry matches only a quest whose getSeq is
            // 0, and a goal_cnt of 0 resets its progress.
            int questSeq = goalObj.isNull("quest_seq") ? 0 : goalObj.getInt("quest_seq");
            int goalCnt = goalObj.isNull("goal_cnt") ? 0 : goalObj.getInt("goal_cnt");

            for (Quest quest : quests) {
                if (quest.getSeq() == questSeq) {
                    // Rewarded quests keep their progress, whatever the server sends.
                    if (quest.isRewarded()) continue;

                    // a count of 1 is added to the local progress, any other count replaces it
                    if (goalCnt != 1) {
                        quest.setUserGoalCount(Math.min(goalCnt, quest.getGoalCount()));
                    } else {
                        // E.g. goal 10 and local 4: goal_cnt 1 gives 5, goal_cnt 7 gives 7,
                        // goal_cnt 12 is capped at 10.
                        quest.setUserGoalCount(Math.min(quest.getUserGoalCount() + goalCnt, quest.getGoalCount()));
                    }

                    // The goal flag is only ever set here, never cleared.
                    if (quest.getUserGoalCount() >= quest.getGoalCount()) {
                        quest.setGoal(true);
                    }

                    // A database failure does not undo the in-memory change, and the quest is
                    // still queued for the toast.
                    try {
                        GameDatabase.getInstance().updateQuest(quest);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    updateQuests.add(quest);
                }
            }
        }

        // Only when at least one quest changed: queue the changes, broadcast, then try to show the
        // toast.
        if (updateQuests.size() > 0) {
            pendingQuests.addAll(updateQuests);
            saveQuests();
            showQuestToast();
        }
    }

    public void updateQuestList(JSONObject json) throws JSONException {
        if (ObjectUtils.isNull(json)) return;
        // Without quest_list neither the list nor the reset date changes.
        if (json.isNull("quest_list")) return;

        ArrayList<Quest> list = new ArrayList<>();
        JSONArray jsonArray = json.getJSONArray("quest_list");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject questObj = jsonArray.getJSONObject(i);
            Quest quest = new Quest(questObj);
            // Tutorial quests are inserted at the front, reversing their response order, while
            // regular quests keep theirs: [A(0), T1, B(0), T2] becomes [T2, T1, A, B].
            if (quest.getFixTier() != 0) {
                list.add(0, quest);
            } else {
                list.add(quest);
            }
        }

        // Replaces the list outright, so progress written by updateGoals into the old objects
        // gives way to the server's data.
        quests = list;

        try {
            GameDatabase.getInstance().saveQuests(list);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            // The next reset is the day after today's GMT-05:00 date; on failure the previous
            // tomorrowDate stays.
            String currentDate = DateInfo.formatDefaultInZone(TimerInfo.getElapsedTime(), "GMT-05:00");
            tomorrowDate = DateInfo.nextDay(currentDate, "yyyy-MM-dd");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void requestQuests(final QuestCallback callback) {
        // A call made while a request is running returns at once and its callback is never
        // invoked.
        if (isRequesting) return;
        isRequesting = true;

        Server server = new Server();
        server.get(NetInfo.RequestAPI.USER_GET_QUESTLIST)
                .setListener(new Server.ResponseListener() {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI api, Server.Response response) {
                        try {
                            // A JSON failure is only logged, and the request still finishes as a
                            // success.
                            updateQuestList(response.getJson());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The callback runs before the flag is cleared, so a requestQuests call
                        // made from inside the callback is ignored.
                        finishRequest(callback);
                        isRequesting = false;
                    }

                    @Override
                    public void onFailure(NetInfo.RequestAPI api, Server.Response response, ServerError error) {
                        failRequest(callback);
                        isRequesting = false;
                    }
                })
                .putParam("user_seq", MyUser.getInstance().getUserSeq())
                .send();
    }

    public void rewardQuest(final Quest info, final QuestCallback callback) {
        // A null quest sends nothing and never calls the callback.
        if (ObjectUtils.isNull(info)) return;

        Server server = new Server();
        server.post(NetInfo.RequestAPI.USER_GET_QUEST_REWARD)
                .setListener(new Server.ResponseListener() {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI api, Server.Response response) {
                        try {
                            AvocadoLogManager.AvocadoLogEntry logEntry = new AvocadoLogManager.AvocadoLogEntry();
                            GA.trackEventFull(GA.GACategory.QUEST, GA.GAAction.REWARD_KIND, new Object[] {info.getType().ordinal()}, GA.GALabel.QUEST_SEQ, new Object[] {info.getSeq()});
                            JSONObject json = response.getJson();
                            // The reward is applied to the balances before its dialog is shown.
                            if (!json.isNull("reward")) {
                                Reward reward = new Reward(json.getJSONObject("reward"));
                                MoneyInfo.applyReward(reward);
                                showReward(reward);
                            }
                            // A returned list replaces the local one; otherwise only this quest is
                            // marked rewarded and written to the database.
                            if (!json.isNull("quest_list")) {
                                updateQuestList(json);
                            } else {
                                info.setRewarded(true);
                                GameDatabase.getInstance().updateQuest(info);
                            }
                            AvocadoLogManager.addLog(AvocadoLogManager.AvocadoLogManagerInDeType.QUEST, logEntry);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        // Uses the quest object passed in, not the entry from any newly received
                        // list.
                        handleTutorialQuest(info);
                        finishRequest(callback);
                    }

                    @Override
                    public void onFailure(final NetInfo.RequestAPI api, Server.Response response, final ServerError error) {
                        // On error 639 the quest list is refetched. Success then counts as
                        // completion, and the error is shown only if the refetch also fails. If a
                        // list request is already running, the error is shown and the caller told.
                        if (error.getErrorCode() == 639 && !isRequesting) {
                            requestQuests(new QuestCallback() {
                                @Override
                                public void onComplete() {
                                    finishRequest(callback);
                                }

                                @Override
                                public void onFail() {
                                    MessageDialog.showMessage(error);
                                    failRequest(callback);
                                }
                            });
                        } else {
                            MessageDialog.showMessage(error);
                            failRequest(callback);
                        }
                    }
                })
                .putParam("login_token", MyUser.getInstance().getLoginToken())
                .putParam("quest_seq", info.getSeq())
                .send();
    }

    public void refreshQuest(final Quest info, final QuestCallback callback) {
        if (ObjectUtils.isNull(info)) return;

        // Hidden again by finishRequest or failRequest on either path.
        LoadingDialog.showLoading();
        Server server = new Server();
        server.post(NetInfo.RequestAPI.USER_GET_REFRESH_QUEST)
                .setListener(new Server.ResponseListener() {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI api, Server.Response response) {
                        try {
                            GA.trackEventFull(GA.GACategory.QUEST, GA.GAAction.REFRESH_KIND, new Object[] {info.getType().ordinal()}, GA.GALabel.QUEST_SEQ, new Object[] {info.getSeq()});
                            JSONObject json = response.getJson();
                            // Without quest_list the local state stays as it was, but the callback
                            // still completes.
                            if (!json.isNull("quest_list")) {
                                updateQuestList(json);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        finishRequest(callback);
                    }

                    @Override
                    public void onFailure(final NetInfo.RequestAPI api, Server.Response response, final ServerError error) {
                        // Same recovery as in rewardQuest, but keyed on error 640. If a list
                        // request is already running, the error is shown and the caller told.
                        if (error.getErrorCode() == 640 && !isRequesting) {
                            requestQuests(new QuestCallback() {
                                @Override
                                public void onComplete() {
                                    finishRequest(callback);
                                }

                                @Override
                                public void onFail() {
                                    MessageDialog.showMessage(error);
                                    failRequest(callback);
                                }
                            });
                        } else {
                            MessageDialog.showMessage(error);
                            failRequest(callback);
                        }
                    }
                })
                .putParam("login_token", MyUser.getInstance().getLoginToken())
                .putParam("quest_seq", info.getSeq())
                .send();
    }

    /**
     * private
     */
    private void showQuestToast() {
        Activity activity = GlobalApplication.getCurrentActivity();
        if (ObjectUtils.isNull(activity)) return;
        // A support FragmentManager is needed, which only a BasicActivity provides here.
        if (!(activity instanceof BasicActivity)) return;

        FragmentManager manager = ((BasicActivity)activity).getSupportFragmentManager();
        if (ObjectUtils.isNull(manager)) return;
        // The tag keeps a single toast; while one is showing, new updates only pile up in
        // pendingQuests.
        if (ObjectUtils.isNull(manager.findFragmentByTag("quest_toast"))) {
            QuestToastDialog.newInstance(pendingQuests)
                    .show(manager, "quest_toast");
            // Commits the show at once, so a quick second call finds the tag and does not add
            // another toast.
            manager.executePendingTransactions();
        }
    }

    /**
     * On success the loading dialog is hidden and a change broadcast sent before onComplete runs.
     */
    private void finishRequest(QuestManager.QuestCallback callback) {
        LoadingDialog.hideLoading();
        saveQuests();

        if (!ObjectUtils.isNull(callback)) {
            callback.onComplete();
        }
    }

    /**
     * Failure sends no broadcast, since nothing changed.
     */
    private void failRequest(QuestCallback callback) {
        LoadingDialog.hideLoading();

        if (!ObjectUtils.isNull(callback)) {
            callback.onFail();
        }
    }

    /**
     * popup
     */
    public void showQuestDialog() {
        BasicActivity basicActivity = GlobalApplication.getCurrentBasicActivity();
        if (ObjectUtils.isNull(basicActivity)) return;
        // Skips a finishing activity, which should not take a new dialog.
        if (basicActivity.isFinishing()) return;

        FragmentManager fm = basicActivity.getSupportFragmentManager();
        if (ObjectUtils.isNull(fm)) return;

        // The tag keeps the quest page to a single instance.
        if (ObjectUtils.isNull(fm.findFragmentByTag("quest_dialog"))) {
            QuestPage dialog = new QuestPage();
            dialog.show(fm, "quest_dialog");
        }
    }

    public void showReward(Reward reward) {
        DialogHelper.showDialog(ProductGetDialog.newInstance(reward), "get");
    }

    /**
     * onComplete follows success or a recovered error and onFail follows failure; neither runs
     * when a call returns early.
     */
    public interface QuestCallback {
        void onComplete();
        void onFail();
    }
}
