/*
 * Holds one color combination target: a list of color seq ids parsed from "|"-separated text, each
 * with a slot for a matching WorkColor. addColor fills the slots one color at a time.
 * updateValidColors then counts the filled slots, caches them and recomputes points from the
 * combination type and that count, tripled once any added color was an image pattern. joinColorIds
 * reads the cached list, so updateValidColors must have run first.
 */
package com.valravan.newcolorus.dto;

import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.dto.palette.Palette;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorCombination {
    public enum ColorCombinationType {
        MINOR,
        MAJOR
    }

    private int combinationSeq;
    private String colorSeqSet;
    private ColorCombinationType type;
    private int[] colorIds;
    private WorkColor[] colors;
    private int validCount;
    private ArrayList<WorkColor> validColors;
    private int points;
    private boolean hasImagePattern;

    public ColorCombination() {
    }

    public ColorCombination(JSONObject json) throws JSONException {
        if (!json.isNull("combination_set_seq")) {
            this.combinationSeq = json.getInt("combination_set_seq");
        }
        if (!json.isNull("color_seq_set")) {
            // Goes through the setter so colorIds and the empty color slots are built too; if
            // color_seq_set is absent they stay null, and addColor and updateValidColors need
            // them.
            setColorSeqSet(json.getString("color_seq_set"));
        }
        if (!json.isNull("set_type")) {
            // set_type is the enum ordinal: 0 is MINOR and 1 is MAJOR; any other value throws
            // ArrayIndexOutOfBoundsException.
            this.type = ColorCombinationType.values()[json.getInt("set_type")];
        }
    }

    public int getCombinationSeq() {
        return this.combinationSeq;
    }

    public String getColorSeqSet() {
        return this.colorSeqSet;
    }

    public ColorCombinationType getType() {
        return this.type;
    }

    public void setCombinationSeq(int combinationSeq) {
        this.combinationSeq = combinationSeq;
    }

    public void setType(ColorCombinationType type) {
        this.type = type;
    }

    public int getValidCount() {
        return this.validCount;
    }

    public int getPoints() {
        return this.points;
    }

    public void setColorSeqSet(String colorSeqSet) {
        this.colorSeqSet = colorSeqSet;
        String[] items = new String[0];
        // A failed split is printed and swallowed, leaving zero slots; a non-numeric token still
        // throws NumberFormatException from parseInt below.
        try {
            items = TextUtil.splitTokens(colorSeqSet, "|");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        int[] ids = new int[items.length];
        this.colors = new WorkColor[items.length];
        for (int i = 0; i < items.length; i++) {
            ids[i] = Integer.parseInt(items[i]);
        }
        this.colorIds = ids;
    }

    public void updateValidColors() {
        ArrayList<WorkColor> validColors = new ArrayList<>();
        int validCount = 0;
        for (WorkColor color : this.colors) {
            if (!ObjectUtils.isNull(color)) {
                validCount++;
                validColors.add(color);
            }
        }
        this.validColors = validColors;
        this.validCount = validCount;
        this.points = calculatePoints(validCount);
    }

    /**
     * Fills only the first slot whose id equals the color's seq, replacing any color already
     * there, and returns whether a slot matched. The local flag first carries whether the color is
     * an image pattern and is then reused as the result.
     */
    public boolean addColor(WorkColor color) {
        boolean isMixSuccess = false;
        for (int i = 0; i < this.colorIds.length; i++) {
            if (this.colorIds[i] != color.getColorSeq()) {
                continue;
            }
            this.colors[i] = color;

            if (color.getColorType() == Palette.PaletteColorType.IMAGE_PATTERN) {
                isMixSuccess = true;
            }
            // The image flag only ever turns on, so replacing an image-pattern color in a slot
            // later does not clear it.
            updateImageFlag(isMixSuccess);
            isMixSuccess = true;

            break;
        }
        return isMixSuccess;
    }

    /**
     * Reads the slots directly, so unlike validColors it reflects colors added since the last
     * updateValidColors call.
     */
    public ArrayList<WorkColor> getNonEmptyColors() {
        ArrayList<WorkColor> colors = new ArrayList<>();
        for (WorkColor color : this.colors) {
            if (!ObjectUtils.isNull(color)) {
                colors.add(color);
            }
        }
        return colors;
    }

    public String joinColorIds() {
        StringBuilder builder = new StringBuilder();
        // Example: cached colors with seqs 3 and 7 give "3|7".
        for (int i = 0; i < this.validColors.size(); i++) {
            WorkColor color = this.validColors.get(i);
            if (i > 0) {
                builder.append("|");
            }
            builder.append(color.getColorSeq());
        }
        return builder.toString();
    }

    private void updateImageFlag(boolean isImagePattern) {
        if (this.hasImagePattern || isImagePattern) {
            this.hasImagePattern = true;
        }
    }

    /**
     * Fewer than two filled slots score 0. Example: MAJOR with 3 filled slots is 200, or 600 with
     * an image pattern; MINOR with 6 is 400.
     */
    private int calculatePoints(int validCount) {
        int points = 0;
        switch (this.type) {
            case MINOR:
                if (validCount == 2) {
                    points = 50;
                } else if (validCount == 3) {
                    points = 100;
                } else if (validCount == 4) {
                    points = 200;
                } else if (validCount >= 5) {
                    points = 400;
                }
                break;
            case MAJOR:
            default:
                if (validCount == 2) {
                    points = 100;
                } else if (validCount == 3) {
                    points = 200;
                } else if (validCount == 4) {
                    points = 400;
                } else if (validCount >= 5) {
                    points = 800;
                }
        }

        // image pattern colors triple the reward
        if (this.hasImagePattern) {
            points = points * 3;
        }
        return points;
    }
}
