/*
 * Plays the end-of-contest result sequence for the user's own rank. It loads the entry image,
 * fills a progress bar in stages, and shows one point per tick while counting the vote total up;
 * it then reveals the rank and reward, fires confetti and shows the done button. Timing comes from
 * delayed messages posted through helper and handled in onMessage, plus end callbacks from
 * ResultProgressBar, and the step field decides which end callback finishes the sequence.
 * setContest must be called before initData, or result stays null and setupViews ends everything
 * through onClose.
 */
package com.valravan.newcolorus.fragment.contest;

import android.graphics.Rect;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.dto.Contest;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.manager.PermissionManager;
import com.valravan.newcolorus.manager.SoundManager;
import com.github.jinatonic.confetti.CommonConfetti;
import com.github.jinatonic.confetti.ConfettiSource;
import com.valravan.newcolorus.widget.contest.ContestResultLoadImageView;
import com.valravan.newcolorus.widget.contest.ContestResultPointShowView;
import com.valravan.newcolorus.widget.contest.ContestResultValueView;
import com.valravan.newcolorus.widget.result.ResultPointShowView;
import com.valravan.newcolorus.widget.result.ResultProgressBar;

import java.util.Locale;

public class ContestResultFragment extends BaseFragment implements View.OnClickListener, ResultPointShowView.ShowCallback {
    /**
     * Stages of the progress bar: NONE during the opening fill, SCORE while votes are counted, and
     * COMPLETE for the final fill that triggers the reveal.
     */
    private enum ResultProgressStep {
        NONE
        , SCORE
        , COMPLETE
    }

    /**
     * What codes posted through helper with a delay and dispatched in onMessage: a point tick, the
     * move to the final stage, and the confetti burst.
     */
    private final int MSG_TICK = 100;
    private final int MSG_COMPLETE = 101;
    private final int MSG_CONFETTI = 102;

    private FrameLayout confettiPanel;
    private ResizeTextView titleView;
    private ResizeTextView descriptionView;
    private ResizeTextView doneView;
    private ResultProgressBar progressBar;
    private ContestResultLoadImageView loadImageView;
    private ContestResultPointShowView pointShowView;
    private ContestResultValueView valueView;

    /**
     * Starts false and is set only by the first global layout callback after the opening fill, so
     * the image rect is measured only once layout has run; it is never reset.
     */
    private boolean layoutReady;

    private Contest contest;
    private UserRank result;
    private Reward reward;

    private ResultCallback resultListener;
    /**
     * totalCount is the vote count shown counting up. remainingSteps is the number of point ticks
     * still due, capped at 20, so 50 votes give 20 ticks of 200 ms rather than 50.
     */
    private int totalCount;
    private int remainingSteps;
    /**
     * Read by the progress bar end callback in animateStep, where only COMPLETE leads to
     * finishStep.
     */
    private ResultProgressStep step = ResultProgressStep.NONE;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_contest_result;
    }

    @Override
    public void setupViews(View layoutRoot) {
        super.setupViews(layoutRoot);

        // result is filled by initData, so a contest without a rank for this user also ends here
        // and calls onClose before anything animates.
        if (ObjectUtils.isNull(contest) || ObjectUtils.isNull(result)) {
            abort();
        } else {
            // Any failure while loading the sound, formatting the title or loading the image stops
            // the result sound and reports onClose through abort.
            try {
                SoundManager.getInstance().loadResultSound();

                titleView.setText(String.format(Locale.KOREA, AndroidUtils.getString2(R.string.contest_result_title_format), contest.getTitle()));
                loadImageView.loadFile(result.getFilePath(), ImageInfo.LoadImageType.URL)
                        .apply();
                loadImageView.setRank(result.getRank());

                startProgress();
            } catch (Throwable ignored) {
                ignored.printStackTrace();
                abort();
            }
        }
    }

    @Override
    public void initData() {
        super.initData();

        if (!ObjectUtils.isNull(contest)) {
            // Only the user's own rank is shown, and its vote count becomes the number counted to.
            result = contest.getMyRank();

            if (!ObjectUtils.isNull(result)) {
                totalCount = result.getVoteCount();
                remainingSteps = Math.min(totalCount, 20);
            }
        }
    }

    @Override
    public void bindViews(View layoutRoot) {
        super.bindViews(layoutRoot);

        loadImageView = (ContestResultLoadImageView) layoutRoot.findViewById(R.id.result_contestresultloadimageview_result_img);
        pointShowView = (ContestResultPointShowView) layoutRoot.findViewById(R.id.result_contestresultpointshowview);
        valueView = (ContestResultValueView) layoutRoot.findViewById(R.id.result_contestresultvalueview);
        confettiPanel = (FrameLayout) layoutRoot.findViewById(R.id.result_framelayout_confetti_panel);

        titleView = (ResizeTextView) layoutRoot.findViewById(R.id.result_resizetextview_title);
        descriptionView = (ResizeTextView) layoutRoot.findViewById(R.id.result_resizetextview_description);
        doneView = (ResizeTextView) layoutRoot.findViewById(R.id.result_resizetextview_done);

        progressBar = (ResultProgressBar) layoutRoot.findViewById(R.id.result_resultprogressbar);
    }

    @Override
    public void initListeners(View layoutRoot) {
        super.initListeners(layoutRoot);
        ScreenScaler.getInstance().setViewSizeScaledHeight(layoutRoot.findViewById(R.id.result_framelayout_process_panel), 440, 97);
        ScreenScaler.getInstance().setViewSizeScaledHeight(doneView, 285, 97);
        ScreenScaler.getInstance().setViewSizeScaledHeight(progressBar, 285, 97);
        ScreenScaler.getInstance().setViewMarginScaledWidth(layoutRoot.findViewById(R.id.result_framelayout_process_panel), 0, 36, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(titleView, 0, 20, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(layoutRoot.findViewById(R.id.result_resizetextview_description), 0, 12, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(loadImageView, 0, 40, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(layoutRoot.findViewById(R.id.result_twolineframelayout_content_panel), 34, 34, 34, 32);
    }

    @Override
    public void initExtras(View layoutRoot) {
        super.initExtras(layoutRoot);

        doneView.setOnClickListener(this);
    }

    @Override
    public void releaseCache() {
        super.releaseCache();
    }

    @Override
    public void onClick(View v) {
        SoundManager.getInstance().playButtonTap();

        switch (v.getId()) {
            case R.id.result_resizetextview_done: {
                // The value view's rotation is stopped before the owner is told to close.
                valueView.stopRotation();
                notifyClosed();
                break;
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // Each tick shows one point and counts down, then either schedules the next tick 200
            // ms later or, at zero, finishes the SCORE stage.
            case MSG_TICK: {
                pointShowView.showPoint();

                --remainingSteps;
                tickScore();
                break;
            }
            case MSG_COMPLETE: {
                // Arrives 1000 ms after counting ends and fills the bar to its final target in 200
                // ms.
                animateStep(ResultProgressStep.COMPLETE, 200);
                break;
            }
            case MSG_CONFETTI: {
                try {
                    SoundManager.getInstance().playResultComplete();

                    // Confetti rains from the panel's centre, so this relies on the panel already
                    // having a size; it runs 800 ms after the reveal.
                    int centerX = confettiPanel.getWidth() / 2;
                    int centerY = confettiPanel.getHeight() / 2;

                    ConfettiSource origin = new ConfettiSource(centerX, centerY);

                    // red, yellow, blue
                    CommonConfetti emitter = CommonConfetti.rainingConfetti(confettiPanel, origin, new int[]{-65536, -256, -16776961});
                    int slowVelocity = getResources().getDimensionPixelOffset(R.dimen.default_velocity_slow);
                    int normalVelocity = getResources().getDimensionPixelOffset(R.dimen.default_velocity_normal);
                    int fastVelocity = getResources().getDimensionPixelOffset(R.dimen.default_velocity_fast);

                    // Velocities come from dimension resources. Errors here are only printed,
                    // since the rank and reward are already on screen.
                    emitter.getConfettiManager()
                            .setVelocityX(0, normalVelocity)
                            .setVelocityY(-fastVelocity, normalVelocity)
                            .setRotationalVelocity(fastVelocity, slowVelocity);

                    emitter.oneShot();
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only request code 4 is forwarded to PermissionManager, and other codes are ignored.
            case 4: {
                PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    public void setResultListener(ResultCallback resultListener) {
        this.resultListener = resultListener;
    }

    public void setContest(Contest contest) {
        this.contest = contest;
    }

    public void setReward(Reward reward) {
        this.reward = reward;
    }

    /**
     * Resets to NONE, hides the done button and fills the bar over 200 ms while the total starts
     * at zero; counting begins only when that fill ends.
     */
    private void startProgress() {
        step = ResultProgressStep.NONE;
        doneView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        valueView.animateTotalPoints(0, 200);

        progressBar.startAnimation(0, 100, 200, new ResultProgressBar.ProgressEndListener() {
            @Override
            public void onEnd() {
                // The image rect's top is shifted by the image view's top within its parent and
                // its bottom set to the view's bottom before pointShowView gets it.
                if (layoutReady) {
                    Rect imageViewRect = loadImageView.getImageViewRect();
                    imageViewRect.top += loadImageView.getTop();
                    imageViewRect.bottom = loadImageView.getBottom();
                    pointShowView.setRect(imageViewRect);
                    startScoreAnimation();
                } else {
                    // Before the first layout, measuring waits for a global layout pass, and the
                    // listener removes itself so it runs once.
                    loadImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            layoutReady = true;

                            // removeOnGlobalLayoutListener exists only from API 16, so older
                            // versions use the deprecated name.
                            if (Build.VERSION.SDK_INT >= 16) {
                                loadImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                loadImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            Rect imageViewRect = loadImageView.getImageViewRect();
                            imageViewRect.top += loadImageView.getTop();
                            imageViewRect.bottom = loadImageView.getBottom();
                            pointShowView.setRect(imageViewRect);
                            startScoreAnimation();
                        }
                    });
                }
            }
        });
    }

    /**
     * Moves to nextStep and animates the bar toward 90 for SCORE or 100 for COMPLETE (0 for NONE)
     * over duration. Only the end of a COMPLETE animation calls finishStep, because SCORE is ended
     * by the last tick instead.
     */
    private void animateStep(ResultProgressStep nextStep, int duration) {
        step = nextStep;

        int targetProgress = 0;

        switch (nextStep) {
            case SCORE: {
                targetProgress = 90;
                break;
            }
            case COMPLETE: {
                targetProgress = 100;
                break;
            }
        }

        progressBar.startAnimation(targetProgress, 100, duration, new ResultProgressBar.ProgressEndListener() {
            @Override
            public void onEnd() {
                if (step == ResultProgressStep.COMPLETE) {
                    finishStep();
                }
            }
        });
    }

    private void animateScore(ResultProgressStep nextStep, int start, int end) {
        // The bar runs as long as the ticks do, at 200 ms per tick and at least 200 ms. For
        // example, 7 votes give 7 ticks and 1400 ms, while 0 votes give 200 ms and no tick.
        int duration = Math.max(remainingSteps * 200, 200);

        animateStep(nextStep, duration);

        // Starts the tick chain; with no steps left, SCORE finishes at once and MSG_COMPLETE is
        // posted.
        tickScore();
        valueView.animateTotalPointsRange(start, end, duration);
    }

    private void startScoreAnimation() {
        animateScore(ResultProgressStep.SCORE, 0, totalCount);
    }

    /**
     * SCORE ends with a 1000 ms pause before the final stage. COMPLETE stops the sound, reveals
     * the rank and reward, schedules confetti, swaps the bar for the done button and reports
     * onComplete.
     */
    private void finishStep() {
        switch (step) {
            case SCORE: {
                helper.sendEmptyMessageDelayed(MSG_COMPLETE, 1000);
                break;
            }
            case COMPLETE: {
                SoundManager.getInstance().stopResultSound();

                loadImageView.showRank();
                // reward is still null here if setReward was never called.
                valueView.bindResult(result, reward);
                valueView.showResultItems();

                scheduleConfetti();

                doneView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                if (!ObjectUtils.isNull(resultListener)) {
                    resultListener.onComplete();
                }
                break;
            }
        }
    }

    private void tickScore() {
        // The count lands exactly on zero because each tick decrements once and this check runs
        // both at the start and after every decrement.
        if (remainingSteps == 0) {
            finishStep();
            return;
        }

        helper.sendEmptyMessageDelayed(MSG_TICK, 200);
    }

    private void scheduleConfetti() {
        helper.sendEmptyMessageDelayed(MSG_CONFETTI, 800);
    }

    /**
     * Used when setup cannot go on: it stops the result sound and asks the owner to close.
     */
    private void abort() {
        SoundManager.getInstance().stopResultSound();
        notifyClosed();
    }

    private void notifyClosed() {
        if (!ObjectUtils.isNull(resultListener)) {
            resultListener.onClose();
        }
    }

    /**
     * Owner callbacks: onComplete after the reveal, and onClose from the done button or abort.
     */
    public interface ResultCallback {
        void onComplete();

        void onClose();
    }
}
