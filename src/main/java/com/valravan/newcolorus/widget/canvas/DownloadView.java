/*
 * Shows a download icon above a "current/total" counter; the parent canvas view calls setProgress
 * on each update and controls this view's visibility.
 */
package com.valravan.newcolorus.widget.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseRelativeLayout;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;

/**
 * [다운로드 뷰] 다운로드 표시 뷰입니다.
 *
 */
public class DownloadView extends BaseRelativeLayout {

    private IconView iconView;
    private ResizeTextView progressText;
    private ResizeTextView downloadText;

    @Override
    public int getInflateResourceId() {
        return R.layout.view_download;
    }

    public DownloadView(Context context) {
        this(context, null);
    }

    public DownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
    }

    @Override
    public void initStyle() {
        super.initStyle();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Children are looked up here, so setProgress needs this to have run first.
        iconView = (IconView) findViewById(R.id.download_iconview_download);
        progressText = (ResizeTextView) findViewById(R.id.download_resizetextview_progress);
        downloadText = (ResizeTextView) findViewById(R.id.download_resizetextview_download);
    }

    @Override
    public void initData() {
        super.initData();
        // Margins are scaled by screen width so the counter and the download label keep their
        // spacing on any screen.
        ScreenScaler.getInstance().setViewMarginScaledWidth(progressText, 0, 0, 0, 40);
        ScreenScaler.getInstance().setViewMarginScaledWidth(downloadText, 0, 40, 0, 0);
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void updateSize(int viewWidth, int viewHeight) {
        super.updateSize(viewWidth, viewHeight);
    }

    @Override
    public void drawContent(Canvas canvas, int viewWidth, int viewHeight) {
        super.drawContent(canvas, viewWidth, viewHeight);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    /**
     * 현재 다운로드 진행 상황을 표시합니다.
     * @param current 현재 다운로드 수
     * @param total 전체 다운로드 수
     */
    public void setProgress(int current, int total) {
        // The icon is set again on every call, so it is present even if no progress was shown
        // before.
        iconView.setDrawableResId(R.drawable.canvas_download_icon).setScaledSize(74, 73).refresh();
        // Writes the raw pair without any check, so current 3 and total 10 show as "3/10".
        progressText.setText(current + "/" + total);
    }

}
