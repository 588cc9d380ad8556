/*
 * Adds a hidden rank badge over the top-left corner of the result image that ResultLoadImageView
 * provides. createViews builds the badge, and updateLayoutParams places it relative to the image's
 * current position. Callers set the rank and then reveal the badge with showRank.
 */
package com.valravan.newcolorus.widget.contest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.widget.result.ResultLoadImageView;

public class ContestResultLoadImageView extends ResultLoadImageView
{
    private ContestRankTextView rankView;

    public ContestResultLoadImageView(final Context context) {
        this(context, null);
    }

    public ContestResultLoadImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    // ============================================================
    // Initialize
    // ============================================================

    @Override
    protected void createViews() {
        super.createViews();

        // Without a context no badge is created, and rankView stays null.
        if (ObjectUtils.isNull(getContext())) {
            return;
        }

        rankView = new ContestRankTextView(getContext());
        rankView.setTextSize(30);
        rankView.setStrokeSize(ScreenScaler.getInstance().scaleHeight(5));
        // The badge starts GONE, so it takes no space until showRank makes it visible.
        rankView.setVisibility(View.GONE);
        addView(rankView);
    }

    @Override
    protected void updateLayoutParams() {
        super.updateLayoutParams();

        // The offsets come from the image's position at the time of this call, so the badge tracks
        // the image only as often as this method runs.
        final int imageTop = imageView.getTop();
        final int imageLeft = imageView.getLeft();

        // Rank
        FrameLayout.LayoutParams rankParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, ScreenScaler.getInstance().scaleHeight(82));
        rankParams.topMargin = imageTop + ScreenScaler.getInstance().scaleHeight(10);
        rankParams.leftMargin = imageLeft + ScreenScaler.getInstance().scaleHeight(10);
        rankView.setLayoutParams(rankParams);
    }

    // ============================================================
    // Public Methods
    // ============================================================

    public void setRank(int rank) {
        // Always passes false for isMyRank. Ranks 1 to 3 get their own colours, and every other
        // rank gets the standard ones.
        rankView.setRank(rank, false);
    }

    public void showRank() {
        rankView.setVisibility(View.VISIBLE);
    }
}
