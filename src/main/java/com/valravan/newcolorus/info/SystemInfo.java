/*
 * Holds server-configured prices, currency types, and share and ad reward amounts as static
 * fields, and loadFromJson updates them from one JSON object. Each key is applied only when
 * present and not JSON null. A missing key keeps the field's current value, whether that is the
 * default here or a value from an earlier load.
 */
package com.valravan.newcolorus.info;

import com.valravan.newcolorus.common.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfo
{
    // Analytics
    //=====================================================================
    public static int analyticsPrice = 0;
    /**
     * Stays null until the JSON supplies analytics_type, so code reading it can see null. The same
     * holds for pullingType and snsShareRewardType.
     */
    public static MoneyInfo.MoneyType analyticsType = null;
    //=====================================================================

    // Background
    //=====================================================================
    public static int backgroundPrice = 0;
    public static int backgroundSgPrice = 0;
    //=====================================================================

    // Pulling
    //=====================================================================
    public static int pullingPrice = 0;
    public static MoneyInfo.MoneyType pullingType = null;
    //=====================================================================

    // SNS Reward
    //=====================================================================
    public static int snsShareIncrease = 0;
    /**
     * True only when the JSON value is exactly 1. Any other integer, such as 2, sets it to false.
     */
    public static boolean snsShareStatus = false;
    public static MoneyInfo.MoneyType snsShareRewardType = null;
    //=====================================================================

    // Default Currency
    //=====================================================================
    public static MoneyInfo.MoneyType defaultMoneyType = MoneyInfo.MoneyType.GOLD;
    //=====================================================================

    // Other
    //=====================================================================
    public static int snsShareCnt = 0;
    /**
     * These counts and ad rewards start at 0 and stay 0 if the server never sends their keys.
     */
    public static int friendInviteCount = 0;
    public static int adJewel = 0;
    public static int adGold = 0;
    public static int adHeart = 0;
    //=====================================================================

    public static void loadFromJson(JSONObject json) throws JSONException
    {
        AppLog.error("SystemInfo : " + json);

        // getInt throws JSONException when a present value cannot be read as an int. Fields
        // handled before that key keep their new values and later ones keep their old values, so a
        // partial update is possible.
        if(!json.isNull("analytics_price"))
        {
            analyticsPrice = json.getInt("analytics_price");
        }

        if(!json.isNull("analytics_type"))
        {
            // The type keys hold an integer index that MoneyInfo.getMoneyTypeAt turns into a
            // MoneyType.
            analyticsType = MoneyInfo.getMoneyTypeAt(json.getInt("analytics_type"));
        }

        if(!json.isNull("background_price"))
        {
            backgroundPrice = json.getInt("background_price");
        }

        if(!json.isNull("background_sg_price"))
        {
            backgroundSgPrice = json.getInt("background_sg_price");
        }

        if(!json.isNull("pulling_price"))
        {
            pullingPrice = json.getInt("pulling_price");
        }

        if(!json.isNull("pulling_type"))
        {
            pullingType = MoneyInfo.getMoneyTypeAt(json.getInt("pulling_type"));
        }

        if(!json.isNull("sns_share_increase"))
        {
            snsShareIncrease = json.getInt("sns_share_increase");
        }

        if(!json.isNull("sns_share_reward_type"))
        {
            snsShareRewardType = MoneyInfo.getMoneyTypeAt(json.getInt("sns_share_reward_type"));
        }

        if(!json.isNull("sns_share_status"))
        {
            snsShareStatus = (json.getInt("sns_share_status") == 1);
        }

        if(!json.isNull("sns_share_cnt"))
        {
            snsShareCnt = json.getInt("sns_share_cnt");
        }

        if(!json.isNull("friend_invite_count"))
        {
            friendInviteCount = json.getInt("friend_invite_count");
        }

        if(!json.isNull("ad_jewel"))
        {
            adJewel = json.getInt("ad_jewel");
        }

        if(!json.isNull("ad_gold"))
        {
            adGold = json.getInt("ad_gold");
        }

        if(!json.isNull("ad_heart"))
        {
            adHeart = json.getInt("ad_heart");
        }
    }
}
