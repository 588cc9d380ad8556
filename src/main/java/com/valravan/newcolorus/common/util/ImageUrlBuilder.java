package com.valravan.newcolorus.common.util;

import java.security.MessageDigest;

/**
 * Builds the image paths and request keys the app sends out.
 */
public class ImageUrlBuilder {

    /**
     * Image paths are appended straight after the image base address (LoadImageView, ImageManager),
     * so the path is given a leading "/" when it has none. A null or empty value is returned as is,
     * which callers take as "no image".
     */
    public static String buildUrl(String path) {
        // For example, "img/a.png" becomes "/img/a.png", "/img/a.png" is unchanged, and null stays
        // null.
        if (path == null || path.length() == 0 || path.startsWith("/")) {
            return path;
        }
        return "/" + path;
    }

    /**
     * The gift server's secret_key: the lower-case hex MD5 digest of the given text (UTF-8).
     */
    public static String hash(String text) {
        try {
            // String.valueOf turns null into "null", so a null text hashes those four characters
            // instead of throwing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0..255, so -1 gives "ff" and 10 gives "0a". The
                // result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Same key as {@link #hash(String)}; both go to the same gift server.
     */
    public static String encryptKey(String text) {
        return hash(text);
    }
}
