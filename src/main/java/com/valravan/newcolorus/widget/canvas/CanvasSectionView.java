/*
 * Section header for a canvas list, inflated from the content_canvas_section layout. setupViews
 * looks up the lock icon, title and divider. setupData then applies screen-scaled heights, margins
 * and paddings to them. bindCanvas fills the title and divider colour from a canvas wrapper.
 * setupData and bindCanvas use the fields assigned in setupViews, so they rely on it having run
 * first.
 */
package com.valravan.newcolorus.widget.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicLinearLayout;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.dto.CanvasSet;
import com.valravan.newcolorus.dto.CanvasWrapper;

public class CanvasSectionView extends BasicLinearLayout {

    private IconView lockIcon;
    private ResizeTextView titleText;
    private View divider;

    public CanvasSectionView(Context context) {
        this(context, null);
    }

    public CanvasSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void setupViews() {
        super.setupViews();

        lockIcon = (IconView) findViewById(R.id.content_canvas_section_iconview_lock);
        titleText = (ResizeTextView) findViewById(R.id.content_canvas_section_resizetextview_title);
        divider = findViewById(R.id.content_canvas_section_view_bottom_divider);
    }

    @Override
    public void setupData() {
        super.setupData();

        // Sizes and spacings are given in ScreenScaler units: the title panel is 100 high and the
        // divider 2 high, both at full parent width.
        ScreenScaler.getInstance().setViewSizeScaledHeight(findViewById(R.id.content_canvas_section_framelayout_title_panel), ViewGroup.LayoutParams.MATCH_PARENT, 100);
        ScreenScaler.getInstance().setViewSizeScaledHeight(divider, ViewGroup.LayoutParams.MATCH_PARENT, 2);
        ScreenScaler.getInstance().setViewMarginScaledWidth(divider, 34, 0, 34, 0);
        // The lock icon and the title share the same 34-unit side padding, so their contents line
        // up.
        ScreenScaler.getInstance().setViewPaddingScaled(lockIcon, 34, 0, 34, 0);
        ScreenScaler.getInstance().setViewPaddingScaled(titleText, 34, 0, 34, 0);
        ScreenScaler.getInstance().setViewPaddingScaled(divider, 98, 0, 98, 0);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
    }

    @Override
    public void onLayoutSize(int width, int height) {
        super.onLayoutSize(width, height);
    }

    @Override
    public void drawForeground(Canvas canvas, int width, int height) {
        super.drawForeground(canvas, width, height);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    /**
     * A null wrapper leaves the previous content in place. The lock icon is not changed here.
     */
    public void bindCanvas(CanvasWrapper.CanvasWrap wrap) {
        if (ObjectUtils.isNull(wrap)) {
            return;
        }

        CanvasSet canvasSet = wrap.getCanvas();
        // The wrapped canvas set is not null-checked, only the wrapper itself.
        titleText.setText(canvasSet.getDisplayTitle());
        // The value from getSeq is used directly as a colour int, so its bits are read as ARGB.
        divider.setBackgroundColor(wrap.getSeq());
    }

    @Override
    public int getInflateResourceId() {
        return R.layout.content_canvas_section;
    }
}
