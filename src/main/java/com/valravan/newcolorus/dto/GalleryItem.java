/*
 * Wraps a gallery entry parsed from server JSON on top of UserRank, adding its point value and its
 * 4x, best and blocked flags, and drives two server calls for it. Liking is optimistic: toggleLike
 * changes the visible like state at once from likeCountBase, then requestLike posts and reconciles
 * with the returned like_status, resending or rolling back as needed. loadScores fetches the score
 * breakdown once, parses four JSON sections into four lists, and afterwards serves them by
 * ScoreType from memory. Each path keeps an in-flight flag, so a call made while its request runs
 * never starts a parallel one.
 */
package com.valravan.newcolorus.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.BroadcastSender;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ScoreInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.manager.PaletteManager;
import com.valravan.newcolorus.manager.QuestManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryItem extends UserRank {
    public static final Parcelable.Creator<GalleryItem> CREATOR = new Parcelable.Creator<GalleryItem>() {
        @Override
        public GalleryItem createFromParcel(Parcel source) {
            return new GalleryItem(source);
        }

        @Override
        public GalleryItem[] newArray(int size) {
            return new GalleryItem[size];
        }
    };

    public interface LikeListener {
        void onLikeChanged(int fileSeq);
    }

    public interface ScoreListListener {
        void onScoresLoaded(ArrayList<ScoreItem> scores);
    }

    /**
     * Only stored and read through the accessors below; nothing in this class computes it.
     */
    private int rank2;
    /**
     * Like state last confirmed by the server, or the parsed state before any request; isLiked()
     * instead follows the user's latest toggle.
     */
    private boolean liked2;
    /**
     * Like count without this user's own like; the shown count is likeCountBase + 1 when liked,
     * else likeCountBase.
     */
    private int likeCountBase;
    private boolean scoreLoaded;
    private boolean likeRequesting;
    /**
     * In-flight guards: likeRequesting stays true across resends until the states agree or a
     * failure arrives, and scoreRequesting spans one fetch.
     */
    private boolean scoreRequesting;
    /**
     * Each list starts empty and is replaced whole by a successful parse of its section.
     */
    private ArrayList<ScoreItem> basicScores = new ArrayList<>();
    private ArrayList<ScoreItem> filterScores = new ArrayList<>();
    private ArrayList<ScoreItem> colorScores = new ArrayList<>();
    private ArrayList<ScoreItem> favoriteScores = new ArrayList<>();
    private int pointValue;
    private boolean file4x;
    private boolean best;
    private boolean blocked;

    public GalleryItem(JSONObject json, String key) throws JSONException {
        super(json);

        // The key is optional; when it is null or the field is missing or JSON null, pointValue
        // stays 0. org.json's isNull is true for absent keys too.
        if (!ObjectUtils.isNull(key) && !json.isNull(key))
            this.pointValue = json.getInt(key);
        if (!(json.isNull("file_4x"))) {
            this.file4x = json.getInt("file_4x") == 1;
        }

        // like count without this user's own like
        this.liked2 = isLiked();
        // For example, liked with a count of 10 gives a base of 9, and not liked with 10 gives 10.
        this.likeCountBase = isLiked() ? (getLikeCount() - 1) : getLikeCount();

        if (!json.isNull("best_status")) {
            this.best = json.getInt("best_status") == 1;
        }
        if (!json.isNull("block_yn")) {
            // Only the exact string "Y" sets the flag; "N", "y" or any other value leave it false.
            this.blocked = "Y".equals(json.getString("block_yn"));
        } else {
            this.blocked = false;
        }
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    /**
     * Only UserRank state survives parceling; the like bookkeeping is rebuilt from it, and point
     * value, file4x, best, blocked and loaded scores all come back at their defaults.
     */
    public GalleryItem(Parcel in) {
        super(in);

        // Rebuilt the same way as in the JSON constructor, so a restored item starts with no
        // request running and treats its current like state as confirmed.
        this.liked2 = isLiked();
        this.likeCountBase = isLiked() ? (getLikeCount() - 1) : getLikeCount();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public void copyReplyCountFrom(UserRank other) {
        super.copyReplyCountFrom(other);
        GalleryItem otherGalleryItem = (GalleryItem) other;

    }

    public boolean isFile4x() {
        return file4x;
    }

    public int getPointValue() {
        return pointValue;
    }

    public int getRank2() {
        return rank2;
    }

    public void setRank2(int rank2) {
        this.rank2 = rank2;
    }

    /**
     * Both setters change what toggleLike and a failure rollback compute, since each derives the
     * shown count from likeCountBase and liked2.
     */
    public void setLiked2(boolean liked2) {
        this.liked2 = liked2;
    }

    public void setLikeCountBase(int likeCountBase) {
        this.likeCountBase = likeCountBase;
    }

    public boolean isBest() {
        return best;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void toggleLike(final LikeListener listener) {
        // From liked with base 9 (shown 10), one toggle shows unliked and 9, and a second shows
        // liked and 10 again; the server is called afterwards.
        setLiked(!isLiked());
        setLikeCount(isLiked() ? likeCountBase + 1 : likeCountBase);
        requestLike(false, listener);
    }

    private void requestLike(boolean isRetry, final LikeListener listener) {
        // While a request runs, further toggles only change local state and return here; the
        // running request's success handler sees the mismatch and resends with isRetry set, which
        // skips this guard.
        if (!isRetry && likeRequesting) return;
        likeRequesting = true;

        Server server = new Server();
        server.post(NetInfo.RequestAPI.USER_LIKE_COLORCURE)
                .setListener(new Server.ResponseListener() {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI requestAPI, Server.Response response) {
                        try {
                            JSONObject json = response.getJson();
                            // When like_status is missing or parsing throws, liked2 keeps its
                            // earlier value and the mismatch check below compares against that.
                            if (!json.isNull("like_status")) {
                                liked2 = json.getInt("like_status") == 1;
                                GA.trackEventArgs(GA.GACategory.GALLERY, GA.GAAction.LIKE, liked2 ? "on" : "off");
                            }
                            if (!json.isNull("goal_info")) {
                                QuestManager.getInstance().updateGoals(json);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The listener travels as a request parameter and comes back with the
                        // response; it is the one from the call that started this chain, since
                        // toggles made during the request returned early and their listeners are
                        // never read.
                        LikeListener listener = (LikeListener) response.getParam("listener");
                        // the user toggled again while the request was running: send once more
                        if (liked2 != isLiked()) {
                            requestLike(true, listener);
                        } else {
                            // Reached only once the confirmed and shown states agree, so the
                            // broadcast carries the final count and state; the guard is cleared
                            // last so no new request starts before this.
                            BroadcastSender.sendLikeBroadcast(getFileSeq(), getLikeCount(), isLiked());
                            if (!ObjectUtils.isNull(listener))
                                listener.onLikeChanged(getFileSeq());
                            likeRequesting = false;
                        }
                    }

                    @Override
                    public void onFailure(NetInfo.RequestAPI requestAPI, Server.Response response, ServerError error) {
                        // roll back to the last state confirmed by the server
                        setLiked(liked2);
                        // For example, with liked2 true and base 9, the item shows liked and 10
                        // again whatever the user toggled in between; no broadcast is sent on this
                        // path.
                        setLikeCount(liked2 ? likeCountBase + 1 : likeCountBase);

                        LikeListener listener = (LikeListener) response.getParam("listener");
                        if (!ObjectUtils.isNull(listener))
                            listener.onLikeChanged(getFileSeq());
                        likeRequesting = false;
                    }
                })
                .putParam("login_token", MyUser.getInstance().getLoginToken())
                .putParam("file_seq", getFileSeq())
                .putParam("listener", listener)
                .send();
    }

    public void loadScores(final ScoreInfo.ScoreType scoreType, final PaletteManager colorManager, final ScoreListListener listener) {
        // Once loaded, the cached list is handed over synchronously and no request is made.
        if (scoreLoaded) {
            if (!ObjectUtils.isNull(listener))
                listener.onScoresLoaded(getScoreList(scoreType));
            return;
        }

        // A call made while a fetch runs returns without ever notifying its listener; only the
        // first caller's score type, palette manager and listener travel with the request.
        if (scoreRequesting) return;
        scoreRequesting = true;

        Server server = new Server();
        server.get(NetInfo.RequestAPI.USER_GET_POINTINFO)
                .setListener(new Server.ResponseListener() {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI requestAPI, Server.Response response) {
                        GA.trackEvent(GA.GACategory.GALLERY, GA.GAAction.SEE_SCORE_DETAIL_INFO);
                        JSONObject json = response.getJson();
                        if (!json.isNull("point_info_0")) {
                            try {
                                // Each section has its own try, so a malformed one leaves its list
                                // as it was (empty on a first load) without stopping the others.
                                basicScores = parseBasicScores(json.getJSONObject("point_info_0"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!json.isNull("point_info_1")) {
                            try {
                                filterScores = parseFilterScores(json.getJSONObject("point_info_1"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!json.isNull("point_info_2")) {
                            try {
                                colorScores = parseColorScores(json.getJSONObject("point_info_2"));
                                // The color list holds the single-color entries first and the
                                // combinations after them; combinations come out empty when the
                                // palette manager is null.
                                colorScores.addAll(parseColorCombinations(json.getJSONObject("point_info_2"), (PaletteManager) response.getParam("color_manager")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!json.isNull("point_info_3")) {
                            try {
                                favoriteScores = parseFavoriteScores(json.getJSONObject("point_info_3"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        ScoreInfo.ScoreType scoreType = (ScoreInfo.ScoreType) response.getParam("score_type");
                        ScoreListListener listener = (ScoreListListener) response.getParam("listener");
                        if (!ObjectUtils.isNull(listener))
                            listener.onScoresLoaded(getScoreList(scoreType));
                        scoreRequesting = false;
                        // Set even when some sections were missing, so a successful fetch is never
                        // repeated for this item.
                        scoreLoaded = true;
                    }

                    @Override
                    public void onFailure(NetInfo.RequestAPI requestAPI, Server.Response response, ServerError error) {
                        scoreRequesting = false;
                        // The listener is not called on failure; with both flags reset, the next
                        // loadScores call tries again.
                        scoreLoaded = false;
                    }
                })
                .putParam("file_seq", getFileSeq())
                .putParam("score_type", scoreType)
                .putParam("color_manager", colorManager)
                .putParam("listener", listener)
                .send();
    }

    private ArrayList<ScoreItem> getScoreList(ScoreInfo.ScoreType scoreType) {
        // Returns the stored list itself, so changes a caller makes alter the cache; a type
        // without a case gets a fresh empty list, and a null type makes the switch throw
        // NullPointerException.
        switch (scoreType) {
            case BASIC:
                return basicScores;
            case FILTER:
                return filterScores;
            case COLOR:
                return colorScores;
            case FAVORITE:
                return favoriteScores;
        }

        return new ArrayList<>();
    }

    private ArrayList<ScoreItem> parseBasicScores(JSONObject json) throws JSONException {
        if (ObjectUtils.isNull(json)) return new ArrayList<>();

        ArrayList<ScoreItem> scores = new ArrayList<>();
        addScoreItem(json, scores, "basic_pnt", AndroidUtils.getString2(R.string.score_basic_point));

        if (!json.isNull("difficulty")) {
            String level = "D";
            // Difficulty 2 to 5 maps to C, B, A and S; 1, 0 or any other value keeps the default
            // D.
            switch (json.getInt("difficulty")) {
                case 2:
                    level = "C";
                    break;
                case 3:
                    level = "B";
                    break;
                case 4:
                    level = "A";
                    break;
                case 5:
                    level = "S";
                    break;
            }

            addScoreItem(json, scores, "difficulty_pnt", AndroidUtils.getString2(R.string.score_difficulty_level) + " " + level);
        }

        if (!json.isNull("heart_cnt") && !json.isNull("heart_pnt")) {
            int count = json.getInt("heart_cnt");
            int point = json.getInt("heart_pnt");
            // Unlike addScoreItem, the entry depends on count > 0, so a zero point still appears;
            // with a count of 3 and 15 points the title is the formatted count text followed by "
            // +15".
            if (count > 0) {
                scores.add(new ScoreItem(String.format(Locale.KOREA, AndroidUtils.getString2(R.string.score_used_count_format), MoneyInfo.getMultipleName(MoneyInfo.MoneyType.HEART), count) + " +" + point, point));
            }
        }

        if (!json.isNull("jewel_cnt") && !json.isNull("jewel_pnt")) {
            int count = json.getInt("jewel_cnt");
            int point = json.getInt("jewel_pnt");
            if (count > 0) {
                scores.add(new ScoreItem(String.format(Locale.KOREA, AndroidUtils.getString2(R.string.score_used_count_format), MoneyInfo.getMultipleName(MoneyInfo.MoneyType.JEWEL), count) + " +" + point, point));
            }
        }

        return scores;
    }

    private ArrayList<ScoreItem> parseFilterScores(JSONObject json) throws JSONException {
        if (ObjectUtils.isNull(json)) return new ArrayList<>();

        ArrayList<ScoreItem> scores = new ArrayList<>();
        addScoreItem(json, scores, "filter_pnt", AndroidUtils.getString2(R.string.score_filter_use));
        addScoreItem(json, scores, "filter_pay_pnt", AndroidUtils.getString2(R.string.score_filter_pay_use));

        return scores;
    }

    private ArrayList<ScoreItem> parseColorScores(JSONObject json) throws JSONException {
        if (ObjectUtils.isNull(json)) return new ArrayList<>();

        ArrayList<ScoreItem> scores = new ArrayList<>();
        addScoreItem(json, scores, "normal_pnt", AndroidUtils.getString2(R.string.score_basic_color_use));
        addScoreItem(json, scores, "pattern_pnt", AndroidUtils.getString2(R.string.score_pattern_color_use));
        addScoreItem(json, scores, "abstruse_pnt", AndroidUtils.getString2(R.string.score_abstruse));
        addScoreItem(json, scores, "creative_pnt", AndroidUtils.getString2(R.string.score_creative));
        addScoreItem(json, scores, "resected_pnt", AndroidUtils.getString2(R.string.score_resected));
        addScoreItem(json, scores, "simple_pnt", AndroidUtils.getString2(R.string.score_simple));
        addScoreItem(json, scores, "harmony_pnt", AndroidUtils.getString2(R.string.score_harmony));
        addScoreItem(json, scores, "strong_pnt", AndroidUtils.getString2(R.string.score_intense));

        return scores;
    }

    private ArrayList<ScoreItem> parseColorCombinations(JSONObject json, PaletteManager paletteManager) throws JSONException {
        if (ObjectUtils.isNull(json) || ObjectUtils.isNull(paletteManager)) return new ArrayList<>();

        ArrayList<ScoreItem> scores = new ArrayList<>();
        if (!json.isNull("color_pnt_list")) {
            JSONArray list = json.getJSONArray("color_pnt_list");
            // Each entry defaults to 0 points and a null key when its fields are absent.
            for (int i = 0; i < list.length(); ++i) {
                JSONObject color = list.getJSONObject(i);
                int point = 0;
                if(!color.isNull("color_pnt")) {
                    point = color.getInt("color_pnt");
                }
                String key = null;
                if(!color.isNull("color_seq_set")) {
                    key = color.getString("color_seq_set");
                }
                // "|"-separated color ids of the combination
                ArrayList<WorkColor> colors = new ArrayList<>();
                try {
                    // If splitting, parsing a token or the palette lookup throws, the loop stops
                    // there and the entry keeps only the colors collected before the failure.
                    String[] set = TextUtil.splitTokens(key, "|");
                    for (String colorKey : set) {
                        colors.add(paletteManager.getColorById(Integer.parseInt(colorKey)));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // The title suffix is the number of colors collected, e.g. "3|7|12" gives "-3";
                // the entry is added even with 0 points.
                scores.add(new ScoreItem(AndroidUtils.getString2(R.string.score_combination) + "-" + colors.size(), point, colors));
            }
        }

        return scores;
    }

    private ArrayList<ScoreItem> parseFavoriteScores(JSONObject json) throws JSONException {
        if (ObjectUtils.isNull(json)) return new ArrayList<>();

        ArrayList<ScoreItem> scores = new ArrayList<>();
        addScoreItem(json, scores, "best_pnt", AndroidUtils.getString2(R.string.score_best));
        addScoreItem(json, scores, "best1_pnt", AndroidUtils.getString2(R.string.score_best_01));
        addScoreItem(json, scores, "best2_pnt", AndroidUtils.getString2(R.string.score_best_02));
        addScoreItem(json, scores, "best3_pnt", AndroidUtils.getString2(R.string.score_best_03));
        addScoreItem(json, scores, "best4_pnt", AndroidUtils.getString2(R.string.score_best_04));
        addScoreItem(json, scores, "like_pnt", AndroidUtils.getString2(R.string.score_favorite));

        return scores;
    }

    private void addScoreItem(JSONObject json, ArrayList<ScoreItem> scores, String param, String title) throws JSONException {
        // Absent, JSON null and zero values add nothing; a value that is not an integer throws
        // JSONException, which abandons the whole section in loadScores.
        if (!json.isNull(param)) {
            int point = json.getInt(param);
            if (point != 0) scores.add(new ScoreItem(title, point));
        }
    }
}
