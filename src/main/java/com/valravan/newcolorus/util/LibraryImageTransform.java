/*
 * Glide transformation that turns the top of an image greyscale and fades back to the original
 * colours toward the bottom, with the greyscale extent set by a LibraryStep. A RenderScript colour
 * matrix makes a greyscale copy, and a vertical gradient drawn with DST_OUT erases that copy
 * progressively toward the bottom. The faded copy is then drawn over the original in a pooled
 * output bitmap. For FIFTH all of this is skipped.
 */
package com.valravan.newcolorus.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicColorMatrix;

import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.Library;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class LibraryImageTransform extends BitmapTransformation {
    private Library.LibraryStep step;
    private Context appContext;

    public LibraryImageTransform(Context context, Library.LibraryStep step) {
        super(context.getApplicationContext());
        this.step = step;
        // The RenderScript context is made at each transform call and destroyed at its end.
        this.appContext = context.getApplicationContext();
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        if (step == Library.LibraryStep.FIFTH) return bitmap;
        RenderScript renderScript = RenderScript.create(appContext);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap blackBitmap = bitmap.copy(bitmap.getConfig(), true);

        Allocation allocationIn = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation allocationOut = Allocation.createTyped(renderScript, allocationIn.getType());

        ScriptIntrinsicColorMatrix script = ScriptIntrinsicColorMatrix.create(renderScript, allocationIn.getType().getElement());
        script.setGreyscale();
        script.forEach(allocationIn, allocationOut);

        allocationOut.copyTo(blackBitmap);

        Canvas blackCanvas = new Canvas(blackBitmap);

        Paint blackPaint = new Paint();

        // This is the gradient stop where the fade begins: 0.75 for any step other than SECOND,
        // THIRD and FOURTH, moving up to 0 for FOURTH, so later steps show more colour.
        float startGradiation = 0.75f;

        switch (step) {
            case SECOND:
                startGradiation = 0.4f;
                break;
            case THIRD:
                startGradiation = 0.15f;
                break;
            case FOURTH:
                startGradiation = 0.0f;
                break;
        }

        int[] gradationColors = new int[]{
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Color.BLACK
        };

        float[] gradationPosition = new float[]{0.0f, startGradiation, 1.0f};
        blackPaint.setShader(
                new LinearGradient(
                        0,
                        0,
                        0,
                        height,
                        gradationColors,
                        gradationPosition,
                        Shader.TileMode.CLAMP
                )
        );

        // DST_OUT keeps the grey copy scaled by one minus the gradient's alpha. With SECOND, the
        // top 40% of rows stay fully grey, then the grey fades until the bottom row shows only the
        // original beneath.
        blackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        blackCanvas.drawRect(0, 0, width, height, blackPaint);

        Bitmap result = pool.get(width, height, bitmap.getConfig());
        if (ObjectUtils.isNull(result)) {
            result = Bitmap.createBitmap(width, height, bitmap.getConfig());
        }

        Canvas canvas = new Canvas(result);
        // The original is drawn first and the grey copy second, so the grey copy's remaining alpha
        // decides how much colour shows through.
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawBitmap(blackBitmap, 0, 0, null);

        // The native RenderScript objects and the temporary grey copy are released here, and the
        // input bitmap is left alone.
        allocationIn.destroy();
        allocationOut.destroy();
        blackBitmap.recycle();
        script.destroy();
        renderScript.destroy();

        return result;
    }

    @Override
    public String getId() {
        return "library_img";
    }
}
