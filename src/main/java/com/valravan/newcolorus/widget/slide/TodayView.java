/*
 * Shows today's picture in the slide menu: its image, its remaining time and a reward panel. The
 * panel's icon, amount and click action depend on whether the picture is completed and whether its
 * reward was already taken. setCanvas loads the canvas from the local database and refreshes
 * everything, while updateCanvas refreshes only the remaining time. Tapping a completed, unclaimed
 * reward posts a request with this view as the network listener. The response goes to
 * ServerResponses with this view as the result listener, and a parsed reward opens a reward
 * dialog. Tapping the image opens the paint page, and both help paths share one help dialog tag.
 */
package com.valravan.newcolorus.widget.slide;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.activity.MainActivity;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.util.animation.ScaleTouchListener;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.stroke.StrokeLinearLayout;
import com.valravan.newcolorus.common.widget.stroke.StrokeSquareLoadImageView;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.dto.canvas.PaidCanvas;
import com.valravan.newcolorus.dto.imagesource.WorkImageSource;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.manager.MainFragmentManager;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.HelpDialog;
import com.valravan.newcolorus.widget.ProductGetDialog;
import com.valravan.newcolorus.widget.TitanOneTextView;

import java.util.HashMap;

/**
 * 오늘의 그림
 */

public class TodayView extends StrokeLinearLayout implements View.OnClickListener, Server.ResponseListener, ServerResponses.ResponseListener{
    /**
     * Set by setCanvas or updateCanvas and never cleared, so reward requests and the help text use
     * the latest non-null picture.
     */
    private PaidCanvas canvas;

    private IconView helpIcon;
    private FrameLayout rewardPanel;
    private IconView rewardIcon;
    private TitanOneTextView rewardAmountText;
    private ResizeTextView remainingTimeText;
    private StrokeSquareLoadImageView canvasImage;

    /**
     * Built in setupAppearance; the help and image cases in onClick return early while it is null.
     */
    private ScaleTouchListener balloon;

    public TodayView(Context context) {
        this(context, null);
    }

    public TodayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);
        setOrientation(LinearLayout.VERTICAL);
        // Draws a stroke in the divider colour, 2 scaled units thick with a scaled inset of 30;
        // the final 8 is passed through unscaled.
        setStrokeWithInset(ContextCompat.getColor(getContext(), R.color.slide_divider), ScreenScaler.getInstance().scaleHeight(2),
                ScreenScaler.getInstance().scaleHeight(30), 8);
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();
        balloon = new ScaleTouchListener.Builder()
                .build();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void setupViews() {
        super.setupViews();
        rewardPanel = (FrameLayout) findViewById(R.id.today_framelayout_reward_panel);
        helpIcon = (IconView) findViewById(R.id.today_iconview_help);
        rewardIcon = (IconView) findViewById(R.id.today_iconview_reward);
        remainingTimeText = (ResizeTextView) findViewById(R.id.today_resizetextview_remaining_time);
        canvasImage = (StrokeSquareLoadImageView) findViewById(R.id.today_strokesquareloadimageview);
        rewardAmountText = (TitanOneTextView) findViewById(R.id.today_titanonetextview_reward_amount);
    }

    @Override
    public void setupData() {
        super.setupData();
        // The reward panel and the remaining-time text get the same 90 by 127 scaled size.
        ScreenScaler.getInstance().setViewSizeScaledHeight(rewardPanel, 90, 127);
        ScreenScaler.getInstance().setViewSizeScaledHeight(remainingTimeText, 90, 127);
        ScreenScaler.getInstance().setViewSizeScaledHeight(findViewById(R.id.today_strokelinearlayout_title_panel), -1, 80);
        ScreenScaler.getInstance().setViewSizeScaledHeight(canvasImage, 300, 300);
        ScreenScaler.getInstance().setViewSizeScaledHeight(findViewById(R.id.today_view_reward_left_divider), 0, 3);
        ScreenScaler.getInstance().setViewSizeScaledHeight(findViewById(R.id.today_view_reward_right_divider), 0, 3);
        ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.today_resizetextview_title), 30, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(canvasImage, 4, 0, 4, 0);
        ScreenScaler.getInstance().setViewPaddingScaled(helpIcon, 30, 0, 30, 0);
        ScreenScaler.getInstance().setViewPaddingScaled(findViewById(R.id.today_linearlayout_content_panel), 30, 42, 30, 42);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        // The reward panel is not registered here; updateRewardView attaches or replaces its
        // listener depending on the reward state.
        helpIcon.setOnClickListener(this);
        canvasImage.setOnClickListener(this);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    @Override
    public int getInflateResourceId() {
        return R.layout.view_today;
    }

    @Override
    public void onClick(View v) {
        SoundManager.getInstance().playButtonTap();
        switch (v.getId()){
            // Reached only after updateRewardView has made this view the panel's listener, which
            // happens for a completed, unrewarded picture. The request goes out with no click
            // animation.
            case R.id.today_framelayout_reward_panel:
                SoundManager.getInstance().playButtonTap();
                requestReward();
                break;
            case R.id.today_iconview_help:
                // Help and image taps act only after the click animation ends.
                if(ObjectUtils.isNull(balloon)) return;

                balloon.animateClick(v, new ScaleTouchListener.AnimationListener() {
                    @Override
                    public void onEnd(View view) {
                        showHelpDialog();
                    }
                });
                break;
            case R.id.today_strokesquareloadimageview:
                if(ObjectUtils.isNull(balloon)) return;
                balloon.animateClick(v, new ScaleTouchListener.AnimationListener() {
                    @Override
                    public void onEnd(View view) {
                        // The picture may not be set yet, and without it there is nothing to open.
                        if (ObjectUtils.isNull(getContext()) || ObjectUtils.isNull(canvas)) return;

                        // The cast requires a MainActivity host, as in TodayBestView.
                        MainActivity mainActivity = (MainActivity) getContext();
                        MainFragmentManager mainFragmentManager = mainActivity.getMainFragmentManager();
                        if (ObjectUtils.isNull(mainFragmentManager)) return;

                        // The paint page gets {null, canvas}, the same argument shape
                        // TodayBestView passes.
                        mainActivity.changePage(mainFragmentManager.navigateTo(MainFragmentManager.MainPage.PAINT)
                                .setArgs(new Object[]{null, canvas}));
                    }
                });
        }
    }

    // callback
    @Override
    public void onSuccess(NetInfo.RequestAPI API, Server.Response response) {
        // The raw response is handed over with this view as the listener for the parsed result.
        ServerResponses.handleTodayCanvasReward(response, this);
    }

    @Override
    public void onFailure(NetInfo.RequestAPI API, Server.Response response, ServerError error) {
        MessageDialog.showMessage(error);
    }

    /**
     * 보상 요청 결과를 처리한다.
     */
    @Override
    public void onSuccess(NetInfo.RequestAPI API, HashMap<String, Object> result) {
        // Only the daily canvas reward API is handled, and other APIs are ignored. A missing
        // "reward" entry passes null on to the dialog.
        switch (API){
            case USER_GET_REWARD_DAILYCANVAS:
                showRewardDialog(ObjectUtils.isNull(result.get("reward"))?null:(Reward) result.get("reward"));
                break;
        }
    }

    @Override
    public void onError(NetInfo.RequestAPI API, ServerError error) {
        MessageDialog.showMessage(error);
    }

    /**
     * 오늘의 그림 정보를 세팅한다.
     * @param canvas4 세팅할 오늘의 그림 정보
     */
    public void setCanvas(PaidCanvas canvas4){
        // A null canvas is ignored, and the previous picture and views stay as they were.
        if(ObjectUtils.isNull(canvas4)) return;

        this.canvas = canvas4;

        try {
            // Fills the canvas and today's work on it from the local database. Runs before the view
            // updates; if it throws, the catch below skips the reward view, time and image, but
            // canvas has already been replaced.
            GameDatabase.getInstance().loadPaidCanvas(canvas4);

            updateRewardView();
            remainingTimeText.setText(canvas4.getRemainingTime());

            WorkImageSource imageSource = new WorkImageSource(canvas4);
            canvasImage.loadFile(imageSource.getLoadPath(), imageSource.getLoadType())
                    .signature(canvas4.getWork().getTitle()).apply();
        } catch (Throwable throwable) {
            // Any failure is only logged, so the views keep whatever they showed before.
            throwable.printStackTrace();
        }
    }

    /**
     * 오늘의 그림 정보를 업데이트 한다.
     * @param canvas4 업데이트할 오늘의 그림 정보
     */
    public void updateCanvas(PaidCanvas canvas4){
        // Unlike setCanvas, this does not reload from the database or redraw the reward panel and
        // image; only the remaining-time text changes.
        if(ObjectUtils.isNull(canvas4)) return;
        this.canvas = canvas4;

        refreshRemainingTime();
    }

    /**
     * 보상을 받을 수 있는 캔버스의 경우 보상을 받는다.
     */
    private void requestReward(){
        // Sends the login token with the whole current canvas, and the reply arrives at this
        // view's Server.ResponseListener methods.
        new Server().post(NetInfo.RequestAPI.USER_GET_REWARD_DAILYCANVAS).setListener(this)
                .putParam("login_token", MyUser.getInstance().getLoginToken())
                .putParam("canvas", canvas).send();
    }

    /**
     * 보상 상태에 따라 보상 아이콘과 수량을 표시한다.
     */
    private void updateRewardView() {
        // Called only from setCanvas, after canvas has been set to a non-null value.
        MoneyInfo.MoneyType moneyType = canvas.getMoneyType();

        // resId stays 0 if the money type matches none of the three cases; the icon update below
        // is wrapped in try, so a failure there is only logged.
        int resId = 0;
        int textColor = 0;
        // There are three states. Rewarded hides the amount and removes the panel and image click
        // actions. Completed but unrewarded shows the lit currency icon and makes the panel
        // request the reward. Incomplete shows the dimmed icon, makes the panel open help and lets
        // the image open the paint page.
        if(canvas.isRewarded()) {
            rewardIcon.setDrawableResId(R.drawable.slide_today_reward_get_icon)
                    .setScaledSize(26, 19).refresh();
            rewardPanel.setOnClickListener(null);
            canvasImage.setClickable(false);
            rewardAmountText.setVisibility(View.GONE);
            // The rewarded check icon gets no top padding, while the other two states get 6 units.
            ScreenScaler.getInstance().setViewPaddingScaled(rewardPanel, 0, 0, 0, 0);
        }else {
            if(canvas.isCompleted()) {
                switch (moneyType) {
                    case HEART:
                        resId = R.drawable.amount_heart_on;
                        break;
                    case GOLD:
                        resId = R.drawable.amount_gold_on;
                        break;
                    case JEWEL:
                        resId = R.drawable.amount_jewel_on;
                        break;
                }
                // When the reward can be claimed, the outline colour follows the currency type;
                // otherwise it is a fixed default colour.
                textColor = MoneyInfo.getColor(moneyType);

                rewardPanel.setOnClickListener(this);
                canvasImage.setClickable(false);
            }else {
                switch (moneyType) {
                    case HEART:
                        resId = R.drawable.amount_heart_off;
                        break;
                    case GOLD:
                        resId = R.drawable.amount_gold_off;
                        break;
                    case JEWEL:
                        resId = R.drawable.amount_jewel_off;
                        break;
                }
                textColor = AndroidUtils.getColor(R.color.achievement_reward_amount_defalut_outline);

                // For an incomplete picture, tapping the panel only explains how to earn the
                // reward.
                rewardPanel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SoundManager.getInstance().playButtonTap();
                        showHelpDialog();
                    }
                });

                canvasImage.setClickable(true);
            }
            ScreenScaler.getInstance().setViewPaddingScaled(rewardPanel, 0, 6, 0, 0);

            try {
                rewardIcon.setDrawableResId(resId)
                        .setScaledSize(ImageManager.getResourceWidth(resId), ImageManager.getResourceHeight(resId)).refresh();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The amount shown is the canvas increase, the same number that goes into the help
            // text.
            rewardAmountText.setText(String.valueOf(canvas.getIncrease()));
            rewardAmountText.setOutline(textColor, ScreenScaler.getInstance().scaleHeight(3));
            rewardAmountText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 오늘의 그림 남은 시간을 갱신한다
     */
    private void refreshRemainingTime() {
        // Returns early if no canvas has been set yet.
        if(ObjectUtils.isNull(canvas)) return;

        remainingTimeText.setText(canvas.getRemainingTime());
    }

    /**
     * 오늘의 그림 설명창을 띄운다
     */
    private void showHelpDialog() {
        BasicActivity activity = GlobalApplication.getCurrentBasicActivity();
        if(ObjectUtils.isNull(activity) || activity.isFinishing()) return;

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if(ObjectUtils.isNull(fragmentManager)) return;

        // Shares the "help" tag with TodayBestView, so only one help dialog from either view can
        // be open at a time.
        Fragment frag = fragmentManager.findFragmentByTag("help");
        if(ObjectUtils.isNull(frag)) {
            // With no canvas set, the help text uses 0. Otherwise an increase of, say, 5 is
            // formatted into the description's placeholder.
            int increase = !ObjectUtils.isNull(canvas)?canvas.getIncrease():0;
            HelpDialog dialog = HelpDialog.newInstance(
                    AndroidUtils.getString2(R.string.slide_today),
                    String.format(AndroidUtils.getString2(R.string.slide_today_help_description), increase));
            dialog.show(fragmentManager, "help");
        }
    }

    /**
     * 요청한 보상을 화면에 표시한다.
     */
    private void showRewardDialog(Reward reward){
        // Uses the application's current activity rather than this view's context, and stops if it
        // is missing or finishing.
        BasicActivity activity = GlobalApplication.getCurrentBasicActivity();

        if(ObjectUtils.isNull(activity) || activity.isFinishing()) return;

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if(ObjectUtils.isNull(fragmentManager)) return;

        // The "get" tag stops a second reward dialog while one is showing; a null reward is still
        // passed on to ProductGetDialog.
        Fragment frag = fragmentManager.findFragmentByTag("get");
        if(ObjectUtils.isNull(frag)) {
            ProductGetDialog dialog = ProductGetDialog.newInstanceWithTitle(reward,
                    AndroidUtils.getString2(R.string.slide_today_get_front_message));
            dialog.show(fragmentManager, "get");
        }
    }
}
