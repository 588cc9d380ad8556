/*
 * Header view for one library of canvases. It has two layouts: one library type gets a
 * full-screen, centre-cropped image and title. Every other type gets a gradient panel with a
 * scaled image, a title, progress text and a reward panel. Tapping the reward panel when the
 * library is complete shows a loading dialog and posts a reward request. The raw response goes to
 * ServerResponses, and its parsed result returns through onSuccess or onError, which refresh the
 * panel, show the reward and hide the loading dialog. When the library is not complete, tapping
 * shows a help dialog instead.
 */
package com.valravan.newcolorus.widget.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.basic.BasicLinearLayout;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.DeviceInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.gradient.GradientFrameLayout;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.dto.imagesource.LibraryImageSource;
import com.valravan.newcolorus.dto.shop.PackageProduct;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.util.LibraryImageTransform;
import com.valravan.newcolorus.widget.HelpDialog;
import com.valravan.newcolorus.widget.ProductGetDialog;
import com.valravan.newcolorus.widget.TitanOneTextView;

import java.util.HashMap;

public class CanvasTopView extends BasicLinearLayout implements View.OnClickListener, Server.ResponseListener, ServerResponses.ResponseListener {

    /**
     * Assigned only by setLibrary with a non-null value; updateRewardPanel and requestReward read
     * it without a null check.
     */
    private Library library;

    private FrameLayout rewardPanel;
    private FrameLayout fullScreenPanel;
    private GradientFrameLayout gradientPanel;

    private IconView titleBackground;
    private IconView rewardIcon;
    private View topEmptyView;

    private LoadImageView libraryImage;
    private LoadImageView fullScreenImage;

    private TitanOneTextView rewardAmount;

    private ResizeTextView progressText;
    private ResizeTextView titleText;
    private ResizeTextView fullScreenTitle;

    public CanvasTopView(Context context) {
        this(context, null);
    }

    public CanvasTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);

        setOrientation(LinearLayout.VERTICAL);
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

        fullScreenPanel = (FrameLayout) findViewById(R.id.canvas_top_framelayout_full_screen_panel);
        rewardPanel = (FrameLayout) findViewById(R.id.canvas_top_framelayout_reward_panel);
        gradientPanel = (GradientFrameLayout) findViewById(R.id.canvas_top_gradientframelayout);
        titleBackground = (IconView) findViewById(R.id.canvas_top_iconview_title_bg);
        rewardIcon = (IconView) findViewById(R.id.canvas_top_iconview_reward);
        libraryImage = (LoadImageView) findViewById(R.id.canvas_top_loadimageview_img);
        fullScreenImage = (LoadImageView) findViewById(R.id.canvas_top_loadimageview_full_screen_img);
        progressText = (ResizeTextView) findViewById(R.id.canvas_top_resizetextview_progress);
        titleText = (ResizeTextView) findViewById(R.id.canvas_top_resizetextview_title);
        fullScreenTitle = (ResizeTextView) findViewById(R.id.canvas_top_resizetextview_full_screen_title);
        rewardAmount = (TitanOneTextView) findViewById(R.id.canvas_top_titanonetextview_reward_amount);
        topEmptyView = findViewById(R.id.canvas_top_view_top_empty);
    }

    @Override
    public void setupData() {
        super.setupData();

        // The reward panel and the progress text share the same 107 by 157 scaled size.
        ScreenScaler.getInstance().setViewSizeScaledHeight(rewardPanel, 107, 157);
        ScreenScaler.getInstance().setViewSizeScaledHeight(fullScreenTitle, ViewGroup.LayoutParams.MATCH_PARENT, 92);
        ScreenScaler.getInstance().setViewSizeScaledHeight(progressText, 107, 157);
        ScreenScaler.getInstance().setViewSizeScaledHeight(topEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, 116);
        ScreenScaler.getInstance().setViewMarginDp(findViewById(R.id.canvas_top_view_reward_divider), 0, 3);
        ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.canvas_top_iconview_title_shadow), 9, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.canvas_top_linearlayout_reward_panel), 0, 0, 0, 46);
        ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.canvas_top_linearlayout_title_panel), 0, 0, 0, 32);
        ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.canvas_top_loadimageview_cloud), 0, 0, 0, 32);
        ScreenScaler.getInstance().setViewPaddingScaled(gradientPanel, 54, 0, 54, 0);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();

        // This default handler is replaced by updateRewardPanel, which sets the click behaviour
        // for each reward state.
        rewardPanel.setOnClickListener(this);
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

    @Override
    public void onClick(View v) {
        // The tap sound plays for any view routed here, before the id is checked.
        SoundManager.getInstance().playButtonTap();

        if (v.getId() == R.id.canvas_top_framelayout_reward_panel) {
            requestReward();
        }
    }

    @Override
    public void onSuccess(NetInfo.RequestAPI api, Server.Response response) {
        // Parsing is delegated, with this view passed as the listener for the parsed result.
        ServerResponses.handleLibraryReward(response, this);
    }

    @Override
    public void onFailure(NetInfo.RequestAPI api, Server.Response response, ServerError error) {
        switch (api) {
            case USER_GET_LIBRARY_REWARD:
                // Only error code 626 on the reward call opens a choice dialog with the
                // package-purchase message; every other code and API shows the generic error.
                if (error.getErrorCode() == 626) {
                    ChoiceDialog.showMessage(AndroidUtils.getString2(R.string.canvas_clear_package_error_buy));
                }
                else {
                    MessageDialog.showMessage(error);
                }
                break;
            default:
                MessageDialog.showMessage(error);
                break;
        }

        // The loading dialog opened by requestReward is hidden after either kind of message.
        LoadingDialog.hideLoading();
    }

    @Override
    public void onSuccess(NetInfo.RequestAPI api, HashMap<String, Object> result) {
        Reward reward;

        switch (api) {
            case USER_GET_LIBRARY_REWARD:
                // A missing reward entry becomes null, which is still passed on to the reward
                // dialog.
                reward = !ObjectUtils.isNull(result.get("reward")) ? (Reward) result.get("reward") : null;
                // Redraws the panel from the library's current fields before the reward dialog
                // appears.
                updateRewardPanel();
                showRewardDialog(reward);
                break;
        }

        // Hidden for any API, including ones the switch does not handle.
        LoadingDialog.hideLoading();
    }

    @Override
    public void onError(NetInfo.RequestAPI api, ServerError error) {
        // Errors from this path always show the generic message, unlike the 626 case in onFailure.
        MessageDialog.showMessage(error);
        LoadingDialog.hideLoading();
    }

    /**
     * A null library leaves the view unchanged, so updateRewardPanel and requestReward only ever run after
     * a non-null library has been set.
     */
    public void setLibrary(Library library) {
        if (ObjectUtils.isNull(library)) {
            return;
        }

        this.library = library;

        Library.LibraryType libraryType = library.getLibraryType();
        LibraryImageSource imageSource = new LibraryImageSource(library);

        // This branch never calls updateRewardPanel, so the reward panel, progress and title texts
        // keep whatever they held before.
        if (!ObjectUtils.isNull(libraryType) && libraryType == Library.LibraryType.NAVER_WEBTOON) {
            fullScreenImage.loadFile(imageSource.getLoadPath(), imageSource.getLoadType())
                    .centerCrop()
                    .apply();

            // The library title is used as the name of a string resource to look up, not shown as
            // is.
            fullScreenTitle.setText(AndroidUtils.getStringByName(library.getTitle()));

            gradientPanel.setVisibility(View.GONE);
            fullScreenPanel.setVisibility(View.VISIBLE);
            topEmptyView.setVisibility(View.GONE);
        }
        else {
            // Gradient and title-background colours come from the library, so each library tints
            // its own header.
            gradientPanel.setColors(library.getGradationColor(), library.getHighlightColor());
            titleBackground.setColorFilter(library.getColor());

            try {
                int width = 0;
                int height = 0;
                switch (imageSource.getLoadType()) {
                    case ASSET:
                        // Assets are drawn at 70% of their pixel size. Other load types leave
                        // width and height at 0.
                        width = (int) (ImageManager.getAssetWidth(imageSource.getLoadPath()) * 0.7f);
                        height = (int) (ImageManager.getAssetHeight(imageSource.getLoadPath()) * 0.7f);
                        break;
                }

                // Keeps the image's bottom edge at a fixed height. For example, a 300 pixel asset
                // becomes 210 high and gets a margin of 150, while a 600 pixel asset becomes 420
                // high and the margin is clamped to 0.
                int bottomMargin = Math.max(360 - height, 0);
                ScreenScaler.getInstance().setViewMarginScaledWidth(libraryImage, 0, 0, 0, bottomMargin);
                // Both the transform and the signature are built from the library step.
                libraryImage.loadFile(imageSource.getLoadPath(), imageSource.getLoadType())
                        .sizeRes(width, height)
                        .noAnimation()
                        .transform(new LibraryImageTransform(getContext(), library.getStep()))
                        .signature(String.valueOf(library.getStep().ordinal()))
                        .apply();
            } catch (Throwable e) {
                // A failure here skips the image load but still runs the reward panel update
                // below.
                e.printStackTrace();
            }

            updateRewardPanel();

            gradientPanel.setVisibility(View.VISIBLE);
            fullScreenPanel.setVisibility(View.GONE);
            topEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows one of three states. If the reward was already taken, it shows a received icon, hides
     * the amount and disables clicks. If the clear count has reached the total, it shows the "on"
     * icon in the money colour and a tap requests the reward. Otherwise it shows the "off" icon
     * with the default outline and a tap opens help.
     */
    private void updateRewardPanel() {
        int progress = library.getTotalCount();
        int clearCount = library.getClearCount();

        // A package reward is always shown as jewels, whatever money type the library has.
        MoneyInfo.MoneyType moneyType = library.isPackageReward() ? MoneyInfo.MoneyType.JEWEL : library.getMoneyType();

        // Once the reward is taken, the panel gets no click handler and no top padding.
        if (library.isReward()) {
            rewardIcon.setDrawableResId(R.drawable.library_reward_get_icon).setScaledSize(26, 19).refresh();
            rewardPanel.setOnClickListener(null);
            rewardAmount.setVisibility(View.GONE);
            ScreenScaler.getInstance().setViewPaddingScaled(rewardPanel, 0, 0, 0, 0);
        }
        else {
            int iconRes;
            int colorValue;

            // Example: 10 of 10 cleared makes the panel claimable; 7 of 10 leaves it locked and
            // shows "7/10".
            if (clearCount >= progress) {
                switch (moneyType) {
                    case HEART:
                        iconRes = R.drawable.amount_heart_on;
                        break;
                    case GOLD:
                        iconRes = R.drawable.amount_gold_on;
                        break;
                    case JEWEL:
                        iconRes = R.drawable.amount_jewel_on;
                        break;
                    default:
                        // Money types other than the three listed leave the icon id at 0; the icon
                        // update below is inside a try block.
                        iconRes = 0;
                        break;
                }

                colorValue = MoneyInfo.getColor(moneyType);
                rewardPanel.setOnClickListener(this);
            }
            else {
                switch (moneyType) {
                    case HEART:
                        iconRes = R.drawable.amount_heart_off;
                        break;
                    case GOLD:
                        iconRes = R.drawable.amount_gold_off;
                        break;
                    case JEWEL:
                        iconRes = R.drawable.amount_jewel_off;
                        break;
                    default:
                        iconRes = 0;
                        break;
                }

                colorValue = AndroidUtils.getColor(R.color.canvas_reward_amount_defalut_outline);
                rewardPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundManager.getInstance().playButtonTap();
                        showHelpDialog();
                    }
                });
            }

            // The 6-unit top padding applies only in the two unclaimed states.
            ScreenScaler.getInstance().setViewPaddingScaled(rewardPanel, 0, 6, 0, 0);

            try {
                rewardIcon.setDrawableResId(iconRes)
                        .setScaledSize(ImageManager.getResourceWidth(iconRes), ImageManager.getResourceHeight(iconRes))
                        .refresh();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (library.isPackageReward()) {
                // A package reward shows the package's jewel amount instead of the library's own
                // increase.
                rewardAmount.setText(String.valueOf(PackageProduct.getCanvasCompletePackageJewel()));
            }
            else {
                rewardAmount.setText(String.valueOf(library.getIncrease()));
            }

            // The outline colour is the money colour when claimable, otherwise the default outline
            // colour.
            rewardAmount.setOutline(colorValue, ScreenScaler.getInstance().scaleHeight(3));
            rewardAmount.setVisibility(View.VISIBLE);
        }

        // Progress and title are refreshed in all three states.
        progressText.setText(clearCount + "/" + progress);
        titleText.setText(library.getLocalizedTitle());
    }

    /**
     * The loading dialog opens before the request, and each result callback hides it. app_version
     * is sent only when the device reports one.
     */
    private void requestReward() {
        LoadingDialog.showLoading();
        new Server().post(NetInfo.RequestAPI.USER_GET_LIBRARY_REWARD)
                .setListener(this)
                .putParam("login_token", MyUser.getInstance().getLoginToken())
                .putParam("library_seq", library.getSeq())
                .putParam("library", library)
                .putParam("app_type", "A")
                .putParamIf("app_version", DeviceInfo.getAppVersion(), !ObjectUtils.isNull(DeviceInfo.getAppVersion()))
                .send();
    }

    /**
     * Returns without doing anything if there is no current activity or it is finishing. The
     * fragment tag check stops a second help dialog from stacking over an open one.
     */
    private void showHelpDialog() {
        BasicActivity activity = GlobalApplication.getCurrentBasicActivity();
        if (ObjectUtils.isNull(activity) || activity.isFinishing()) {
            return;
        }

        FragmentManager manager = activity.getSupportFragmentManager();

        if (!ObjectUtils.isNull(manager) && ObjectUtils.isNull(manager.findFragmentByTag("help"))) {
            HelpDialog dialog;

            AppLog.debug("@@@  : " + library.isPackageReward() + " / " + MyUser.getInstance().hasCompletePackage());

            // A package reward picks its description by whether the user already owns the complete
            // package: owners get the general description, others the purchase description. A
            // non-package reward uses the general title and description.
            if (library.isPackageReward()) {
                if (MyUser.getInstance().hasCompletePackage()) {
                    dialog = HelpDialog.newInstance(
                            AndroidUtils.getString2(R.string.canvas_set_help_clear_package_title),
                            AndroidUtils.getString2(R.string.canvas_set_help_description));
                }
                else {
                    dialog = HelpDialog.newInstance(
                            AndroidUtils.getString2(R.string.canvas_set_help_clear_package_title),
                            AndroidUtils.getString2(R.string.canvas_set_help_clear_package_description_buy));
                }
            }
            else {
                dialog = HelpDialog.newInstance(
                        AndroidUtils.getString2(R.string.canvas_set_help_title),
                        AndroidUtils.getString2(R.string.canvas_set_help_description));
            }

            dialog.show(manager, "help");
        }
    }

    /**
     * The reward may be null when the response had none.
     */
    private void showRewardDialog(Reward reward) {
        ProductGetDialog rewardGetDialog = ProductGetDialog.newInstance(reward);
        DialogHelper.showDialog(rewardGetDialog, "get");
    }

    @Override
    public int getInflateResourceId() {
        return R.layout.view_canvas_top;
    }
}
