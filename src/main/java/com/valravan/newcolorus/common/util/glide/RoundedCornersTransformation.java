/*
 * A Glide bitmap transformation that redraws the source into a bitmap of the same size. The source
 * is painted through a shader into a rounded rectangle. getId gives Glide one key for every
 * instance, since the transformation has no parameters.
 */
package com.valravan.newcolorus.common.util.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Rounds the corners of the image with a radius of half its shorter side, so a square image
 * becomes a circle (LoadImageView's circleCrop).
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    public RoundedCornersTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        // A pooled bitmap of the right size and config is reused when one is available; otherwise
        // a new one is allocated.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP only matters at the edges; the shader covers exactly the drawn rectangle, which is
        // the bitmap's full size.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        // For 200x100 the radius is 50, so the short ends become semicircles; for 100x100 the
        // result is a full circle.
        float radius = Math.min(width, height) / 2f;
        new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        return getClass().getName();
    }
}
