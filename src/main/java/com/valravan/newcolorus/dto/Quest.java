/*
 * Models one quest: what it targets, how many goals it needs and how many are done, whether it is
 * finished, refreshed or rewarded, and the money reward it grants. The JSON constructor copies the
 * optional fields and builds a Reward from the same object. When that reward's first entry is a
 * MoneyProduct, the constructor copies its money type and base price, and then calls updateData.
 * updateData loads the targeted library, canvas set or palette from GameDatabase into the data
 * map, and getDescription formats a localized string from that map, highlighting the target's
 * name. Only the constructor calls updateData, so after changing type or targetSeq through the
 * setters, call updateData again before getDescription.
 */
package com.valravan.newcolorus.dto;

import android.text.Spannable;
import android.text.SpannableString;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.QuestInfo;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Quest {

    private int seq;
    private QuestInfo.QuestType type;
    // 사용자가 완수한 목표 개수
    private int userGoalCount;
    // 퀘스트 완료에 필요한 개수
    private int goalCount;

    // 특정 개체의 식별자
    private int targetSeq;
    // 등급 기준(고정)
    private int fixTier;
    private boolean goal;
    private boolean refresh;
    // 기타
    private HashMap<String, Object> data;
    // 보상(화폐)
    private MoneyInfo.MoneyType moneyType;
    // 보상(양)
    private int increase;
    // 보상(받음 유무)
    private boolean rewarded;

    private Reward reward;

    public Quest() {
    }

    public Quest(JSONObject json) throws JSONException {

        AppLog.error("quest : " + json);

        if (!json.isNull("quest_seq")) {
            this.seq = json.getInt("quest_seq");
        }

        // A kind past the last QuestType constant leaves type null. That later makes data null and
        // makes getDescription return null.
        if (!json.isNull("kind")) {
            int kind = json.getInt("kind");
            if (kind < QuestInfo.QuestType.values().length) {
                this.type = QuestInfo.QuestType.values()[kind];
            }
        }

        if (!json.isNull("target_seq")) {
            this.targetSeq = json.getInt("target_seq");
        }

        if (!json.isNull("fix_tier")) {
            this.fixTier = json.getInt("fix_tier");
        }

        if (!json.isNull("goal_cnt")) {
            this.goalCount = json.getInt("goal_cnt");
        }

        if (!json.isNull("user_goal_cnt")) {
            this.userGoalCount = json.getInt("user_goal_cnt");
        }

        // goal, is_refresh and get_reward are integer flags where only 1 means true. Any other
        // value, such as 2, reads as false.
        if (!json.isNull("goal")) {
            this.goal = json.getInt("goal") == 1;
        }

        if (!json.isNull("is_refresh")) {
            this.refresh = json.getInt("is_refresh") == 1;
        }

        if (!json.isNull("get_reward")) {
            this.rewarded = json.getInt("get_reward") == 1;
        }

        // The reward's base price becomes increase. A missing first reward, or one of another
        // class, leaves moneyType null and increase 0.
        this.reward = new Reward(json);
        if(!ObjectUtils.isNull(this.reward.getFirstReward()) && this.reward.getFirstReward() instanceof MoneyProduct) {
            MoneyProduct reward = (MoneyProduct) this.reward.getFirstReward();
            this.moneyType = reward.getMoneyType();
            this.increase = reward.getBasePrice();
        }

        // Must run after type and targetSeq are set above, because it uses both to choose and look
        // up the target.
        updateData();
    }

    @Override
    public String toString() {
        return "questSeq : " + this.seq +
                ", questType : " + this.type +
                ", targetSeq : " + this.targetSeq +
                ", fixTier : " + this.fixTier +
                ", goalCount : " + this.goalCount +
                ", userGoalCount : " + this.userGoalCount +
                ", isGoal : " + this.goal +
                ", isRefresh : " + this.refresh +
                ", isGetReward : " + this.rewarded +
                ", moneyType : " + this.moneyType +
                ", increase : " + this.increase;
    }

    public int getGoalCount() {
        return goalCount;
    }

    public void setGoalCount(int goalCount) {
        this.goalCount = goalCount;
    }

    public int getIncrease() {
        return increase;
    }

    public void setIncrease(int increase) {
        this.increase = increase;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public boolean isGoal() {
        return goal;
    }

    public void setGoal(boolean goal) {
        this.goal = goal;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public MoneyInfo.MoneyType getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(MoneyInfo.MoneyType moneyType) {
        this.moneyType = moneyType;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public QuestInfo.QuestType getType() {
        return type;
    }

    public void setType(QuestInfo.QuestType type) {
        this.type = type;
    }

    public int getTargetSeqValue() {
        return targetSeq;
    }

    public void setTargetSeqValue(int targetSeq) {
        this.targetSeq = targetSeq;
    }

    public int getFixTier() {
        return fixTier;
    }

    public void setFixTier(int fixTier) {
        this.fixTier = fixTier;
    }

    public int getUserGoalCount() {
        return userGoalCount;
    }

    public void setUserGoalCount(int userGoalCount) {
        this.userGoalCount = userGoalCount;
    }

    public Reward getReward() {
        return reward;
    }

    /**
     * Rebuilds data from scratch on each call. data is null when type is null or for the types
     * that need no lookup; otherwise it is a fresh map keyed "library", "canvas_set" or "palette".
     * A type not listed in the switch keeps an empty map. Each lookup failure is printed and
     * swallowed, so readers of the map must expect missing or null entries.
     */
    public void updateData() {

        if (ObjectUtils.isNull(this.type)) {
            this.data = null;


        } else {

            this.data = new HashMap<>();

            switch (this.type) {

                case CANVAS_COMPLETE:
                    try {
                        Library myWork = GameDatabase.getInstance().getLibrary(getTargetSeqValue());
                        this.data.put("library", myWork);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                    break;
                case CANVAS_SET_PURCHASE:
                case CANVAS_SET_COMPLETE:
                    try {
                        // The set is stored before its library is looked up. If the second step
                        // throws, the map has no "library" key, and getDescription then leaves the
                        // text empty for these types.
                        CanvasSet myWorkSet = GameDatabase.getInstance().getCanvasSet(getTargetSeqValue());
                        this.data.put("canvas_set", myWorkSet);

                        Library myWork = GameDatabase.getInstance().getLibrary(myWorkSet.getLibrarySeq());
                        this.data.put("library", myWork);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                    break;
                case NORMAL_PALETTE:
                case PATTERN_PALETTE:
                    try {
                        Palette palette = GameDatabase.getInstance().getPalette(getTargetSeqValue());
                        this.data.put("palette", palette);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                    break;
                case S_RANK:
                case QUADRUPLE:
                case MENTALITY:
                case SEND_HEART:
                case FRIEND_INVITE:
                case TODAY_CANVAS:
                case FAVORITE:
                    this.data = null;
                    break;
            }
        }
    }

    /**
     * Returns null when type is null. Otherwise it returns a Spannable of the formatted text,
     * which has no characters when the data entry that the type needs is missing.
     */
    public Spannable getDescription() {

        if (ObjectUtils.isNull(this.type)) {
            return null;
        }

        String desc = "";
        String highlight = "";
        // The resource name comes from the type's ordinal padded to two digits, so ordinal 3 looks
        // up quest_content_03. Reordering the QuestType constants changes which string each type
        // uses.
        String originalText = AndroidUtils.getStringByName(String.format(Locale.KOREA, "quest_content_%02d", this.type.ordinal()));

        switch (this.type) {
            case CANVAS_COMPLETE:
                if (!ObjectUtils.isNull(this.data)) {
                    Library myWork = (Library) this.data.get("library");
                    if (!ObjectUtils.isNull(myWork)) {
                        // The CANVAS_COMPLETE string gets the library title and the goal count as
                        // its two arguments, and only the title is highlighted.
                        desc = String.format(Locale.KOREA, originalText, myWork.getLocalizedTitle(), getGoalCount());
                        highlight = myWork.getLocalizedTitle();
                    }
                }
                break;
            case CANVAS_SET_PURCHASE:
            case CANVAS_SET_COMPLETE:
                if (!ObjectUtils.isNull(this.data)) {
                    Library myWork = (Library) this.data.get("library");
                    CanvasSet myWorkSet = (CanvasSet) this.data.get("canvas_set");
                    if (!ObjectUtils.isNull(myWork) && !ObjectUtils.isNull(myWorkSet)) {
                        // Joins the library title and the formatted volume with a space; for
                        // example, set order 2 gives the title followed by quest_vol formatted
                        // with 2. That whole joined text is both the argument and the highlighted
                        // part.
                        String vol = String.format(Locale.KOREA, AndroidUtils.getString2(R.string.quest_vol), myWorkSet.getSetOrder());
                        String canvasSet = String.format(Locale.KOREA, "%1$s %2$s", myWork.getLocalizedTitle(), vol);
                        desc = String.format(Locale.KOREA, originalText, canvasSet);
                        highlight = canvasSet;
                    }
                }
                break;
            case NORMAL_PALETTE:
            case PATTERN_PALETTE:
                if (!ObjectUtils.isNull(this.data)) {
                    Palette palette = (Palette) this.data.get("palette");
                    if (!ObjectUtils.isNull(palette)) {
                        desc = String.format(Locale.KOREA, originalText, palette.getDisplayTitle());
                        highlight = palette.getDisplayTitle();
                    }
                }
                break;
            case S_RANK:
            case QUADRUPLE:
            case MENTALITY:
            case SEND_HEART:
            case FRIEND_INVITE:
            case TODAY_CANVAS:
            case FAVORITE:
                // These types use the resource text as it is. With no highlight, they take the
                // plain SpannableString branch below.
                desc = originalText;
                break;
        }

        Spannable result = null;
        // Highlighting only happens when a target name was found. If highlightPattern throws, the
        // text is returned without the highlight.
        if (highlight.length() > 0) {
            try {
                result = TextUtil.highlightPattern(desc, highlight, AndroidUtils.parseColor("#ff7a86"));
            } catch (Throwable ex){
                ex.printStackTrace();
                result = new SpannableString(desc);
            }
        } else {
            result = new SpannableString(desc);
        }

        return result;
    }
}
