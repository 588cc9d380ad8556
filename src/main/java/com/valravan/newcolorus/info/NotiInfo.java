/*
 * Tracks whether the user has unseen gifts, feedback, notices or achievements. fetchSeq asks the
 * server for the newest sequence number of each kind and stores them in static fields. hasNew
 * compares each number with the last-viewed value kept in AppPreferences. updateSeq records what
 * the user has seen, and setNotiFlag sets the achievement flag. Every change ends with a broadcast
 * so listeners can redraw their badges.
 */
package com.valravan.newcolorus.info;

import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.dto.user.MyUser;

import org.json.JSONException;
import org.json.JSONObject;

public class NotiInfo {

    public enum NotiType {
        GIFT,
        FEEDBACK,
        NOTICE,
        ACHIEVEMENT
    }

    public enum GiftType {
        NONE,
        HEART,
        INVITE,
        COUPON,
        ADMIN,
        CONTEST_REWARD,
        MONTHLY,
        FACEBOOK_ACCOUNT_LINK,
        PURCHASE_MONEY
    }

    /**
     * These hold the newest sequence numbers reported by the server; an item counts as new while
     * its number exceeds the last-viewed value stored in AppPreferences.
     */
    private static int giftSeq;
    private static int feedSeq;
    private static int noticeSeq;
    /**
     * The achievement state is a plain flag rather than a sequence, set from the server reply or
     * from setNotiFlag.
     */
    private static boolean newAchieve;

    /**
     * After zeroing, no sequence kind can report new items against a stored value of zero or more
     * until fetchSeq runs again.
     */
    public static void reset() {
        newAchieve = false;
        giftSeq = 0;
        feedSeq = 0;
        noticeSeq = 0;
    }

    /**
     * The stored value never drops below the last fetched number. For example, with giftSeq 12 and
     * seq 10, 12 is stored and hasNewGift turns false. ACHIEVEMENT falls through without storing
     * anything.
     */
    public static void updateSeq(NotiType notiType, int seq) {
        switch (notiType) {
            case GIFT: AppPreferences.setLatestGiftSeq(Math.max(seq, giftSeq)); break;
            case FEEDBACK: AppPreferences.setLatestFeedbackSeq(Math.max(seq, feedSeq)); break;
            case NOTICE: AppPreferences.setLatestViewNoticeSeq(Math.max(seq, noticeSeq)); break;
        }

        BroadcastSender.sendNotiBroadcast();
    }

    /**
     * Only ACHIEVEMENT has a flag, so the other types only trigger the broadcast.
     */
    public static void setNotiFlag(NotiType notiType, boolean flag) {
        switch (notiType) {
            case ACHIEVEMENT: newAchieve = flag; break;
        }

        BroadcastSender.sendNotiBroadcast();
    }

    public static boolean hasNewGift() {
        return hasNew(NotiType.GIFT);
    }

    public static boolean hasNewFeedback() {
        return hasNew(NotiType.FEEDBACK);
    }

    public static boolean hasNewAchievement() {
        return hasNew(NotiType.ACHIEVEMENT);
    }

    /**
     * NOTICE is left out, so unseen notices alone do not make this true.
     */
    public static boolean hasAnyNew() {
        return hasNewGift() || hasNewFeedback() || hasNewAchievement();
    }

    public static boolean hasNew(NotiType notiType) {
        switch (notiType) {
            case GIFT: {
                int latestGiftSeq = AppPreferences.getLatestGiftSeq();
                return giftSeq > latestGiftSeq;
            }

            case FEEDBACK: {
                int latestFeedbackSeq = AppPreferences.getLatestFeedbackSeq();
                return feedSeq > latestFeedbackSeq;
            }

            case NOTICE: {
                int latestViewNoticeSeq = AppPreferences.getLatestViewNoticeSeq();
                return noticeSeq > latestViewNoticeSeq;
            }

            case ACHIEVEMENT: return newAchieve;
        }

        return false;
    }

    public static void fetchSeq() {

        new Server().get(NetInfo.RequestAPI.USER_GET_RESPONSESEQ).setListener(new Server.ResponseListener() {
            @Override
            public void onSuccess(NetInfo.RequestAPI requestAPI, Server.Response response) {
                try {
                    JSONObject data = response.getJson();

                    // A missing or null key leaves the earlier value in place. If a getter throws
                    // partway through, the fields read before it keep their new values.
                    if(!data.isNull("seq_info")) {
                        JSONObject seqInfo = data.getJSONObject("seq_info");

                        if(!seqInfo.isNull("mailbox_seq")) { giftSeq = seqInfo.getInt("mailbox_seq"); }
                        if(!seqInfo.isNull("feed_seq")) { feedSeq = seqInfo.getInt("feed_seq"); }
                        if(!seqInfo.isNull("notice_seq")) { noticeSeq = seqInfo.getInt("notice_seq"); }
                        // Only the value 1 counts as a new achievement; any other number clears
                        // the flag.
                        if(!seqInfo.isNull("new_achieve")) { newAchieve = seqInfo.getInt("new_achieve") == 1; }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The broadcast is sent on success, on a parse error and on failure alike, so
                // listeners are refreshed in every case.
                BroadcastSender.sendNotiBroadcast();
            }

            @Override
            public void onFailure(NetInfo.RequestAPI requestAPI, Server.Response response, ServerError error) {
                BroadcastSender.sendNotiBroadcast();
            }
        }).putParam("user_seq", MyUser.getInstance().getUserSeq()).send();
    }
}
