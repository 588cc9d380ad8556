/*
 * Cuts a centered square out of a bitmap, with each side equal to the bitmap's shorter side. For a
 * 400x300 source, minSize is 300, swap is (400-300)/2 = 50 and sHeight is 0. If the pool gives
 * back no bitmap, a new one is cut from the source at offset (50, 0) with 300 on each side. A null
 * source returns null. getId returns the class name, so Glide's cache keys see every instance as
 * the same transformation.
 */
package com.valravan.newcolorus.common.util.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.valravan.newcolorus.common.info.CheckUtils;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideImageListener extends BitmapTransformation {

    /**
     * 생성자
     */
    public GlideImageListener(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool, Bitmap toTransform, int outWidth, int outHeight) {
        if(CheckUtils.isNull(toTransform)) return null;

        // 짧은 변 길이의 정사각형 영역을 가운데 기준으로 자름
        int minSize = Math.min(toTransform.getWidth(), toTransform.getHeight());

        int swap = (toTransform.getWidth() - minSize) / 2;
        int sHeight = (toTransform.getHeight() - minSize) / 2;

        Bitmap rst = bitmapPool.get(swap, sHeight, Bitmap.Config.ARGB_8888);
        if(CheckUtils.isNull(rst)){
            rst = Bitmap.createBitmap(toTransform, swap, sHeight, minSize, minSize);
        }
        return rst;
    }

    @Override
    public String getId() {
        return getClass().getName();
    }
}
