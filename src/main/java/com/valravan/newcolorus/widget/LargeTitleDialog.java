/*
 * Abstract base for a large dialog with a circular title image, a title, an optional ticket
 * counter, help icon and close button, and a content panel that hosts a child fragment supplied by
 * the subclass. initViews finds the views, initListeners sets the panel's layout and every size,
 * margin and padding, initExtras wires the clicks, and setupViews fills the views from subclass
 * hooks, adds the content fragment and schedules the entrance animation. Subclasses shape the
 * dialog only through the abstract and overridable hooks at the bottom; the defaults turn off the
 * ticket counter and the help icon. The views are shared protected fields, so every hook that
 * touches them needs initViews to have run first.
 */
package com.valravan.newcolorus.widget;

import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.animation.SpringInterpolator;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerLinearLayout;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerTextView;
import com.valravan.newcolorus.common.widget.stroke.CircleStrokeLoadImageView;
import com.valravan.newcolorus.manager.SoundManager;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public abstract class LargeTitleDialog extends BaseDialogFragment implements View.OnClickListener {

    protected CircleStrokeLoadImageView iconImage;
    protected CircleStrokeLoadImageView ticketImage;
    protected ResizeTextView ticketCountView;
    protected IconView closeIcon;
    protected IconView helpIcon;
    protected RoundedCornerLinearLayout contentPanel;
    protected ResizeTextView titleView;
    protected RoundedCornerTextView closeButton;

    protected View topDivider;
    protected View bottomDivider;

    @Override
    public void setupViews(View rootView) {
        super.setupViews(rootView);

        SoundManager.getInstance().playDialogOpen();

        // Draws the subclass's title image in a circle with a stroke in the large_title_img_bg
        // color, the stroke width being 15 units scaled to screen height.
        iconImage.withResource(getTitleImageColorRes())
                .setColorAndWidth(ContextCompat.getColor(getContext(), R.color.large_title_img_bg),
                        ScreenScaler.getInstance().scaleHeight(15))
                .sizeRes(310, 310)
                .apply();

        // Without a ticket count the badge is made INVISIBLE rather than GONE, so it keeps its
        // place in the layout and its count text is left untouched.
        if (hasTicketCount()) {
            ticketImage.withResource(R.drawable.large_title_ticket_count_bg)
                    .setColorAndWidth(ContextCompat.getColor(getContext(), R.color.large_title_ticket_bg),
                            ScreenScaler.getInstance().scaleHeight(9))
                    .sizeRes(70, 70)
                    .apply();

            ticketImage.setVisibility(View.VISIBLE);
            ticketCountView.setText(getTicketCountText());
        } else {
            ticketImage.setVisibility(View.INVISIBLE);
        }

        helpIcon.setVisibility(hasHelpIcon() ? View.VISIBLE : View.GONE);

        titleView.setText(getTitle());
        titleView.setColorFilter(ContextCompat.getColor(getContext(), getTitleColorRes()));

        // With a close button, the bottom divider follows hasDividers; without one, both the
        // button and the bottom divider leave the layout through GONE. The top divider is always
        // kept in place, only hidden when hasDividers is false.
        if (hasCloseButton()) {
            String closeButtonText = getCloseButtonText();
            // When the text is missing, as with the default getCloseButtonText, the button keeps
            // its existing label.
            if (!ObjectUtils.isNull(closeButtonText)) {
                closeButton.setText(closeButtonText);
            }
            closeButton.setColors(ContextCompat.getColor(getContext(), getCloseButtonColorRes()), ScreenScaler.getInstance().scaleHeight(10), true);
            bottomDivider.setVisibility(hasDividers() ? View.VISIBLE : View.INVISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
        }
        topDivider.setVisibility(hasDividers() ? View.VISIBLE : View.INVISIBLE);

        // The content fragment goes into the child fragment manager with the dialog's title as its
        // tag. commitAllowingStateLoss lets the add run even after state has been saved, at the
        // cost of it possibly not surviving a state restore. When createContentFragment returns
        // null, the transaction is never committed.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        BaseFragment fragment = createContentFragment();
        if (!ObjectUtils.isNull(fragment)) {
            fragmentTransaction.add(R.id.large_title_framelayout_fragment_panel, fragment, getTitle())
                    .commitAllowingStateLoss();
        }

        // This only registers a one-shot layout listener; the animations start once the views have
        // been laid out.
        animateEntrance();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        iconImage = (CircleStrokeLoadImageView) rootView.findViewById(R.id.large_title_circlestrokeloadimageview_title_img);
        ticketImage = (CircleStrokeLoadImageView) rootView.findViewById(R.id.large_title_circlestrokeloadimageview_ticket);
        ticketCountView = (ResizeTextView) rootView.findViewById(R.id.large_title_resizetextview_ticket_count);
        closeIcon = (IconView) rootView.findViewById(R.id.large_title_iconview_close);
        helpIcon = (IconView) rootView.findViewById(R.id.large_title_iconview_help);
        contentPanel = (RoundedCornerLinearLayout) rootView.findViewById(R.id.large_title_roundedcornerlinearlayout_content_panel);
        titleView = (ResizeTextView) rootView.findViewById(R.id.large_title_resizetextview_title);
        closeButton = (RoundedCornerTextView) rootView.findViewById(R.id.large_title_roundedcornertextview_close);
        topDivider = rootView.findViewById(R.id.large_title_view_top_divider);
        bottomDivider = rootView.findViewById(R.id.large_title_view_bottom_divider);
    }

    @Override
    public void initListeners(View rootView) {
        super.initListeners(rootView);

        // The cast requires the content panel's parent to be a FrameLayout. When isFullWidth is
        // false, the panel is set to match the parent's width, wrap its content height and sit
        // centred. When it is true, the layout's own parameters are kept.
        FrameLayout.LayoutParams dialogBorderParams = (FrameLayout.LayoutParams) contentPanel.getLayoutParams();
        if (!isFullWidth()) {
            dialogBorderParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogBorderParams.height = isFullWidth() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogBorderParams.gravity = Gravity.CENTER;
        }
        contentPanel.setLayoutParams(dialogBorderParams);

        ScreenScaler.getInstance().setViewSizeScaledHeight(closeIcon, 116, 116);
        // The title is looked up again by id here; it is the same view already held in titleView.
        ScreenScaler.getInstance().setViewSizeScaledHeight(rootView.findViewById(R.id.large_title_resizetextview_title), 556, 100);
        ScreenScaler.getInstance().setViewSizeScaledHeight(closeButton, ViewGroup.LayoutParams.MATCH_PARENT, 100);
        ScreenScaler.getInstance().setViewSizeScaledHeight(topDivider, ViewGroup.LayoutParams.MATCH_PARENT, 2);
        ScreenScaler.getInstance().setViewSizeScaledHeight(bottomDivider, ViewGroup.LayoutParams.MATCH_PARENT, 2);

        ScreenScaler.getInstance().setViewMarginScaledWidth(iconImage, 0, 92, 0, 50);
        ScreenScaler.getInstance().setViewMarginScaledWidth(ticketImage, 0, 127, 156, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(helpIcon, 0, 202, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(contentPanel, 34, 0, 34, 60);
        ScreenScaler.getInstance().setViewMarginScaledWidth(closeButton, 48, 0, 48, 48);
        // The top divider's top margin comes from getTopDividerMargin, 44 by default, so a
        // subclass can move it without touching the other margins.
        ScreenScaler.getInstance().setViewMarginScaledWidth(topDivider, 48, getTopDividerMargin(), 48, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(bottomDivider, 48, 0, 48, 48);

        ScreenScaler.getInstance().setViewPadding(helpIcon, 48);

        // The fragment panel gets the scaled 48, 0, 48, 0 padding when isFragmentPanelPadded is
        // true; otherwise its padding is set to 0.
        if (isFragmentPanelPadded()) {
            ScreenScaler.getInstance().setViewPaddingScaled(rootView.findViewById(R.id.large_title_framelayout_fragment_panel), 48, 0, 48, 0);
        } else {
            ScreenScaler.getInstance().setViewPadding(rootView.findViewById(R.id.large_title_framelayout_fragment_panel), 0);
        }
    }

    @Override
    public void initExtras(View rootView) {
        super.initExtras(rootView);

        // The close and help icons always go to onClick. The close button goes to whatever
        // getCloseClickListener returns, which is this dialog unless overridden, so an overriding
        // listener skips the tap sound and the dismissal in onClick.
        closeIcon.setOnClickListener(this);
        helpIcon.setOnClickListener(this);
        closeButton.setOnClickListener(getCloseClickListener());
    }

    @Override
    public void onClick(View v) {
        SoundManager.getInstance().playButtonTap();

        switch (v.getId()) {
            case R.id.large_title_iconview_close:
            case R.id.large_title_roundedcornertextview_close:
                dismissSafely();
                break;

            case R.id.large_title_iconview_help:
                // Help is shown on the current activity's fragment manager rather than this
                // dialog's child manager. Nothing happens if that activity is missing or
                // finishing, or if it has no manager.
                BasicActivity activity = GlobalApplication.getCurrentBasicActivity();
                if (ObjectUtils.isNull(activity) || activity.isFinishing()) {
                    return;
                }

                FragmentManager fm = activity.getSupportFragmentManager();
                if (ObjectUtils.isNull(fm)) {
                    return;
                }

                // Only one help dialog at a time.
                if (ObjectUtils.isNull(fm.findFragmentByTag("help"))) {
                    // The text comes from getHelpTitle and getHelpDescription, both null by
                    // default.
                    HelpDialog.newInstance(getHelpTitle(), getHelpDescription())
                            .show(fm, "help");
                }
                break;
        }
    }

    /**
     * Any Throwable thrown by dismiss, errors included, is caught and its stack trace printed, so
     * it never propagates out of the click.
     */
    protected void dismissSafely() {
        try {
            this.dismiss();

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Lets a subclass refresh the badge after its count changes by reading getTicketCountText
     * again; it needs initViews to have run.
     */
    protected void updateTicketCount() {
        ticketCountView.setText(getTicketCountText());
    }

    /**
     * Timeline in milliseconds from the first layout pass: the close icon rotates from -90 to 0
     * degrees and fades in over 0 to 300. The content panel springs up from one screen height
     * below over 300 to 1300. The title image and ticket badge grow from scale 0 over 500 to 1000.
     * The close button fades in and rises 20 scaled units over 700 to 1200.
     */
    private void animateEntrance() {
        closeIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first callback so the setup below runs only
                // once; the version check picks the removal method that API 16 renamed.
                if (Build.VERSION.SDK_INT >= 16) {
                    closeIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                } else {
                    closeIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Animate close button icon.
                ViewHelper.setRotation(closeIcon, -90);
                ViewHelper.setAlpha(closeIcon, 0);
                // Each view is made visible only after its start rotation, alpha, offset or scale
                // is applied, so its first drawn frame already shows the animation's start state.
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


                // Animate title image.
                ViewHelper.setScaleX(iconImage, 0);
                ViewHelper.setScaleY(iconImage, 0);
                iconImage.setVisibility(View.VISIBLE);

                ObjectAnimator imageScaleXUp = ObjectAnimator.ofFloat(iconImage, "scaleX", 1);
                ObjectAnimator imageScaleYUp = ObjectAnimator.ofFloat(iconImage, "scaleY", 1);
                AnimatorSet imageAnimationSet = new AnimatorSet();
                imageAnimationSet.playTogether(imageScaleXUp, imageScaleYUp);
                imageAnimationSet.setInterpolator(new SpringInterpolator());
                imageAnimationSet.setStartDelay(500);
                imageAnimationSet.setDuration(500).start();


                // Animate ticket icon.
                if (hasTicketCount()) {
                    ViewHelper.setScaleX(ticketImage, 0);
                    ViewHelper.setScaleY(ticketImage, 0);
                    ticketImage.setVisibility(View.VISIBLE);

                    ObjectAnimator ticketScaleXUp = ObjectAnimator.ofFloat(ticketImage, "scaleX", 1);
                    ObjectAnimator ticketScaleYUp = ObjectAnimator.ofFloat(ticketImage, "scaleY", 1);
                    AnimatorSet ticketAnimationSet = new AnimatorSet();
                    ticketAnimationSet.playTogether(ticketScaleXUp, ticketScaleYUp);
                    ticketAnimationSet.setInterpolator(new SpringInterpolator());
                    ticketAnimationSet.setStartDelay(500);
                    ticketAnimationSet.setDuration(500).start();
                }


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

                // This is called right after the animations start, not when they end, so the views
                // may not be in their final positions yet.
                onContentReady();
            }
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_large_title;
    }

    /**
     * When true, the content panel keeps the size and gravity from the layout.
     */
    protected abstract boolean isFullWidth();

    protected abstract int getTitleImageColorRes();

    protected abstract int getTitleColorRes();

    protected abstract int getCloseButtonColorRes();

    protected abstract String getTitle();

    protected abstract BaseFragment createContentFragment();

    protected abstract boolean isFragmentPanelPadded();

    protected abstract boolean hasCloseButton();

    protected abstract boolean hasDividers();

    /**
     * Invoked once, from the first layout callback of the close icon, after the entrance
     * animations have been started.
     */
    protected abstract void onContentReady();



    /**
     * A subclass overrides this and getTicketCountText to show the badge; with the default the
     * badge stays invisible.
     */
    protected boolean hasTicketCount() {
        return false;
    }

    protected String getTicketCountText() {
        return null;
    }



    /**
     * The help icon is GONE unless this returns true, so the help dialog, and the null default
     * help strings, are reached only in subclasses that enable it.
     */
    protected boolean hasHelpIcon() {
        return false;
    }

    protected String getHelpTitle() {
        return null;
    }

    protected String getHelpDescription() {
        return null;
    }



    protected int getTopDividerMargin() {
        return 44;
    }

    protected String getCloseButtonText() {
        return null;
    }

    /**
     * By default the close button goes through onClick, which plays the tap sound and calls
     * dismissSafely.
     */
    protected View.OnClickListener getCloseClickListener() {
        return this;
    }
}
