/*
 * Runs the tutorial's version of the result screen: it takes a CanvasState through setResultData,
 * loads the finished picture, and then animates a score breakdown in stages before showing a
 * grade, confetti, a friend ranking and a closing chat that ends the tutorial step. The stages
 * follow ResultProgressStep in order and are tracked in progressStep. Score stages advance by
 * draining scoreItems one delayed message at a time through helper and onMessage. SERVER and
 * COMPLETE are driven by the progress bar's end callback. setResultData must be called before
 * initData, or setupViews finds no data and shows the error dialog.
 */
package com.valravan.newcolorus.fragment.tutorial;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.activity.TutorialActivity;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.BitmapFiles;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.dto.CanvasState;
import com.valravan.newcolorus.dto.GameSession;
import com.valravan.newcolorus.dto.ScoreItem;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.info.TimerInfo;
import com.valravan.newcolorus.info.WorkInfo;
import com.valravan.newcolorus.manager.ScoreCalculator;
import com.valravan.newcolorus.manager.SoundManager;
import com.github.jinatonic.confetti.CommonConfetti;
import com.github.jinatonic.confetti.ConfettiSource;
import com.valravan.newcolorus.widget.result.ResultFriendRankingView;
import com.valravan.newcolorus.widget.result.ResultLoadImageView;
import com.valravan.newcolorus.widget.result.ResultPointShowView;
import com.valravan.newcolorus.widget.result.ResultProgressBar;
import com.valravan.newcolorus.widget.result.ResultValueView;
import com.valravan.newcolorus.widget.tutorial.TutorialChat;

import java.io.File;
import java.util.ArrayList;

public class TutorialFourthFragment extends BaseFragment implements ResultPointShowView.ShowCallback {

    /**
     * Stages in the order they run; NONE is only the starting value. animateProgressStep maps each
     * stage to a cumulative bar target of 15, 25, 60, 90 or 100.
     */
    private enum ResultProgressStep { NONE, BASICSCORE, FILTERSCORE, COLORSCORE, SERVER, COMPLETE }

    // 각종 값 (layout)
    private FrameLayout parentLayout;
    private LinearLayout mentalPanel;
    private FrameLayout confettiPanel;

    private IconView mentalLock;
    private ResultLoadImageView resultImageView;
    private ResultPointShowView pointShowView;
    private ResizeTextView descriptionText;

    private ResizeTextView doneText;
    private ResultProgressBar progressBar;
    private ResultValueView valueView;

    private ResultFriendRankingView friendRankingView;

    private View emptyView;

    // 각종 값 (widget)
    private TutorialChat chat;

    // 알고리즘
    private ScoreCalculator scoreManager;

    // 기타
    private GameSession resultDetail;
    private CanvasState resultData;
    private Canvas2 resultImage;
    /**
     * Palette of the work, taken from resultData in initData; here it only serves as a presence
     * check in setupViews.
     */
    private int[] resultValues;

    // 기타
    private final int MSG_SHOW_SCORE = 100;
    private final int MSG_CONFETTI = 101;
    private final int MSG_SHOW_FRIENDS = 102;

    /**
     * One entry each; showChatDelayed reads index 0 of both arrays.
     */
    private final int[] characterIcons = new int[]{
            R.drawable.tutorial_chat_hue_character_icon_04
    };

    private final int[] messageIds = new int[]{
            R.string.tutorial_message_19
    };

    /**
     * FIFO queue of score items still to be shown: MSG_SHOW_SCORE takes from the front, and
     * sendNextScore advances the stage once the queue is empty.
     */
    private ArrayList<ScoreItem> scoreItems = new ArrayList<ScoreItem>();

    /**
     * Current stage, read by the progress bar's end callback and by advanceProgressStep to decide
     * what runs next.
     */
    private ResultProgressStep progressStep = ResultProgressStep.NONE;
    /**
     * Set true when the COLORSCORE stage finishes; the SERVER end callback moves on to COMPLETE
     * only when it is true.
     */
    private boolean serverRequested;
    private boolean serverReplied;


    @Override
    public void setupViews(View savedInstanceState) {
        super.setupViews(savedInstanceState);

        // These three are filled only by initData from resultData. A null means setResultData was
        // not called, or its CanvasState lacked a canvas, manager or work palette, so the error
        // dialog is shown instead of starting.
        if(ObjectUtils.isNull(resultImage) || ObjectUtils.isNull(scoreManager) || ObjectUtils.isNull(resultValues)) {
            showErrorDialog();
            return;
        }

        // Any failure while loading the sound, resolving the file or starting the image load is
        // caught and turned into the error dialog instead of leaving setup.
        try {
            // 결과에 사용될 사운드 로드
            SoundManager.getInstance().loadResultSound();

            File file = BitmapFiles.getInternalFile(resultImage.getCanvasName());

            // View들 초기화
            resultImageView.loadFile(file.getAbsolutePath(), ImageInfo.LoadImageType.FILE)
                    .signature(TimerInfo.getElapsedTime())
                    .apply();

            // The score sequence starts from the layout callback, not here, because it needs the
            // laid-out image bounds.
            setRectOnLayout();
        } catch (Throwable e) {
            e.printStackTrace();
            showErrorDialog();
        }
    }

    @Override
    public void initData() {
        super.initData();

        if(!ObjectUtils.isNull(resultData)) {
            resultImage = resultData.getCanvasSet();
            scoreManager = resultData.getManager();

            resultDetail = resultData.getWork();
            if(!ObjectUtils.isNull(resultDetail)) {
                resultValues = resultDetail.getPalette();
            }
        }
    }

    @Override
    public void bindViews(View contentView) {
        super.bindViews(contentView);

        // View들을 검색합니다.
        parentLayout = (FrameLayout)contentView.findViewById(R.id.result_parent);
        confettiPanel = (FrameLayout)contentView.findViewById(R.id.result_framelayout_confetti_panel);

        mentalLock = (IconView)contentView.findViewById(R.id.result_iconview_mental_analytics_lock);
        mentalPanel = (LinearLayout)contentView.findViewById(R.id.result_linearlayout_mental_analytics_panel);
        resultImageView = (ResultLoadImageView)contentView.findViewById(R.id.result_resultloadimageview_result_img);

        pointShowView = (ResultPointShowView) contentView.findViewById(R.id.result_resultpointshowview);
        descriptionText = (ResizeTextView)contentView.findViewById(R.id.result_resizetextview_description);

        doneText = (ResizeTextView)contentView.findViewById(R.id.result_resizetextview_done);
        progressBar = (ResultProgressBar)contentView.findViewById(R.id.result_resultprogressbar);
        valueView = (ResultValueView) contentView.findViewById(R.id.result_resultvalueview);

        emptyView = contentView.findViewById(R.id.result_view_empty);

        friendRankingView = (ResultFriendRankingView) contentView.findViewById(R.id.result_resultfriendrankingview);

        // Created in code, hidden, and added as the FrameLayout's last child so it draws above the
        // result views once showChatDelayed reveals it.
        chat = new TutorialChat(getContext());
        chat.setVisibility(View.INVISIBLE);
        parentLayout.addView(chat);
    }

    @Override
    public void initListeners(View contentView) {
        super.initListeners(contentView);

        ScreenScaler.getInstance().setViewSizeScaledHeight(contentView.findViewById(R.id.result_framelayout_process_panel), 440, 97);

        ScreenScaler.getInstance().setViewSizeScaledHeight(mentalPanel, 285, 97);
        ScreenScaler.getInstance().setViewSizeScaledHeight(doneText, 196, 97);
        ScreenScaler.getInstance().setViewSizeScaledHeight(progressBar, 285, 97);
        ScreenScaler.getInstance().setViewMarginScaledWidth(mentalLock, 0, 0, 20, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(contentView.findViewById(R.id.result_framelayout_process_panel), 0, 36, 0, 0);

        ScreenScaler.getInstance().setViewMarginScaledWidth(contentView.findViewById(R.id.result_resizetextview_title), 0, 20, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(contentView.findViewById(R.id.result_resizetextview_description), 0, 12, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(resultImageView, 0, 40, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(contentView.findViewById(R.id.result_twolineframelayout_content_panel), 34, 34, 34, 32);
    }

    @Override
    public void initExtras(View contentView) {
        super.initExtras(contentView);


    }

    @Override
    public void releaseCache()
    {
        super.releaseCache();


    }

    @Override
    public void onMessage(Message msg) {
        // Every callback returns early when isContextInvalid() is true, so queued messages and animations
        // stop doing work once that state is reached.
        if(isContextInvalid()) return;

        switch(msg.what) {
            // Every item's name goes to the description line, but only COLORS items also go to
            // pointShowView. Removing the head and calling sendNextScore schedules the next item
            // 200 ms later, or advances the stage when none are left.
            case MSG_SHOW_SCORE: {
                ScoreItem item = scoreItems.get(0);
                if (item.getType() == ScoreItem.ScoreItemType.COLORS) {
                    pointShowView.show(item, this);
                }

                showMessage(item.getName());

                scoreItems.remove(item);
                sendNextScore();
                break;
            }
            case MSG_CONFETTI: {
                // Failures in the sound or the confetti effect are only logged, so the rest of the
                // completion sequence carries on.
                try {
                    SoundManager.getInstance().playResultComplete();

                    // 색종이 이펙트
                    ConfettiSource highOrigin = new ConfettiSource(confettiPanel.getWidth() / 2, confettiPanel.getHeight() / 2);

                    CommonConfetti confetti = CommonConfetti.rainingConfetti(confettiPanel, highOrigin, new int[] { Color.RED, Color.YELLOW, Color.BLUE });

                    // getDimensionPixelOffset returns pixel values despite the DP suffix in these
                    // names.
                    int VELOCITY_SLOW_DP = getResources().getDimensionPixelOffset(R.dimen.default_velocity_slow);
                    int VELOCITY_NORMAL_DP = getResources().getDimensionPixelOffset(R.dimen.default_velocity_normal);
                    int VELOCITY_FAST_DP = getResources().getDimensionPixelOffset(R.dimen.default_velocity_fast);

                    confetti.getConfettiManager().setVelocityX(0f, VELOCITY_NORMAL_DP).setVelocityY(-VELOCITY_FAST_DP, VELOCITY_NORMAL_DP)
                            .setRotationalVelocity(VELOCITY_FAST_DP, VELOCITY_SLOW_DP);

                    confetti.oneShot();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            }
            case MSG_SHOW_FRIENDS: {
                // Runs for 300 ms over the ranking view's height, and its end schedules the
                // closing chat, so the chat appears about 1300 ms after this message.
                int friendHeight = friendRankingView.getHeight();

                com.nineoldandroids.animation.ValueAnimator animator = com.nineoldandroids.animation.ValueAnimator.ofInt(new int[] { 0, friendHeight });
                animator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
                    }
                });
                animator.addListener(new SimpleAnimatorListener() {

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        showChatDelayed();
                    }
                });

                animator.setDuration(300L).start();
                break;
            }
        }
    }

    /**
     * set data
     */
    public void setResultData(CanvasState resultData) {
        // Must be called before initData, the only place this data is read.
        this.resultData = resultData;
    }

    private void setRectOnLayout() {
        if(isContextInvalid()) return;

        ViewTreeObserver vto = resultImageView.getViewTreeObserver();
        // Image bounds are zero before layout, and the listener removes itself so the score
        // sequence starts only once.
        vto.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout()
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    resultImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else resultImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Top is shifted by the view's top within its parent and bottom becomes the view's
                // own bottom. For example, an image rect with top 20 in a view spanning 100 to 700
                // becomes top 120 and bottom 700; left and right stay as returned.
                Rect rect = resultImageView.getImageViewRect();
                rect.top += resultImageView.getTop();
                rect.bottom = resultImageView.getBottom();

                pointShowView.setRect(rect);

                startResultProgress();
            }
        });
    }

    /**
     * Records the stage and animates the bar to that stage's cumulative target over duration
     * milliseconds. The end callback acts only for SERVER and COMPLETE; score stages advance
     * through sendNextScore instead.
     */
    private void animateProgressStep(ResultProgressStep step, int duration) {
        if(isContextInvalid()) return;

        progressStep = step;
        int endValue;
        switch(step) {
            case BASICSCORE:
                endValue = 15;
                break;
            case FILTERSCORE:
                endValue = 25;
                break;
            case COLORSCORE:
                endValue = 60;
                break;
            case SERVER:
                endValue = 90;
                break;
            case COMPLETE:
                endValue = 100;
                break;
            default:
                endValue = 0;
        }

        progressBar.startAnimation(endValue, 100, duration, new ResultProgressBar.ProgressEndListener() {

                    @Override
                    public void onEnd() {
                        // The COLORSCORE branch sets serverRequested before starting SERVER, so
                        // this leads to a 300 ms animation to 100 and the COMPLETE stage.
                        if(progressStep == ResultProgressStep.SERVER) {
                            serverReplied = !serverRequested;
                            if(serverRequested) {
                                animateProgressStep(ResultProgressStep.COMPLETE, 300);
                            }
                        } else if(progressStep == ResultProgressStep.COMPLETE) {
                            // 마지막 종료
                            advanceProgressStep();
                        }
                    }
                });
    }

    /**
     * Each item gets 200 ms. Three items mean a 600 ms bar animation, messages at 200, 400 and 600
     * ms, and a total-points count from beginning to end over the same 600 ms. With no items the
     * stage is recorded and skipped at once without animating.
     */
    private void queueScores(ResultProgressStep step, ArrayList<ScoreItem> scores, int beginning, int end) {
        if(isContextInvalid()) return;

        scoreItems.addAll(scores);
        int duration = scores.size() * 200;
        if(duration > 0) {
            animateProgressStep(step, duration);
            sendNextScore();
            valueView.animateTotalPoints(beginning, end, duration);
        } else {
            progressStep = step;
            advanceProgressStep();
        }
    }

    /**
     * Clears both server flags so a restarted sequence begins fresh, then counts the basic score
     * up from zero.
     */
    private void startResultProgress() {
        if(isContextInvalid()) return;

        serverRequested = false;
        serverReplied = false;
        queueScores(ResultProgressStep.BASICSCORE, scoreManager.calculateBasicScore(), 0, (int) scoreManager.getBasicScore());
    }

    /**
     * Called when a stage's work is done; each case starts the following stage. FILTERSCORE waits
     * for the asynchronous color scoring callback, and COLORSCORE hands over to the progress bar.
     */
    private void advanceProgressStep() {
        if(isContextInvalid()) return;

        switch(progressStep) {
            case BASICSCORE:
                // Counts up from the basic score to basic plus filter, continuing where the
                // previous count stopped.
                queueScores(ResultProgressStep.FILTERSCORE, scoreManager.calculateFilterScore(),
                        (int) scoreManager.getBasicScore(),
                        (int) (scoreManager.getBasicScore() + scoreManager.getFilterScore()));
                break;
            case FILTERSCORE:
                scoreManager.startColorScoring(new ScoreCalculator.ScoreListener() {
                    @Override
                    public void onScoreReady(ArrayList<ScoreItem> scores) {
                        queueScores(ResultProgressStep.COLORSCORE, scores,
                                (int) (scoreManager.getBasicScore() + scoreManager.getFilterScore()),
                                (int) scoreManager.totalScore());
                    }
                });


                break;
            // Shows a fixed S grade and a ranking list holding one null entry. It then animates
            // the bar to 90 over 300 ms while the server-requesting text is shown.
            case COLORSCORE:
                // 서버 요청
                serverRequested = true;

                // 하드코딩값
                valueView.showResult(WorkInfo.GradeType.S, null);

                ArrayList<UserRank> users = new ArrayList<UserRank>();
                users.add(null);
                friendRankingView.updateRankings(users, 0);

                animateProgressStep(ResultProgressStep.SERVER, 300);

                showMessage(getString(R.string.result_server_requesting));
                break;
            // Stops the result sound and reveals the value panels. It schedules confetti at 800 ms
            // and the friend ranking at 300 ms, then replaces the progress bar with the done text
            // and mental panel.
            case COMPLETE:
                SoundManager.getInstance().stopResultSound();
                showMessage(getString(R.string.result_server_request_end));
                valueView.animateRevealPanels();

                scheduleConfetti();
                scheduleFriendRanking();

                mentalPanel.setVisibility(View.VISIBLE);
                doneText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                break;
        }
    }

    private void sendNextScore() {
        if(isContextInvalid()) return;

        // An empty queue means the stage's items are all shown, so the next stage starts
        // immediately instead of after another 200 ms.
        if (scoreItems.size() == 0) {
            advanceProgressStep();
            return;
        }
        helper.sendEmptyMessageDelayed(MSG_SHOW_SCORE, 200);
    }

    private void showMessage(String message) {
        if(isContextInvalid()) return;

        // Each call resets the text to invisible and one text-height above its place, then fades
        // and slides it down over 200 ms. A new message therefore replaces the previous one with
        // the same entrance.
        descriptionText.setText(message);
        com.nineoldandroids.view.ViewHelper.setAlpha(descriptionText, 0f);
        com.nineoldandroids.view.ViewHelper.setTranslationY(descriptionText, -descriptionText.getHeight());
        com.nineoldandroids.animation.AnimatorSet set = new com.nineoldandroids.animation.AnimatorSet();
        com.nineoldandroids.animation.ObjectAnimator alphaAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(descriptionText, "alpha", new float[]{1f});
        com.nineoldandroids.animation.ObjectAnimator transAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(descriptionText, "translationY", new float[]{0f});

        set.playTogether(alphaAnim, transAnim);
        set.setDuration(200L).start();
    }

    private void scheduleConfetti() {
        if(isContextInvalid()) return;

        helper.sendEmptyMessageDelayed(MSG_CONFETTI, 800);
    }

    private void scheduleFriendRanking() {
        if(isContextInvalid()) return;

        int DELAY_MS = 300;
        helper.sendEmptyMessageDelayed(MSG_SHOW_FRIENDS, DELAY_MS);
    }

    /**
     * Stops the result sound and shows a generic error message whose button does nothing further
     * here.
     */
    private void showErrorDialog() {
        if(isContextInvalid()) return;

        SoundManager.getInstance().stopResultSound();
        MessageDialog.showMessage(AndroidUtils.getString2(R.string.error_message), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    private void showChatDelayed() {
        if(isContextInvalid()) return;

        // Waits 1000 ms and rechecks the context, since the fragment may become invalid during the
        // delay; finishing the chat reports the step complete to TutorialActivity.
        chat.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isContextInvalid()) return;

                chat.showWithHueName(characterIcons[0], getString(messageIds[0]), new TutorialChat.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        ((TutorialActivity)getActivity()).completeCurrentStep();
                    }
                });
            }
        }, 1000);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_result;
    }
}
