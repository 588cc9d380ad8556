/*
 * Fills a circle the size of the view with equal pie slices, one per palette item, starting at
 * twelve o'clock and running clockwise. Slices are either a solid color or an asset image masked
 * to the wedge. On the first size change an AsyncTask paints every slice into an offscreen bitmap,
 * and onPostExecute invalidates the view so drawContent blits that bitmap. setPaletteItems must be
 * called before the view is first sized; releaseResources recycles the bitmap.
 */
package com.valravan.newcolorus.widget.result;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.valravan.newcolorus.common.basic.BaseView;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.dto.WorkColor;
import com.valravan.newcolorus.dto.palette.Palette;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 결과 화면에 보여질 1/n씩 나뉘어있는 배경 뷰
 */
public class ResultPointDivisionView extends BaseView {

    /**
     * 팔레트 리스트
     */
    private ArrayList<WorkColor> paletteItems;
    /**
     * 그려질 비트맵
     */
    private Bitmap resultBitmap;
    /**
     * 아크가 시작될 각도
     */
    private final int startAngle = -90;

    /**
     * Set on the first size change, so the slices are rendered once; later resizes keep the first
     * bitmap.
     */
    public boolean started;

    public ResultPointDivisionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResultPointDivisionView(Context context) {
        this(context, null);
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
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
    public void updateSize(int w, int h) {
        super.updateSize(w, h);

        if (started) return;

        started = true;
        // Rendering runs off the main thread; drawContent draws nothing until resultBitmap has
        // been assigned.
        new DrawTask(w, h).execute();

    }

    private class DrawTask extends AsyncTask<Void, Void, Void> {
        /**
         * The size captured at the first size change; both the bitmap and every arc use it.
         */
        int w, h;

        public DrawTask(int w, int h) {
            this.w = w;
            this.h = h;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Allocated in the background thread, so drawContent may see it while the slices are
            // still being painted.
            resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            int startIndex = 0;

            try {
                // If paletteItems is null or a slice fails, the Throwable is caught and printed,
                // and any slices not yet drawn stay transparent.
                for (WorkColor color : paletteItems) {
                    Palette.PaletteColorType type = color.getColorType();
                    // A type with no case draws nothing, but startIndex still advances, so its
                    // slice is left empty.
                    switch (type) {
                        case IMAGE_PATTERN:
                            drawImageSegment(color.getImageUri(false), startIndex);
                            break;
                        case COLOR:
                            drawColorSegment(color.getColorInt(), startIndex);
                            break;
                    }
                    // The slice index follows list order, so item i always takes the i-th wedge
                    // clockwise from the top.
                    startIndex++;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread, which makes it the place to request the redraw that shows
            // the finished bitmap.
            super.onPostExecute(aVoid);

            // 결과 비트맵이 눈에 보이도록
            invalidate();
        }

        /**
         * 이미지로 구분짓기
         *
         * @param assetFile 팔레트 에셋이미지위치
         * @param index     1/n 에서 n 층 모양 int
         */
        private void drawImageSegment(String assetFile, int index) throws IOException {
            final float startAngle = -90;
            // Example: with 4 items the sweep is 90 degrees, so index 2 spans from 90 to 180
            // degrees, that is, from six o'clock to nine o'clock.
            final float sweepAngle = 360f / paletteItems.size();
            // The pattern is sampled to the view size, so drawing it at 0,0 covers the whole
            // circle area.
            Bitmap patternBitmap = ImageManager.loadSampledAssetBitmap(getContext(), assetFile, w, h);

            Bitmap maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(maskBitmap);
            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint.setColor(Color.WHITE);

            // A white wedge is painted first; SRC_IN then keeps the pattern only where the wedge
            // is opaque, clipping the image to the slice.
            maskCanvas.drawArc(new RectF(0, 0, w, h), startAngle + index * sweepAngle, sweepAngle, true, maskPaint);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            maskCanvas.drawBitmap(patternBitmap, 0, 0, maskPaint);
            maskPaint.setXfermode(null);
            // Both temporary bitmaps are recycled as soon as they are used, so each image slice
            // holds at most two full-size bitmaps alongside the result.
            patternBitmap.recycle();

            Canvas canvas = new Canvas(resultBitmap);
            // With a null paint the masked wedge is composited over slices already drawn, so
            // earlier slices are kept.
            canvas.drawBitmap(maskBitmap, 0, 0, null);
            maskBitmap.recycle();
        }

        /**
         * 컬러로 구분짓기
         *
         * @param color 팔레트 컬러
         * @param index 1/n에서 n층 모양 index
         */
        private void drawColorSegment(int color, int index) {
            // Uses the class-level start angle of -90, the same top starting point as image
            // slices, so both kinds of slice line up.
            final float sweepAngle = 360f / paletteItems.size();

            Canvas canvas = new Canvas(resultBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            canvas.drawArc(new RectF(0, 0, w, h), startAngle + index * sweepAngle, sweepAngle, true, paint);
        }
    }


    @Override
    public void drawContent(Canvas canvas, int w, int h) {
        super.drawContent(canvas, w, h);

        if (!ObjectUtils.isNull(resultBitmap)) {
            canvas.drawBitmap(resultBitmap, 0, 0, null);
        }
    }



    @Override
    public void releaseResources() {
        super.releaseResources();

        // The field is not cleared after recycling, so drawContent must no longer run once this
        // has been called.
        if (!ObjectUtils.isNull(resultBitmap))
            resultBitmap.recycle();
    }

    /**
     * Must be called before the first size change; a later call does not trigger a redraw.
     */
    public void setPaletteItems(ArrayList<WorkColor> paletteItems) {
        this.paletteItems = paletteItems;
    }
}
