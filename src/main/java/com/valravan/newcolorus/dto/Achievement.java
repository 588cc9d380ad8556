/*
 * Builds an achievement record from one server JSON object. Each key is read only when it is
 * present and not JSON null, so missing keys leave Java defaults (0, false, null). Integer flags
 * become booleans by comparing them to 1, and the reward is built from the same object. The
 * getters then expose the parsed values.
 */
package com.valravan.newcolorus.dto;

import com.valravan.newcolorus.info.AchievementInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Achievement {
    private int seq;
    private AchievementInfo.AchievementType type;
    private boolean goal;
    private int goalCount;
    private int userGoalCount;
    private boolean rewarded;
    private String content;
    private int level;
    private Reward reward;

    public Achievement() {
    }

    public Achievement(JSONObject item) throws JSONException {
        if (!item.isNull("kind")) {
            // kind is 1-based: kind 1 maps to values()[0]. It must therefore lie between 1 and the
            // number of AchievementType constants, or the array lookup throws.
            type = AchievementInfo.AchievementType.values()[item.getInt("kind") - 1];
        }
        if (!item.isNull("goal")) {
            goal = item.getInt("goal") == 1;
        }
        if (!item.isNull("get_reward")) {
            rewarded = item.getInt("get_reward") == 1;
        }
        if (!item.isNull("achievement_seq")) {
            seq = item.getInt("achievement_seq");
        }
        if (!item.isNull("goal_cnt")) {
            goalCount = item.getInt("goal_cnt");
        }
        if (!item.isNull("user_goal_cnt")) {
            userGoalCount = item.getInt("user_goal_cnt");
        }
        if (!item.isNull("content")) {
            content = item.getString("content");
        }
        if (!item.isNull("achievement_lv")) {
            level = item.getInt("achievement_lv");
        }

        // Runs even when every key above was absent, so getReward never returns null for an object
        // built by this constructor.
        reward = new Reward(item);
    }

    public AchievementInfo.AchievementType getType() {
        return type;
    }

    public int getSeq() {
        return seq;
    }

    public int getGoalCount() {
        return goalCount;
    }

    public boolean isGoal() {
        return goal;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public int getUserGoalCount() {
        return userGoalCount;
    }

    public Reward getReward() {
        return reward;
    }

    public int getLevel() {
        return level;
    }
}
