/*
 * Holds one library, an item group with a total and a clear count, parsed from server JSON, plus
 * display helpers. The JSON constructor fills fields only for keys that are present and not JSON
 * null, and the setters let other code fill or change them. The color getters parse the stored
 * strings on each call. getStep turns clearCount against totalCount into one of five steps, and
 * getRandomIndices draws a small random set once and caches it in the object.
 */
package com.valravan.newcolorus.dto;

import android.graphics.Color;

import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.info.MoneyInfo;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Library {

    /**
     * Ordered progress steps returned by getStep. The number of constants sets the divisor there,
     * so adding a constant shifts every threshold.
     */
    public enum LibraryStep {
        FIRST,
        SECOND,
        THIRD,
        FOURTH,
        FIFTH,
    }

    public enum LibraryType {
        DEFAULT,
        NAVER_WEBTOON,
    }

    private int seq;
    private String title;
    private String imagePath;
    private String colorCode;
    private String gradationCode;
    private String highlightColor;
    private int cloud;
    private int margin;
    private int rewardVersion;
    private boolean reward;
    private int totalCount;
    private int clearCount;
    private int order;
    private boolean fresh;
    private int increase;
    private MoneyInfo.MoneyType moneyType;
    private boolean packageReward;
    private ArrayList<Integer> randomIndices;
    /**
     * Defaults to DEFAULT, so a missing or out-of-range library_type still gives a non-null type.
     */
    private LibraryType libraryType = LibraryType.DEFAULT;

    public Library() {
    }

    public Library(JSONObject item) throws JSONException {

        // Logs the raw item before parsing, so any JSONException below follows a log line holding
        // the full input.
        AppLog.error("library : " + item);

        if (!item.isNull("library_seq")) {
            this.seq = item.getInt("library_seq");
        }
        if (!item.isNull("library_type")) {
            int typeIndex = item.getInt("library_type");
            // Only indices below the LibraryType count are taken; larger values keep DEFAULT.
            if (typeIndex < LibraryType.values().length) {
                libraryType = LibraryType.values()[typeIndex];
            }
        }
        if (!item.isNull("title")) {
            this.title = item.getString("title");
        }
        if (!item.isNull("image_path")) {
            this.imagePath = item.getString("image_path");
        }
        if (!item.isNull("color_code")) {
            this.colorCode = item.getString("color_code");
        }
        if (!item.isNull("gradation_code")) {
            this.gradationCode = item.getString("gradation_code");
        }
        if (!item.isNull("cloud")) {
            this.cloud = item.getInt("cloud");
        }
        if (!item.isNull("margin")) {
            this.margin = item.getInt("margin");
        }
        if (!item.isNull("reward_version")) {
            this.rewardVersion = item.getInt("reward_version");
        }
        if (!item.isNull("reward_yn")) {
            // Only the exact string "Y" counts as rewarded; any other value, including lowercase
            // "y", gives false.
            this.reward = "Y".equals(item.getString("reward_yn")) ? true : false;
        }
        if (!item.isNull("total_cnt")) {
            this.totalCount = item.getInt("total_cnt");
        }
        if (!item.isNull("clear_cnt")) {
            this.clearCount = item.getInt("clear_cnt");
        }
        if (!item.isNull("lib_order")) {
            this.order = item.getInt("lib_order");
        }
        if (!item.isNull("is_new")) {
            this.fresh = item.getInt("is_new") == 1;
        }
        if (!item.isNull("money_type")) {
            // money_type is used directly as a MoneyType ordinal index.
            moneyType = MoneyInfo.MoneyType.values()[item.getInt("money_type")];
        }
        if (!item.isNull("increase")) {
            increase = item.getInt("increase");
        }
        if(!item.isNull("is_package_reward")){
            this.packageReward = item.getInt("is_package_reward") == 1 ? true : false;
        }
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getGradationCode() {
        return gradationCode;
    }

    public void setGradationCode(String gradationCode) {
        this.gradationCode = gradationCode;
    }

    public void setHighlightColor(String highlightColor) {
        this.highlightColor = highlightColor;
    }

    public int getCloud() {
        return cloud;
    }

    public void setCloud(int cloud) {
        this.cloud = cloud;
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public int getRewardVersion() {
        return rewardVersion;
    }

    public void setRewardVersion(int rewardVersion) {
        this.rewardVersion = rewardVersion;
    }

    public boolean isReward() {
        return reward;
    }

    public void setReward(boolean reward) {
        this.reward = reward;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getClearCount() {
        return clearCount;
    }

    public void setClearCount(int clearCount) {
        this.clearCount = clearCount;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isFresh() {
        return fresh;
    }

    public void setFresh(boolean fresh) {
        this.fresh = fresh;
    }

    public LibraryType getLibraryType() {
        return libraryType;
    }

    public void setLibraryType(LibraryType libraryType) {
        this.libraryType = libraryType;
    }

    public int getIncrease() {
        return increase;
    }

    public void setIncrease(int increase) {
        this.increase = increase;
    }

    public MoneyInfo.MoneyType getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(MoneyInfo.MoneyType moneyType) {
        this.moneyType = moneyType;
    }

    public boolean isPackageReward() {
        return packageReward;
    }

    public void setPackageReward(boolean packageReward) {
        this.packageReward = packageReward;
    }

    public boolean isCleared() {
        // Compares the two counts for equality, so a library with totalCount 0 and clearCount 0
        // counts as cleared here.
        return this.getClearCount() == this.getTotalCount();
    }

    public int getColor() {
        // Parses colorCode on every call with Color.parseColor, which accepts forms such as
        // "#RRGGBB" and throws IllegalArgumentException for a string it cannot parse.
        return Color.parseColor(colorCode);
    }

    public int getGradationColor() {
        return Color.parseColor(gradationCode);
    }

    public int getHighlightColor() {
        // highlightColor is only set through setHighlightColor; the JSON constructor never reads
        // it.
        return Color.parseColor(highlightColor);
    }

    // Splits progress into equal parts; FIFTH only once every item is cleared.
    public LibraryStep getStep() {
        // An empty library returns FIRST before the cleared check runs, so 0 of 0 is never FIFTH
        // here.
        if (this.totalCount == 0) {
            return LibraryStep.FIRST;
        }

        if (this.clearCount == this.totalCount) {
            return LibraryStep.FIFTH;
        } else {
            // clearRate is the width of one step, (totalCount - 1) / 4 as a float. For totalCount
            // 9 it is 2.0: clearCount 0 to 2 is FIRST, 3 to 4 SECOND, 5 to 6 THIRD, 7 to 8 FOURTH,
            // and 9 FIFTH. For totalCount 1 it is 0.0, so 0 cleared is FIRST.
            float clearRate = (float) (this.totalCount - 1) / (LibraryStep.values().length - 1);
            if (this.clearCount <= clearRate) {
                return LibraryStep.FIRST;
            } else if (this.clearCount <= clearRate * 2) {
                return LibraryStep.SECOND;
            } else if (this.clearCount <= clearRate * 3) {
                return LibraryStep.THIRD;
            } else {
                return LibraryStep.FOURTH;
            }
        }
    }

    public String getLocalizedTitle() {
        // Passes title to AndroidUtils.getStringByName instead of returning it as is; getTitle
        // gives the raw value.
        return AndroidUtils.getStringByName(this.title);
    }

    // Picks 1 to 3 distinct indices out of 0..5 once and keeps them.
    public ArrayList<Integer> getRandomIndices() {
        int count;
        // A null or empty list triggers a new draw, so clearing the returned list makes the next
        // call draw again.
        if (ObjectUtils.isNull(randomIndices) || randomIndices.size() <= 0) {
            randomIndices = new ArrayList<>();
            Random random = new Random();
            count = random.nextInt(3) + 1;
            ArrayList<Integer> allIndices = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                allIndices.add(i);
            }

            // Each pick removes the chosen value from allIndices, which keeps the results
            // distinct. For example, if count is 2 and the first nextInt(6) gives 4, the value 4
            // is taken and the list becomes 0,1,2,3,5; a second nextInt(5) giving 4 then takes 5.
            for (int j = 0; j < count; j++) {
                int id = random.nextInt(allIndices.size());
                randomIndices.add(allIndices.get(id));
                allIndices.remove(id);
            }
        }

        // Returns the cached field itself, so every caller shares and can change the same list.
        return randomIndices;
    }

    public boolean isNaverWebtoon() {
        // The null check matters because setLibraryType can store null, even though the field
        // starts as DEFAULT.
        return !ObjectUtils.isNull(this.libraryType) && this.libraryType == LibraryType.NAVER_WEBTOON;
    }
}
