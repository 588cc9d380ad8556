/*
 * Sizes an image view to fit a canvas image. loadCanvas stores the canvas source and passes the
 * bitmap to the inherited loader. On each later measure pass, onMeasure reads the asset's pixel
 * size and converts it to screen units. It then shrinks that size, keeping its proportions, so it
 * fits the available space, and writes the result into the inherited options and layout params.
 */
package com.valravan.newcolorus.widget.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.dto.imagesource.LibraryImageSource;

public class CanvasClearLoadImageView extends LoadImageView {

    /**
     * Null until loadCanvas is called; while null, onMeasure leaves the options alone.
     */
    private LibraryImageSource canvasInfo;

    public CanvasClearLoadImageView(Context context) {
        this(context, null);
    }

    public CanvasClearLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!ObjectUtils.isNull(canvasInfo)) {
            // These stay 0 for any load type other than ASSET, or if reading the asset size
            // throws, so the first branch below then sizes the view to 0 by 0.
            int canvasWidth = 0;
            int canvasHeight = 0;

            try {
                switch (canvasInfo.getLoadType()) {
                    case ASSET:
                        canvasWidth = ScreenScaler.getInstance().scaleHeight(ImageManager.getAssetWidth(canvasInfo.getLoadPath()));
                        canvasHeight = ScreenScaler.getInstance().scaleHeight(ImageManager.getAssetHeight(canvasInfo.getLoadPath()));
                        break;
                }
            }
            catch (Throwable e) {
                e.printStackTrace();
            }

            int fixedWidth = MeasureSpec.getSize(widthMeasureSpec);
            int fixedHeight = MeasureSpec.getSize(heightMeasureSpec);

            // The image is never enlarged. For example, 1080 by 1920 available with a 1200 by 800
            // canvas gives a scale of min(0.9, 2.4) = 0.9, so the size becomes 1080 by 720.
            if (fixedWidth >= canvasWidth && fixedHeight >= canvasHeight) {
                options.size(canvasWidth, canvasHeight);
            }
            else {
                float scale = Math.min(fixedWidth / (float) canvasWidth, fixedHeight / (float) canvasHeight);
                options.size((int) (canvasWidth * scale), (int) (canvasHeight * scale));
            }
            updateLayoutParams();
        }

        // The parent measure runs on every pass, after the options have been updated, whether or
        // not a canvas source is set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The source must be stored before the bitmap load so the next measure can size against it.
     * invalidate only requests a redraw; the new size is applied on the next measure pass.
     */
    public LoadOptions loadCanvas(LibraryImageSource canvasInfo, Bitmap canvasBitmap) {
        this.canvasInfo = canvasInfo;
        invalidate();

        return loadBitmap(canvasBitmap);
    }
}
