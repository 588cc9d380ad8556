/*
 * Lets a user pinch-zoom, drag and fling the image in an ImageView by combining two matrices: a
 * base matrix that fits the drawable to the view for the chosen scale type, and a supplementary
 * matrix that holds the user's zoom and pan. onTouch passes every event to a tap detector, and to
 * a drag-and-scale detector when zoomable. That detector's callbacks (onDrag, onScale, onFling)
 * post-transform the supplementary matrix. Each change goes through applyMatrix, which first pulls
 * the image back inside the view with checkMatrixBounds and then sets base followed by
 * supplementary as the image matrix. A layout pass or update rebuilds the base matrix and clears
 * the zoom; after cleanup nulls the view, every entry point returns early.
 */
package com.valravan.newcolorus.util.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.valravan.newcolorus.util.photoview.fling.Flinger;
import com.valravan.newcolorus.util.photoview.gesture.GestureDetector;
import com.valravan.newcolorus.util.photoview.gesture.GestureDetectorFactory;
import com.valravan.newcolorus.util.photoview.gesture.OnGestureListener;
import com.valravan.newcolorus.util.photoview.logging.PhotoViewLogger;

/**
 * Pinch zoom, drag and fling on an ImageView through its image matrix; a tap is reported to the
 * listener with the displayed image rectangle and the current zoom.
 */
public class PhotoZoomHelper implements View.OnTouchListener, OnGestureListener, ViewTreeObserver.OnGlobalLayoutListener {

    private static final String LOG_TAG = "PhotoZoomHelper";

    public interface PhotoZoomListener {
        /**
         * displayRect is the helper's own displayRect field, overwritten by the next call, so copy
         * it to keep it; it is null when the view has no drawable.
         */
        void onPaintViewTouch(float touchX, float touchY, RectF displayRect, float currentScale);
    }

    /**
     * Not final because cleanup sets it to null; every public entry checks for that.
     */
    private ImageView imageView;
    private final GestureDetector dragScaleDetector;
    /**
     * The platform detector, used only for single taps; it gets every event even when zooming is
     * off, so taps are still reported.
     */
    private final android.view.GestureDetector tapDetector;
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan in view coordinates, applied after baseMatrix; identity means the
     * image sits exactly as fitted.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch matrix refilled by getDrawMatrix on each call, so callers must not keep it across
     * calls.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    /**
     * Limits on the scale of suppMatrix alone, so 1.0 is the fitted size; with minScale above
     * maxScale the clamp in onScale always yields minScale.
     */
    private float minScale = 1.0f;
    private float maxScale = 3.0f;
    private boolean zoomable;
    private PhotoZoomListener listener;
    /**
     * The fling started last; the next ACTION_DOWN or cleanup cancels it.
     */
    private FlingRunnable currentFling;
    /**
     * Size seen at the last rebuild; while zoomable, onGlobalLayout rebuilds only when this
     * changes, so layout passes during a zoom keep it.
     */
    private int lastWidth, lastHeight;

    public PhotoZoomHelper(ImageView imageView) {
        this(imageView, true);
    }

    public PhotoZoomHelper(ImageView imageView, boolean zoomable) {
        this.imageView = imageView;
        Context context = imageView.getContext();
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // This helper receives the drag, scale and fling callbacks.
        dragScaleDetector = GestureDetectorFactory.createDetector(context, this);
        tapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) {
                    listener.onPaintViewTouch(e.getX(), e.getY(), getDisplayRect(), getScale());
                }
                return true;
            }
        });
        // At construction the view may still have no size or drawable; the first onGlobalLayout
        // with a new size rebuilds the base matrix.
        setZoomable(zoomable);
    }

    public void setPhotoZoomListener(PhotoZoomListener listener) {
        this.listener = listener;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        update();
    }

    public void setMinimumScale(float minimumScale) {
        this.minScale = minimumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maxScale = maximumScale;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // MATRIX is ignored, so a non-zoomable view always gets a real fit type; passing the
        // current type does not reset the zoom.
        if (scaleType != ImageView.ScaleType.MATRIX && scaleType != this.scaleType) {
            this.scaleType = scaleType;
            update();
        }
    }

    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // Length of the matrix's first column, so the value stays correct if skew is present;
        // after postScale(2, 2) from identity, MSCALE_X is 2 and MSKEW_Y is 0, giving 2.
        return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
                + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
    }

    /**
     * The drawable's bounds on screen under the current zoom, or null without an image.
     */
    public RectF getDisplayRect() {
        // This may shift suppMatrix before the rectangle is read, so the result is the clamped
        // position, though the view's image matrix is not set here.
        checkMatrixBounds();
        return getDisplayRect(getDrawMatrix());
    }

    /**
     * Fits the image into the view again (after a new image or a new size) and drops any zoom.
     */
    public void update() {
        if (imageView == null) return;
        if (zoomable) {
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            // updateBaseMatrix ends with resetZoom, so any zoom is dropped here as well.
            updateBaseMatrix(imageView.getDrawable());
        } else {
            // The zoom is cleared before the view takes over fitting again with the stored scale
            // type.
            resetZoom();
            imageView.setScaleType(scaleType);
        }
    }

    public void resetZoom() {
        suppMatrix.reset();
        applyMatrix();
    }

    public void cleanup() {
        if (imageView == null) return;
        // Cancelled first so a posted fling frame finds a finished scroller.
        cancelFling();
        ViewTreeObserver observer = imageView.getViewTreeObserver();
        // A ViewTreeObserver that is no longer alive throws IllegalStateException on removal.
        if (observer.isAlive()) {
            observer.removeGlobalOnLayoutListener(this);
        }
        imageView.setOnTouchListener(null);
        listener = null;
        imageView = null;
    }

    @Override
    public void onGlobalLayout() {
        if (imageView == null) return;
        // When not zoomable, every layout refits; when zoomable, only a size change does. Both
        // size fields start at 0, so the first sized layout always refits.
        if (!zoomable || imageView.getWidth() != lastWidth || imageView.getHeight() != lastHeight) {
            lastWidth = imageView.getWidth();
            lastHeight = imageView.getHeight();
            updateBaseMatrix(imageView.getDrawable());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (imageView == null) return false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            cancelFling();
            // While zoomable, scrolling parents may not steal the gesture after the finger lands.
            v.getParent().requestDisallowInterceptTouchEvent(zoomable);
        }
        tapDetector.onTouchEvent(ev);
        if (zoomable) {
            dragScaleDetector.onTouchEvent(ev);
            // On finger up, a zoom left under minScale (for example after setMinimumScale raised
            // it) snaps back to the fitted image.
            if (ev.getAction() == MotionEvent.ACTION_UP && getScale() < minScale) {
                resetZoom();
            }
        }
        // Always consumed, so the move and up events of the gesture keep arriving here.
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // A drag during a pinch is dropped; the focus-centred scaling already moves the image.
        if (dragScaleDetector.isScaling()) return;
        suppMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Scaling is blocked only when already at the maximum and growing, or at the minimum and
        // shrinking: at scale 3 with max 3, a factor of 1.1 is refused but 0.9 passes.
        if ((scale < maxScale || scaleFactor < 1f) && (scale > minScale || scaleFactor > 1f)) {
            float target = Math.max(minScale, Math.min(maxScale, scale * scaleFactor));
            // The factor is reduced so the result lands on the limit: scale 2.8 times 1.2 gives
            // 3.36, clamped to 3, so the factor becomes 3 / 2.8, about 1.071, applied around the
            // pinch focus.
            float factor = target / scale;
            suppMatrix.postScale(factor, factor, focusX, focusY);
            applyMatrix();
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        if (imageView == null) return;
        PhotoViewLogger.getLogger().debug(LOG_TAG, "onFling vX: " + velocityX + " vY: " + velocityY);
        // A new runnable is set up from the current display rect and posted; its run then re-posts
        // itself each animation frame.
        currentFling = new FlingRunnable(imageView.getContext());
        currentFling.fling(imageView.getWidth(), imageView.getHeight(), (int) velocityX, (int) velocityY);
        imageView.post(currentFling);
    }

    private void cancelFling() {
        if (currentFling != null) {
            currentFling.cancel();
            currentFling = null;
        }
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        // Base is applied first, then the user's transform in view coordinates.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private RectF getDisplayRect(Matrix matrix) {
        if (imageView == null) return null;
        Drawable d = imageView.getDrawable();
        if (d == null) return null;
        // The intrinsic drawable bounds mapped through the given matrix give the on-screen
        // rectangle.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(displayRect);
        return displayRect;
    }

    private void applyMatrix() {
        if (imageView == null) return;
        // checkMatrixBounds returns false only when there is no view or drawable; then the image
        // matrix is left alone.
        if (checkMatrixBounds()) {
            imageView.setImageMatrix(getDrawMatrix());
        }
    }

    /**
     * Keeps the image inside the view: centred where it is smaller, edge to edge where larger.
     */
    private boolean checkMatrixBounds() {
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) return false;
        final float height = rect.height(), width = rect.width();
        final int viewHeight = imageView.getHeight();
        final int viewWidth = imageView.getWidth();
        float deltaX = 0, deltaY = 0;

        if (height <= viewHeight) {
            // When the image fits, it is centred: view 1000, image 600 with top 100 gives (1000 -
            // 600) / 2 - 100 = 100, moving the top to 200.
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            // A taller image with a gap at the top is pulled up so that its top meets the view's
            // top.
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            // A taller image with a gap at the bottom is pushed down so that its bottom meets the
            // view's bottom.
            deltaY = viewHeight - rect.bottom;
        }

        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }

        // The correction is written into suppMatrix, so it persists into later drags and zooms.
        suppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    private void updateBaseMatrix(Drawable d) {
        if (imageView == null || d == null) return;
        final float viewWidth = imageView.getWidth();
        final float viewHeight = imageView.getHeight();
        baseMatrix.reset();
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // All types not listed, including the CENTER variants, fall to CENTER fitting: a 2000x1000
        // image in a 1000x1000 view becomes 1000x500 with its top at 250.
        switch (scaleType) {
            case FIT_START:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
                break;
            case FIT_XY:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                break;
            default:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                break;
        }
        // A new image or size starts unzoomed.
        resetZoom();
    }

    /**
     * The scroller's position is the image's negated left and top offset, so scroller movement is
     * turned into an opposite translation of the image.
     */
    private class FlingRunnable implements Runnable {
        private final Flinger flinger;
        private int currentX, currentY;

        FlingRunnable(Context context) {
            flinger = Flinger.getFlinger(context);
        }

        void cancel() {
            flinger.forceFinished(true);
        }

        void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) return;
            final int startX = Math.round(-rect.left);
            final int startY = Math.round(-rect.top);
            int minX = 0, maxX = startX, minY = 0, maxY = startY;
            if (viewWidth < rect.width()) {
                // The scroll range ends where the far edge meets the view: an image 2000 wide in a
                // 1000 view with left at -300 starts at 300 and may scroll from 0 to 1000.
                maxX = Math.round(rect.width() - viewWidth);
            }
            if (viewHeight < rect.height()) {
                maxY = Math.round(rect.height() - viewHeight);
            }
            currentX = startX;
            currentY = startY;
            // When the image fits both ways, each maximum equals its start and no fling is
            // started; the same happens when it already sits at both far ends.
            if (startX != maxX || startY != maxY) {
                flinger.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            }
        }

        @Override
        public void run() {
            // A cancel marks the scroller finished, and cleanup nulls the view; either ends the
            // frame loop.
            if (flinger.isFinished() || imageView == null) return;
            if (flinger.computeScrollOffset()) {
                final int newX = flinger.getCurrX();
                final int newY = flinger.getCurrY();
                // The image moves against the scroll: x going from 300 to 340 translates the image
                // by -40.
                suppMatrix.postTranslate(currentX - newX, currentY - newY);
                applyMatrix();
                currentX = newX;
                currentY = newY;
                // Re-posted for the next frame until computeScrollOffset reports the fling is
                // over.
                imageView.postOnAnimation(this);
            }
        }
    }
}
