/*
 * Shows a coloring page as three stacked bitmaps (a base fill layer, an auto-color sub layer and a
 * line layer) and applies flood fills, undo and line-color changes to them. setImageData must run
 * first. It allocates PaintBuffers, optionally restores saved pixel and color-id arrays, derives
 * the base fill mask from line alpha and the sub mask from the shadow image, then composes the
 * layers. fillAt and undo choose the sub or base layer set by the sub mask at the touched pixel
 * and run a FillTask off the UI thread. stats acts as a busy flag, so only one fill, undo or line
 * task runs at a time, and each task's onPostExecute redraws and clears it.
 */
package com.valravan.newcolorus.util.paint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valravan.newcolorus.common.basic.BaseImageView;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.dto.IntValue;
import com.valravan.newcolorus.dto.PaintSlot;
import com.valravan.newcolorus.dto.WorkColor;
import com.valravan.newcolorus.manager.PaletteManager;
import com.valravan.newcolorus.manager.QuestRewardStack;

import java.util.ArrayList;
import java.util.Arrays;

public class PaintView extends BaseImageView {

    /**
     * Elapsed-time samples shared by all instances; each committed fill appends its time since
     * startTime and logs the running average.
     */
    public static ArrayList<Long> timings = new ArrayList<>();
    public static long startTime;

    /**
     * Holds every layer, pixel, color-id and mask array; releaseResources sets it to null, which
     * the getters below check for.
     */
    private PaintBuffers buffers = new PaintBuffers();
    private PaletteManager colorManager;
    private FloodFill floodFill = new FloodFill();
    /**
     * Each entry records a fill position and the paint that was there before the fill.
     */
    private QuestRewardStack undoManager = new QuestRewardStack();
    private OnPaintViewListener listener;

    public PaintView(final Context context) {
        this(context, null);
    }

    public PaintView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch event without acting on it; fills arrive through fillAt.
        return true;
    }

    @Override
    public void releaseResources() {
        // Detaches the composite from the view before PaintBuffers recycles it, so the view never
        // draws a recycled bitmap.
        setImageBitmap(null);
        if (!ObjectUtils.isNull(buffers)) {
            buffers.recycle();
            buffers = null;
        }

        listener = null;

        floodFill = null;
        undoManager = null;

        System.gc();
        super.releaseResources();
    }

    public void setOnPaintViewListener(OnPaintViewListener listener) {
        this.listener = listener;
    }

    public void setColorManager(PaletteManager colorManager) {
        this.colorManager = colorManager;
    }

    public QuestRewardStack getUndoManager() {
        return undoManager;
    }

    /**
     * 작업용 데이터 설정
     * - 기본 이미지(낮은 음영선, 채색정보(지정용), 채색정보(표시용)용), 자동채색용(높은 음영), 음영선 비트맵
     */
    public void setImageData(final Bitmap baseImg,
                             int[] loadedColors,
                             int[] mainColors,
                             IntValue lineColor,
                             Bitmap shadowImg,
                             int[] savedColors,
                             int[] subColors,
                             FillCallback callback) {

        if (!ObjectUtils.isNull(callback)) {
            callback.onStart();
        }

        try {
            // Allocation must come first: it recycles any previous buffers and creates the mask
            // arrays that applyLineColor and buildMask write into.
            buffers.allocate(baseImg.getWidth(), baseImg.getHeight());

            if (!ObjectUtils.isNull(loadedColors) && !ObjectUtils.isNull(mainColors)) {
                // Saved arrays replace the fresh white pixels and zero color ids only when both
                // are given, which keeps pixels and workColors in step.
                buffers.pixels = loadedColors;
                buffers.workColors = mainColors;
                buffers.baseLayer.setPixels(buffers.pixels, 0, buffers.width, 0, 0, buffers.width, buffers.height);
            }

            // Stays true when there is no saved sub data, which tells buildMask to paint white
            // under the shadow mask.
            boolean needSubInitialize = true;
            if (!ObjectUtils.isNull(savedColors) && !ObjectUtils.isNull(subColors)) {
                buffers.subPixels = savedColors;
                buffers.subWorkColors = subColors;
                buffers.subLayer.setPixels(buffers.subPixels, 0, buffers.width, 0, 0, buffers.width, buffers.height);
                needSubInitialize = false;
            }

            //음영선 적용
            applyLineColor(baseImg, lineColor);

            //자동채색용 마스크 생성
            buildMask(shadowImg, needSubInitialize);

            //최종 이미지 작성 & 적용
            redraw();

            if (!ObjectUtils.isNull(callback)) {
                callback.onSuccess();
            }
        } catch (Throwable un) {
            // Any failure, including an out-of-memory error, is reported through onFailure instead
            // of being thrown.
            un.getStackTrace();
            if (!ObjectUtils.isNull(callback)) {
                callback.onFailure();
            }
        }
    }

    /**
     * 채우기 실행
     * - 작업이 다 끝난 이미지는 queue 저장
     */
    public void fillAt(final PaintSlot fillRequest) {
        if (ObjectUtils.isNull(fillRequest) || ObjectUtils.isNull(colorManager) || ObjectUtils.isNull(listener)) {
            return;
        }

        // getRow supplies x and getCol supplies y; both index the buffers as y * width + x.
        final int x = fillRequest.getRow();
        final int y = fillRequest.getCol();

        // 자동 채색 영역 체크
        byte[] targetMask;
        int[] targetPixels;
        int[] targetColors;
        Bitmap targetBitmap;
        // A touch on a shadow pixel (subMask 1) fills the sub layer; any other touch works on the
        // base layer and its fill mask.
        if (!ObjectUtils.isNull(buffers.subMask) && buffers.subMask[y * buffers.width + x] == 1) {
            targetMask = buffers.subMask;
            targetPixels = buffers.subPixels;
            targetColors = buffers.subWorkColors;
            targetBitmap = buffers.subLayer;
        } else {
            targetMask = null;
            targetPixels = null;
            targetColors = null;
            targetBitmap = null;
        }
        if (ObjectUtils.isNull(targetMask)) {
            targetMask = buffers.fillMask;
            targetPixels = buffers.pixels;
            targetColors = buffers.workColors;
            targetBitmap = buffers.baseLayer;
        }

        // A mask value of 0 marks a line pixel, so the touch is ignored.
        if (floodFill.isUnmasked(x, y, buffers.width, targetMask)) {
            AppLog.error("선 터치");
            return;
        }

        // Returning false from the listener cancels the fill before any state changes.
        if (!listener.onFillRequested(fillRequest)) {
            return;
        }

        WorkColor paint;
        if (fillRequest.isDefaultPaintEnabled()) {
            paint = colorManager.getMagicWandColor();
            fillRequest.setSelectedPaint(paint);
        } else {
            paint = fillRequest.getSelectedPaint();
        }
        if (ObjectUtils.isNull(paint)) {
            return;
        }

        // Compares the color id stored at the touched pixel with the chosen paint's color
        // sequence; when they are equal, nothing is filled.
        int pickedColor = colorAt(targetColors, x, y);
        if (pickedColor == paint.getColorSeq()) {
            AppLog.error("같은 색");
            return;
        }
        if (stats == ViewStats.Stats.WORKING) {
            return;
        }
        // Set only after every early return, so a rejected request never leaves the view busy.
        stats = ViewStats.Stats.WORKING;

        // The history entry keeps the touched position and the paint found there, so undo can
        // refill the same region with the earlier color.
        PaintSlot fillHistory = new PaintSlot();
        WorkColor beforePaint = colorManager.getColorById(pickedColor);
        fillHistory.setPosition(x, y);
        fillHistory.setPaint(beforePaint);

        Object[] paletteSeq = {paint.getPaletteSeq()};
        Object[] colorSeq = {paint.getColorSeq()};
        if (fillRequest.isDefaultPaintEnabled()) {
            GA.trackEventFull(GA.GACategory.COLOR, GA.GAAction.USE_MAGIC_WAND, null, GA.GALabel.COLOR_SEQ, colorSeq);
        } else {
            GA.trackEventFull(GA.GACategory.COLOR, GA.GAAction.USE_PALETTE_SEQ, paletteSeq, GA.GALabel.COLOR_SEQ, colorSeq);
        }

        // The task pushes this history entry only if the fill succeeds.
        new FillTask(fillRequest, fillHistory, targetMask, targetPixels, targetColors, targetBitmap).execute();
    }

    /**
     * 되돌리기
     */
    public void undo() {
        if (ObjectUtils.isNull(undoManager)) {
            return;
        }

        if (stats == ViewStats.Stats.WORKING) {
            return;
        }
        // Set before pop; an empty stack clears it again before returning early.
        stats = ViewStats.Stats.WORKING;

        // onBusyChanged reports whether any entries remain after this pop, before the undo task
        // runs.
        QuestRewardStack.RewardEntry undoQueue = undoManager.pop();
        if (!ObjectUtils.isNull(listener)) {
            listener.onBusyChanged(hasUndo());
        }
        if (ObjectUtils.isNull(undoQueue)) {
            stats = ViewStats.Stats.NONE;
            return;
        }

        int x = undoQueue.getQuest().getRow();
        int y = undoQueue.getQuest().getCol();

        // 자동 채색 영역 체크
        byte[] targetMask = null;
        int[] targetPixels = null;
        int[] targetColors = null;
        Bitmap targetBitmap = null;
        // Fills never change the masks, so this picks the same layer that fillAt chose for this
        // position.
        if (!ObjectUtils.isNull(buffers.subMask) && buffers.subMask[y * buffers.width + x] == 1) {
            targetMask = buffers.subMask;
            targetPixels = buffers.subPixels;
            targetColors = buffers.subWorkColors;
            targetBitmap = buffers.subLayer;
        }
        if (ObjectUtils.isNull(targetMask)) {
            targetMask = buffers.fillMask;
            targetPixels = buffers.pixels;
            targetColors = buffers.workColors;
            targetBitmap = buffers.baseLayer;
        }

        // No history entry is passed, so the undo fill is not pushed again; fromUndo suppresses
        // onFillApplied.
        new FillTask(undoQueue.getQuest(), true, targetMask, targetPixels, targetColors, targetBitmap).execute();
    }

    /**
     * 라인 색상 변경
     */
    public void changeLineColor(IntValue lineColor) {
        if (ObjectUtils.isNull(lineColor)) {
            return;
        }

        if (stats == ViewStats.Stats.WORKING) {
            return;
        } else {
            stats = ViewStats.Stats.WORKING;
        }
        // The task takes its RGB from getLabel, while the tracked event records getValue.
        GA.trackEventArgs(GA.GACategory.LINE_COLOR, GA.GAAction.CHANGE_LINE_COLOR_SEQ, lineColor.getValue());

        new LineColorTask(lineColor).execute();
    }

    public int getImgWidth() {
        return ObjectUtils.isNull(buffers) ? 0 : buffers.width;
    }

    public int getImgHeight() {
        return ObjectUtils.isNull(buffers) ? 0 : buffers.height;
    }

    public Bitmap getImg() {
        if (ObjectUtils.isNull(buffers) || ObjectUtils.isNull(buffers.composite)) {
            return null;
        } else {
            return buffers.composite;
        }
    }

    public int[] getWorkColors() {
        if (ObjectUtils.isNull(buffers)) {
            return null;
        } else {
            return buffers.workColors;
        }
    }

    public int[] getPixels() {
        return ObjectUtils.isNull(buffers) ? null : buffers.pixels;
    }

    public int[] getSubWorkColors() {
        if (ObjectUtils.isNull(buffers)) {
            return null;
        } else {
            return buffers.subWorkColors;
        }

    }

    public int[] getSubPixels() {
        return ObjectUtils.isNull(buffers) ? null : buffers.subPixels;
    }

    public int getTouchCount() {
        return ObjectUtils.isNull(buffers) ? 0 : buffers.touchCount;
    }

    public void setTouchCount(int touchCount) {
        if (!ObjectUtils.isNull(buffers)) buffers.touchCount = touchCount;
    }

    public void restoreUndo(QuestRewardStack saved) {
        if (!ObjectUtils.isNull(saved)) {
            undoManager.setEntries(saved.getEntries());
        }
    }

    public boolean hasUndo() {
        return !ObjectUtils.isNull(undoManager) && undoManager.hasEntries();
    }

    /**
     * 현재 채색률
     */
    public int getFillRate() {
        if (ObjectUtils.isNull(buffers)) {
            return 0;
        }

        // Mask-0 (line) pixels count as empty and are left out of the denominator. A fillable base
        // pixel counts as filled when its color id is nonzero, and each shadow pixel with a
        // nonzero sub color id adds one more. With 100 pixels, of which 20 are line and 40
        // colored, the rate is 40 / 80 * 100 = 50.
        int totalPixels = buffers.fillMask.length;
        int emptyPixels = 0;
        int fillPixels = 0;
        try {
            for (int i = 0; i < totalPixels; i++) {
                if (buffers.fillMask[i] == 0) {
                    emptyPixels++;
                } else if (buffers.workColors[i] != 0) {
                    fillPixels++;
                }
            }

            if (!ObjectUtils.isNull(buffers.subMask)) {
                for (int i = 0; i < totalPixels; i++) {
                    if (buffers.subMask[i] != 0 && buffers.subWorkColors[i] != 0) {
                        fillPixels++;
                    }
                }
            }
        } catch (Throwable un) {
            un.printStackTrace();
        }
        // The clamp keeps the result within 0..100, because the sub pass adds to fillPixels
        // without adding to the denominator.
        return Math.max(0, Math.min((int) ((float) fillPixels / (totalPixels - emptyPixels) * 100), 100));
    }

    /**
     * 채우기용 task
     */
    private class FillTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Runs one flood fill on a worker thread and commits it on the UI thread; historyEntry is
         * null for undo fills.
         */
        private PaintSlot historyEntry;
        private byte[] mask;
        private int[] pixels;
        private int[] colors;
        private Bitmap targetBitmap;
        private boolean fromUndo = false;
        private Context context = null;
        private PaintSlot fillRequest = null;

        public FillTask(PaintSlot fillRequest, boolean fromUndo, byte[] mask, int[] pixels, int[] colors, Bitmap targetBitmap) {
            this(fillRequest, null, mask, pixels, colors, targetBitmap);

            this.fromUndo = fromUndo;
        }

        public FillTask(PaintSlot fillRequest, PaintSlot historyEntry, byte[] mask, int[] pixels, int[] colors, Bitmap targetBitmap) {
            // Captures the application context for resolvePaint, which runs on the worker thread.
            if (!ObjectUtils.isNull(getContext())) {
                context = getContext().getApplicationContext();
            }

            this.fillRequest = fillRequest;
            this.historyEntry = historyEntry;
            this.targetBitmap = targetBitmap;
            this.mask = mask;
            this.pixels = pixels;
            this.colors = colors;
        }

        protected Boolean doInBackground(Void... params) {
            try {
                // The fill clears the mask as it goes, so it works on a copy; the shared mask
                // keeps every region fillable for later fills and undo.
                byte[] tempMask = new byte[buffers.width * buffers.height];
                System.arraycopy(mask, 0, tempMask, 0, buffers.width * buffers.height);

                floodFill.fill(fillRequest.getRow(), fillRequest.getCol(), buffers.width, buffers.height, tempMask, pixels, fillRequest.resolvePaint(context), new FloodFill.SpanListener() {
                    @Override
                    public void onSpanFilled(int start, int end) {
                        // Each painted span also gets the paint's id in the color-id array, which
                        // fillAt and getFillRate read later.
                        Arrays.fill(colors, start, end, fillRequest.getSelectedPaintId());
                    }
                });

                // Pushes the whole updated pixel array into the chosen layer; redraw composes it
                // on the UI thread.
                FillTask.this.targetBitmap.setPixels(pixels, 0, buffers.width, 0, 0, buffers.width, buffers.height);
            } catch (Throwable un) {
                un.getStackTrace();
                // The Boolean result means "failed": true reports onFillFailed, and false
                // commits the fill.
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                if (!ObjectUtils.isNull(listener)) {
                    listener.onFillFailed();
                }

            } else {
                try {
                    // The touch count also goes up for undo fills.
                    PaintView.this.incrementTouchCount();

                    // Skipped for undo, whose historyEntry is null.
                    PaintView.this.pushUndo(historyEntry);

                    PaintView.this.redraw();

                    if (!fromUndo && !ObjectUtils.isNull(listener)) {
                        listener.onFillApplied(fillRequest, hasUndo());
                    }

                    long elapsedTime = System.currentTimeMillis() - startTime;
                    AppLog.debug("TEST_TIME END = " + elapsedTime);
                    timings.add(elapsedTime);
                    long avrTime = 0l;
                    for (int i = 0; i < timings.size(); i++) {
                        avrTime += timings.get(i);
                    }
                    AppLog.debug("TEST_TIME AVR" + timings.size() + " = " + (avrTime / timings.size()));

                } catch (Throwable un) {
                    un.printStackTrace();
                    if (!ObjectUtils.isNull(listener)) {
                        listener.onFillFailed();
                    }
                }
            }

            // Cleared on success and failure alike, so the view never stays stuck in WORKING.
            stats = ViewStats.Stats.NONE;
        }
    }

    private class LineColorTask extends AsyncTask<Void, Void, Boolean> {
        IntValue lineColor;
        int colorValue;

        public LineColorTask(IntValue lineColor) {
            this.lineColor = lineColor;
            this.colorValue = this.lineColor.getLabel();
        }

        protected Boolean doInBackground(Void... params) {
            try {
                int width = buffers.width;
                int height = buffers.height;

                int[] pixels = new int[width * height];
                buffers.lineLayer.getPixels(pixels, 0, width, 0, 0, width, height);

                for (int i = 0; i < pixels.length; i++) {
                    // Keeps each line pixel's alpha and swaps in the new RGB; the alpha bits and
                    // color bits do not overlap, so XOR acts like OR here.
                    pixels[i] = (pixels[i] >> 24 & 0xff) << 24 ^ (0xffffff & colorValue);
                }

                buffers.lineLayer.setPixels(pixels, 0, width, 0, 0, width, height);
            } catch (Throwable un) {
                un.getStackTrace();
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (!result) {
                try {

                    PaintView.this.redraw();

                    if (!ObjectUtils.isNull(listener)) {
                        listener.onLineColorChanged(lineColor);
                    }

                } catch (Throwable un) {
                    un.printStackTrace();
                }
            }

            // Reset even when recoloring failed, so later requests are not blocked.
            stats = ViewStats.Stats.NONE;
        }
    }

    private void applyLineColor(Bitmap bitmap, IntValue lineColor) {
        int colorValue = lineColor.getLabel();

        int[] lineColors = new int[buffers.pixelCount];
        bitmap.getPixels(lineColors, 0, buffers.width, 0, 0, buffers.width, buffers.height);

        for (int i = 0; i < lineColors.length; i++) {
            // Alpha above 100 is raised by 20% up to 255 and lower alpha is cut by 20%; pixels
            // still below 216 stay fillable. A raw alpha of 180 becomes 216 and blocks fills,
            // while 179 becomes 214 and stays fillable.
            int alpha = (lineColors[i] >> 24) & 0xFF;

            //alpha 값을 적당하게 보정
            if (alpha > 100) {
                alpha = Math.min((int) (alpha * 1.2), 255);
            } else {
                alpha = Math.max((int) (alpha * 0.8), 0);
            }

            buffers.fillMask[i] = alpha < 216 ? (byte) 1 : (byte) 0;
            // The line layer takes the line color's RGB with the adjusted alpha, so line strength
            // follows the source image.
            lineColors[i] = (colorValue & 0xFFFFFF) ^ (alpha << 24);
        }

        buffers.lineLayer.setPixels(lineColors, 0, buffers.width, 0, 0, buffers.width, buffers.height);
    }

    private void buildMask(Bitmap bitmap, boolean updatePixels) {
        if (ObjectUtils.isNull(bitmap)) {
            return;
        }

        int[] tempPixels = new int[buffers.pixelCount];
        bitmap.getPixels(tempPixels, 0, buffers.width, 0, 0, buffers.width, buffers.height);

        for (int i = 0; i < tempPixels.length; i++) {
            int alpha = (tempPixels[i] >> 24) & 0xFF;
            // Shadow pixels with alpha of 40 or more join the sub mask; fresh work gets white
            // there, while restored subPixels are kept as saved.
            if (alpha < 40) {
                buffers.subMask[i] = 0;
            } else {
                buffers.subMask[i] = 1;

                if (updatePixels) {
                    buffers.subPixels[i] = 0xFFFFFFFF;
                }
            }
        }
        buffers.subLayer.setPixels(buffers.subPixels, 0, buffers.width, 0, 0, buffers.width, buffers.height);
    }

    private void redraw() {
        // A new composite is created on every redraw and layered base, then sub, then line, so
        // lines always sit on top of fills.
        buffers.composite = Bitmap.createBitmap(buffers.width, buffers.height, buffers.baseLayer.getConfig());

        Canvas redrawCanvas = new Canvas(buffers.composite);
        redrawCanvas.drawBitmap(buffers.baseLayer, new Matrix(), null);
        if (!ObjectUtils.isNull(buffers.subLayer)) {
            redrawCanvas.drawBitmap(buffers.subLayer, new Matrix(), null);
        }
        redrawCanvas.drawBitmap(buffers.lineLayer, 0, 0, null);

        setImageBitmap(buffers.composite);
    }

    private void pushUndo(final PaintSlot entry) {
        if (!ObjectUtils.isNull(undoManager) && !ObjectUtils.isNull(entry)) {
            undoManager.push(entry);
        }
    }

    private void incrementTouchCount() {
        if (!ObjectUtils.isNull(buffers)) {
            buffers.touchCount++;
        }
    }

    private int colorAt(int[] colors, int x, int y) {
        if (ObjectUtils.isNull(buffers) || ObjectUtils.isNull(buffers.workColors)) {
            return 0;
        } else {
            // Indexes the given color-id array in row-major order.
            return colors[y * buffers.width + x];
        }
    }

    public static class PaintBuffers {
        public Bitmap composite;
        public Bitmap lineLayer;
        public Bitmap baseLayer;
        public Bitmap subLayer;
        private int width;
        private int height;
        private int pixelCount;
        private int[] pixels;
        private int[] workColors;
        private int[] subPixels;
        private int[] subWorkColors;
        private int touchCount;
        private byte[] fillMask;
        private byte[] subMask;

        private void allocate(int width, int height) {
            // Releases any bitmaps from an earlier image before sizing new ones.
            recycle();

            this.width = width;
            this.height = height;
            pixelCount = this.width * this.height;

            //비트맵 버퍼 공간 할당
            baseLayer = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            // The base layer and pixels start white, while color ids start at 0, which getFillRate
            // treats as unpainted; subPixels start at 0, which is fully transparent.
            baseLayer.eraseColor(0xffffffff);

            lineLayer = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            subLayer = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);

            //픽셀 버퍼 공간 할당
            pixels = new int[pixelCount];
            Arrays.fill(pixels, 0xFFFFFFFF);

            subPixels = new int[pixelCount];
            workColors = new int[pixelCount];
            subWorkColors = new int[pixelCount];

            // fill mask 버퍼 공간 할당
            fillMask = new byte[pixelCount];
            subMask = new byte[pixelCount];
        }

        public void recycle() {
            if (composite != null) {
                composite.recycle();
                composite = null;
            }
            if (lineLayer != null) {
                lineLayer.recycle();
                lineLayer = null;
            }
            if (baseLayer != null) {
                baseLayer.recycle();
                baseLayer = null;
            }
            if (subLayer != null) {
                subLayer.recycle();
                subLayer = null;
            }
            fillMask = null;
            subMask = null;
            workColors = null;
            subWorkColors = null;
            pixels = null;
            subPixels = null;
        }
    }

    public interface OnPaintViewListener {
        /**
         * Returning false cancels the fill in fillAt.
         */
        boolean onFillRequested(final PaintSlot fillRequest);

        void onFillApplied(final PaintSlot fillRequest, final boolean hasUndoQueue);

        void onLineColorChanged(final IntValue lineColor);

        void onFillFailed();

        /**
         * Called by undo with whether any entries remain after the pop.
         */
        void onBusyChanged(final boolean hasUndoQueue);
    }

    public interface FillCallback {
        void onStart();

        void onSuccess();

        void onFailure();
    }
}
