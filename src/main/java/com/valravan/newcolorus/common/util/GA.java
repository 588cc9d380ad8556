/*
 * Sends screen views and event hits to a Google Analytics Tracker obtained from GlobalApplication.
 * trackScreen sends the name of a GAScreen. The three event methods all end in trackEventFull,
 * which sends the category name and fills the action and optional label from the enums' format
 * strings through String.format. Each entry point returns without sending when disabled is set,
 * when a required enum argument is missing, or when no default tracker is available.
 */
package com.valravan.newcolorus.common.util;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

public class GA {
    /**
     * Checked first by every public tracking method; while it is true they return before asking
     * for a tracker.
     */
    private static boolean disabled = false;


    public static void trackScreen(GAScreen gaScreen) {
        if(disabled) {
            return;
        }

        if(ObjectUtils.isNull(gaScreen)) {
            return;
        }

        // The tracker is fetched from the application on each call, and a missing one silently
        // drops the hit.
        Tracker t = GlobalApplication.getDefaultTracker();

        if(ObjectUtils.isNull(t)) {
            return;
        }

        // The screen name is set on the tracker itself before the hit is built, so the screen-view
        // hit sent next carries it.
        t.setScreenName(gaScreen.getName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sends the action format text unchanged and no label, which suits actions without
     * placeholders such as CLICK_ICON.
     */
    public static void trackEvent(GACategory gaCategory, GAAction gaAction) {
        trackEventFull(gaCategory, gaAction, null, null, null);
    }

    /**
     * Formats the action with the given arguments and sends no label; for example REWARD_DAY with
     * 3 yields the action "RewardDay3".
     */
    public static void trackEventArgs(GACategory gaCategory, GAAction gaAction, Object... actionArgs) {
        trackEventFull(gaCategory, gaAction, actionArgs, null, null);
    }

    /**
     * Action and label are each used as raw format text when their argument array is missing and
     * passed through String.format otherwise; the label is set only when gaLabel is given.
     * Example: COLOR, PURCHASE_PALETTE_SEQ with {4}, GOLD with {500} sends category "Color",
     * action "PcPttSeq4", label "Gold500".
     */
    public static void trackEventFull(GACategory gaCategory, GAAction gaAction, Object[] actionArgs, GALabel gaLabel, Object[] labelArgs) {
        if(disabled) {
            return;
        }

        if(ObjectUtils.isNull(gaCategory) || ObjectUtils.isNull(gaAction)) {
            return;
        }

        Tracker t = GlobalApplication.getDefaultTracker();

        if(ObjectUtils.isNull(t)) {
            return;
        }

        final HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();

        eventBuilder.setCategory(gaCategory.getName());

        if(ObjectUtils.isNull((Object) actionArgs)) {
            eventBuilder.setAction(gaAction.getFormat());
        } else {
            // A fixed Korean locale keeps the text independent of the device locale; placeholders
            // that do not match the arguments make String.format throw.
            eventBuilder.setAction(String.format(Locale.KOREA, gaAction.getFormat(), actionArgs));
        }

        if(ObjectUtils.isNull(gaLabel) == false) {
            if(ObjectUtils.isNull((Object) labelArgs)) {
                eventBuilder.setLabel(gaLabel.getFormat());
            } else {
                eventBuilder.setLabel(String.format(Locale.KOREA, gaLabel.getFormat(), labelArgs));
            }
        }

        t.send(eventBuilder.build());
    }

    public enum GACategory {
        ATTENDANCE("Attendance"),
        CANVAS("Canvas"),
        NAVER_WEB_TOON("NaverWebToon"),
        QUEST("Quest"),
        OFFERWALL("Offerwall"),
        GALLERY("Gallery"),
        CASH_ITEM("CashItem"),
        NON_CASH_ITEM("NonCashItem"),
        COLOR("Color"),
        LINE_COLOR("LineColor"),
        PUBLISH("Publish"),
        MENTAL("Mental"),
        BOAST("Boast"),
        SETTING("Setting"),
        HEART_SEND("HeartSend"),
        INVITE("Invite"),
        ACHIEVEMENT("Achievement"),
        TODAY_CANVAS("TodayCanvas"),
        TUTORIAL("Tutorial"),
        RE_PUBLISH("RePublish"),
        CONTEST_CANVAS("ContestCanvas"),
        FRIEND_INVITE("FriendInvite"),
        FRIEND_LIST("FriendList");

        String name;
        GACategory(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Action format strings for String.format: %d needs an integer argument, %s takes any object,
     * and positional ones take arguments in order, so REWARD_KIND_LEVEL with (2, 5) gives
     * "RewardKind2Lv.5".
     */
    public enum GAAction {
        REWARD_DAY("RewardDay%d"),
        ENTER_LIBRARY_SEQ("EnterLibSeq%d"),
        ENTER_CANVAS_SEQ("EnterCvSeq%d"),
        PURCHASE_CANVASSET_SEQ("PcCvSetSeq%d"),
        REWARD_LIBRARY_SEQ("RewardLibSeq%d"),
        MAKE_BACKGROUND_CANVASSET_SEQ("MakeBgCvSetSeq%d"),
        COMING_SOON_CLICK("ComingSoonClick%s"),
        CLICK_ICON("ClickIcon"),
        REFRESH_KIND("RefreshKind%d"),
        REWARD_KIND("RewardKind%d"),
        REWARD("Reward"),
        LIKE("Like%s"),
        SEE_SCORE_DETAIL_INFO("SeeScoreDetailInfo"),
        PURCHASE_PRODUCT_SEQ("PcPdSeq%d"),
        USE_PALETTE_SEQ("UsePttSeq%d"),
        USE_MAGIC_WAND("UseMagicWand"),
        PURCHASE_PALETTE_SEQ("PcPttSeq%d"),
        SEE_COLOR_PASS_PRODUCT_SEQ("SeeCrPassPdSeq%d"),
        PURCHASE_COLOR_PASS_PRODUCT_SEQ("PcCrPassPdSeq%d"),
        CHANGE_LINE_COLOR_SEQ("ChangeLineCrSeq%d"),
        SHARE_TO("ShareTo%s"),
        PURCHASE_FILTER_SEQ("PcFilterSeq%d"),
        PUBLISHED("Published"),
        PURCHASE_MENTAL("PcMental"),
        SHARE_TO_KASTORY("ShareToKastory"),
        SHOW("Show"),
        BOAST("Boast"),
        BGM("Bgm%s"),
        SOUND("Sound%s"),
        NOTICE_PUSH("NoticePush%s"),
        FOLLOW_PUSH("FollowPush%s"),
        PUSH("Push%s"),
        AUTO_SAVE("AutoSave%s"),
        OPEN_PROFILE("OpenProfile%s"),
        COUPON("Coupon"),
        CHANGE_NAME("ChangeName"),
        ACCOUNT_LINKED("AccountLinked%s"),
        LOGOUT("Logout"),
        TERMINATE("Terminate"),
        SEND("Send"),
        INVITE("Invite"),
        REWARD_STEP("RewardStep%d"),
        REWARD_KIND_LEVEL("RewardKind%1$dLv.%2$d"),
        START("Start"),
        END("End"),
        /**
         * The first argument is text placed before "FixQuest" and the second an integer, so
         * ("Daily", 7) gives "DailyFixQuest7".
         */
        FIX_QUEST("%1$sFixQuest%2$d"),
        RE_PUBLISHED("RePublished");

        String format;
        GAAction(String format) {
            this.format = format;
        }

        public String getFormat() {
            return format;
        }
    }

    /**
     * COUPON_CODE is a bare %s, so that label becomes the text of the first label argument.
     */
    public enum GALabel {
        QUEST_SEQ("QuestSeq%d"),
        GOLD("Gold%d"),
        COLOR_SEQ("ColorSeq%d"),
        FREE("Free"),
        PAY("Pay"),
        RENTAL("Rental"),
        PERMANENT("Permanent"),
        COUPON_CODE("%s");

        String format;
        GALabel(String format) {
            this.format = format;
        }

        public String getFormat() {
            return format;
        }
    }

    /**
     * Screen names sent by trackScreen.
     */
    public enum GAScreen {
        SCREEN_INTRO("Intro"),
        SCREEN_LOADING("Loading"),
        SCREEN_LIBRARY("Library"),
        SCREEN_CANVAS("Canvas"),
        SCREEN_MYWORKS("MyWorks"),
        SCREEN_GALLERY("Gallery"),
        SCREEN_SHOP("Shop"),
        SCREEN_PAINT("Paint"),
        SCREEN_USERPAGE("UserPage"),
        SCREEN_TUTORIAL("Tutorial");

        String name;

        GAScreen(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
