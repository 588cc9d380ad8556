/*
 * Shows the zoom guide layout in a half-transparent dialog style and closes it when the guide
 * frame is tapped. initViews looks up that frame and initExtras attaches this fragment as its
 * click listener, so guideParent must already be set when initExtras runs.
 */
package com.valravan.newcolorus.widget.paint;

import android.view.View;
import android.widget.FrameLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.manager.ScreenScaler;

/**
 * 그림판의 줌 사용 방법을 가이드 해주는 다이얼로그
 *
 */
public class ZoomGuideDialog extends BaseDialogFragment implements View.OnClickListener {

    /** 가이드 메세지 부모 */
    private FrameLayout guideParent;


    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void setupViews(View rootView) {
        super.setupViews(rootView);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        guideParent = (FrameLayout) rootView.findViewById(R.id.zoom_guide_parent);
    }

    @Override
    public void initListeners(View rootView) {
        super.initListeners(rootView);
        ScreenScaler.getInstance().setViewMarginScaledWidth(rootView.findViewById(R.id.zoom_guide_iconview_title_img), 0, 0, 0, 80);
    }

    @Override
    public void initExtras(View rootView) {
        super.initExtras(rootView);
        guideParent.setOnClickListener(this);
    }

    @Override
    public void clearCache() {
        super.clearCache();
    }

    @Override
    public void onClick(View v) {
        // guideParent is the only view this fragment registers itself on, so every click that
        // arrives here comes from the guide frame and closes the dialog.
        dismiss();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_zoom_guide;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.HalfTransparentDialog;
    }

}
