/*
 * Remembers each list's scroll position per screen type in a static map, so a ListView can be
 * restored to where it was. Entries last until cleared one at a time or all together.
 */
package com.valravan.newcolorus.info;

import android.view.View;
import android.widget.ListView;

import com.valravan.newcolorus.common.info.ObjectUtils;

import java.util.HashMap;

public class ScrollInfo {

    public enum ScrollType {
        LIBRARY,
        CANVAS,
        HISTORY_PALETTE,
        BASIC_PALETTE,
        PATTERN_PALETTE
    }

    /**
     * Each value is a pair of numbers: the first visible adapter position, then that row's top
     * offset in pixels.
     */
    private static HashMap<ScrollType, int[]> scrollPositions = new HashMap<>();

    public static void clearAll() {
        scrollPositions = new HashMap<>();
    }

    public static void saveScroll(ScrollType scrollType, ListView listView) {

        int index = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        // An empty list has no child view, so the offset falls back to 0.
        int top = (v == null) ? 0 : v.getTop();

        scrollPositions.put(scrollType, new int[]{index, top});
    }

    public static int[] getScroll(ScrollType scrollType) {
        int[] scrollInfo = scrollPositions.get(scrollType);

        // The default pair {0, 0} scrolls to the top. A stored array is returned as is, so a
        // caller that changes it changes the saved position.
        if(scrollInfo == null) { scrollInfo = new int[]{0, 0}; }

        return scrollInfo;
    }

    public static void clearScroll(ScrollType scrollType) {
        if (ObjectUtils.isNull(scrollType)) { return; }
        // A null map is recreated first, so the lookup below cannot fail on it.
        if (ObjectUtils.isNull(scrollPositions)) { clearAll(); }

        if (scrollPositions.containsKey(scrollType)) {
            scrollPositions.remove(scrollType);
        }
    }
}
