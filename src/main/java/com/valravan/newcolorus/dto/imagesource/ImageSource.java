/*
 * Empty abstract base shared by the canvas, library and work image source types.
 */
package com.valravan.newcolorus.dto.imagesource;

public abstract class ImageSource {

    public ImageSource() {
    }


}
