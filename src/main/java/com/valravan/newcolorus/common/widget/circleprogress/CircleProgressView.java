/*
 * Draws a ring-shaped progress indicator and animates it from 0 up to a target value: a filled
 * background disc, a full-circle track, and a progress arc that starts at 12 o'clock.
 * initListeners creates the Handler, rects and paints that every other method relies on.
 * updateSize fits the rects into a square on the shorter side and picks the shader, and
 * drawContent paints the disc, then the track, then the arc, so the arc lies on top. start posts a
 * chain of steps; each step raises progress, recomputes the angle and paint settings in
 * updateAppearance, and invalidates the view.
 */
package com.valravan.newcolorus.common.widget.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.valravan.newcolorus.common.basic.BaseView;
import com.valravan.newcolorus.common.info.ObjectUtils;

public class CircleProgressView extends BaseView {

    public enum ProgressType {
        DEFAULT, SWEEP
    }

    public enum ProgressDirect {
        RIGHT, LEFT
    }

    protected ProgressDirect direction = ProgressDirect.RIGHT;

    // 애니메이션 간격과 증가량
    protected int interval;
    /**
     * interval is the delay in milliseconds between steps, and step is what each step adds to
     * progress; with the 10 and 1 set in initListeners, reaching end 100 takes 100 posts.
     */
    protected int step;

    // 각도 값
    protected int end;
    /**
     * end is where the animation stops and max is the value of a full turn, so progress 25 with
     * max 100 gives angle 90; max must be nonzero before updateAppearance runs.
     */
    protected int max;
    protected int progress;
    protected int angle;

    // 두께 값
    protected int progressSize;
    protected int secondProgressSize;
    protected int inset;

    // 외형 계산
    protected float diameter;
    protected float radius;
    protected float centerX;
    protected float centerY;
    protected float offsetX;
    protected float offsetY;
    protected float progressHalfSize;
    protected float secondProgressHalfSize;

    // 외형 정의
    protected int bgColorId;
    protected int secondProgressColorId;
    protected int progressColorId;
    protected int[] progressColors;
    protected ProgressType type = ProgressType.DEFAULT;

    private RectF progressRect;
    private RectF secondProgressRect;
    private Paint backgroundPaint;
    private Paint secondProgressPaint;
    private Paint progressPaint;

    // 애니메이션 관리자
    private Handler handler;
    /**
     * Set by releaseResources; every queued step runnable checks it first, so none of them touches
     * the nulled paints.
     */
    protected boolean released;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
    }

    @Override
    public void initListeners() {
        super.initListeners();

        // new Handler() binds to the calling thread's Looper, so this must run on a looper thread
        // such as the UI thread, which is also where the steps and onFinish then run.
        handler = new Handler();

        interval = 10;
        step = 1;

        progressRect = new RectF();
        secondProgressRect = new RectF();

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.TRANSPARENT);

        secondProgressPaint = new Paint();
        secondProgressPaint.setAntiAlias(true);
        secondProgressPaint.setStyle(Paint.Style.STROKE);
        secondProgressPaint.setColor(Color.WHITE);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.WHITE);
    }

    @Override
    public void updateSize(int width, int height) {
        super.updateSize(width, height);
        // The circle takes the shorter side and is anchored at the top-left: for a 300x200 view
        // the diameter is 200 and the center is (100,100), and the right 100 px stay empty.
        diameter = width < height ? width : height;
        radius = diameter / 2;
        centerX = radius;
        centerY = radius;
        offsetX = width < height ? 0 : height - width;
        offsetY = width <= height ? width - height : 0;
        progressHalfSize = progressSize / 2f;
        // A stroke straddles the edge of its rect, so shrinking the rect by half the stroke keeps
        // the ring inside the view: progressSize 20, inset 0 and diameter 200 give a rect from 10
        // to 190.
        progressRect.set(progressHalfSize + inset, progressHalfSize + inset, diameter - progressHalfSize - inset, diameter - progressHalfSize - inset);
        if (secondProgressSize < 0 || secondProgressSize > progressSize) {
            secondProgressSize = progressSize;
        }
        // diff keeps the thinner track centered under the progress stroke: with sizes 20 and 10,
        // diff 5 plus half 5 makes the track rect span 10 to 190 as well, on the same centerline.
        float diff = (progressSize - secondProgressSize) / 2f;
        secondProgressHalfSize = secondProgressSize / 2f;
        secondProgressRect.set(secondProgressHalfSize + diff + inset, secondProgressHalfSize + diff + inset, diameter - secondProgressHalfSize - diff - inset, diameter - secondProgressHalfSize - diff - inset);

        if (type == ProgressType.DEFAULT) {
            progressPaint.setShader(null);
        } else if (type == ProgressType.SWEEP) {
            // A SweepGradient begins at 3 o'clock; rotating it -90 degrees about the center moves
            // its start to 12 o'clock, where the arc starts.
            Shader shader = new SweepGradient(radius, radius, progressColors, null);
            Matrix matrix = new Matrix();
            matrix.preRotate(-90, radius, radius);
            shader.setLocalMatrix(matrix);
            progressPaint.setShader(shader);
        }
    }

    @Override
    public void drawContent(Canvas canvas, int width, int height) {
        super.drawContent(canvas, width, height);
        drawBackground(canvas);
        drawSecondProgress(canvas);
        drawProgress(canvas);
        progressPaint.setShader(null);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        // released is set before the objects are cleared so that a step already queued returns
        // instead of drawing, and a null handler stops postNextStep from queueing more.
        released = true;
        handler = null;
        progressColors = null;
        progressRect = null;
        secondProgressRect = null;
        backgroundPaint = null;
        secondProgressPaint = null;
        if (!ObjectUtils.isNull(progressPaint)) {
            progressPaint.setShader(null);
            progressPaint = null;
        }
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setBgColorId(int colorId) {
        bgColorId = colorId;
    }

    public void setSecondProgressColorId(int colorId) {
        secondProgressColorId = colorId;
    }

    public void setProgressColorId(int colorId) {
        progressColorId = colorId;
    }

    public void setProgressSize(int size) {
        progressSize = size;
    }

    public void setSecondProgressSize(int size) {
        secondProgressSize = size;
    }

    public void setProgressColors(int[] progressColors) {
        this.progressColors = progressColors;
    }

    public void setProgressDirect(ProgressDirect direct) {
        direction = direct;
    }

    public void setProgressType(ProgressType type) {
        this.type = type;
    }

    /**
     * Resets progress to 0 and schedules the first step after interval ms; after releaseResources
     * it does nothing. A call during a running animation starts a second chain on the same
     * progress, so the ring advances twice as fast.
     */
    public void start(int end, int max, OnFinishListener listener) {
        progress = 0;
        this.end = end;
        this.max = max;
        postNextStep(listener);
    }

    protected void updateAppearance() {
        angle = (int) (360f * ((float) progress / max));

        // Color id 0 leaves the background transparent; secondProgressColorId and, in DEFAULT
        // mode, progressColorId get no such check and must be real color resources.
        if (bgColorId != 0) {
            backgroundPaint.setColor(ContextCompat.getColor(getContext(), bgColorId));
        }
        secondProgressPaint.setColor(ContextCompat.getColor(getContext(), secondProgressColorId));
        secondProgressPaint.setStrokeWidth(secondProgressSize);
        if (type == ProgressType.DEFAULT) {
            progressPaint.setColor(ContextCompat.getColor(getContext(), progressColorId));
        }
        progressPaint.setStrokeWidth(progressSize);
    }

    protected void drawBackground(Canvas canvas) {
        canvas.drawCircle(radius, radius, radius, backgroundPaint);
    }

    protected void drawSecondProgress(Canvas canvas) {
        if (secondProgressSize > 0) {
            canvas.drawArc(secondProgressRect, -90, 360, false, secondProgressPaint);
        }
    }

    protected void drawProgress(Canvas canvas) {
        if (progressSize > 0) {
            // The arc starts at -90 degrees, the top; a positive sweep runs clockwise, and the
            // negated angle that getAngle returns for LEFT runs counterclockwise.
            canvas.drawArc(progressRect, -90, getAngle(), false, progressPaint);
        }
    }

    /**
     * Progress is compared with end before step is added, so it can pass end: end 5 with step 2
     * goes 2, 4, 6 and finishes at 6. When end is 0 or less, the first run finishes at once at
     * progress 0. The final run redraws once more and calls the listener, if there is one, a
     * single time.
     */
    private void postNextStep(final OnFinishListener listener) {
        if (handler == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                if (progress < end) {
                    progress += step;
                    updateAppearance();
                    CircleProgressView.this.invalidate();
                    postNextStep(listener);
                } else {
                    updateAppearance();
                    CircleProgressView.this.invalidate();
                    if (!ObjectUtils.isNull(listener)) {
                        listener.onFinish();
                    }
                }
            }
        }, interval);
    }

    private int getAngle() {
        switch (direction) {
            case RIGHT:
                return angle;
            case LEFT:
                return angle * -1;
            default:
                return angle;
        }
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
