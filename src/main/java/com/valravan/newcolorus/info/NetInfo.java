/*
 * Maps each RequestAPI constant to the address of its server endpoint, and picks the terms,
 * privacy and FAQ page addresses by device language. getApiUrl is a stateless lookup: the caller
 * passes a constant and gets back a full address string, or an empty string. The three page
 * methods ask DeviceInfo for the language code on every call, so a language change shows up on the
 * next call. Each of them chooses between a Korean page and a page under an /en/ path. Nothing is
 * cached and no fields are shared, so the methods can be called in any order.
 */
package com.valravan.newcolorus.info;

import com.valravan.newcolorus.common.info.DeviceInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;

import java.util.Locale;

public class NetInfo {

    /**
     * Returns the absolute address for the given constant, or an empty string when
     * ObjectUtils.isNull reports the argument as null or when no case matches. Callers should
     * treat an empty result as "no endpoint" rather than pass it to a request.
     */
    public static String getApiUrl(RequestAPI api) {
        // The check must come before the switch, because switching on a null enum reference throws
        // a NullPointerException in Java.
        if(ObjectUtils.isNull(api)) { return ""; }

        // Each case returns at once, so there is no fall-through between cases. Most addresses are
        // the api.example host followed by a path built from the constant's words. For example,
        // USER_GET_USERINFO_DETAIL gives /user/get/userInfo/detail.
        switch (api) {
            // User
            case USER_LOGIN: return "https://api.example/user/login";
            case USER_GET_DATA: return "https://api.example/user/get/data";
            case USER_GET_USERINFO: return "https://api.example/user/get/userInfo";
            case USER_GET_USERINFO_DETAIL: return "https://api.example/user/get/userInfo/detail";
            case USER_GET_USERINFO_PROFILE: return "https://api.example/user/get/userInfo/profile";
            case USER_UPDATE_INFO: return "https://api.example/user/update/info";
            case USER_GET_ATTENDANCE: return "https://api.example/user/get/attendance";
            case USER_GET_SLIDEINFO: return "https://api.example/user/get/slideInfo";
            case USER_USE_HEART: return "https://api.example/user/use/heart";
            case USER_GET_REWARD_DAILYCANVAS: return "https://api.example/user/get/reward/dailyCanvas";
            case USER_GET_GALLERY: return "https://api.example/user/get/gallery";
            case USER_UPLOAD_COLORCURE: return "https://api.example/user/upload/colorcure";
            case USER_GET_MAILBOX: return "https://api.example/user/get/mailbox";
            case USER_TAKE_MAILBOX_ITEM: return "https://api.example/user/take/mailbox/item";
            case USER_SEND_HEART: return "https://api.example/user/send/heart";
            case USER_GET_FEED: return "https://api.example/user/get/feed";
            case USER_LIKE_COLORCURE: return "https://api.example/user/like/colorcure";
            case USER_GET_RESPONSESEQ: return "https://api.example/user/get/responseSeq";
            case USER_BUY_ITEM: return "https://api.example/user/buy/item";
            case USER_UPDATE_COLORCURE: return "https://api.example/user/update/colorcure";
            case USER_GET_PUBLISHLIST: return "https://api.example/user/get/publishList";
            case USER_GET_POINTINFO: return "https://api.example/user/get/pointInfo";
            case USER_GET_PRODUCTLIST: return "https://api.example/user/get/productList";
            case USER_GET_EXCHANGE_PRODUCTLIST: return "https://api.example/user/get/exchange/productList";
            case USER_EXCHANGE_MONEY: return "https://api.example/user/exchange/money";
            case USER_CHARGE_READY: return "https://api.example/user/charge/ready";
            case USER_CHARGE_COMPLETE: return "https://api.example/user/charge/complete";
            case USER_MAKE_BACKGROUND: return "https://api.example/user/make/background";
            case USER_GET_LIBRARY_REWARD: return "https://api.example/user/get/library/reward";
            case USER_GET_SNSSHARE_REWARD: return "https://api.example/user/get/snsShare/reward";
            case USER_BUY_MENTALANALYTICS: return "https://api.example/user/buy/mentalAnalytics";
            case USER_INVITE_USER: return "https://api.example/user/invite/user";
            case USER_GET_BOAST_REWARD: return "https://api.example/user/get/boast/reward";
            case USER_DELETE_USER: return "https://api.example/user/delete/user";
            case USER_GET_TUTORIAL_REWARD: return "https://api.example/user/get/tutorial/reward";
            case USER_GET_ACHIEVEMENTLIST: return "https://api.example/user/get/achievementList";
            case USER_GET_ACHIEVE_REWARD: return "https://api.example/user/get/achieve/reward";
            case USER_GET_QUESTLIST: return "https://api.example/user/get/questList";
            case USER_GET_REFRESH_QUEST: return "https://api.example/user/get/refresh/quest";
            case USER_GET_QUEST_REWARD: return "https://api.example/user/get/quest/reward";
            case USER_GET_USERINFO_MONEY: return "https://api.example/user/get/userInfo/money";
            case USER_GET_COUPON_REWARD: return "https://api.example/user/get/coupon/reward";
            // Unlike its neighbours, this path has no /user segment even though the constant sits
            // in the user group. The spelling "applecation" is part of the address and must match
            // the server.
            case GET_APPLECATION_VERSION: return "https://api.example/get/applecation/version";
            case USER_GET_AD_POPUPINFO: return "https://api.example/user/get/ad/popupInfo";
            case USER_DELETE_COLORCURE: return "https://api.example/user/delete/colorcure";
            case USER_GET_PACKAGELIST: return "https://api.example/user/get/packageList";
            case USER_PULLING_COLORCURE: return "https://api.example/user/pulling/colorcure";

            // Play
            case PLAY_GET_CONTESTINFO: return "https://api.example/play/get/contestInfo";
            case PLAY_JOIN_CONTEST: return "https://api.example/play/join/contest";
            case PLAY_GET_CONTESTRANK: return "https://api.example/play/get/contestRank";
            case PLAY_GET_CONTESTREWARD: return "https://api.example/play/get/contestReward";
            case PLAY_GET_VOTELIST: return "https://api.example/play/get/voteList";
            case PLAY_VOTE_CONTEST: return "https://api.example/play/vote/contest";
            case PLAY_GET_VOTECOUNTREWARD: return "https://api.example/play/get/voteCountReward";

            // These two constants sit after the play group but resolve to /user/ paths.
            case USER_FOLLOW_REQUEST: return "https://api.example/user/follow/request";
            case USER_GET_FRIENDLIST: return "https://api.example/user/get/friendList";

            // Oper
            case USER_SET_BALANCEJEWEL: return "https://api.example/user/set/balanceJewel";
            case OPER_GET_PRESENTLIST: return "https://api.example/oper/get/presentList";
            case OPER_SEND_PRESENT: return "https://api.example/oper/send/present";
            case OPER_GET_REPLYLIST: return "https://api.example/oper/get/replyList";
            case OPER_WRITE_REPLY: return "https://api.example/oper/write/reply";
            case OPER_DELETE_REPLY: return "https://api.example/oper/delete/reply";
            case OPER_REPORT_REPLY: return "https://api.example/oper/report/reply";
            case OPER_SET_DIRECTCHARGE: return "https://api.example/oper/set/directCharge";
            case OPER_SET_EXTEND_HEARTINVEN: return "https://api.example/oper/set/extend/heartInven";
            case OPER_GET_UNEAMEDREWARD: return "https://api.example/oper/get/uneamedReward";
            case USER_SEND_HEARTREQUEST: return "https://api.example/user/send/heartRequest";
            case USER_SEND_HEARTRESPONSE: return "https://api.example/user/send/heartResponse";
            case OPER_GET_ATTENDANCEREWARD: return "https://api.example/oper/get/attendanceReward";
            case USER_SET_INCREASE_VIEWADMONEY: return "https://api.example/user/set/increase/viewAdMoney";

            // Gift
            case AVOCADO_GIFT_REQUEST: return "https://gift.example/app/get_user_data.php";
            case OPER_AVOCADO_GIFT: return "https://api.example/oper/avocado/gift";
        }

        // Every constant declared in RequestAPI currently has a case above, so this line is
        // reached only for constants added later without a matching case. Java also requires a
        // return here, because the compiler does not treat a switch statement over an enum as
        // exhaustive. A constant added to RequestAPI without a case therefore yields "" silently,
        // not a compile error.
        return "";
    }

    /**
     * Constants are grouped by comments only. The group a constant sits in does not decide its
     * address, since getApiUrl maps each one explicitly.
     */
    public enum RequestAPI {
        // User
        USER_LOGIN,
        USER_GET_DATA,
        USER_GET_USERINFO,
        USER_GET_USERINFO_DETAIL,
        USER_GET_USERINFO_PROFILE,
        USER_UPDATE_INFO,
        USER_GET_ATTENDANCE,
        USER_GET_SLIDEINFO,
        USER_USE_HEART,
        USER_GET_REWARD_DAILYCANVAS,
        USER_GET_GALLERY,
        USER_UPLOAD_COLORCURE,
        USER_GET_MAILBOX,
        USER_TAKE_MAILBOX_ITEM,
        USER_SEND_HEART,
        USER_GET_FEED,
        USER_LIKE_COLORCURE,
        USER_GET_RESPONSESEQ,
        USER_BUY_ITEM,
        USER_UPDATE_COLORCURE,
        USER_GET_PUBLISHLIST,
        USER_GET_POINTINFO,
        USER_GET_PRODUCTLIST,
        USER_GET_EXCHANGE_PRODUCTLIST,
        USER_EXCHANGE_MONEY,
        USER_CHARGE_READY,
        USER_CHARGE_COMPLETE,
        USER_MAKE_BACKGROUND,
        USER_GET_LIBRARY_REWARD,
        USER_GET_SNSSHARE_REWARD,
        USER_BUY_MENTALANALYTICS,
        USER_INVITE_USER,
        USER_GET_BOAST_REWARD,
        USER_DELETE_USER,
        USER_GET_TUTORIAL_REWARD,
        USER_GET_ACHIEVEMENTLIST,
        USER_GET_ACHIEVE_REWARD,
        USER_GET_QUESTLIST,
        USER_GET_REFRESH_QUEST,
        USER_GET_QUEST_REWARD,
        USER_GET_USERINFO_MONEY,
        USER_GET_COUPON_REWARD,
        GET_APPLECATION_VERSION,
        USER_GET_AD_POPUPINFO,
        USER_DELETE_COLORCURE,
        USER_GET_PACKAGELIST,
        USER_PULLING_COLORCURE,

        // Play
        PLAY_GET_CONTESTINFO,
        PLAY_JOIN_CONTEST,
        PLAY_GET_CONTESTRANK,
        PLAY_GET_CONTESTREWARD,
        PLAY_GET_VOTELIST,
        PLAY_VOTE_CONTEST,
        PLAY_GET_VOTECOUNTREWARD,

        /**
         * Declared without a group comment of their own, between the play and oper groups.
         */
        USER_FOLLOW_REQUEST,
        USER_GET_FRIENDLIST,

        // Oper
        OPER_GET_PRESENTLIST,
        OPER_SEND_PRESENT,
        USER_SET_BALANCEJEWEL,
        OPER_GET_REPLYLIST,
        OPER_WRITE_REPLY,
        OPER_DELETE_REPLY,
        OPER_REPORT_REPLY,
        OPER_SET_DIRECTCHARGE,
        OPER_SET_EXTEND_HEARTINVEN,
        OPER_GET_UNEAMEDREWARD,
        USER_SEND_HEARTREQUEST,
        USER_SEND_HEARTRESPONSE,
        OPER_GET_ATTENDANCEREWARD,
        USER_SET_INCREASE_VIEWADMONEY,

        // Gift
        AVOCADO_GIFT_REQUEST,
        OPER_AVOCADO_GIFT,
    }

    /**
     * Picks the Korean terms page when the language code is "ko" (the language of Locale.KOREA),
     * and the /en/ page for every other code. For example, "ja" or "en" both get the /en/ address.
     */
    public static String getTermsUrl() {
        String languageCode = DeviceInfo.getLanguageCode();

        // The call is made on the constant side, so a null language code makes equals return false
        // and falls to the English page instead of throwing.
        if (Locale.KOREA.getLanguage().equals(languageCode)) {
            return "http://static.example/app/terms.php";
        } else {
            return "http://static.example/app/en/terms.php";
        }
    }

    /**
     * Same language rule as getTermsUrl: "ko" gets the Korean privacy page, and any other code or
     * null gets the /en/ one.
     */
    public static String getPrivacyUrl() {
        String languageCode = DeviceInfo.getLanguageCode();

        if (Locale.KOREA.getLanguage().equals(languageCode)) {
            return "http://static.example/app/privacy.php";
        } else {
            return "http://static.example/app/en/privacy.php";
        }
    }

    /**
     * Returns a format template, not a finished address. The caller must fill five positional %n$s
     * slots in this order: id, device, osType, osVersion, gameVersion. For example, String.format
     * with "42", "phone", "android", "14", "1.0" gives
     * ...?id=42&device=phone&osType=android&osVersion=14&gameVersion=1.0.
     */
    public static String getFaqUrl() {
        String languageCode = DeviceInfo.getLanguageCode();

        if (Locale.KOREA.getLanguage().equals(languageCode)) {
            // The Korean and English templates differ only in the /en/ path segment. Keep their
            // placeholder numbering identical so one String.format call works for both.
            return "http://static.example/app/faq.php?id=%1$s&device=%2$s&osType=%3$s&osVersion=%4$s&gameVersion=%5$s";
        } else {
            return "http://static.example/app/en/faq.php?id=%1$s&device=%2$s&osType=%3$s&osVersion=%4$s&gameVersion=%5$s";
        }
    }
}
