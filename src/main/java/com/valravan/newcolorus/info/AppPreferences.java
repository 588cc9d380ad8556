/*
 * Wraps two private Android SharedPreferences files in static getters and setters for app, user
 * and guest state, so callers never touch the stores directly. Every accessor first resolves its
 * store through GlobalApplication.getInstance(). When no application instance exists, reads return
 * a fixed fallback and writes return without storing anything. Writes go through an editor and
 * apply(), so the in-memory value changes at once while the disk write finishes in the background.
 * The guest id has a file of its own, so clearing the main file leaves it in place, while every
 * other key shares the main file.
 */
package com.valravan.newcolorus.info;

import android.content.Context;
import android.content.SharedPreferences;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.common.info.DeviceInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.user.MyUser;

/**
 * Holds no state of its own: every value lives in one of the two preference files. Because all
 * methods are static, any caller sees the same data once the application singleton is set.
 */
public class AppPreferences {

    // ===========================================================
    // Methods
    // ===========================================================

    private static SharedPreferences guestPreferences() {
        // Returns null instead of throwing while the application singleton is unset. That is why
        // every public caller checks the result before using it.
        if (ObjectUtils.isNull(GlobalApplication.getInstance())) {
            return null;
        }
        // This store is a different file from the one preferences() opens, so clearPreferences()
        // cannot reach the guest id. Android hands back the same cached instance for the same name
        // within a process, so the repeated lookups in each method are cheap.
        return GlobalApplication.getInstance().getSharedPreferences("nr_ColorUs", Context.MODE_PRIVATE);
    }

    /**
     * Overwrites the guest id. Passing null removes the key, so the next getGuestUserId() call
     * generates and stores a fresh id.
     */
    public static void setGuestUserId(String value) {
        if (ObjectUtils.isNull(guestPreferences())) {
            return;
        }
        SharedPreferences.Editor editor = guestPreferences().edit();
        editor.putString("prefer_guest_user_id", value);
        editor.apply();
    }

    /**
     * Creates the guest id lazily. The first read with nothing stored makes a UUID through
     * DeviceInfo, saves it and returns it. Later reads return that same value until the key is
     * removed.
     */
    public static String getGuestUserId() {
        if (ObjectUtils.isNull(guestPreferences())) {
            // With no application instance the result is an empty string, and nothing is generated
            // or saved.
            return "";
        }
        // Reading with a null default lets the check below tell an absent key apart from a stored
        // id.
        String guestUserId = guestPreferences().getString("prefer_guest_user_id", null);
        if (ObjectUtils.isNull(guestUserId)) {
            guestUserId = DeviceInfo.generateUuid();
            // apply() updates the in-memory map before returning, so a read right after this one
            // sees the saved id instead of generating a second one.
            setGuestUserId(guestUserId);
        }
        return guestUserId;
    }

    private static SharedPreferences preferences() {
        // Uses the same fallback as guestPreferences(): null while the application is missing.
        // Each public accessor below turns that null into its own default value.
        if (ObjectUtils.isNull(GlobalApplication.getInstance())) {
            return null;
        }
        // Opens the main store that holds every key below; clearPreferences() empties only this
        // file.
        return GlobalApplication.getInstance().getSharedPreferences("ColorUs", Context.MODE_PRIVATE);
    }

    /**
     * Drops every key in the main store at once, so afterwards each getter returns its own
     * default. For example, isHealingMusic() gives true and getUserType() gives NONE, while the
     * guest id file is left as it was.
     */
    public static void clearPreferences() {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        // The clear is queued on the same editor before apply(), so in-memory readers see an empty
        // store as soon as apply() returns.
        editor.clear();
        editor.apply();
    }

    /**
     * The two unset cases give opposite answers: true when the store is unavailable, but false for
     * an unset key once the store exists.
     */
    public static boolean isDatabaseCopyComplete() {
        if (ObjectUtils.isNull(preferences())) {
            return true;
        }
        return preferences().getBoolean("prefer_is_database_copy_complete", false);
    }

    /**
     * apply() returns before the disk write ends; reads in the same process see the new flag
     * immediately.
     */
    public static void setDatabaseCopyComplete(boolean value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("prefer_is_database_copy_complete", value);
        editor.apply();
    }

    /**
     * Stores an on/off switch. Each boolean getter in this class picks its own default, and this
     * one treats an unset key as on.
     */
    public static void setHealingMusic(boolean value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("prefer_is_healing_music", value);
        editor.apply();
    }

    /**
     * Both the missing-store path and an unset key give true, so this reads as on until something
     * stores false.
     */
    public static boolean isHealingMusic() {
        if (ObjectUtils.isNull(preferences())) {
            return true;
        }
        return preferences().getBoolean("prefer_is_healing_music", true);
    }

    /**
     * Stored separately from the on/off switch, so turning the music off keeps the repeat choice
     * for the next time it is on.
     */
    public static void setRepeatHealingMusic(boolean value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("prefer_is_repeat_healing_music", value);
        editor.apply();
    }

    /**
     * Reads false both with no store and with an unset key.
     */
    public static boolean isRepeatHealingMusic() {
        if (ObjectUtils.isNull(preferences())) {
            return false;
        }
        return preferences().getBoolean("prefer_is_repeat_healing_music", false);
    }

    /**
     * Stores the int exactly as given with no range check, so callers must keep it within whatever
     * list they index with it.
     */
    public static void setHealingMusicPosition(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_healing_music_position", value);
        editor.apply();
    }

    /**
     * Returns 0 both when nothing was stored and when the store is missing, so callers cannot tell
     * either case from a saved 0.
     */
    public static int getHealingMusicPosition() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_healing_music_position", 0);
    }

    /**
     * Stores the string verbatim; no date format is checked or parsed here.
     */
    public static void setLoginDate(String value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("prefer_login_date", value);
        editor.apply();
    }

    /**
     * Gives an empty string, never null, both when the key is unset and when the store is missing,
     * because "" is passed as the default.
     */
    public static String getLoginDate() {
        if (ObjectUtils.isNull(preferences())) {
            return "";
        }
        return preferences().getString("prefer_login_date", "");
    }

    /**
     * Takes no argument and records the reading of DeviceInfo.getUptimeMillis() at the moment of
     * the call.
     */
    public static void saveLoginLocalTime() {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putLong("prefer_login_local_time", DeviceInfo.getUptimeMillis());
        editor.apply();
    }

    public static long getLoginLocalTime() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        // When nothing was saved the default is a fresh reading of DeviceInfo.getUptimeMillis().
        // Subtracting the result from a new reading straight away then gives about 0, not a large
        // gap. With no store at all the method returns 0 instead.
        return preferences().getLong("prefer_login_local_time", DeviceInfo.getUptimeMillis());
    }

    /**
     * This key has no prefer_ prefix, and neither do login_token, game_id and user_type. Renaming
     * any key orphans values already stored on devices, so the literal strings must stay as they
     * are.
     */
    public static void setUserSeq(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("user_seq", value);
        editor.apply();
    }

    public static int getUserSeq() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("user_seq", 0);
    }

    /**
     * Stores the token as given in the private main store; clearPreferences() removes it along
     * with everything else.
     */
    public static void setLoginToken(String value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("login_token", value);
        editor.apply();
    }

    /**
     * An empty string means no token, both for an unset key and for a missing store.
     */
    public static String getLoginToken() {
        if (ObjectUtils.isNull(preferences())) {
            return "";
        }
        return preferences().getString("login_token", "");
    }

    /**
     * Like every int setter here, this overwrites the number outright. Incrementing means the
     * caller gets, adds and sets, and that sequence is not atomic when several threads update the
     * same counter.
     */
    public static void setVoteTotalCount(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_vote_total_count", value);
        editor.apply();
    }

    /**
     * Falls back to 0 when unset or when the store is missing.
     */
    public static int getVoteTotalCount() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_vote_total_count", 0);
    }

    /**
     * Stored independently of the current heart count, so nothing here caps setMyHeartCount() at
     * this value.
     */
    public static void setHeartMaxCount(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_heart_max_count", value);
        editor.apply();
    }

    public static int getHeartMaxCount() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_heart_max_count", 0);
    }

    /**
     * Overwrites the level as given, with no range check.
     */
    public static void setHeartLevel(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_heart_level", value);
        editor.apply();
    }

    public static int getHeartLevel() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_heart_level", 0);
    }

    /**
     * Stored under a key without the prefer_ prefix.
     */
    public static void setGameId(String value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("game_id", value);
        editor.apply();
    }

    /**
     * Returns an empty string when unset or when the store is missing.
     */
    public static String getGameId() {
        if (ObjectUtils.isNull(preferences())) {
            return "";
        }
        return preferences().getString("game_id", "");
    }

    /**
     * Overwrites the count outright, with no bound against getHeartMaxCount().
     */
    public static void setMyHeartCount(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_my_heart_count", value);
        editor.apply();
    }

    public static int getMyHeartCount() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_my_heart_count", 0);
    }

    /**
     * Passing null removes the key, which makes the getter below return null.
     */
    public static void setMyHeartDate(String value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("prefer_my_heart_date", value);
        editor.apply();
    }

    /**
     * The two unset cases return different values: an empty string when the store is missing, but
     * null for an unset key. Callers need to handle both before using the date.
     */
    public static String getMyHeartDate() {
        if (ObjectUtils.isNull(preferences())) {
            return "";
        }
        return preferences().getString("prefer_my_heart_date", null);
    }

    /**
     * Gold and jewel balances each sit under their own key and are overwritten outright.
     */
    public static void setMyGoldCount(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_my_gold_count", value);
        editor.apply();
    }

    public static int getMyGoldCount() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_my_gold_count", 0);
    }

    /**
     * Follows the same overwrite rule as setMyGoldCount(), under a separate key.
     */
    public static void setMyJewelCount(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_my_jewel_count", value);
        editor.apply();
    }

    public static int getMyJewelCount() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_my_jewel_count", 0);
    }

    /**
     * The share, invite, upload and boast counters each use their own key, and each getter returns
     * 0 when unset.
     */
    public static void setSnsShareCount(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_sns_share_count", value);
        editor.apply();
    }

    public static int getSnsShareCount() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_sns_share_count", 0);
    }

    /**
     * This key is distinct from prefer_invite_count, which getInviteCount() reads.
     */
    public static void setFriendInviteCount(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_friend_invite_count", value);
        editor.apply();
    }

    public static int getFriendInviteCount() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_friend_invite_count", 0);
    }

    /**
     * Overwrites the stored upload count outright.
     */
    public static void setUploadCount(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_upload_count", value);
        editor.apply();
    }

    public static int getUploadCount() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_upload_count", 0);
    }

    /**
     * Overwrites the stored boast count outright.
     */
    public static void setBoastCount(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_boast_count", value);
        editor.apply();
    }

    public static int getBoastCount() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_boast_count", 0);
    }

    /**
     * This key is separate from prefer_avocado_latest_view_gift_seq, which setLatestViewGiftSeq()
     * writes, so the two gift sequence numbers never overwrite each other.
     */
    public static void setLatestGiftSeq(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_latest_gift_seq", value);
        editor.apply();
    }

    public static int getLatestGiftSeq() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_latest_gift_seq", 0);
    }

    /**
     * Keeps the feedback sequence number under its own key; 0 until one is stored.
     */
    public static void setLatestFeedbackSeq(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_latest_feedback_seq", value);
        editor.apply();
    }

    public static int getLatestFeedbackSeq() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_latest_feedback_seq", 0);
    }

    /**
     * Keeps the notice sequence number under its own key; 0 until one is stored.
     */
    public static void setLatestViewNoticeSeq(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_latest_view_notice_seq", value);
        editor.apply();
    }

    public static int getLatestViewNoticeSeq() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_latest_view_notice_seq", 0);
    }

    /**
     * Stored as a raw int, and an unset key reads as 0, so category 0 is the effective starting
     * value.
     */
    public static void setGalleryCategory(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_gallery_category", value);
        editor.apply();
    }

    public static int getGalleryCategory() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_gallery_category", 0);
    }

    /**
     * The like, notice and follow alarm switches and the effect switch below all read true until
     * false is stored, even while the store is missing.
     */
    public static void setLikeAlarm(boolean value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("prefer_is_like_alarm", value);
        editor.apply();
    }

    public static boolean isLikeAlarm() {
        if (ObjectUtils.isNull(preferences())) {
            return true;
        }
        return preferences().getBoolean("prefer_is_like_alarm", true);
    }

    /**
     * Independent of the other alarm switches; changing one leaves the rest untouched.
     */
    public static void setNoticeAlarm(boolean value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("prefer_is_notice_alarm", value);
        editor.apply();
    }

    public static boolean isNoticeAlarm() {
        if (ObjectUtils.isNull(preferences())) {
            return true;
        }
        return preferences().getBoolean("prefer_is_notice_alarm", true);
    }

    /**
     * Independent of the other alarm switches; reads true until false is stored.
     */
    public static void setFollowAlarm(boolean value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("prefer_is_follow_alarm", value);
        editor.apply();
    }

    public static boolean isFollowAlarm() {
        if (ObjectUtils.isNull(preferences())) {
            return true;
        }
        return preferences().getBoolean("prefer_is_follow_alarm", true);
    }

    /**
     * Reads true both with no store and with an unset key.
     */
    public static void setEffect(boolean value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("prefer_is_effect", value);
        editor.apply();
    }

    public static boolean isEffect() {
        if (ObjectUtils.isNull(preferences())) {
            return true;
        }
        return preferences().getBoolean("prefer_is_effect", true);
    }

    /**
     * Unlike the alarm switches, this flag reads false by default.
     */
    public static void setLogout(boolean value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("prefer_is_logout", value);
        editor.apply();
    }

    public static boolean isLogout() {
        if (ObjectUtils.isNull(preferences())) {
            return false;
        }
        return preferences().getBoolean("prefer_is_logout", false);
    }

    /**
     * Reads false until true is stored.
     */
    public static void setComplete(boolean value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("prefer_is_complete", value);
        editor.apply();
    }

    public static boolean isComplete() {
        if (ObjectUtils.isNull(preferences())) {
            return false;
        }
        return preferences().getBoolean("prefer_is_complete", false);
    }

    /**
     * The free-color date getters return null, not an empty string, both when the key is unset and
     * when the store is missing.
     */
    public static void setColorFreeBuyDate(String value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("prefer_color_free_buy_date", value);
        editor.apply();
    }

    public static String getColorFreeBuyDate() {
        if (ObjectUtils.isNull(preferences())) {
            return null;
        }
        return preferences().getString("prefer_color_free_buy_date", null);
    }

    /**
     * Stored verbatim; no ordering against the buy date is checked here.
     */
    public static void setColorFreeExpiredDate(String value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("prefer_color_free_expired_date", value);
        editor.apply();
    }

    public static String getColorFreeExpiredDate() {
        if (ObjectUtils.isNull(preferences())) {
            return null;
        }
        return preferences().getString("prefer_color_free_expired_date", null);
    }

    /**
     * Reads false until true is stored, in both unset cases.
     */
    public static void setZoomGuideComplete(boolean value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("prefer_is_zoom_guide_complete", value);
        editor.apply();
    }

    public static boolean isZoomGuideComplete() {
        if (ObjectUtils.isNull(preferences())) {
            return false;
        }
        return preferences().getBoolean("prefer_is_zoom_guide_complete", false);
    }

    /**
     * The publish and review view counters overwrite their values outright and read 0 when unset.
     */
    public static void setPublishCount(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_publish_count", value);
        editor.apply();
    }

    public static int getPublishCount() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_publish_count", 0);
    }

    public static void setReviewViewCount(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_review_view_count", value);
        editor.apply();
    }

    public static int getReviewViewCount() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_review_view_count", 0);
    }

    /**
     * Reads false until true is stored.
     */
    public static void setReview(boolean value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("prefer_is_review", value);
        editor.apply();
    }

    public static boolean isReview() {
        if (ObjectUtils.isNull(preferences())) {
            return false;
        }
        return preferences().getBoolean("prefer_is_review", false);
    }

    /**
     * Reads false both with no store and with an unset key.
     */
    public static void setAgree(boolean value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("prefer_is_agree", value);
        editor.apply();
    }

    public static boolean isAgree() {
        if (ObjectUtils.isNull(preferences())) {
            return false;
        }
        return preferences().getBoolean("prefer_is_agree", false);
    }

    /**
     * The getter and setter for this flag share one key literal; changing one without the other
     * splits them.
     */
    public static boolean isStartPackPurchased() {
        if (ObjectUtils.isNull(preferences())) {
            return false;
        }
        return preferences().getBoolean("prefer_is_start_pack_purchased", false);
    }

    public static void setStartPackPurchased(boolean value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("prefer_is_start_pack_purchased", value);
        editor.apply();
    }

    /**
     * Reads prefer_invite_count, a different key from the one behind getFriendInviteCount(), so
     * the two counts are independent.
     */
    public static int getInviteCount() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_invite_count", 0);
    }

    /**
     * Reads 0 when unset, as does the fix quest progress below.
     */
    public static int getMentalAnalyticsFreeCount() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_mental_analytics_free_count", 0);
    }

    public static void setMentalAnalyticsFreeCount(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_mental_analytics_free_count", value);
        editor.apply();
    }

    /**
     * Stored as a plain int with no range check on either side.
     */
    public static int getFixQuestProgress() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_fix_quest_progress", 0);
    }

    public static void setFixQuestProgress(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_fix_quest_progress", value);
        editor.apply();
    }

    public static void setAutoSave(boolean value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("prefer_is_auto_save", value);
        editor.apply();
    }

    /**
     * An unset key reads as true, but a missing store gives false, so callers see false before the
     * application exists.
     */
    public static boolean isAutoSave() {
        if (ObjectUtils.isNull(preferences())) {
            return false;
        }
        return preferences().getBoolean("prefer_is_auto_save", true);
    }

    public static void setPrivateProfile(boolean value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("prefer_is_private_profile", value);
        editor.apply();
    }

    /**
     * Follows the same pattern as isAutoSave(): true for an unset key, false when the store is
     * missing.
     */
    public static boolean isPrivateProfile() {
        if (ObjectUtils.isNull(preferences())) {
            return false;
        }
        return preferences().getBoolean("prefer_is_private_profile", true);
    }

    /**
     * Each of the three trophy kinds has a value key and a separate _count key. setTrophyCrown()
     * and setTrophyCrownCount() therefore write different entries.
     */
    public static void setTrophyCrown(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_trophy_crown", value);
        editor.apply();
    }

    public static void setTrophyEdge(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_trophy_edge", value);
        editor.apply();
    }

    public static void setTrophyStar(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_trophy_star", value);
        editor.apply();
    }

    /**
     * The count entries are read back by getTrophyCrownCount() and its siblings, not by
     * getTrophyCrown().
     */
    public static void setTrophyCrownCount(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_trophy_crown_count", value);
        editor.apply();
    }

    public static void setTrophyEdgeCount(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_trophy_edge_count", value);
        editor.apply();
    }

    public static void setTrophyStarCount(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_trophy_star_count", value);
        editor.apply();
    }

    /**
     * Each trophy getter reads 0 both when unset and when the store is missing.
     */
    public static int getTrophyCrownCount() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_trophy_crown_count", 0);
    }

    public static int getTrophyEdgeCount() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_trophy_edge_count", 0);
    }

    public static int getTrophyStarCount() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_trophy_star_count", 0);
    }

    /**
     * Reads the value entry, not the count entry.
     */
    public static int getTrophyCrown() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_trophy_crown", 0);
    }

    public static int getTrophyEdge() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_trophy_edge", 0);
    }

    public static int getTrophyStar() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_trophy_star", 0);
    }

    /**
     * Passing null removes the key, so the getter then returns an empty string.
     */
    public static void setGoogleId(String value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("prefer_google_id", value);
        editor.apply();
    }

    public static String getGoogleId() {
        if (ObjectUtils.isNull(preferences())) {
            return "";
        }
        return preferences().getString("prefer_google_id", "");
    }

    /**
     * Stores the enum's ordinal, not its name, so reordering or inserting constants in
     * MyUser.UserType changes what stored numbers mean. A null type throws when ordinal() is
     * called.
     */
    public static void setUserType(MyUser.UserType type) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("user_type", type.ordinal());
        editor.apply();
    }

    public static MyUser.UserType getUserType() {
        if (ObjectUtils.isNull(preferences())) {
            return MyUser.UserType.NONE;
        }
        // With nothing stored, the default is NONE's ordinal, which maps straight back to NONE.
        int index = preferences().getInt("user_type", MyUser.UserType.NONE.ordinal());
        // The bounds check catches numbers written by a longer enum. With three constants, for
        // example, a stored 5 fails the check and NONE is returned.
        if (index < MyUser.UserType.values().length) {
            return MyUser.UserType.values()[index];
        }
        return MyUser.UserType.NONE;
    }

    /**
     * The suffix picks one of many keys. For example, suffix "main" writes
     * prefer_video_ad_last_view_date_main, and each suffix keeps its own date. A null suffix
     * becomes the literal text null in the key.
     */
    public static void setVideoAdLastViewDate(String suffix, String value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("prefer_video_ad_last_view_date_" + suffix, value);
        editor.apply();
    }

    /**
     * Callers must pass the same suffix used when writing; an unknown suffix, an unset key or a
     * missing store all yield null.
     */
    public static String getVideoAdLastViewDate(String suffix) {
        if (ObjectUtils.isNull(preferences())) {
            return null;
        }
        return preferences().getString("prefer_video_ad_last_view_date_" + suffix, null);
    }

    /**
     * Uses its own key, distinct from prefer_latest_gift_seq, so the two gift sequence numbers are
     * stored independently.
     */
    public static void setLatestViewGiftSeq(int value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("prefer_avocado_latest_view_gift_seq", value);
        editor.apply();
    }

    public static int getLatestViewGiftSeq() {
        if (ObjectUtils.isNull(preferences())) {
            return 0;
        }
        return preferences().getInt("prefer_avocado_latest_view_gift_seq", 0);
    }

    /**
     * Normal and pattern free-color periods each have a buy date and an expiry date under their
     * own keys. These are separate from the prefer_color_free_* pair above.
     */
    public static void setNormalColorFreeBuyDate(String value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("prefer_normal_color_free_buy_date", value);
        editor.apply();
    }

    /**
     * Returns null when unset or when the store is missing.
     */
    public static String getNormalColorFreeBuyDate() {
        if (ObjectUtils.isNull(preferences())) {
            return null;
        }
        return preferences().getString("prefer_normal_color_free_buy_date", null);
    }

    public static void setNormalColorFreeExpiredDate(String value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("prefer_normal_color_free_expired_date", value);
        editor.apply();
    }

    public static String getNormalColorFreeExpiredDate() {
        if (ObjectUtils.isNull(preferences())) {
            return null;
        }
        return preferences().getString("prefer_normal_color_free_expired_date", null);
    }

    /**
     * Passing null removes the key, so the matching getter then returns null.
     */
    public static void setPatternColorFreeBuyDate(String value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("prefer_pattern_color_free_buy_date", value);
        editor.apply();
    }

    public static String getPatternColorFreeBuyDate() {
        if (ObjectUtils.isNull(preferences())) {
            return null;
        }
        return preferences().getString("prefer_pattern_color_free_buy_date", null);
    }

    public static void setPatternColorFreeExpiredDate(String value) {
        if (ObjectUtils.isNull(preferences())) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("prefer_pattern_color_free_expired_date", value);
        editor.apply();
    }

    /**
     * Follows the same null-on-unset rule as the other free-color date getters.
     */
    public static String getPatternColorFreeExpiredDate() {
        if (ObjectUtils.isNull(preferences())) {
            return null;
        }
        return preferences().getString("prefer_pattern_color_free_expired_date", null);
    }
}
