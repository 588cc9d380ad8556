/*
 * Blends two bitmaps on the GPU with GPUImage two-input filters and returns a new bitmap.
 * applyBlend takes a source bitmap, a blend bitmap and a BlendMode. The mode builds a fresh
 * filter, the blend bitmap is bound to it as the second input, and GPUImage renders the source
 * through it as the first input. After rendering, the filter and the GPUImage image are torn down,
 * so no filter state carries over between calls. BlendMode is a fixed set of constant instances,
 * one per blend formula, and each acts as a factory for its filter type.
 */
package com.valravan.newcolorus.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.valravan.newcolorus.common.info.ObjectUtils;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSubtractBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class BlendImageProcessor {
    /**
     * Returns null without rendering when ObjectUtils.isNull reports any of the four arguments;
     * otherwise it returns the bitmap GPUImage renders from srcBitmap through the chosen blend.
     */
    public Bitmap applyBlend(
            Context context,
            Bitmap srcBitmap,
            Bitmap blendBitmap,
            BlendMode blendMode
    ) {
        if (ObjectUtils.isNull(context) || ObjectUtils.isNull(srcBitmap) || ObjectUtils.isNull(blendBitmap) || ObjectUtils.isNull(blendMode)) return null;

        // The GPUImage instance below is built from the application context, not from the Activity
        // or view context the caller passed.
        context = context.getApplicationContext();

        GPUImageTwoInputFilter filter = blendMode.createFilter();
        // The blend bitmap is the filter's second input and srcBitmap, passed at render time, is
        // the first; swapping them changes the output for order-dependent modes such as SUBTRACT,
        // OVERLAY or HARD_LIGHT.
        filter.setBitmap(blendBitmap);

        GPUImage image = new GPUImage(context);
        image.setFilter(filter);

        // The result is read back into a Bitmap here, before the teardown below, which is why the
        // teardown must follow this line.
        Bitmap result = image.getBitmapWithFilterApplied(srcBitmap);

        // The filter was created for this call only, so destroying it leaves the shared BlendMode
        // constants usable, and clearing it from the image before deleteImage leaves the GPUImage
        // with nothing attached.
        filter.destroy();
        image.setFilter(null);
        image.deleteImage();

        return result;
    }

    /**
     * Each constant is an anonymous subclass whose createFilter returns a new filter on every
     * call, so the constants can be shared even though applyBlend destroys the filter it receives;
     * new modes follow the same shape.
     */
    public static abstract class BlendMode {
        public abstract GPUImageTwoInputFilter createFilter();

        public static final BlendMode NORMAL = new BlendMode() {
            @Override
            public GPUImageTwoInputFilter createFilter() {
                return new GPUImageNormalBlendFilter();
            }
        };
        public static final BlendMode OVERLAY = new BlendMode() {
            @Override
            public GPUImageTwoInputFilter createFilter() {
                return new GPUImageOverlayBlendFilter();
            }
        };
        public static final BlendMode LIGHTEN = new BlendMode() {
            @Override
            public GPUImageTwoInputFilter createFilter() {
                return new GPUImageLightenBlendFilter();
            }
        };
        public static final BlendMode DARKEN = new BlendMode() {
            @Override
            public GPUImageTwoInputFilter createFilter() {
                return new GPUImageDarkenBlendFilter();
            }
        };
        public static final BlendMode MULTIPLY = new BlendMode() {
            @Override
            public GPUImageTwoInputFilter createFilter() {
                return new GPUImageMultiplyBlendFilter();
            }
        };
        public static final BlendMode ADD = new BlendMode() {
            @Override
            public GPUImageTwoInputFilter createFilter() {
                return new GPUImageAddBlendFilter();
            }
        };
        public static final BlendMode SUBTRACT = new BlendMode() {
            @Override
            public GPUImageTwoInputFilter createFilter() {
                return new GPUImageSubtractBlendFilter();
            }
        };
        public static final BlendMode DIFFERENCE = new BlendMode() {
            @Override
            public GPUImageTwoInputFilter createFilter() {
                return new GPUImageDifferenceBlendFilter();
            }
        };
        public static final BlendMode SCREEN = new BlendMode() {
            @Override
            public GPUImageTwoInputFilter createFilter() {
                return new GPUImageScreenBlendFilter();
            }
        };
        public static final BlendMode EXCLUSION = new BlendMode() {
            @Override
            public GPUImageTwoInputFilter createFilter() {
                return new GPUImageExclusionBlendFilter();
            }
        };
        public static final BlendMode SOFT_LIGHT = new BlendMode() {
            @Override
            public GPUImageTwoInputFilter createFilter() {
                return new GPUImageSoftLightBlendFilter();
            }
        };
        public static final BlendMode HARD_LIGHT = new BlendMode() {
            @Override
            public GPUImageTwoInputFilter createFilter() {
                return new GPUImageHardLightBlendFilter();
            }
        };
        public static final BlendMode COLOR_DODGE = new BlendMode() {
            @Override
            public GPUImageTwoInputFilter createFilter() {
                return new GPUImageColorDodgeBlendFilter();
            }
        };
        public static final BlendMode COLOR_BURN = new BlendMode() {
            @Override
            public GPUImageTwoInputFilter createFilter() {
                return new GPUImageColorBurnBlendFilter();
            }
        };
        public static final BlendMode LINEAR_BURN = new BlendMode() {
            @Override
            public GPUImageTwoInputFilter createFilter() {
                return new GPUImageLinearBurnBlendFilter();
            }
        };
    }
}
