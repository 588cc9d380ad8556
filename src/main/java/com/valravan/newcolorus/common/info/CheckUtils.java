package com.valravan.newcolorus.common.info;

/**
 * Null check under the name the in-app billing and Glide helpers use; same as ObjectUtils.
 */
public class CheckUtils {
    /**
     * Delegates, so any change to ObjectUtils.isNull also applies here.
     */
    public static boolean isNull(Object object) {
        return ObjectUtils.isNull(object);
    }
}
