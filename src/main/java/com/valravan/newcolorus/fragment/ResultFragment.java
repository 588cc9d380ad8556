/*
 * Shows the results screen after a coloring is finished. It checks the session handed in through
 * setResultData, loads the finished image and runs a color analysis. It then plays a scoring
 * sequence: basic, filter and color score items are queued and revealed one at a time while the
 * progress bar steps forward. Next it uploads the scores, analysis and image, and waits for both
 * the upload reply and the bar's server step before finishing. On completion it may save a framed
 * share image, runs confetti and a ranking slide-in, and offers the analysis purchase or a return
 * to the gallery.
 */
package com.valravan.newcolorus.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.impl.CacheCallback;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.BitmapFiles;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.Toaster;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.dto.CanvasState;
import com.valravan.newcolorus.dto.ColorCombination;
import com.valravan.newcolorus.dto.GameSession;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.dto.MyWork;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.dto.ScoreItem;
import com.valravan.newcolorus.dto.ScoreSummary;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.dto.WorkDetail;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.dto.canvas.ContestCanvas;
import com.valravan.newcolorus.dto.canvas.PaidCanvas;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.info.GalleryInfo;
import com.valravan.newcolorus.info.ItemInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.info.TabInfo;
import com.valravan.newcolorus.info.TimerInfo;
import com.valravan.newcolorus.manager.MainFragmentManager;
import com.valravan.newcolorus.manager.MentalAnalyzer;
import com.valravan.newcolorus.manager.PermissionManager;
import com.valravan.newcolorus.manager.ScoreCalculator;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.newcolorus.manager.SoundManager;
import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.CommonConfetti;
import com.github.jinatonic.confetti.ConfettiSource;
import com.valravan.newcolorus.widget.ProductGetDialog;
import com.valravan.newcolorus.widget.canvas.CanvasClearPackageDialog;
import com.valravan.newcolorus.widget.purchase.PurchaseDialog;
import com.valravan.newcolorus.widget.result.ResultFriendRankingView;
import com.valravan.newcolorus.widget.result.ResultLoadImageView;
import com.valravan.newcolorus.widget.result.ResultPointShowView;
import com.valravan.newcolorus.widget.result.ResultProgressBar;
import com.valravan.newcolorus.widget.result.ResultValueView;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Listens for clicks on the analysis panel and the done button. It takes two kinds of server
 * callbacks: raw responses from Server, and parsed results routed back through ServerResponses.
 * Handler messages delivered to onMessage drive the timed animations.
 */
public class ResultFragment extends MainPageFragment implements View.OnClickListener, Server.ResponseListener, com.valravan.newcolorus.manager.ServerResponses.ResponseListener, ResultPointShowView.ShowCallback {

    /**
     * Stages of the results sequence. setProgressStep maps BASICSCORE, FILTERSCORE, COLORSCORE,
     * SERVER and COMPLETE to bar targets of 15, 25, 60, 90 and 100. NONE is used only before
     * scoring starts.
     */
    private enum ResultProgressStep {
        NONE,
        BASICSCORE,
        FILTERSCORE,
        COLORSCORE,
        SERVER,
        COMPLETE
    }

    /**
     * Session supplied by setResultData. initData unpacks it, and the upload and its reply read it
     * again for the saved, editing and filter flags.
     */
    private CanvasState resultData;
    /**
     * Internal file holding the finished image. It is loaded into the preview, attached to the
     * upload and framed for the share image.
     */
    private File resultFile;

    private Canvas2 canvas;
    private Library library;
    /**
     * Library step captured once in initData. isRewardAvailable compares it with the library's
     * step at done time to detect progress made by this result.
     */
    private Library.LibraryStep libraryStep;
    private GameSession canvasInfo;

    private com.valravan.newcolorus.dto.MyWork myWork;
    private int[] canvasColors;
    private int[] canvasIndexes;
    /**
     * Holds GameSession.getZoom() as it stands, and is sent to the server as fill_rate.
     */
    private int fillRate;

    private ScoreCalculator scoreCalculator;

    /**
     * Color analysis from MentalAnalyzer. It supplies the color and keyword fields of the upload
     * and feeds the analysis purchase dialog.
     */
    private ScoreSummary colorResult;
    /**
     * Parsed upload reply. It gives the grade, reward and friend ranks, and its file sequence is
     * copied into colorResult before the analysis purchase.
     */
    private WorkDetail uploadResult;


    /**
     * Becomes true after the first global layout of the preview. Later runs of startProgress can
     * then read the image rect at once instead of waiting for layout again.
     */
    private boolean layoutReady;
    /**
     * True when the bar reached the SERVER step before the upload reply arrived, so the reply
     * handler must move the bar to COMPLETE itself.
     */
    private boolean completeRequested;
    /**
     * Set as soon as the raw upload response succeeds. The SERVER bar step checks it to decide
     * whether it can complete now or must leave that to the reply.
     */
    private boolean uploadSucceeded;


    // Animation area.
    private final int scoreMessage = 100;
    /**
     * Handler message codes used by onMessage. Score item reveals use scoreMessage,
     * confettiMessage starts the confetti burst, and rankingMessage starts the ranking slide-in.
     */
    private final int confettiMessage = 101;
    private final int rankingMessage = 102;

    // View area.
    private FrameLayout confettiPanel;

    private IconView mentalAnalyticsLock;
    private LinearLayout mentalAnalyticsPanel;
    private ResultLoadImageView loadImageView;
    private ResultPointShowView pointShowView;
    private ResizeTextView descriptionView;
    private ResizeTextView doneView;

    private ResultProgressBar progressBar;
    private ResultValueView valueView;
    private ResultFriendRankingView friendRankingView;
    private View emptyView;

    // Step area.
    private ArrayList<ScoreItem> scoreItems;
    /**
     * Current stage. advanceProgress branches on it, and the bar's end listener reads it to tell
     * the SERVER and COMPLETE stages apart.
     */
    private ResultProgressStep progressStep;
    public ResultFragment() {
        // Required empty public constructor
        scoreItems = new ArrayList<>();
        progressStep = ResultProgressStep.NONE;
    }


//---------------------------------------------------------------
// Override, extends.

    @Override
    public void onBack() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 4 is passed on to PermissionManager; results for any other code are
        // ignored here.
        if(requestCode == 4) {
            PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_result;
    }

    @Override
    public void onHidden() {

    }

    @Override
    public void onShown() {

    }

    @Override
    public void onSubTabSelected(int tabIndex) {

    }

    @Override
    public void setupViews(View view) {
        super.setupViews(view);

        // Every value checked here is filled by initData from resultData. A missing session, work,
        // calculator or palette leads to the error dialog, which returns to the painting page
        // instead of running the sequence.
        if(ObjectUtils.isNull(canvas)
                || ObjectUtils.isNull(myWork)
                || ObjectUtils.isNull(scoreCalculator)
                || ObjectUtils.isNull(canvasColors)) {
            showErrorDialog();
            return;
        }

        try {
            SoundManager.getInstance().loadResultSound();
            resultFile = BitmapFiles.getInternalFile(myWork.getImageFile());
            // The signature keyed on TimerInfo.getElapsedTime() makes Glide treat this load as
            // different from an earlier cached load of the same path whenever that value has
            // changed.
            loadImageView.loadFile(resultFile.getAbsolutePath(), ImageInfo.LoadImageType.FILE).signature(TimerInfo.getElapsedTime()).apply();
            // Any exception thrown while loading the sound, resolving the file or starting the
            // sequence falls through to the same error dialog.
            startProgress();

        } catch (Throwable e) {
            e.printStackTrace();
            showErrorDialog();
        }
    }

    @Override
    public void initData() {
        super.initData();

        // Without a session nothing is unpacked, and the null checks in setupViews then show the
        // error dialog.
        if(ObjectUtils.isNull(resultData)) return;

        canvas = resultData.getCanvasSet();
        myWork = canvas.getWork();
        scoreCalculator = resultData.getManager();
        library = resultData.getCanvas();
        // This is the baseline step. If the library advances after the upload, isRewardAvailable
        // sees a higher ordinal than this one.
        if(!ObjectUtils.isNull(library)) libraryStep = library.getStep();

        canvasInfo = resultData.getWork();
        // When the session has no game data, canvasColors stays null and setupViews refuses to
        // start.
        if(!ObjectUtils.isNull(canvasInfo)) {
            canvasColors = canvasInfo.getPalette();
            canvasIndexes = canvasInfo.getMask();
            fillRate = canvasInfo.getZoom();
        }
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        confettiPanel = (FrameLayout)view.findViewById(R.id.result_framelayout_confetti_panel);

        mentalAnalyticsLock = (IconView)view.findViewById(R.id.result_iconview_mental_analytics_lock);
        mentalAnalyticsPanel = (LinearLayout)view.findViewById(R.id.result_linearlayout_mental_analytics_panel);
        loadImageView = (ResultLoadImageView)view.findViewById(R.id.result_resultloadimageview_result_img);
        pointShowView = (ResultPointShowView)view.findViewById(R.id.result_resultpointshowview);
        descriptionView = (ResizeTextView)view.findViewById(R.id.result_resizetextview_description);
        doneView = (ResizeTextView)view.findViewById(R.id.result_resizetextview_done);

        progressBar = (ResultProgressBar)view.findViewById(R.id.result_resultprogressbar);
        valueView = (ResultValueView)view.findViewById(R.id.result_resultvalueview);
        friendRankingView = (ResultFriendRankingView)view.findViewById(R.id.result_resultfriendrankingview);
        emptyView = view.findViewById(R.id.result_view_empty);
    }

    @Override
    public void initListeners(View view) {
        super.initListeners(view);

        // Fixed design numbers given to ScreenScaler size the process panel, analysis panel, done
        // button and progress bar, and set the margins, before any animation reads view sizes.
        ScreenScaler.getInstance().setViewSizeScaledHeight(view.findViewById(R.id.result_framelayout_process_panel), 440, 97);
        ScreenScaler.getInstance().setViewSizeScaledHeight(mentalAnalyticsPanel, 285, 97);
        ScreenScaler.getInstance().setViewSizeScaledHeight(doneView, 196, 97);
        ScreenScaler.getInstance().setViewSizeScaledHeight(progressBar, 285, 97);

        ScreenScaler.getInstance().setViewMarginScaledWidth(mentalAnalyticsLock, 0, 0, 20, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(view.findViewById(R.id.result_framelayout_process_panel), 0, 36, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(view.findViewById(R.id.result_resizetextview_title), 0, 20, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(view.findViewById(R.id.result_resizetextview_description), 0, 12, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(loadImageView, 0, 40, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(view.findViewById(R.id.result_twolineframelayout_content_panel), 34, 34, 34, 32);

    }

    @Override
    public void initExtras(View view) {
        super.initExtras(view);

        mentalAnalyticsPanel.setOnClickListener(this);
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
            case R.id.result_linearlayout_mental_analytics_panel:
                // Needs both the local analysis and the upload reply, because the summary takes
                // the uploaded file's sequence.
                if(ObjectUtils.isNull(colorResult) || ObjectUtils.isNull(uploadResult)) return;
                colorResult.setSeq(uploadResult.getFileSeq());
                showMentalAnalyticsPurchase();
                break;


            case R.id.result_resizetextview_done:
                // Stops the value view's circle rotation before leaving, because the done button
                // can be pressed while it still spins.
                valueView.stopCircleRotation();
                onDoneClicked();
                break;
        }
    }

    @Override
    public void onSuccess(NetInfo.RequestAPI id, Server.Response request) {
        switch (id) {

            case USER_UPLOAD_COLORCURE:
                // The flag is set before the response is parsed. The bar's SERVER step and
                // showRetryDialog can then tell that the upload itself went through even if
                // parsing later reports an error.
                uploadSucceeded = true;
                ServerResponses.handlePublish(request, this);
                break;

            case USER_GET_REWARD_DAILYCANVAS:
                ServerResponses.handleTodayCanvasReward(request, this);
                break;
        }
    }

    @Override
    public void onFailure(NetInfo.RequestAPI id, Server.Response request, ServerError error) {
        switch (id) {

            case USER_UPLOAD_COLORCURE:
                // Both failure paths show the retry choice and hide any loading dialog. While
                // uploadSucceeded is false the retry dialog asks the user whether to retry or go
                // back.
                showRetryDialog();
                LoadingDialog.hideLoading();
                break;
        }
    }

    @Override
    public void onSuccess(NetInfo.RequestAPI id, HashMap<String, Object> result) {
        switch (id) {

            case USER_UPLOAD_COLORCURE:
                // A missing upload entry skips the grade, reward and ranking display, but the
                // clear count, toast and completion steps below still run.
                uploadResult = (WorkDetail)result.get("upload");
                if(!ObjectUtils.isNull(uploadResult)) {
                    valueView.showResult(uploadResult.getGrade(), uploadResult.getReward());

                    // When there are no friend ranks, the list passed to the view holds a single
                    // null entry with rank 0, rather than being empty.
                    if(ObjectUtils.isNull(uploadResult.getFriendRanks()) || uploadResult.getFriendRanks().size() <= 0) {
                        ArrayList<UserRank> infos = new ArrayList<>();
                        infos.add(null);
                        friendRankingView.updateRankings(infos, 0);

                    } else {
                        friendRankingView.updateRankings(uploadResult.getFriendRanks(), uploadResult.getMyRank());
                    }

                }

                if(!ObjectUtils.isNull(result.get("is_clear_canvas")) && (Boolean)result.get("is_clear_canvas") && !ObjectUtils.isNull(library)) {
                    // The clear count grows by one but is capped at the total. For example, 9 of
                    // 10 becomes 10, and 10 of 10 stays 10.
                    library.setClearCount(Math.min(library.getClearCount() + 1, library.getTotalCount()));
                }

                // For a saved session, the toast formats the user's current filter pass count into
                // the remaining-pass message.
                if(resultData.isSaved()) {
                    Toaster.showToast(String.format(AndroidUtils.getString(R.string.publish_filter_pass_remain_description), MyUser.getInstance().getFilterPass()));
                }

                // The bar already finished its SERVER step and is waiting, so this reply drives it
                // to COMPLETE over 300 ms. If the reply had come first, the bar's own end listener
                // does this instead.
                if(completeRequested) {
                    setProgressStep(ResultProgressStep.COMPLETE, 300);
                }
                break;

            case USER_GET_REWARD_DAILYCANVAS:
                // A missing reward entry is passed on as null to the reward dialog.
                showRewardDialog(ObjectUtils.isNull(result.get("reward")) ? null : (Reward)result.get("reward"));
                break;
        }
    }

    @Override
    public void onError(NetInfo.RequestAPI id, ServerError error) {
        switch (id) {

            case USER_UPLOAD_COLORCURE:
                showRetryDialog();
                LoadingDialog.hideLoading();
                break;
        }
    }

    // 점수 순차 애니메이션 처리용.
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // 기본 점수들 애니메이션.
            case scoreMessage:
                // Takes the head of the queue. showNextScoreItem only posts this message when the
                // queue is non-empty, so index 0 exists here.
                ScoreItem item = scoreItems.get(0);
                // Only COLORS items get the point pop-up over the image; every item still shows
                // its name in the description line.
                if(item.getType() == ScoreItem.ScoreItemType.COLORS) pointShowView.show(item, this);
                showMessage(item.getName());
                scoreItems.remove(item);
                showNextScoreItem();
                break;

            // 성공 콘페티 애니메이션.
            case confettiMessage:
                try {
                    SoundManager.getInstance().playResultComplete();
                    // Confetti starts from the centre of the panel, using its laid-out width and
                    // height at the time the message runs.
                    ConfettiSource confettiOrigin = new ConfettiSource(confettiPanel.getWidth() / 2, confettiPanel.getHeight() / 2);
                    CommonConfetti emitter = CommonConfetti.rainingConfetti(confettiPanel, confettiOrigin, new int[]{Color.RED, Color.YELLOW, Color.BLUE});
                    final int velocitySlow = getResources().getDimensionPixelOffset(R.dimen.default_velocity_slow);
                    final int velocityNormal = getResources().getDimensionPixelOffset(R.dimen.default_velocity_normal);
                    final int velocityFast = getResources().getDimensionPixelOffset(R.dimen.default_velocity_fast);
                    ConfettiManager config = emitter.getConfettiManager();
                    // Horizontal speed comes from the normal dimension, vertical from minus fast
                    // to normal, and spin from the fast and slow dimensions. Any exception here is
                    // only logged, so the result screen continues without confetti.
                    config.setVelocityX(0, velocityNormal)
                            .setVelocityY(-velocityFast, velocityNormal)
                            .setRotationalVelocity(velocityFast, velocitySlow);

                    emitter.oneShot();

                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;

            // 랭킹 리스트 보여지는 애니메이션.
            case rankingMessage:
                // The ranking view starts shifted down by its own height and is made visible off
                // its resting spot.
                ViewHelper.setTranslationY(friendRankingView, friendRankingView.getHeight());
                friendRankingView.setVisibility(View.VISIBLE);

                ValueAnimator animator = ValueAnimator.ofInt(0, friendRankingView.getHeight());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer)animation.getAnimatedValue();
                        // The spacer grows to the animated value while the ranking moves up by the
                        // same amount. With a height of 200, at value 50 the spacer is 50 tall and
                        // the ranking is shifted 150.
                        ScreenScaler.getInstance().setViewSize(emptyView, -1, value);
                        ViewHelper.setTranslationY(friendRankingView, friendRankingView.getHeight() - value);
                    }
                });
                animator.setDuration(300).start();
                break;
        }
    }

    @Override
    public void onScrollStateChanged(int totalItemCount, int lastInScreen, boolean hasNext) {

    }

    @Override
    public void onScreenEvent(UserRank rankInfo) {

    }

    @Override
    public void onMoneyClicked(MoneyInfo.MoneyType type) {

    }

//---------------------------------------------------------------
// Public method.

    public void setResultData(CanvasState result) {
        resultData = result;
    }


//---------------------------------------------------------------
// Layout.

    private void startProgress() {
        // Resets the stage and hides the completion controls. This is the entry point for the
        // first run and for every retry from the retry dialog.
        progressStep = ResultProgressStep.NONE;
        friendRankingView.setVisibility(View.INVISIBLE);
        mentalAnalyticsPanel.setVisibility(View.GONE);
        doneView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        ScreenScaler.getInstance().setViewSize(emptyView, -1, 0);

        // The total display is reset to zero before any score is animated in.
        valueView.setTotalPoints(0, 200);
        // Moves the bar to 0 over 200 ms. The image rect and color analysis are only taken once
        // that animation ends.
        progressBar.startAnimation(0, 100, 200, new ResultProgressBar.ProgressEndListener() {
            @Override
            public void onEnd() {
                if(layoutReady) {
                    // The point pop-up area is the image rect shifted down by the preview's top,
                    // with its bottom set to the preview's bottom.
                    Rect rect = loadImageView.getImageViewRect();
                    rect.top += loadImageView.getTop();
                    rect.bottom = loadImageView.getBottom();
                    pointShowView.setRect(rect);

                    // The analysis runs on the palette, the mask and the work's first position. A
                    // result starts scoring, while an empty result shows the retry dialog.
                    new MentalAnalyzer().startAnalysis(canvasColors, canvasIndexes, myWork.getFirstPosition(), new MentalAnalyzer.AnalysisListener() {
                        @Override
                        public void onResult(ScoreSummary result) {
                            colorResult = result;
                            startScoring();
                        }

                        @Override
                        public void onEmpty() {
                            showRetryDialog();
                        }
                    });


                } else {
                    // On the first run the preview may not be laid out yet, so the rect would be
                    // empty. The work waits for one global layout pass and then does the same
                    // steps.
                    loadImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            layoutReady = true;
                            // removeOnGlobalLayoutListener exists only from API 16 on; older
                            // versions need the deprecated name. The listener is removed so it
                            // runs just once.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                loadImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                loadImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            Rect rect = loadImageView.getImageViewRect();
                            rect.top += loadImageView.getTop();
                            rect.bottom = loadImageView.getBottom();
                            pointShowView.setRect(rect);

                            new MentalAnalyzer().startAnalysis(canvasColors, canvasIndexes, myWork.getFirstPosition(), new MentalAnalyzer.AnalysisListener() {
                                @Override
                                public void onResult(ScoreSummary result) {
                                    colorResult = result;
                                    startScoring();
                                }

                                @Override
                                public void onEmpty() {
                                    showRetryDialog();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Records the stage and animates the bar to that stage's target over the given time. The end
     * listener acts only for SERVER and COMPLETE. The score stages move forward through the item
     * queue instead.
     */
    private void setProgressStep(ResultProgressStep step, int duration) {
        progressStep = step;
        int progress = 0;
        switch (step) {
            case BASICSCORE: progress = 15; break;
            case FILTERSCORE: progress = 25; break;
            case COLORSCORE: progress = 60; break;
            case SERVER: progress = 90; break;
            case COMPLETE: progress = 100; break;
        }

        progressBar.startAnimation(progress, 100, duration, new ResultProgressBar.ProgressEndListener() {
            @Override
            public void onEnd() {
                // SERVER finishes whichever of the bar and the upload ends last. If the reply
                // already succeeded, the bar goes straight to COMPLETE. Otherwise
                // completeRequested tells the reply handler to do it. For example, with a 2000 ms
                // bar and a reply at 1500 ms, this branch completes the bar. With a reply at 3000
                // ms, the reply handler completes it.
                if (progressStep == ResultProgressStep.SERVER) {
                    completeRequested = !uploadSucceeded;
                    if(uploadSucceeded) setProgressStep(ResultProgressStep.COMPLETE, 300);

                } else if(progressStep == ResultProgressStep.COMPLETE) {
                    // Reaching 100 runs the completion branch of advanceProgress.
                    advanceProgress();
                }
            }
        });
    }

    /**
     * Queues a stage's items and spends 200 ms per item, both on the bar and on the total count
     * from from to to. For example, three basic items give 600 ms: the bar moves to 15 while the
     * total rises from 0 to the basic score. The third reveal then empties the queue and calls
     * advanceProgress.
     */
    private void addScoreItems(ResultProgressStep step, ArrayList<ScoreItem> items, int from, int to) {
        scoreItems.addAll(items);

        int duration = items.size() * 200;
        if(duration > 0) {
            setProgressStep(step, duration);
            showNextScoreItem();
            valueView.animateTotalPoints(from, to, duration);

        } else {
            // An empty item list skips the animation and moves at once to the next stage, so a
            // stage with nothing to show cannot stall the sequence.
            progressStep = step;
            advanceProgress();
        }
    }

    private void startScoring() {
        // Both flags are reset before each scoring run so a retry through startProgress does not
        // inherit the previous upload's state.
        uploadSucceeded = false;
        completeRequested = false;
        addScoreItems(ResultProgressStep.BASICSCORE, scoreCalculator.calculateBasicScore(), 0, (int)scoreCalculator.getBasicScore());
    }

    /**
     * Moves the sequence on from the current stage. Basic leads to filter items, filter leads to
     * asynchronous color scoring, color leads to the server upload, and complete finishes the
     * screen. NONE and SERVER do nothing here.
     */
    private void advanceProgress() {
        switch (progressStep) {
            case BASICSCORE:
                // Filter items count the total from the basic score up to the basic plus filter
                // score.
                addScoreItems(ResultProgressStep.FILTERSCORE, scoreCalculator.calculateFilterScore(), (int)scoreCalculator.getBasicScore(), (int)(scoreCalculator.getBasicScore() + scoreCalculator.getFilterScore()));
                break;

            case FILTERSCORE:
                // Color items arrive through a callback. The total then counts from the basic plus
                // filter score up to the calculator's full total.
                scoreCalculator.startColorScoring(new ScoreCalculator.ScoreListener() {
                    @Override
                    public void onScoreReady(ArrayList<ScoreItem> result) {
                        addScoreItems(ResultProgressStep.COLORSCORE, result, (int)(scoreCalculator.getBasicScore() + scoreCalculator.getFilterScore()), (int)scoreCalculator.totalScore());
                    }
                });
                break;

            case COLORSCORE:
                // The bar gets 2000 ms to reach 90 while the upload runs. The SERVER end listener
                // and the upload reply together decide when COMPLETE starts.
                setProgressStep(ResultProgressStep.SERVER, 2000);
                showMessage(getString(R.string.result_server_requesting));
                uploadColorcure();
                break;

            case COMPLETE:
                // Completion stops the result sound and saves the share image if auto-save is on.
                // It reveals the value panels, schedules confetti and ranking, swaps the bar for
                // the analysis and done controls, and asks for the daily reward on paid canvases.
                SoundManager.getInstance().stopResultSound();
                showMessage(getString(R.string.result_server_request_end));
                saveShareImage();
                valueView.animateRevealPanels();
                scheduleConfetti();
                mentalAnalyticsPanel.setVisibility(View.VISIBLE);
                doneView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                requestDailyReward();
                break;
        }
    }

    /**
     * Drives the reveal loop together with the scoreMessage case of onMessage. Each message
     * removes one item and calls back here until the queue is empty, and then the stage advances.
     */
    private void showNextScoreItem() {
        if(scoreItems.size() == 0) {
            advanceProgress();
            return;
        }

        // Each item appears 200 ms after the previous one, matching the 200 ms per item that
        // addScoreItems gives the bar.
        helper.sendEmptyMessageDelayed(scoreMessage, 200);
    }


    /**
     * Replaces the description text and animates it in over 200 ms.
     */
    private void showMessage(String message) {
        descriptionView.setText(message);
        // Starting transparent and one view height above its place makes the text fade in while
        // dropping into position.
        ViewHelper.setAlpha(descriptionView, 0f);
        ViewHelper.setTranslationY(descriptionView, -descriptionView.getHeight());

        AnimatorSet group = new AnimatorSet();
        group.playTogether(
                ObjectAnimator.ofFloat(descriptionView, "alpha", 1f),
                ObjectAnimator.ofFloat(descriptionView, "translationY", 0f));
        group.setDuration(200).start();
    }


//---------------------------------------------------------------
// Share image.

    private void saveShareImage() {
        // Nothing is saved unless the user's auto-save setting is on.
        if(!MyUser.getInstance().isAutoSave()) return;

        // The current time in milliseconds in the name keeps repeated saves from reusing one file
        // name.
        final String fileName = "PUBLISH_" + System.currentTimeMillis() + ".jpg";
        // With storage permission the image is framed and saved at once. Without it, the user is
        // asked first, and the image is only saved if permission is then granted.
        if(PermissionManager.getInstance().hasPermission(PermissionManager.PermissionType.WRITE_EXTERNAL_STORAGE)) {
            try {
                ImageManager.loadFile(getContext(), resultFile, new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        createShareImage(fileName, resultFile, true, new CacheCallback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onResult(Object path) {

                            }

                            @Override
                            public void onError() {

                            }
                        });
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else {
            // A no answer ends the flow without saving anything.
            ChoiceDialog.showConfirm(getString(R.string.publish_work_auto_save_permission_message), new BoolCallback() {
                @Override
                public void onChanged(boolean yes) {
                    AppLog.error("여기 들어옵니다.");
                    if(yes) {
                        PermissionManager.getInstance().requestPermission(ResultFragment.this, PermissionManager.PermissionType.WRITE_EXTERNAL_STORAGE, new PermissionManager.PermissionResultListener() {
                            @Override
                            public void onPermissionResult(String permission) {
                                // Permission is checked again after the request, because the
                                // callback is called whether or not the user granted it.
                                if(PermissionManager.getInstance().hasPermission(PermissionManager.PermissionType.WRITE_EXTERNAL_STORAGE)) {
                                    createShareImage(fileName, resultFile, true, new CacheCallback() {
                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onResult(Object path) {

                                        }

                                        @Override
                                        public void onError() {

                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Loads the original image and draws it on a 720 square with a frame, a watermark and the
     * user's handle. It saves the result as a JPEG at quality 90 and reports the path. The loading
     * dialog stays up from the start until the save finishes or the load fails.
     */
    private void createShareImage(final String fileName, File originalFile, final boolean external, final CacheCallback callback) {
        // A null file returns before the loading dialog is shown, so no hide is needed.
        if(ObjectUtils.isNull(originalFile)) return;
        LoadingDialog.showLoading();
        try {
            ImageManager.loadFile(getContext(), originalFile, new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    LoadingDialog.hideLoading();
                    if (!ObjectUtils.isNull(callback)) callback.onError();
                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                    // 배경
                    if(ObjectUtils.isNull(resource)) {
                        // A null bitmap is treated as a failed load, which hides the loading
                        // dialog and reports onError.
                        onLoadFailed(null, null);
                        return;
                    }
                    // The share canvas is a fixed 720 by 720 ARGB image, filled white.
                    Bitmap background = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(background);

                    canvas.drawColor(AndroidUtils.getColor(R.color.white));
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(AndroidUtils.getColor(R.color.canvas_stroke));
                    // Four one-pixel rectangles draw a stroke-colored line along each edge of the
                    // square.
                    canvas.drawRect(0, 0, 1, 720, paint);
                    canvas.drawRect(0, 0, 720, 1, paint);
                    canvas.drawRect(720 - 1, 0, 720, 720, paint);
                    canvas.drawRect(0, 720 - 1, 720, 720, paint);

                    int dimension = 640;
                    int border = 40;
                    // The image is scaled to 640 square and drawn at offset 40, so it covers 40 to
                    // 680 on each axis. This leaves a 40 pixel strip at the bottom for the
                    // watermark and the name.
                    resource = Bitmap.createScaledBitmap(resource, dimension, dimension, true);
                    canvas.drawBitmap(resource, border, border, null);
                    // Each scaled bitmap is recycled right after drawing, because only the
                    // background is kept for saving.
                    resource.recycle();

                    int watermarkWidth = 0;
                    int watermarkHeight = 0;
                    try {
                        // The watermark's size comes from ImageManager. If either lookup throws,
                        // the size stays at 0.
                        watermarkWidth = ImageManager.getResourceWidth(R.drawable.share_watermark);
                        watermarkHeight = ImageManager.getResourceHeight(R.drawable.share_watermark);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    Bitmap drawing = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.share_watermark), watermarkWidth, watermarkHeight, true);
                    // The watermark is right-aligned to the inner border and centred in the bottom
                    // strip. A height of 20, for example, gives a top of 680 plus 10, which is
                    // 690.
                    canvas.drawBitmap(drawing, 720 - border - watermarkWidth, 720 - border + (border - watermarkHeight) / 2, null);
                    drawing.recycle();

                    String authorUserName = MyUser.getInstance().getNickname();
                    if(!ObjectUtils.isNull(authorUserName)) {
                        authorUserName = "@" + authorUserName;
                        // COMPLEX_UNIT_PX leaves the value unchanged, so the text is 18 pixels
                        // whatever the screen density.
                        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 18.0f, getResources().getDisplayMetrics()));
                        paint.setColor(AndroidUtils.getColor(R.color.publish_action_share_user_name));

                        Rect rect = new Rect();
                        paint.getTextBounds(authorUserName, 0, authorUserName.length(), rect);
                        // The baseline is set so that the measured text box sits centred in the
                        // bottom strip, starting at the left border. For example, a box with top
                        // -13 and height 14 gives a baseline at 13 plus 680 plus 13, which is 706.
                        canvas.drawText(authorUserName, -rect.left + border, -rect.top + 720 - border + (border - rect.height()) / 2, paint);
                    }

                    try {
                        // When external is true the file goes to the pictures folder, otherwise
                        // through saveToExternalWithQuality. A save failure is only logged, and
                        // the callback gets no result.
                        File saved = external ? BitmapFiles.saveToPicturesWithQuality(background, fileName, 90) : BitmapFiles.saveToExternalWithQuality(background, fileName, 90);
                        background.recycle();
                        if(!ObjectUtils.isNull(callback)) callback.onResult(saved.getAbsolutePath());

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // The loading dialog is hidden whether or not the save succeeded.
                    LoadingDialog.hideLoading();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            LoadingDialog.hideLoading();
        }
    }


//---------------------------------------------------------------
// Animating.

    private void scheduleConfetti() {
        // The ranking message is posted with no delay and runs right after the current work. The
        // confetti follows 800 ms later.
        helper.sendEmptyMessageDelayed(confettiMessage, 800);
        helper.sendEmptyMessageDelayed(rankingMessage, 0);
    }


    /**
     * True only when the library's current step ordinal is above the one captured in initData. It
     * is false if either value is missing or the library check on the next line returns true.
     */
    private boolean isRewardAvailable() {
        if(ObjectUtils.isNull(libraryStep)) return false;
        if(ObjectUtils.isNull(library) || library.isNaverWebtoon()) return false;
        if(library.getStep().ordinal() > libraryStep.ordinal()) return true;
        return false;
    }

    private void onDoneClicked() {
        proceedAfterResult();
    }

    /**
     * Without a library the user goes straight to the gallery. Otherwise a new library step first
     * shows the clear package dialog, and closing it leads to the gallery.
     */
    private void proceedAfterResult() {
        if(ObjectUtils.isNull(library)) {
            goToGallery();
            return;
        }

        if(isRewardAvailable()) {
            showClearPackagePurchase();

        } else {
            goToGallery();
        }
    }

    private void showClearPackagePurchase() {
        // The dialog requests its items and is shown under its own tag. The dismiss listener sends
        // the user to the gallery however the dialog closes.
        CanvasClearPackageDialog dialog = new CanvasClearPackageDialog();
        dialog.setLibrary(library);
        dialog.requestItems(new BaseDialogFragment.DismissListener() {
            @Override
            public void onDismissed() {
                goToGallery();
            }
        });
        DialogHelper.showDialog(dialog, "canvas_clear_package");
    }


//---------------------------------------------------------------
// Network, method.

    private void showMentalAnalyticsPurchase() {
        // Nothing is shown when there is no live activity, or when the activity's fragment manager
        // already holds a fragment with this tag.
        BasicActivity activity = GlobalApplication.getCurrentBasicActivity();
        if(ObjectUtils.isNull(activity) || activity.isFinishing()) return;
        FragmentManager fm = activity.getSupportFragmentManager();
        if(ObjectUtils.isNull(fm) || !ObjectUtils.isNull(fm.findFragmentByTag("mental_analytics_purchase"))) return;

        PurchaseDialog<ScoreSummary> dialog = new PurchaseDialog<>();
        dialog.setItem(ItemInfo.ItemType.MENTAL_ANALYTICS, colorResult, false);
        dialog.setListener(new PurchaseDialog.Listener<ScoreSummary>() {
            @Override
            public void onRetry() {

            }

            @Override
            public void onConfirm(ScoreSummary result) {
                try {
                    // A confirmed purchase opens the analysis page with the analysis, the upload
                    // reply, the library and the current reward flag.
                    openPage(MainFragmentManager.MainPage.MENTAL_ANALYTICS, new PageTransactionBuilder().withArgs(result, uploadResult, library, isRewardAvailable()));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onMoneyTypeSelected(MoneyInfo.MoneyType moneyType) {

            }
        });

        // The dialog is added to this fragment's child manager. commitAllowingStateLoss lets the
        // commit go ahead after state has been saved instead of throwing.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(dialog, "mental_analytics_purchase");
        transaction.commitAllowingStateLoss();
    }

    private void showRewardDialog(Reward reward) {
        BasicActivity activity = GlobalApplication.getCurrentBasicActivity();
        if(ObjectUtils.isNull(activity) || activity.isFinishing()) return;
        FragmentManager fm = activity.getSupportFragmentManager();
        if(ObjectUtils.isNull(fm) || !ObjectUtils.isNull(fm.findFragmentByTag("get"))) return;
        // The reward may be null here when the reply carried none. The dialog is shown under tag
        // get unless one with that tag already exists.
        ProductGetDialog dialog = ProductGetDialog.newInstanceWithTitle(reward, AndroidUtils.getString(R.string.slide_today_get_front_message));
        dialog.show(fm, "get");
    }

    /**
     * Whatever button is chosen, the user returns to the painting page with the same library,
     * canvas and game data.
     */
    private void showErrorDialog() {
        SoundManager.getInstance().stopResultSound();
        ChoiceDialog.showMessage(getString(R.string.error_message), new BoolCallback() {
            @Override
            public void onChanged(boolean yes) {
                try {
                    // Failures to open the page are only logged, and the user stays on this
                    // screen.
                    openPage(MainFragmentManager.MainPage.RESULT_TO_PAINT, new PageTransactionBuilder().withArgs(library, canvas, canvasInfo));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showRetryDialog() {
        if(uploadSucceeded) { // Upload already answered: only finish if the progress bar is waiting.
            if(completeRequested) {
                setProgressStep(ResultProgressStep.COMPLETE, 300);
            }
            return;
        }

        // From here on the upload has not succeeded. The sound stops and the user chooses between
        // going back to painting and retrying.
        SoundManager.getInstance().stopResultSound();
        ChoiceDialog.showDialog(getString(R.string.error_retry_message), getString(R.string.return_page), getString(R.string.retry), new BoolCallback() {
            @Override
            public void onChanged(boolean yes) {
                if(yes) {
                    // Retry restarts the whole sequence, including the color analysis and the
                    // score stages, before uploading again.
                    startProgress();

                } else {
                    try {
                        openPage(MainFragmentManager.MainPage.RESULT_TO_PAINT, new PageTransactionBuilder().withArgs(library, canvas, canvasInfo));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds one multipart upload. It carries the score totals, a nested breakdown under
     * point_info, an indexed list of used color combinations, the palette ids, the publish type,
     * the analysis fields and the image file. The reply comes back through the onSuccess,
     * onFailure and onError methods above.
     */
    private void uploadColorcure() {
        Server.Request request = new Server().post(NetInfo.RequestAPI.USER_UPLOAD_COLORCURE);
        // filter_seq is added only when the session has a filter. file_4x is 1 for an editing
        // session and 0 otherwise.
        request.setListener(this)
                .putParam("login_token", MyUser.getInstance().getLoginToken())
                .putParam("canvas_seq", myWork.getCanvasSeq())
                .putParam("fill_rate", fillRate)
                .putParamIf("filter_seq", resultData.getFilterIndex(), resultData.hasFilter())
                .putParam("file_4x", resultData.isEditing() ? 1 : 0)
                .putParam("basic_pnt", scoreCalculator.getBasicScore())
                .putParam("filter_pnt", scoreCalculator.getFilterScore())
                .putParam("color_pnt", scoreCalculator.getColorScore())
                .putParam("file_pnt", scoreCalculator.totalScore())
                .putFile("colorcure_file", resultFile.getAbsolutePath())
                .putNestedParam("point_info", "basic_pnt", scoreCalculator.getTouchScore())
                .putNestedParam("point_info", "heart_pnt", scoreCalculator.getHeartScore())
                .putNestedParam("point_info", "heart_cnt", scoreCalculator.getHeartCount())
                .putNestedParam("point_info", "jewel_pnt", scoreCalculator.getJewelScore())
                .putNestedParam("point_info", "jewel_cnt", scoreCalculator.getJewelCount())
                .putNestedParam("point_info", "filter_pnt", scoreCalculator.getFilterUseScore())
                .putNestedParam("point_info", "filter_pay_pnt", scoreCalculator.getPayFilterScore())
                .putNestedParam("point_info", "normal_pnt", scoreCalculator.getBasicColorScore())
                .putNestedParam("point_info", "normal_cnt", scoreCalculator.getBasicColorCount())
                .putNestedParam("point_info", "pattern_pnt", scoreCalculator.getPatternColorScore())
                .putNestedParam("point_info", "pattern_cnt", scoreCalculator.getPatternColorCount())
                .putNestedParam("point_info", "abstruse_pnt", scoreCalculator.getAbstruseScore())
                .putNestedParam("point_info", "resected_pnt", scoreCalculator.getResectedScore())
                .putNestedParam("point_info", "simple_pnt", scoreCalculator.getSimpleScore())
                .putNestedParam("point_info", "harmony_pnt", scoreCalculator.getHarmonyScore())
                .putNestedParam("point_info", "strong_pnt", scoreCalculator.getIntenseScore())
                .putNestedParam("point_info", "strong_cnt", scoreCalculator.getIntenseCount())
                .putNestedParam("point_info", "creative_pnt", scoreCalculator.getSoloScore());

        // Each combination i adds four entries under point_info.color_pnt_list at index i: use
        // count, points, joined color ids and combination sequence.
        ArrayList<ColorCombination> combinations = scoreCalculator.getSelectedCombinations();
        for(int i = 0; i < combinations.size(); i++) {
            ColorCombination item = combinations.get(i);
            request.putIndexedParam("point_info.color_pnt_list", "use_cnt", i, item.getValidCount())
                    .putIndexedParam("point_info.color_pnt_list", "color_pnt", i, item.getPoints())
                    .putIndexedParam("point_info.color_pnt_list", "color_seq_set", i, item.joinColorIds())
                    .putIndexedParam("point_info.color_pnt_list", "combination_set_seq", i, item.getCombinationSeq());
        }

        // Palette ids are sent as separate parameters named palette_seqs: followed by the index,
        // for example palette_seqs:0 and palette_seqs:1.
        ArrayList<Integer> paletteIds = scoreCalculator.getPaletteIds();
        for(int i = 0; i < paletteIds.size(); i++) {
            request.putParam("palette_seqs:" + i, paletteIds.get(i));
        }

        // publish.
        int publishType = 0;
        // Paid canvases add daily=1 and contest canvases add their contest sequence. Both keep
        // upload_type 0. Other canvases with a thumbnail path send 1 if the work was not published
        // before and 2 if it was. Without a thumbnail they send 0.
        if(canvas instanceof PaidCanvas) {
            request.putParam("daily", 1);

        } else if(canvas instanceof ContestCanvas) {
            request.putParam("contest_seq", ((ContestCanvas)canvas).getContestSeq());

        } else {
            if(!ObjectUtils.isNull(canvas.getThumbPath())) {
                publishType = myWork.isPublished() ? 2 : 1;
            }
        }
        request.putParam("upload_type", publishType);

        // The analysis result supplies the three main colors with their rates, the two point
        // values and the four keyword ids, each read through the getter used on that line.
        request.putParam("first_color_index", colorResult.getFirstColorId())
                .putParam("second_color_index", colorResult.getSecondColorId())
                .putParam("third_color_index", colorResult.getThirdColorId())
                .putParam("matter_color_index", colorResult.getPointA())
                .putParam("stress_rate", colorResult.getPointB())
                .putParam("first_color_rate", colorResult.getFirstPercent())
                .putParam("second_color_rate", colorResult.getSecondPercent())
                .putParam("third_color_rate", colorResult.getThirdPercent())
                .putParam("first_keyword_id", colorResult.getTitle())
                .putParam("second_keyword_id", colorResult.getWriter())
                .putParam("third_keyword_id", colorResult.getImageUrl())
                .putParam("position_keyword_id", colorResult.getCreatedDate());

        // The canvas goes with the request as an extra, not as a parameter.
        request.putExtra("canvas", canvas);

        // Only saved sessions send a nonzero value. A filter with editing gives 3, editing alone
        // gives 2, a filter alone gives 1, and neither gives 0.
        int leftFilterUse = 0;
        if(resultData.isSaved()) {
            if(resultData.hasFilter() && resultData.isEditing()) {
                leftFilterUse = 3;

            } else if(!resultData.hasFilter() && resultData.isEditing()) {
                leftFilterUse = 2;

            } else if(resultData.hasFilter() && !resultData.isEditing()) {
                leftFilterUse = 1;
            }
        }
        request.putParam("left_filter_use", leftFilterUse);

        request.send();
    }

    private void requestDailyReward() {
        // Only paid canvases request the daily reward. Its reply shows the reward dialog through
        // onSuccess.
        if(canvas instanceof PaidCanvas) {
            new Server().post(NetInfo.RequestAPI.USER_GET_REWARD_DAILYCANVAS).setListener(this)
                    .putParam("login_token", MyUser.getInstance().getLoginToken())
                    .putParam("canvas", canvas)
                    .send();
        }
    }


//---------------------------------------------------------------
// Paging method.

    private void goToGallery() {
        try {
            // The gallery tab is set to the daily list before the page opens, so the gallery
            // starts on that list.
            TabInfo.setTabValue(TabInfo.TabType.GALLERY, GalleryInfo.GalleryType.DAILY.ordinal());
            openPage(MainFragmentManager.MainPage.GALLERY, new PageTransactionBuilder().withTitle(getString(R.string.main_tab_gallery)).withFilter().useBackStack());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
