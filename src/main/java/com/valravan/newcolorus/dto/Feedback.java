/*
 * Builds a feedback record from a JSON object, reading each key only when it is present and not
 * JSON null, so missing fields keep 0 or null. getDisplayName supplies a localized fallback string
 * when no user name came in.
 */
package com.valravan.newcolorus.dto;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Feedback {
    public enum FeedbackType {
        LIKE,
        BAST,
        FOLLOW
    }

    private int feedSeq;
    private int userSeq;
    private int fromSeq;
    private int fileSeq;
    private FeedbackType type;
    private String regDate;
    private String userName;
    private String profileThumb;
    private String thumbPath;

    /**
     * Values that cannot be read as ints for the int keys make getInt throw JSONException, which
     * the constructor passes on.
     */
    public Feedback(JSONObject json) throws JSONException {
        if (!json.isNull("feed_seq")) {
            this.feedSeq = json.getInt("feed_seq");
        }
        if (!json.isNull("user_seq")) {
            this.userSeq = json.getInt("user_seq");
        }
        if (!json.isNull("from_seq")) {
            this.fromSeq = json.getInt("from_seq");
        }
        if (!json.isNull("file_seq")) {
            this.fileSeq = json.getInt("file_seq");
        }
        if (!json.isNull("feed_type")) {
            // feed_type is an ordinal: 0 LIKE, 1 BAST, 2 FOLLOW; other values throw
            // ArrayIndexOutOfBoundsException.
            this.type = FeedbackType.values()[json.getInt("feed_type")];
        }
        if (!json.isNull("reg_date")) {
            // reg_date is kept as the raw string, with no date parsing.
            this.regDate = json.getString("reg_date");
        }
        if (!json.isNull("user_name")) {
            this.userName = json.getString("user_name");
        }
        if (!json.isNull("profile_thumb")) {
            this.profileThumb = json.getString("profile_thumb");
        }
        if (!json.isNull("thumb_path")) {
            this.thumbPath = json.getString("thumb_path");
        }
    }

    public int getFeedSeq() {
        return this.feedSeq;
    }

    public FeedbackType getType() {
        return this.type;
    }

    public int getFromSeq() {
        return this.fromSeq;
    }

    public String getProfileThumb() {
        return this.profileThumb;
    }

    public String getRegDate() {
        return this.regDate;
    }

    public String getThumbPath() {
        return this.thumbPath;
    }

    public String getDisplayName() {
        // Null or empty names fall back to the unknown_user_name resource, while a name of only
        // spaces is returned as is.
        if (!ObjectUtils.isNull(this.userName) && !this.userName.equals("")) {
            return this.userName;
        }
        else {
            return AndroidUtils.getString2(R.string.unknown_user_name);
        }
    }
}
