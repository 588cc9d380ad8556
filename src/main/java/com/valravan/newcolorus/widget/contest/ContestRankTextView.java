/*
 * Displays a contest rank as bold-italic, centred text, with a badge painted in drawForeground.
 * The badge is a disc when the measured text fits in a square, and otherwise a pill with
 * semicircular ends. onMeasure picks the shape and stores it in isCircle, which drawForeground
 * then reads, so drawing depends on a measure pass having run first. setupAppearance loads the
 * default colours and scaled sizes. setRank swaps the background colour and sets the text for a
 * rank, while setStrokeSize and setCustomRank change the ring and request a redraw.
 */
package com.valravan.newcolorus.widget.contest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.widget.ResizeTextView;

import java.util.Locale;

public class ContestRankTextView extends ResizeTextView
{
    /**
     * Set only by onMeasure: true when the badge is a disc in a square view, false when the view
     * has been widened into a pill.
     */
    private boolean isCircle;
    private int bgColor;
    private int strokeColor;
    private int outlineColor;
    private int strokeSize;
    private int outlineSize;
    /**
     * Extra width added on each side in the pill case, fixed in setupAppearance.
     */
    private int widthPadding;

    public ContestRankTextView(final Context context) {
        this(context, null);
    }

    public ContestRankTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    // ============================================================
    // Initialize
    // ============================================================

    @Override
    public void initialize(final AttributeSet attrs) {
        super.initialize(attrs);

        setBoldItalic();
        setGravity(Gravity.CENTER);

        setTextColor(ContextCompat.getColor(getContext(), R.color.contest_ranking_rank));
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();

        bgColor = AndroidUtils.getColor(R.color.contest_ranking_rank_bg);
        strokeColor = AndroidUtils.getColor(R.color.contest_ranking_rank_stroke);
        strokeSize = ScreenScaler.getInstance().scaleHeight(3);
        outlineColor = AndroidUtils.getColor(R.color.contest_ranking_rank_outline);
        outlineSize = ScreenScaler.getInstance().scaleHeight(2);
        // This is four times the stroke size at that moment, so a scaled stroke of 3 gives 12
        // pixels per side. Later calls to setStrokeSize or setCustomRank do not recompute it.
        widthPadding = strokeSize * 4;
    }

    @Override
    public void readAttributes(final AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void setupViews() {
        super.setupViews();
    }

    @Override
    public void setupData() {
        super.setupData();
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
    }

    // ============================================================
    // Layout
    // ============================================================

    @Override
    public void onLayoutSize(final int width, final int height) {
        super.onLayoutSize(width, height);
    }

    // ============================================================
    // Measure
    // ============================================================

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass measures the text with the caller's specs. Its result decides a second
        // pass with exact specs, which fixes the final size and shape.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Text that is wider than the view is tall, once a stroke is added on both sides, gets a
        // pill. With strokeSize 3 and height 60, a width of 40 gives 46, which is not above 60, so
        // the view becomes a 60 by 60 circle. A width of 70 gives 76, so the view becomes 70 + 2 ×
        // 12 = 94 wide and 60 tall.
        if (width + strokeSize * 2 > height) {
            isCircle = false;
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(width + widthPadding * 2, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            isCircle = true;
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    // ============================================================
    // Draw
    // ============================================================

    @Override
    public void drawForeground(final Canvas canvas, final int width, final int height) {
        super.drawForeground(canvas, width, height);

        // stroke, then background inset by the stroke size
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        final float h = height;
        final float r = h / 2f;

        // The circle branch centres on (r, r) using only the height. This matches the view because
        // onMeasure made it square.
        if (isCircle) {
            paint.setColor(strokeColor);
            canvas.drawCircle(r, r, r, paint);
            paint.setColor(bgColor);
            // The background disc is smaller by strokeSize, which leaves a ring strokeSize pixels
            // wide in the stroke colour.
            canvas.drawCircle(r, r, r - strokeSize, paint);
        } else {
            paint.setColor(strokeColor);
            RectF rect = new RectF();
            rect.set(0, 0, width, h);
            // A corner radius of half the height turns both short ends into semicircles, which
            // gives the pill shape.
            canvas.drawRoundRect(rect, r, r, paint);
            paint.setColor(bgColor);
            // The inner rectangle is inset by strokeSize on every side but keeps the outer corner
            // radius r, so the band is strokeSize wide along the straight edges.
            rect.set(strokeSize, strokeSize, width - strokeSize, height - strokeSize);
            canvas.drawRoundRect(rect, r, r, paint);
        }
    }

    // ============================================================
    // Release
    // ============================================================

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    // ============================================================
    // Public Methods
    // ============================================================

    public void setStrokeSize(int strokeSize) {
        // Only a redraw is requested here. The circle-or-pill test in onMeasure sees the new value
        // only at the next measure pass.
        this.strokeSize = strokeSize;
        invalidate();
    }

    /**
     * Sets ring thickness and colour together. setRank never touches strokeColor, so this colour
     * survives later rank changes.
     */
    public void setCustomRank(int strokeSize, int strokeColor) {
        this.strokeSize = strokeSize;
        this.strokeColor = strokeColor;
        invalidate();
    }

    /**
     * Ranks 1, 2 and 3 each get their own background colour and the formatted ordinal text. Every
     * other value, including zero or a negative rank, goes to the default branch with the standard
     * colours and a comma-formatted number.
     */
    public void setRank(int rank, boolean isMyRank) {
        switch (rank) {
            case 1:
                bgColor = AndroidUtils.getColor(R.color.contest_ranking_rank_first_bg);
                outlineColor = AndroidUtils.getColor(R.color.contest_ranking_rank_first_outline);
                // A trailing no-break space is appended to the rank text in every branch.
                setText(String.format(Locale.KOREA,
                        AndroidUtils.getString(R.string.contest_rank_str_format),
                        TextUtil.ordinal(getContext(), rank)) + "\u00a0");
                break;
            case 2:
                bgColor = AndroidUtils.getColor(R.color.contest_ranking_rank_second_bg);
                outlineColor = AndroidUtils.getColor(R.color.contest_ranking_rank_second_outline);
                setText(String.format(Locale.KOREA,
                        AndroidUtils.getString(R.string.contest_rank_str_format),
                        TextUtil.ordinal(getContext(), rank)) + "\u00a0");
                break;
            case 3:
                bgColor = AndroidUtils.getColor(R.color.contest_ranking_rank_third_bg);
                outlineColor = AndroidUtils.getColor(R.color.contest_ranking_rank_third_outline);
                setText(String.format(Locale.KOREA,
                        AndroidUtils.getString(R.string.contest_rank_str_format),
                        TextUtil.ordinal(getContext(), rank)) + "\u00a0");
                break;
            default:
                if (isMyRank) {
                    bgColor = AndroidUtils.getColor(R.color.contest_ranking_rank_bg);
                    outlineColor = AndroidUtils.getColor(R.color.contest_ranking_rank_outline);
                } else {
                    bgColor = AndroidUtils.getColor(R.color.contest_ranking_rank_bg);
                    outlineColor = AndroidUtils.getColor(R.color.contest_ranking_rank_outline);
                }
                // If formatting throws, the stack trace is printed and the view keeps its previous
                // text, although the colours above have already changed.
                try {
                    setText(TextUtil.formatWithCommas(rank) + "\u00a0");
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                break;
        }
    }
}
