/*
 * Shows a library's clear progress as a dialog by loading two renderings of the same library
 * image, one for the previous step and one for the current step, through ImageManager. Each load
 * callback sets its own flag, and only when both flags are set does the progress bar animate from
 * 0 to the clear count. When the bar completes, the current image fades in over the previous one
 * while the image panel shakes, and when that animation ends particles burst from the panel's
 * centre. setLibrary must run before initData, because loadInfo is built there and setupViews
 * skips all loading and text when library is null.
 */
package com.valravan.newcolorus.widget.canvas;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.dto.imagesource.LibraryImageSource;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.util.LibraryImageTransform;
import com.valravan.newcolorus.widget.HexagonTextView;
import com.valravan.newcolorus.widget.publish.CircleCloseIconView;
import com.plattysoft.leonids.ParticleSystem;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * [캔버스 클리어 다이얼로그] 라이브러리의 클리어 진행 상황을 보여주는 다이얼로그입니다.
 */
public class CanvasClearDialog extends BaseDialogFragment implements View.OnClickListener {

    private Library library;
    /**
     * Image source built from library in initData; both step renderings read the same load type
     * and path from it.
     */
    private LibraryImageSource loadInfo;

    private CircleCloseIconView closeIcon;
    private CanvasClearLoadImageView prevImage;
    private CanvasClearLoadImageView image;
    private CanvasClearProgressBar progressBar;
    private FrameLayout imagePanel;
    private HexagonTextView closeText;
    private ResizeTextView titleText;
    private View particleView;

    /**
     * Set by the previous-step and current-step load callbacks; startProgress resets both, so a
     * later pair of loads can start the progress again.
     */
    private boolean prevLoaded;
    private boolean currLoaded;

    /**
     * Kept so that a new fade or clearCache can detach its listener and cancel it.
     */
    private AnimatorSet fadeAnimator;

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_canvas_clear;
    }

    @Override
    public void initData() {
        super.initData();
        if (ObjectUtils.isNull(library) == false) {
            loadInfo = new LibraryImageSource(library);
        }
    }

    @Override
    public void setupViews(final View dialog) {
        super.setupViews(dialog);
        // Reads the view fields, so it relies on initViews having already assigned them.
        if (ObjectUtils.isNull(library) == false) {
            Library.LibraryStep cur = library.getStep();
            // The previous step is the enum constant one ordinal below the current one, clamped at
            // 0: a library at ordinal 3 loads ordinal 2, and one at ordinal 0 loads the same step
            // twice.
            Library.LibraryStep pre = Library.LibraryStep.values()[Math.max(0, cur.ordinal() - 1)];
            // A failure while starting either request is only printed, and the title and counter
            // below are still set.
            try {
                ImageManager.loadImage(loadInfo.getLoadType(), loadInfo.getLoadPath(),
                        new LibraryImageTransform(getContext(), pre), new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                                prevImage.loadCanvas(loadInfo, bitmap).apply();
                                prevLoaded = true;
                                // The two loads finish in either order; whichever callback runs
                                // second sees both flags set and starts the progress.
                                if (isBothLoaded())
                                    startProgress();
                            }
                        });
                ImageManager.loadImage(loadInfo.getLoadType(), loadInfo.getLoadPath(),
                        new LibraryImageTransform(getContext(), cur), new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                                image.loadCanvas(loadInfo, bitmap).apply();
                                currLoaded = true;
                                if (isBothLoaded())
                                    startProgress();
                            }
                        });
            } catch (Throwable t) {
                t.printStackTrace();
            }
            titleText.setText(library.getLocalizedTitle());
            // The counter starts at zero over the total, for example "0/12", until the progress
            // bar animates it.
            progressBar.setText("0/" + library.getTotalCount());
        }
    }

    @Override
    public void initViews(View dialog) {
        super.initViews(dialog);
        closeIcon = (CircleCloseIconView) dialog.findViewById(R.id.canvas_clear_circlecloseiconview_close);
        prevImage = (CanvasClearLoadImageView) dialog.findViewById(
                R.id.canvas_clear_canvasclearloadimageview_prev_img);
        image = (CanvasClearLoadImageView) dialog.findViewById(
                R.id.canvas_clear_canvasclearloadimageview_img);
        progressBar = (CanvasClearProgressBar)
                dialog.findViewById(R.id.canvas_clear_canvasclearprogressbar);
        imagePanel = (FrameLayout)
                dialog.findViewById(R.id.canvas_clear_framelayout_img_panel);
        closeText = (HexagonTextView)
                dialog.findViewById(R.id.canvas_clear_hexagontextview_close);
        titleText = (ResizeTextView)
                dialog.findViewById(R.id.canvas_clear_resizetextview_title);
        particleView =
                dialog.findViewById(R.id.canvas_clear_view_particle);
    }

    @Override
    public void initListeners(View dialog) {
        super.initListeners(dialog);
        // Scales fixed design sizes to the screen; -1 is passed in place of a width here.
        ScreenScaler.getInstance().setViewSizeScaledHeight(progressBar, -1, 50);
        ScreenScaler.getInstance().setViewSizeScaledHeight(closeText, 285, 97);
        ScreenScaler.getInstance().setViewSizeScaledHeight(dialog
                .findViewById(R.id.canvas_clear_stroketextview_sub_description), -1, 180);

        ScreenScaler.getInstance().setViewMarginScaledWidth(closeIcon, 22, 22, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(imagePanel, 38, 40, 38, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(progressBar, 38, 34, 38, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(closeText, 0, 36, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(dialog
                .findViewById(R.id.canvas_clear_resizetextview_title), 0, 20, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(dialog
                .findViewById(R.id.canvas_clear_resizetextview_description), 0, 12, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(dialog
                .findViewById(R.id.canvas_clear_stroketextview_sub_description), 38, 12, 38, 0);

        ScreenScaler.getInstance().setViewMarginDp(dialog.findViewById(R
                .id.canvas_clear_twolinelinearlayout_content_panel), 34);
    }

    @Override
    public void initExtras(View dialog) {
        super.initExtras(dialog);
        closeIcon.setOnClickListener(this);
        closeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SoundManager.getInstance().playButtonTap();
        switch (v.getId()) {
            case R.id.canvas_clear_circlecloseiconview_close:
            case R.id.canvas_clear_hexagontextview_close:
                dismiss();
                break;
        }
    }

    @Override
    public void clearCache() {
        // Listeners are removed before cancel so that cancelling, which also reports the end of
        // the animation, does not trigger spawnParticles.
        if (ObjectUtils.isNull(fadeAnimator) == false) {
            fadeAnimator.removeAllListeners();
            fadeAnimator.cancel();
        }
        super.clearCache();
    }

    public void setLibrary(Library library) {
        this.library = library;
    }

    /**
     * Both flags are needed because the previous and current images load independently.
     */
    private boolean isBothLoaded() {
        return prevLoaded && currLoaded;
    }

    private void startProgress() {
        // Flags are cleared first so a repeated callback cannot start a second progress run from
        // this pair of loads.
        prevLoaded = false;
        currLoaded = false;
        // Animates from 0 to the library's clear count out of its total count; the fade starts
        // only from the completion callback.
        progressBar.startProgress(0, library.getClearCount(), library.getTotalCount(), 500,
                new CanvasClearProgressBar.CompleteListener() {
                    @Override
                    public void onComplete() {
                        startFadeAnimation();
                    }
                });
    }

    private void startFadeAnimation() {
        // Alpha is set to 0 before the view becomes visible so the current image does not flash in
        // at full opacity.
        ViewHelper.setAlpha(image, 0f);
        image.setVisibility(View.VISIBLE);

        // Any earlier fade is detached and cancelled so that two fades do not run at once and its
        // end listener does not spawn a second burst.
        if (ObjectUtils.isNull(fadeAnimator) == false) {
            fadeAnimator.removeAllListeners();
            fadeAnimator.cancel();
        }
        fadeAnimator = new AnimatorSet();
        // Both animations share the 1200 ms duration set below: the image fades from 0 to 1 while
        // the panel rotates back and forth by one degree through ten keyframes and ends at 0.
        fadeAnimator.playTogether(
                ObjectAnimator.ofFloat(image, "alpha", new float[]{0f, 1f}),
                ObjectAnimator.ofFloat(imagePanel, "rotation", new float[]{
                        0f, -1f, 1f, -1f, 1f, -1f, 1f, -1f, 1f, 0f})
        );
        fadeAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                spawnParticles();
            }
        });
        fadeAnimator.setDuration(1200L).start();
    }

    private void spawnParticles() {
        // Particles rely on view properties that need Honeycomb or later; on older versions the
        // fade runs with no particles. They are skipped too once the dialog has closed: images
        // that load after that still run the fade, and there is no activity left to hold them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || ObjectUtils.isNull(getActivity())) return;

        // Moves the emitter view to the centre of the panel's on-screen rectangle: with rect.left
        // 100 and width 400, translationX becomes 100 + 200 = 300.
        Rect rect = new Rect();
        imagePanel.getGlobalVisibleRect(rect);
        ViewHelper.setTranslationX(particleView, rect.left + (imagePanel.getWidth() / 2));
        ViewHelper.setTranslationY(particleView, rect.top + (imagePanel.getHeight() / 2));

        // 가운데 깨지는 폴리곤
        ParticleSystem emitter1 = new ParticleSystem(getActivity(), 20, R.drawable.particle_01, 500L);
        // Particles are drawn into this fragment's root view, so they stay inside the dialog.
        emitter1.setParentViewGroup((ViewGroup) getView());
        emitter1.setScaleRange(0.8f, 1.4f);
        emitter1.setSpeedRange(0.1f, 0.25f);
        emitter1.setFadeOut(400, new AccelerateInterpolator());
        emitter1.emit(particleView, 20, 500);

        // 중앙에서 퍼져가는 폴리곤
        int[] drawable02ResId = new int[]{
                R.drawable.particle_02,
                R.drawable.particle_03,
                R.drawable.particle_04};
        // Each of the three drawables gets its own emitter with rotation, so the spreading burst
        // mixes three particle shapes, each with the same count and timing.
        for (int res : drawable02ResId) {
            ParticleSystem emitter2 = new ParticleSystem(getActivity(), 10, res, 600L);
            emitter2.setParentViewGroup((ViewGroup) getView());
            emitter2.setScaleRange(0.8f, 1.4f);
            emitter2.setSpeedRange(0.1f, 0.25f);
            emitter2.setRotationSpeedRange(90, 180);
            emitter2.setFadeOut(500, new AccelerateInterpolator());
            emitter2.emit(particleView, 10, 500);
        }
    }

}
