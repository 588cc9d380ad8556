/*
 * Shows a palette as a pie of equal wedges, one per WorkColor, fading in over a round background.
 * The first updateSize starts a PieLoadTask that paints the wedges into pieBitmap off the UI
 * thread at that size. onPostExecute stamps fadeStartTime and invalidates, and drawContent then
 * raises the bitmap's alpha to full over 200 ms. releaseResources cancels a running task.
 */
package com.valravan.newcolorus.widget.purchase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseView;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.dto.WorkColor;
import com.valravan.newcolorus.dto.palette.Palette;

import java.io.IOException;
import java.util.ArrayList;

public class PalettePieView extends BaseView {
    /**
     * Read on the background thread, so setPalettes has to run before the first updateSize; a null
     * list makes the loop throw, which is caught and leaves pieBitmap blank.
     */
    private ArrayList<WorkColor> palettes;

    private PieLoadTask loadTask;

    private Bitmap pieBitmap;
    /**
     * Set by the first updateSize, so the pie is built once at that size and later resizes do not
     * rebuild it.
     */
    private boolean started;
    private long fadeStartTime;

    /**
     * Scaled from 15 in initListeners; every wedge oval is shrunk by it, leaving a ring of
     * backgroundColor around the pie.
     */
    private int inset;
    /**
     * Android arcs run clockwise from three o'clock, so -90 puts the first wedge at twelve
     * o'clock.
     */
    private final int startAngle = -90;

    private int backgroundColor;

    public PalettePieView(Context context) {
        this(context, null);
    }

    public PalettePieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void initStyle() {
        super.initStyle();
    }

    @Override
    public void initListeners() {
        super.initListeners();

        inset = ScreenScaler.getInstance().scaleHeight(15);

        backgroundColor = ContextCompat.getColor(getContext(), R.color.purchase_img_bg);
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void updateSize(int width, int height) {
        super.updateSize(width, height);

        if (started) return;

        started = true;

        loadTask = new PieLoadTask(width, height);
        loadTask.execute();
    }

    @Override
    public void drawContent(Canvas canvas, int width, int height) {
        super.drawContent(canvas, width, height);

        float radius = Math.min(width, height) / 2f;

        Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backPaint.setColor(backgroundColor);
        canvas.drawCircle(width / 2f, height / 2f, radius, backPaint);

        if (!ObjectUtils.isNull(pieBitmap)) {
            long period = System.currentTimeMillis() - fadeStartTime;
            // Alpha grows linearly over 200 ms and is capped: 100 ms after onPostExecute gives 255
            // * 100 / 200 = 127, and 300 ms gives 382, clamped to 255; invalidate repeats only
            // while the fade runs.
            int alpha = (int) (255f * period / 200);
            alpha = alpha > 255 ? 255 : alpha;

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAlpha(alpha);
            canvas.drawBitmap(pieBitmap, 0, 0, paint);

            if (period < 200)
                invalidate();
        }

    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        if (!ObjectUtils.isNull(loadTask)) {
            // cancel(true) may interrupt the worker, the loop also checks isCancelled before each
            // wedge, and a cancelled AsyncTask skips onPostExecute.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    public void setPalettes(ArrayList<WorkColor> palettes) {
        this.palettes = palettes;
    }

    private class PieLoadTask extends AsyncTask<Void, Void, Void> {

        int width, height;

        public PieLoadTask(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected Void doInBackground(Void... params) {

            pieBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            try {
                int index = 0;
                for (WorkColor slice : palettes) {
                    if (isCancelled()) return null;
                    Palette.PaletteColorType type = slice.getColorType();
                    switch (type) {
                        case COLOR:
                            drawColorSlice(slice.getColorInt(), index);
                            break;
                        case IMAGE_PATTERN:
                            String file = slice.getImageUri(false);
                            drawImageSlice(file, index);
                            break;
                        // Color types other than COLOR and IMAGE_PATTERN draw nothing, but index
                        // still advances, so their wedge stays empty and later wedges keep their
                        // places.
                        default:
                    }
                    index++;
                }
            } catch (Throwable ex) {
                // Any failure, such as an asset that does not load, ends the loop; wedges already
                // drawn stay and onPostExecute still fades in the partial pie.
                ex.printStackTrace();
            }

            return null;
        }

        private void drawImageSlice(String file, int index) throws IOException {
            // Every wedge spans an equal share: with 4 palettes itemAngle is 90, so index 1 starts
            // at -90 + 90 = 0 and sweeps 90 degrees.
            float itemAngle = 360f / palettes.size();

            // rescaling
            int imgWidth = ImageManager.getAssetWidth(file);
            int imgHeight = ImageManager.getAssetHeight(file);

            int imgMin = Math.min(imgWidth, imgHeight);
            // The shorter image side is scaled to the view width and the result centred: a 600 by
            // 400 asset in a 300 wide view gets scale 0.75, size 450 by 300 and left = -75.
            float scale = (float) width / (float) imgMin;

            int sWidth = (int) ((float) imgWidth * scale);
            int sHeight = (int) ((float) imgHeight * scale);

            float left = (width - sWidth) / 2f;
            float top = (height - sHeight) / 2f;

            Bitmap image = ImageManager.loadSampledAssetBitmap(getContext(), file, sWidth, sHeight);

            // draw circle slice
            Bitmap slice = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas sliceCanvas = new Canvas(slice);
            Paint sPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            sPaint.setColor(Color.WHITE);
            RectF oval = new RectF(inset, inset, width - inset, height - inset);
            sliceCanvas.drawArc(oval, startAngle + (index * itemAngle), itemAngle, true, sPaint);

            // draw color item
            sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The white wedge drawn alone on a transparent bitmap acts as a mask; with SRC_IN the
            // image survives only inside it, offset by inset like the oval.
            sliceCanvas.drawBitmap(image, left + inset, top + inset, sPaint);
            sPaint.setXfermode(null);

            // delete color item resource(bitmap)
            image.recycle();

            // draw image slice to base pie
            Canvas drawer = new Canvas(pieBitmap);
            // The masked wedge is laid over pieBitmap with default drawing, so earlier wedges
            // stay; both temporary bitmaps are recycled once used.
            drawer.drawBitmap(slice, 0, 0, null);
            slice.recycle();
        }

        private void drawColorSlice(int color, int index) {
            float itemAngle = 360f / palettes.size();

            Canvas sliceCanvas = new Canvas(pieBitmap);
            Paint sPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            sPaint.setColor(color);
            RectF oval = new RectF(inset, inset, width - inset, height - inset);
            sliceCanvas.drawArc(oval, startAngle + (index * itemAngle), itemAngle, true, sPaint);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            fadeStartTime = System.currentTimeMillis();

            // show content
            invalidate();
        }
    }
}
