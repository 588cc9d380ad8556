/*
 * Extends the canvas parse with a price, its money type, completion and reward flags and a server
 * date moved into the GMT-05:00 zone. The day after that zoned date becomes the countdown end that
 * getRemainingTime formats against the current elapsed time. Ranking is filled from a database
 * lookup keyed by the canvas set sequence. None of these fields are parceled.
 */
package com.valravan.newcolorus.dto.canvas;

import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.TimerInfo;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PaidCanvas extends Canvas2 {

    private String serverDate, serverDateTime;
    private String localDate;
    private boolean completed;
    private boolean rewarded;
    private int increase;
    private String thumbnailPath;
    private MoneyInfo.MoneyType moneyType;

    public PaidCanvas() {
    }

    public PaidCanvas(JSONObject canvasJSON) throws JSONException {
        super(canvasJSON);

        // 요금
        if (!canvasJSON.isNull("increase")) {
            increase = canvasJSON.getInt("increase");
        }
        // 요금 종류
        if (!canvasJSON.isNull("money_type")) {
            int moneyTypeCode = canvasJSON.getInt("money_type");
            // The code is used as an ordinal into MoneyType.values(); an out-of-range code throws
            // ArrayIndexOutOfBoundsException, which is not caught and leaves the constructor.
            moneyType = MoneyInfo.MoneyType.values()[moneyTypeCode];
        }
        // 페인트 완료 여부
        if (!canvasJSON.isNull("cplt_yn")) {
            // Only the exact string "Y" means true; "y", "N" or any other value leave the flag
            // false.
            completed = "Y".equals(canvasJSON.getString("cplt_yn"));
        }
        // 비용 반환 여부
        if (!canvasJSON.isNull("reward_yn")) {
            rewarded = "Y".equals(canvasJSON.getString("reward_yn"));
        }
        // 서버 날짜
        if (!canvasJSON.isNull("server_date")) {
            try {
                serverDateTime = canvasJSON.getString("server_date");
                String zonedDate = DateInfo.formatDefaultInZone(serverDateTime, "GMT-05:00");
                // Keeps the first ten characters of the zoned date, the length of the "yyyy-MM-dd"
                // pattern string.
                serverDate = zonedDate.substring(0, "yyyy-MM-dd".length());
                localDate = DateInfo.nextDay(zonedDate, "yyyy-MM-dd");
            }
            catch (Throwable e) {
                e.printStackTrace();
                // On any failure localDate is cleared so getRemainingTime returns an empty string,
                // though serverDateTime and serverDate may already be set.
                localDate = null;
            }
        }

        if (!canvasJSON.isNull("thumb_path")) {
            thumbnailPath = canvasJSON.getString("thumb_path");
        }

        try {
            // Ranking is not part of the JSON, so a failed lookup leaves it at 0.
            setRanking(GameDatabase.getInstance().getCanvasSetLibrarySeq(getCanvasSetSeq()));
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public int getIncrease() {
        return increase;
    }

    public String getServerDateTime() {
        return serverDateTime;
    }

    public String getServerDate() {
        return serverDate;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public MoneyInfo.MoneyType getMoneyType() {
        return moneyType;
    }

    /**
     * Returns an empty string when there is no localDate or when computing the duration throws.
     */
    public String getRemainingTime() {
        if (ObjectUtils.isNull(localDate)) {
            return "";
        }

        try {
            long[] split = DateInfo.splitDuration(
                    DateInfo.formatDefaultInZone(
                            TimerInfo.getElapsedTime(), "GMT-05:00"),
                    localDate, DateInfo.TimeType.HOU);
            // Elements 2 and 1 of the split are printed zero-padded to two digits and joined by a
            // colon, so 7 and 5 give "07:05".
            return String.format(Locale.KOREA, "%02d:%02d", split[2], split[1]);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        return "";
    }
}
