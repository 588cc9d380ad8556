/*
 * Shows the result of clearing one step of a library. It loads the library image twice, once
 * transformed for the previous step and once for the current step. It then runs the progress bar
 * from 0 to the clear count, fades in the current-step image while the image panel shakes, and
 * ends with particle bursts. Each image callback sets its own flag, and the progress starts only
 * when the second one lands, whichever load finishes first. The hexagon button either dismisses or
 * posts a reward request, whose parsed response comes back into the HashMap onSuccess or onError.
 * Tapping the icon panel while the package reward is locked opens the package shop, and its result
 * refreshes the button, lock and texts. setLibrary has to be called before initData and
 * setupViews, since both read library.
 */
package com.valravan.newcolorus.widget.canvas;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.dto.imagesource.LibraryImageSource;
import com.valravan.newcolorus.dto.shop.PackageProduct;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.fragment.shop.ShopFragment;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.util.LibraryImageTransform;
import com.valravan.newcolorus.widget.DividerView;
import com.valravan.newcolorus.widget.HexagonTextView;
import com.valravan.newcolorus.widget.ProductGetDialog;
import com.valravan.newcolorus.widget.publish.CircleCloseIconView;
import com.valravan.newcolorus.widget.shop.ShopDialog;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.HashMap;

/**
 * Implements two response interfaces for one request. Server.ResponseListener receives the raw
 * response, and ServerResponses.ResponseListener receives the parsed map or error that
 * ServerResponses.handleLibraryReward produces from it.
 */
public class CanvasClearPackageDialog extends BaseDialogFragment implements View.OnClickListener, Server.ResponseListener, ServerResponses.ResponseListener
{
    /**
     * Built from library in initData. It supplies the load type and path for both image loads and
     * is passed to each loadCanvas call.
     */
    private LibraryImageSource imageInfo;
    private Library library;

    private CircleCloseIconView closeIcon;

    private CanvasClearLoadImageView prevImage;
    private CanvasClearLoadImageView image;
    private FrameLayout imagePanel;

    /**
     * Set by the previous-step image callback and cleared again in startProgress, so the progress
     * runs only after both images for the current pair have arrived.
     */
    private boolean prevImageLoaded;
    private boolean imageLoaded;

    private HexagonTextView closeButton;

    private View particleView;

    private CanvasClearProgressBar progressBar;
    private LinearLayout rewardLayout;
    private LinearLayout missionLayout;
    private LinearLayout rewardDetailLayout;
    private FrameLayout iconPanel;

    private ResizeTextView missionText;
    private DividerView missionDivider;
    private ResizeTextView rewardText;
    private ResizeTextView countText;
    private ResizeTextView subDescriptionText;
    private IconView lockIcon;
    private ResizeTextView titleText;

    /**
     * The running reveal animation, held so revealImage and clearCache can strip its listeners and
     * cancel it before replacing it or tearing down.
     */
    private com.nineoldandroids.animation.AnimatorSet animatorSet;

    /**
     * Stays false until a USER_GET_LIBRARY_REWARD success is parsed. After that, the get button
     * only dismisses.
     */
    private boolean rewardRequested = false;

    @Override
    public int getLayoutRes()
    {
        return R.layout.dialog_canvas_clear_package;
    }

    @Override
    public void initData()
    {
        super.initData();

        // When library is null, imageInfo stays null, and setupViews skips every load and text
        // update.
        if( !ObjectUtils.isNull(library) )
            imageInfo = new LibraryImageSource(library);
    }

    @Override
    public void setupViews(View view)
    {
        super.setupViews(view);

        if( !ObjectUtils.isNull(library) )
        {
            // 그릴 때 단계별로 맞춰주기 위해 Transform 을 걸어줌.
            Library.LibraryStep step = library.getStep();
            // Clamped to the first step. For example, ordinal 3 gives ordinal 2, but ordinal 0
            // gives max(0, -1) = 0, so on the first step both images use the same step.
            final Library.LibraryStep prevStep = Library.LibraryStep.values()[Math.max(0, step.ordinal() - 1)];

            // Catches anything thrown while starting the loads. If that happens the flags never
            // both become true, so the progress and reveal never start, but the texts below are
            // still filled.
            try
            {
                // 이전 단계 이미지를 먼저 채워둠
                ImageManager.loadImage(imageInfo.getLoadType(), imageInfo.getLoadPath(), new LibraryImageTransform(getContext(), prevStep), new SimpleTarget<Bitmap>()
                {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition)
                    {
                        // The previous-step bitmap is drawn first, so this state shows until the
                        // current-step image fades in over it.
                        prevImage.loadCanvas(imageInfo, resource).apply();
                        prevImageLoaded = true;

                        // Only the second of the two callbacks finds both flags set, so
                        // startProgress is called from whichever load finishes last.
                        if( isBothImagesLoaded() ) startProgress();
                    }
                });

                // 현재 단계 이미지를 미리 채워둠(진행바 완료 후 페이드인으로 등장)
                ImageManager.loadImage(imageInfo.getLoadType(), imageInfo.getLoadPath(), new LibraryImageTransform(getContext(), step), new SimpleTarget<Bitmap>()
                {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition)
                    {
                        // Painted while image is still hidden. revealImage sets its alpha to 0
                        // before making it visible.
                        image.loadCanvas(imageInfo, resource).apply();
                        imageLoaded = true;

                        if( isBothImagesLoaded() ) startProgress();
                    }
                });
            }
            catch( Throwable e )
            {
                e.printStackTrace();
            }

            titleText.setText(library.getLocalizedTitle());
            // Shows the clear progress as a fraction, e.g. 3 of 10 cleared gives "3/10".
            countText.setText(library.getClearCount() + "/" + library.getTotalCount());
            progressBar.setText("");

            // The get label appears only when the library is cleared and the user owns the
            // complete package. This matches the condition onClick uses to decide between
            // requesting the reward and dismissing.
            if( library.isCleared() )
            {
                if( MyUser.getInstance().hasCompletePackage() )
                    closeButton.setText(AndroidUtils.getString2(R.string.canvas_clear_package_button_get));
                else
                    closeButton.setText(AndroidUtils.getString2(R.string.close));
            }
            else
                closeButton.setText(AndroidUtils.getString2(R.string.close));

            // For a package reward, the lock shows while the user lacks the complete package, and
            // the reward text shows the package jewel amount. Otherwise the lock is hidden and the
            // text shows the library's own increase, e.g. 50 gives "+50".
            if( library.isPackageReward() )
            {
                if( MyUser.getInstance().hasCompletePackage() )
                {
                    lockIcon.setVisibility(View.INVISIBLE);
                    subDescriptionText.setText(AndroidUtils.getString2(R.string.canvas_clear_package_description_buy));
                }
                else
                {
                    lockIcon.setVisibility(View.VISIBLE);
                    subDescriptionText.setText(AndroidUtils.getString2(R.string.canvas_clear_package_description));
                }

                rewardText.setText("+" + PackageProduct.getCanvasCompletePackageJewel());
            }
            else
            {
                lockIcon.setVisibility(View.INVISIBLE);
                subDescriptionText.setText(AndroidUtils.getString2(R.string.canvas_clear_package_description_buy));
                rewardText.setText("+" + String.valueOf(library.getIncrease()));
            }
        }
    }

    @Override
    public void initViews(View view)
    {
        super.initViews(view);

        // setupViews dereferences these fields, so they must be bound before it runs.
        this.closeIcon = (CircleCloseIconView)view.findViewById(R.id.canvas_clear_package_circlecloseiconview_close);

        this.prevImage = (CanvasClearLoadImageView)view.findViewById(R.id.canvas_clear_package_canvasclearloadimageview_prev_img);
        this.image = (CanvasClearLoadImageView)view.findViewById(R.id.canvas_clear_package_canvasclearloadimageview_img);
        this.imagePanel = (FrameLayout)view.findViewById(R.id.canvas_clear_package_framelayout_img_panel);

        this.closeButton = (HexagonTextView)view.findViewById(R.id.canvas_clear_package_hexagontextview_close);
        this.particleView = view.findViewById(R.id.canvas_clear_package_view_particle);
        this.progressBar = (CanvasClearProgressBar)view.findViewById(R.id.canvas_clear_package_canvasclearprogressbar);
        this.rewardLayout = (LinearLayout)view.findViewById(R.id.canvas_clear_package_linaerlayout_reward);
        this.missionLayout = (LinearLayout)view.findViewById(R.id.canvas_clear_package_linaerlayout_mission);
        this.rewardDetailLayout = (LinearLayout)view.findViewById(R.id.canvas_clear_package_linaerlayout_reward_detail);
        this.iconPanel = (FrameLayout)view.findViewById(R.id.canvas_clear_package_framelayout_icon);

        this.missionText = (ResizeTextView)view.findViewById(R.id.canvas_clear_package_resizetextview_mission);
        this.missionDivider = (DividerView)view.findViewById(R.id.canvas_clear_package_divider_mission);
        this.rewardText = (ResizeTextView)view.findViewById(R.id.canvas_clear_package_resizetextview_reward);
        this.countText = (ResizeTextView)view.findViewById(R.id.canvas_clear_package_resizetextview_count);
        this.subDescriptionText = (ResizeTextView)view.findViewById(R.id.canvas_clear_package_stroketextview_sub_description);
        this.lockIcon = (IconView)view.findViewById(R.id.canvas_clear_package_iconview_lock);
        this.titleText = (ResizeTextView)view.findViewById(R.id.canvas_clear_package_resizetextview_title);
    }

    @Override
    public void initListeners(View view)
    {
        // Despite its name, this only applies screen-scaled sizes, margins and padding. The
        // numbers are in ScreenScaler's design units, not pixels.
        super.initListeners(view);

        // Progress Bar
        ScreenScaler.getInstance().setViewSizeScaledHeight(progressBar, ViewGroup.LayoutParams.MATCH_PARENT, 26);

        // Close Button
        ScreenScaler.getInstance().setViewSizeScaledHeight(closeButton, 285, 97);

        // Description
        ScreenScaler.getInstance().setViewSizeScaledHeight(view.findViewById(R.id.canvas_clear_package_stroketextview_sub_description), ViewGroup.LayoutParams.MATCH_PARENT, 180);

        // Etc
        ScreenScaler.getInstance().setViewMarginScaledWidth(closeIcon, 22, 22, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(imagePanel, 38, 40, 38, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(closeButton, 0, 36, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(view.findViewById(R.id.canvas_clear_package_resizetextview_title), 0, 20, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(view.findViewById(R.id.canvas_clear_package_resizetextview_description), 0, 12, 0, 0);
        // The content panel margin uses dp, unlike the scaled margins around it.
        ScreenScaler.getInstance().setViewMarginDp(view.findViewById(R.id.canvas_clear_package_twolinelinearlayout_content_panel), 34);
        ScreenScaler.getInstance().setViewSizeScaledHeight(missionLayout, 552, 266);
        ScreenScaler.getInstance().setViewSizeScaledHeight(iconPanel, 159, 158);
        ScreenScaler.getInstance().setViewMarginScaledWidth(missionText, 0, 0, 0, 9);
        ScreenScaler.getInstance().setViewPaddingScaled(rewardLayout, 0, 34, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(countText, 0, 15, 0, 13);
        ScreenScaler.getInstance().setViewMarginScaledWidth(rewardDetailLayout, 34, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(missionDivider, 0, 2, 0, 2);
        ScreenScaler.getInstance().setViewMarginScaledWidth(rewardText, 0, 0, 0, 34);
        ScreenScaler.getInstance().setViewMarginScaledWidth(lockIcon, 0, 0, 3, 4);
        ScreenScaler.getInstance().setViewMarginScaledWidth(progressBar, 0, 0, 0, 8);
    }

    @Override
    public void initExtras(View view)
    {
        super.initExtras(view);

        // Only these three views are clickable, and all of them route to onClick.
        closeIcon.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        iconPanel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // The tap sound plays for every click, before the id is checked.
        SoundManager.getInstance().playButtonTap();

        switch( view.getId() )
        {
            // The corner close icon always dismisses, even when a reward is still unclaimed.
            case R.id.canvas_clear_package_circlecloseiconview_close:
                dismiss();
                break;
            case R.id.canvas_clear_package_hexagontextview_close:
                // The first tap on the get button sends the reward request. Once rewardRequested
                // is true, a later tap only dismisses. A successful reward response sets
                // rewardRequested to true.
                if( MyUser.getInstance().hasCompletePackage() && library.isCleared() )
                {
                    if( this.rewardRequested )
                        dismiss();
                    else
                        requestReward();
                }
                else
                    dismiss();
                break;
            case R.id.canvas_clear_package_framelayout_icon:
                // 패키지 보상이 잠겨 있으면 상점을 띄움
                if( this.library.isPackageReward() && !MyUser.getInstance().hasCompletePackage() )
                    showShopDialog();
                break;
        }
    }

    @Override
    public void clearCache()
    {
        // Listeners are removed before cancel because cancelling also fires onAnimationEnd, which
        // would otherwise start showParticles during teardown.
        if( !ObjectUtils.isNull(animatorSet) )
        {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }

        super.clearCache();
    }

    @Override
    public void onSuccess(NetInfo.RequestAPI api, Server.Response response)
    {
        // Hands the raw response to ServerResponses, which calls back the HashMap onSuccess or
        // onError on this dialog.
        ServerResponses.handleLibraryReward(response, this);
    }

    @Override
    public void onFailure(NetInfo.RequestAPI api, Server.Response response, ServerError error)
    {
        // Only the reward API has a message here. Any other API just hides the loading indicator.
        switch( api )
        {
            case USER_GET_LIBRARY_REWARD:
                // Code 626 shows the canvas_clear_package_error_buy text in a ChoiceDialog, and
                // every other code goes to the generic MessageDialog.
                if( error.getErrorCode() == 626 )
                    ChoiceDialog.showMessage(AndroidUtils.getString2(R.string.canvas_clear_package_error_buy));
                else
                    MessageDialog.showMessage(error);
                break;
        }

        // Hidden on every failure path, pairing with showLoading in requestReward.
        LoadingDialog.hideLoading();
    }

    @Override
    public void onSuccess(NetInfo.RequestAPI api, HashMap<String, Object> map)
    {
        AppLog.debug("get clear nResult " + api.toString() + " / " + map.toString());

        switch( api )
        {
            case USER_GET_LIBRARY_REWARD:
                // Null when the map has no reward entry. It is passed to ProductGetDialog as is.
                Reward reward = !ObjectUtils.isNull(map.get("reward")) ? (Reward)map.get("reward") : null;
                // Set before the reward dialog is shown, so a later tap on the get button only
                // dismisses.
                this.rewardRequested = true;
                showReward(reward);
                break;
        }

        LoadingDialog.hideLoading();
    }

    @Override
    public void onError(NetInfo.RequestAPI api, ServerError error)
    {
        MessageDialog.showMessage(error);
        LoadingDialog.hideLoading();
    }

    /**
     * Must be called before the dialog's view is created, because initData and setupViews read
     * this field.
     */
    public void setLibrary(Library library)
    {
        this.library = library;

    }

    private boolean isBothImagesLoaded()
    {
        return prevImageLoaded && imageLoaded;
    }

    /**
     * The flags are cleared first, so a later pair of image loads can start the sequence again.
     * The bar animates from 0 to the clear count out of the total, and its completion listener
     * triggers the reveal.
     */
    private void startProgress()
    {
        this.prevImageLoaded = false;
        this.imageLoaded = false;
        progressBar.startProgress(0, library.getClearCount(), library.getTotalCount(), 500, new CanvasClearProgressBar.CompleteListener()
        {
            @Override
            public void onComplete()
            {
                revealImage();
            }
        });
    }

    private void revealImage()
    {
        // Alpha is zeroed before the view becomes visible so the image does not flash fully opaque
        // before the fade.
        com.nineoldandroids.view.ViewHelper.setAlpha(image, 0f);

        image.setVisibility(View.VISIBLE);

        // Any earlier reveal is stopped with its listeners removed, so its end callback cannot
        // start a second round of particles.
        if( !ObjectUtils.isNull(animatorSet) )
        {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }

        animatorSet = new com.nineoldandroids.animation.AnimatorSet();
        // Both run for 1200 ms. The image fades from 0 to 1 while the panel rocks between -1 and 1
        // degrees eight times and settles at 0.
        animatorSet.playTogether(
                com.nineoldandroids.animation.ObjectAnimator.ofFloat(image, "alpha", new float[]{ 0f, 1f }),
                com.nineoldandroids.animation.ObjectAnimator.ofFloat(imagePanel, "rotation", new float[]{ 0f, -1f, 1f, -1f, 1f, -1f, 1f, -1f, 1f, 0f })
        );
        animatorSet.addListener(new SimpleAnimatorListener()
        {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation)
            {
                // Particles start only after both the fade and the shake have finished.
                showParticles();
            }
        });
        animatorSet.setDuration(1200L).start();
    }

    private void showParticles()
    {
        // The particle emitters are skipped below API level 11. The reveal itself still plays
        // there. They are skipped too once the dialog has closed: images that load after that
        // still run the reveal, and there is no activity left to hold the particles.
        if( Build.VERSION.SDK_INT < 11 || ObjectUtils.isNull(getActivity()) ) return;

        Rect rect = new Rect();
        // Gets the panel's visible bounds in window coordinates so the emitter can be placed at
        // its centre.
        imagePanel.getGlobalVisibleRect(rect);

        // Centres the emitter on the panel. For example, a rect.left of 40 and a width of 600 put
        // it at x = 40 + 300 = 340.
        com.nineoldandroids.view.ViewHelper.setTranslationX(particleView, rect.left + imagePanel.getWidth() / 2);
        com.nineoldandroids.view.ViewHelper.setTranslationY(particleView, rect.top + imagePanel.getHeight() / 2);

        // The first burst uses particle_01 with up to 20 particles, each living 500 ms. Drawing
        // them inside the dialog's root view keeps them within this dialog.
        com.plattysoft.leonids.ParticleSystem particleSystem = new com.plattysoft.leonids.ParticleSystem(getActivity(), 20, R.drawable.particle_01, 500L);
        particleSystem.setParentViewGroup((ViewGroup)getView());
        particleSystem.setScaleRange(0.8f, 1.4f);
        particleSystem.setSpeedRange(0.1f, 0.25f);
        particleSystem.setFadeOut(400L, new AccelerateInterpolator());
        particleSystem.emit(particleView, 20, 500);

        // Three more bursts, one per drawable, each with up to 10 particles living 600 ms. Unlike
        // the first burst, these also spin.
        for( int resId : new int[]{ R.drawable.particle_02, R.drawable.particle_03, R.drawable.particle_04 } )
        {
            particleSystem = new com.plattysoft.leonids.ParticleSystem(getActivity(), 10, resId, 600L);
            particleSystem.setParentViewGroup((ViewGroup)getView());
            particleSystem.setScaleRange(0.8f, 1.4f);
            particleSystem.setSpeedRange(0.1f, 0.25f);
            particleSystem.setRotationSpeedRange(90f, 180f);
            particleSystem.setFadeOut(500L, new AccelerateInterpolator());
            particleSystem.emit(particleView, 10, 500);
        }
    }

    private void requestReward()
    {
        LoadingDialog.showLoading();

        // The library object is sent along with library_seq. The response comes back through
        // onSuccess, which hands it to ServerResponses.handleLibraryReward, which then calls the
        // HashMap onSuccess or onError here.
        new Server().post(NetInfo.RequestAPI.USER_GET_LIBRARY_REWARD)
                .setListener(this)
                .putParam("login_token", MyUser.getInstance().getLoginToken())
                .putParam("library_seq", library.getSeq())
                .putParam("library", library)
                .send();
    }

    private void showReward(Reward reward)
    {
        // The dismiss listener is empty, so closing the reward dialog leaves this dialog open.
        ProductGetDialog dialog = ProductGetDialog.newInstance(reward);
        dialog.requestItems(new BaseDialogFragment.DismissListener()
        {
            @Override
            public void onDismissed()
            {
            }
        });

        DialogHelper.showDialog(dialog, "get");
    }

    private void showShopDialog()
    {
        // Opens the shop on the package tab.
        ShopDialog shopDialog = ShopDialog.newInstance(ShopFragment.ShopType.PACKAGE);
        shopDialog.requestItems(new ShopDialog.OnShopListener()
        {
            @Override
            public void onResult(boolean purchased)
            {
                // Applies the same button, lock and text rules as setupViews, whatever the
                // purchased flag says. Ownership is read again from MyUser.
                if( library.isCleared() )
                {
                    if( MyUser.getInstance().hasCompletePackage() )
                        closeButton.setText(AndroidUtils.getString2(R.string.canvas_clear_package_button_get));
                    else
                        closeButton.setText(AndroidUtils.getString2(R.string.close));
                }
                else
                    closeButton.setText(AndroidUtils.getString2(R.string.close));

                if( library.isPackageReward() )
                {
                    if( MyUser.getInstance().hasCompletePackage() )
                    {
                        lockIcon.setVisibility(View.INVISIBLE);
                        subDescriptionText.setText(AndroidUtils.getString2(R.string.canvas_clear_package_description_buy));
                    }
                    else
                    {
                        lockIcon.setVisibility(View.VISIBLE);
                        subDescriptionText.setText(AndroidUtils.getString2(R.string.canvas_clear_package_description));
                    }

                    rewardText.setText("+" + PackageProduct.getCanvasCompletePackageJewel());
                }
                else
                {
                    lockIcon.setVisibility(View.INVISIBLE);
                    subDescriptionText.setText(AndroidUtils.getString2(R.string.canvas_clear_package_description_buy));
                    rewardText.setText("+" + String.valueOf(library.getIncrease()));
                }
            }

            // Nothing happens on completion; the UI refresh is done in onResult.
            @Override
            public void onComplete()
            {
            }
        });

        DialogHelper.showDialog(shopDialog, "shop_dialog");
    }
}
