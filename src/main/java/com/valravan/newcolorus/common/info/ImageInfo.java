/*
 * Holds the enum of image source kinds, from resource to bitmap.
 */
package com.valravan.newcolorus.common.info;

public class ImageInfo {
    public enum LoadImageType{NONE, RES, FILE, ASSET, URI, URL, FULL_URL, BITMAP}
}
