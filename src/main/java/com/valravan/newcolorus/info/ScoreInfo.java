/*
 * Picks the gallery detail score icon drawable for each score type.
 */
package com.valravan.newcolorus.info;

import com.valravan.newcolorus.R;

public class ScoreInfo {

    public enum ScoreType {
        COLOR,
        BASIC,
        FILTER,
        FAVORITE
    }

    public static int getScoreIcon(ScoreType scoreType) {
        // A null scoreType throws at this switch. BASIC, and any constant without its own case,
        // falls to the basic icon.
        switch (scoreType) {
            case FILTER: return R.drawable.gallery_detail_score_filter_icon;
            case COLOR: return R.drawable.gallery_detail_score_color_icon;
            case FAVORITE: return R.drawable.gallery_detail_score_favorite_icon;
            default: return R.drawable.gallery_detail_score_basic_icon;
        }
    }
}
