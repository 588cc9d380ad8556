/*
 * Abstract base for a dialog with a navigation bar holding a title and close icon, above a content
 * panel that hosts a child fragment supplied by the subclass, plus an optional close button.
 * initViews finds the four views, initListeners sets the panel layout and the scaled sizes,
 * margins and padding, initExtras routes both close controls to onClick, and setupViews sets the
 * title, adds the content fragment and schedules the entrance animation. Unlike LargeTitleDialog,
 * the open sound plays in the first layout callback rather than in setupViews.
 */
package com.valravan.newcolorus.widget;

import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.animation.SpringInterpolator;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerLinearLayout;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerTextView;
import com.valravan.newcolorus.manager.SoundManager;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public abstract class NaviTitleDialog extends BaseDialogFragment implements View.OnClickListener {

    protected IconView closeIcon;
    protected RoundedCornerLinearLayout contentPanel;
    protected ResizeTextView titleView;
    protected RoundedCornerTextView closeButton;

    @Override
    public void setupViews(View rootView) {
        super.setupViews(rootView);

        titleView.setText(getTitle());

        // Without a close button it leaves the layout through GONE. With one, only its colors are
        // set here, and the entrance animation makes it visible later.
        if (hasCloseButton()) {
            closeButton.setColors(ContextCompat.getColor(getContext(), getCloseButtonColorRes()), ScreenScaler.getInstance().scaleHeight(10), true);
        } else {
            closeButton.setVisibility(View.GONE);
        }

        // The child fragment is tagged with the title. commitAllowingStateLoss lets the add go
        // through even after state has been saved, at the risk of it not being restored. A null
        // fragment leaves the transaction uncommitted.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        BaseFragment fragment = createContentFragment();
        if (!ObjectUtils.isNull(fragment)) {
            fragmentTransaction.add(R.id.navi_title_framelayout_fragment_panel, fragment, getTitle())
                    .commitAllowingStateLoss();
        }

        animateEntrance();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        closeIcon = (IconView) rootView.findViewById(R.id.navi_title_iconview_close);
        contentPanel = (RoundedCornerLinearLayout) rootView.findViewById(R.id.navi_title_roundedcornerlinearlayout_content_panel);
        titleView = (ResizeTextView) rootView.findViewById(R.id.navi_title_resizetextview_title);
        closeButton = (RoundedCornerTextView) rootView.findViewById(R.id.navi_title_roundedcornertextview_close);
    }

    @Override
    public void initListeners(View rootView) {
        super.initListeners(rootView);

        // The cast requires the panel's parent to be a FrameLayout. If the dialog is not full
        // width, the panel matches the parent's width, wraps its content height and is centred;
        // otherwise the layout's own parameters stay.
        FrameLayout.LayoutParams dialogBorderParams = (FrameLayout.LayoutParams) contentPanel.getLayoutParams();
        if (!isFullWidth()) {
            dialogBorderParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogBorderParams.height = isFullWidth() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogBorderParams.gravity = Gravity.CENTER;
        }
        contentPanel.setLayoutParams(dialogBorderParams);

        // The navigation panel and the close icon both get a height of 116 scaled units, and the
        // same 116 is used below as the content panel's top margin.
        ScreenScaler.getInstance().setViewSizeScaledHeight(rootView.findViewById(R.id.navi_title_framelayout_navi_panel),
                ViewGroup.LayoutParams.MATCH_PARENT, 116);
        ScreenScaler.getInstance().setViewSizeScaledHeight(rootView.findViewById(R.id.navi_title_gradientview_fragment),
                ViewGroup.LayoutParams.MATCH_PARENT, 74);
        ScreenScaler.getInstance().setViewSizeScaledHeight(closeIcon, 116, ViewGroup.LayoutParams.MATCH_PARENT);
        ScreenScaler.getInstance().setViewSizeScaledHeight(closeButton, 242, 82);

        ScreenScaler.getInstance().setViewMarginScaledWidth(contentPanel, 34, 116, 34, 60);
        ScreenScaler.getInstance().setViewMarginScaledWidth(closeButton, 0, 20, 0, 0);

        ScreenScaler.getInstance().setViewPadding(contentPanel, 20);
    }

    @Override
    public void initExtras(View rootView) {
        super.initExtras(rootView);

        closeIcon.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Both close controls dismiss directly, with no exception guard; the tap sound plays first for
     * any click.
     */
    @Override
    public void onClick(View v) {
        SoundManager.getInstance().playButtonTap();

        switch (v.getId()) {
            case R.id.navi_title_iconview_close:
            case R.id.navi_title_roundedcornertextview_close:
                this.dismiss();
                break;
        }
    }

    /**
     * Timeline in milliseconds from the first layout pass: the close icon rotates from -90 to 0
     * degrees and fades in over 0 to 300. The content panel springs up from one screen height
     * below over 300 to 1300. When present, the close button fades in while rising 20 scaled units
     * over 700 to 1200.
     */
    private void animateEntrance() {
        closeIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removing the listener on the first callback keeps the sound and animations from
                // repeating on later layout passes; the branch picks the removal method that API
                // 16 renamed.
                if (Build.VERSION.SDK_INT >= 16) {
                    closeIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                } else {
                    closeIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                SoundManager.getInstance().playDialogOpen();

                // Animate close button icon.
                ViewHelper.setRotation(closeIcon, -90);
                ViewHelper.setAlpha(closeIcon, 0);
                // Visibility is turned on only after the start rotation and alpha are applied, so
                // the icon's first drawn frame is already the start state.
                closeIcon.setVisibility(View.VISIBLE);

                ObjectAnimator closeRotation = ObjectAnimator.ofFloat(closeIcon, "rotation", 0);
                ObjectAnimator closeFadeIn = ObjectAnimator.ofFloat(closeIcon, "alpha", 1f);
                AnimatorSet closeIconSet = new AnimatorSet();
                closeIconSet.playTogether(closeRotation, closeFadeIn);
                closeIconSet.setDuration(300)
                        .start();


                // Animate content panel.
                ViewHelper.setTranslationY(contentPanel, ScreenScaler.getInstance().getScreenHeight());
                contentPanel.setVisibility(View.VISIBLE);

                ObjectAnimator roundedCornerSlide = ObjectAnimator.ofFloat(contentPanel, "translationY", 0);
                roundedCornerSlide.setInterpolator(new SpringInterpolator());
                roundedCornerSlide.setStartDelay(300);
                roundedCornerSlide.setDuration(1000).start();


                // Animate close button.
                if (hasCloseButton()) {
                    ViewHelper.setAlpha(closeButton, 0);
                    ViewHelper.setTranslationY(closeButton, ScreenScaler.getInstance().scaleHeight(20));
                    closeButton.setVisibility(View.VISIBLE);

                    ObjectAnimator buttonFadeIn = ObjectAnimator.ofFloat(closeButton, "alpha", 1);
                    ObjectAnimator buttonSlideUp = ObjectAnimator.ofFloat(closeButton, "translationY", 0);
                    AnimatorSet closeButtonSet = new AnimatorSet();
                    closeButtonSet.playTogether(buttonFadeIn, buttonSlideUp);
                    closeButtonSet.setStartDelay(200 + 500);
                    closeButtonSet.setDuration(500)
                            .start();
                }

                // This runs as soon as the animations are started, not when they finish.
                onContentReady();
            }
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_navi_title;
    }

    protected abstract boolean isFullWidth();

    protected abstract int getCloseButtonColorRes();

    protected abstract String getTitle();

    protected abstract BaseFragment createContentFragment();

    protected abstract boolean hasCloseButton();

    /**
     * Called once, from the first layout callback, after the entrance animations have been
     * started.
     */
    protected abstract void onContentReady();
}
