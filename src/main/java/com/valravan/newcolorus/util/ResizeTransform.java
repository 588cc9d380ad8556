/*
 * Glide transformation that center-crops a bitmap to a fixed size. It scales the source to cover
 * the target while keeping its aspect ratio, then draws it shifted so the overflow is cut equally
 * from both sides.
 */
package com.valravan.newcolorus.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.valravan.newcolorus.common.info.ObjectUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class ResizeTransform extends BitmapTransformation {
    private int targetWidth;
    private int targetHeight;

    public ResizeTransform(Context context, int targetWidth, int targetHeight) {
        super(context.getApplicationContext());
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        // Integer.MIN_VALUE in either target dimension returns the input unchanged.
        if (targetWidth == Integer.MIN_VALUE || targetHeight == Integer.MIN_VALUE) return bitmap;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap result = pool.get(targetWidth, targetHeight, bitmap.getConfig());
        if (ObjectUtils.isNull(result)) {
            result = Bitmap.createBitmap(targetWidth, targetHeight, bitmap.getConfig());
        }

        float moveX = 0.0f;
        float moveY = 0.0f;

        // Compares the two aspect ratios by cross-multiplying in long to avoid int overflow.
        // Example: 400x300 into 200x200 gives dw 80000 > dh 60000, so scaledWidth = round(266.67)
        // = 267 and moveX = 33.5, cropping 33.5 px from each side.
        long dw = (long) width * targetHeight;
        long dh = (long) height * targetWidth;

        // 입력의 너비 or 높이가 타겟보다 계산
        if (dw < dh) {
            int scaledHeight = Math.round((float) height * targetWidth / width);
            bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, scaledHeight, true);
            moveY = (scaledHeight - targetHeight) / 2.0f;
        } else if (dw > dh) {
            int scaledWidth = Math.round((float) width * targetHeight / height);
            bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, targetHeight, true);
            moveX = (scaledWidth - targetWidth) / 2.0f;
        } else {
            bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        }

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, -moveX, -moveY, new Paint(Paint.ANTI_ALIAS_FLAG));

        return result;
    }

    @Override
    public String getId() {
        return "resize";
    }
}
