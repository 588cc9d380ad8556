package com.valravan.newcolorus.common.info;

import java.util.Arrays;

public class ObjectUtils {
    //region - 객체 비움 -
    public static void clearAll(Object ... objects) {
        if (isNull(objects)) {
            return;
        }
        Arrays.fill(objects, null);
    }
    //endregion

    //region - isNoneId -
    public static boolean isNoneId(int id) {
        // -1 is the "not found" id returned by the AndroidUtils lookups.
        return id == -1;
    }
    //endregion

    //region - isNull -
    public static boolean isNull(Object object) {
        return object == null;
    }
    //endregion
}
