/*
 * Looks up quest titles and icons by building resource names from the quest type's enum position.
 * It also reads and writes the quest progress count kept in AppPreferences.
 */
package com.valravan.newcolorus.info;

import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;

import java.util.Locale;

public class QuestInfo {

    /**
     * The ordinal is padded to two digits, so S_RANK, at ordinal 2, becomes quest_title_02.
     * Reordering or inserting constants shifts every lookup after that point.
     */
    private static final String TITLE_KEY = "quest_title_%02d";
    private static final String ICON_KEY = "quest_icon_%02d";

    public static String getQuestTitle(QuestType questType) {
        if(ObjectUtils.isNull(questType)) { return ""; }
        // With a fixed locale, the generated key does not depend on the device's language
        // settings.
        return AndroidUtils.getStringByName(String.format(Locale.KOREA, TITLE_KEY, questType.ordinal()));
    }

    public static int getQuestIcon(QuestType questType) {
        if(ObjectUtils.isNull(questType)) { return 0; }
        return AndroidUtils.getResourceIdByName(String.format(Locale.KOREA, ICON_KEY, questType.ordinal()));
    }

    public static int getQuestCount() {
        return AppPreferences.getFixQuestProgress();
    }

    public static void setQuestCount(int value) {
        AppPreferences.setFixQuestProgress(value);
    }

    /**
     * The order of these constants must match the numbering of the title and icon resources.
     */
    public enum QuestType {
        CANVAS_COMPLETE,
        CANVAS_SET_PURCHASE,
        S_RANK,
        QUADRUPLE,
        CANVAS_SET_COMPLETE,
        NORMAL_PALETTE,
        MENTALITY,
        SEND_HEART,
        FRIEND_INVITE,
        TODAY_CANVAS,
        FAVORITE,
        PATTERN_PALETTE
    }
}
