/*
 * Builds a 720x1280 collage wallpaper from the images of a canvas set. Every item image is loaded
 * first, and once all have arrived one of four mask layouts is picked at random. Each image, in
 * shuffled order, is cut by one mask and drawn onto a white bitmap, which is then shown. Mask
 * drawing is a chain: each mask's load callback draws one piece and starts the next. The toolbar
 * can fade the panels in and out, re-render with a new shuffle and layout, save the result (asking
 * for storage permission first), or leave through a confirm dialog to the canvas page. setCanvas
 * and setLibrary must be called before the lifecycle runs, because initData and setupViews read
 * canvas and leaving reads library.
 */
package com.valravan.newcolorus.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.BitmapFiles;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.gradient.GradientFrameLayout;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.dto.CanvasSet;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.manager.MainFragmentManager;
import com.valravan.newcolorus.manager.PermissionManager;
import com.valravan.newcolorus.manager.SoundManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class WallpaperFragment extends MainPageFragment implements View.OnClickListener {

    /**
     * One piece of a mask layout: a drawable resource and the offset at which the masked image is
     * drawn on the 720x1280 wallpaper. Offsets may be negative or run past the edges, so parts of
     * a piece are clipped off the bitmap.
     */
    private class Mask2
    {
        int resId;
        float x;
        float y;

        /**
         * Offsets arrive as ints and are stored as floats, which is the form Canvas.drawBitmap
         * takes.
         */
        Mask2(int resId, int x, int y)
        {
            this.resId = resId;
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public int getResId() {
            return resId;
        }

        public float getY() {
            return y;
        }
    }

    private Library library;
    private CanvasSet canvas;

    // Views
    private FrameLayout parentLayout;
    private GradientFrameLayout naviPanel;
    private IconView closeIcon;
    private IconView refreshIcon;
    private IconView saveIcon;
    private IconView exitIcon;
    private LoadImageView imageView;
    private LinearLayout actionPanel;

    // Variables
    private int imageCount;
    /**
     * Filled in the order the loads complete, not in item order. The result does not depend on
     * that order, since pieces are drawn through shuffledOrder.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Replaced by chooseMasks on every render. Each layout holds five entries.
     */
    private ArrayList<Mask2> masks = new ArrayList<>();
    /**
     * Permutation of the indices 0..imageCount-1 into bitmaps. Its position k picks the image for
     * mask k.
     */
    private ArrayList<Integer> shuffledOrder = new ArrayList<>();
    /**
     * Position in the drawing chain. It is reset to 0 per render and is also read inside the mask
     * callback to pick both the mask and the image.
     */
    private int maskIndex;
    private AnimatorSet animatorSet;
    /**
     * Tracks the target state of the last toggle, not the current alpha, so a tap during a fade
     * reverses it.
     */
    private boolean panelVisible = true;
    /**
     * True while a render is running, false once the wallpaper is shown. refresh is ignored while
     * it is true.
     */
    private boolean canRefresh = true;
    /**
     * Set after a save and used only to choose which exit message the confirm dialog shows.
     */
    private boolean saved = false;

    @Override
    public void initData() {
        super.initData();
        // Needs canvas to be set before this runs. The item count is the number of bitmaps to wait
        // for and the number of masks to draw.
        this.imageCount = canvas.getItems().size();
        // Builds the identity order. For example, 3 items give [0, 1, 2], which renderWallpaper
        // later shuffles.
        for(int i = 0; i < this.imageCount; i++)
            shuffledOrder.add(i);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_wallpaper;
    }

    @Override
    public void setupViews(View view) {
        super.setupViews(view);

        GA.trackEventArgs(GA.GACategory.CANVAS, GA.GAAction.MAKE_BACKGROUND_CANVASSET_SEQ, canvas.getCanvasSetSeq());

        // Show loading
        LoadingDialog.showLoading();

        // Load images
        for (Canvas2 item : canvas.getItems())
            loadImage(item.getFilePath());

        this.naviPanel.setColors(ContextCompat.getColor(getContext(), R.color.black),
                ContextCompat.getColor(getContext(), R.color.black_transparent));
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        this.parentLayout = (FrameLayout) view.findViewById(R.id.wallpaper_parent);
        this.naviPanel = (GradientFrameLayout)view.findViewById(R.id.wallpaper_gradientframelayout_navi_panel);
        this.closeIcon = (IconView)view.findViewById(R.id.wallpaper_iconview_close);
        this.refreshIcon = (IconView)view.findViewById(R.id.wallpaper_iconview_refresh);
        this.saveIcon = (IconView)view.findViewById(R.id.wallpaper_iconview_save);
        this.exitIcon = (IconView)view.findViewById(R.id.wallpaper_iconview_exit);
        this.imageView = (LoadImageView)view.findViewById(R.id.wallpaper_loadimageview_img);
        this.actionPanel = (LinearLayout)view.findViewById(R.id.wallpaper_linearlayout_action_panel);
    }

    @Override
    public void initListeners(View view) {
        super.initListeners(view);

        // Sizes and margins are given in scaled design units and converted by ScreenScaler for the
        // current screen.
        ScreenScaler.getInstance().setViewSizeScaledHeight(this.closeIcon, 116, 116);
        ScreenScaler.getInstance().setViewSizeScaledHeight(this.actionPanel, -1, 120);
        ScreenScaler.getInstance().setViewMarginScaledWidth(view.findViewById(R.id.wallpaper_linearlayout_title_panel), 0, 100, 0, 300);
        ScreenScaler.getInstance().setViewMarginScaledWidth(view.findViewById(R.id.wallpaper_resizetextview_description), 0, 10, 0, 0);
    }

    @Override
    public void initExtras(View view) {
        super.initExtras(view);

        this.parentLayout.setOnClickListener(this);
        this.closeIcon.setOnClickListener(this);
        this.refreshIcon.setOnClickListener(this);
        this.saveIcon.setOnClickListener(this);
        this.exitIcon.setOnClickListener(this);
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onHidden() {

    }

    @Override
    public void releaseCache() {
        // Cancels a running panel fade. Listeners are removed first so nothing reacts to the
        // cancel after the fragment lets go of its views.
        if(!ObjectUtils.isNull(this.animatorSet))
        {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }

        super.releaseCache();
    }

    @Override
    public void onBack() {
        this.showExitDialog();
    }

    @Override
    public void onClick(View v) {
        // The tap sound plays for every click, including background taps that only toggle the
        // panels.
        SoundManager.getInstance().playButtonTap();

        switch (v.getId())
        {
            case R.id.wallpaper_parent:
                this.togglePanel();
                break;

            case R.id.wallpaper_iconview_close:
                this.onBack();
                break;

            case R.id.wallpaper_iconview_refresh:
                this.refresh();
                break;

            case R.id.wallpaper_iconview_save:
                // Without storage permission the user is asked to confirm first. The save then
                // runs only if the permission is present once the request returns; otherwise the
                // returned text is shown.
                if(!PermissionManager.getInstance().hasPermission(PermissionManager.PermissionType.WRITE_EXTERNAL_STORAGE)) {
                    ChoiceDialog.showConfirm(getString(R.string.wallpaper_permission_message), new BoolCallback() {
                        @Override
                        public void onChanged(boolean on) {
                            if(on) {
                                PermissionManager.getInstance().requestPermission(WallpaperFragment.this, PermissionManager.PermissionType.WRITE_EXTERNAL_STORAGE, new PermissionManager.PermissionResultListener() {
                                    @Override
                                    public void onPermissionResult(String text) {
                                        if(PermissionManager.getInstance().hasPermission(PermissionManager.PermissionType.WRITE_EXTERNAL_STORAGE)) {
                                            saveWallpaper();
                                        } else {
                                            MessageDialog.showMessage(text);
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    this.saveWallpaper();
                }
                break;

            case R.id.wallpaper_iconview_exit:
                this.onBack();
                break;
        }
    }

    public void setLibrary(Library library) {
        this.library = library;
    }

    public void setCanvas(CanvasSet canvas) {
        this.canvas = canvas;
    }

    private void loadImage(String url) {
        try {
            // Each image is requested at 720x720. Since every mask piece is cut from the image's
            // top-left corner, a mask larger than that shows transparent area.
            ImageManager.loadImage(ImageInfo.LoadImageType.URL, url, 720, 720, new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                    // Appending here and checking the count is what makes the last finished load
                    // start the render.
                    bitmaps.add(bitmap);
                    onImageLoaded();
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // A failed load only hides the dialog. bitmaps then never reaches imageCount,
                    // so no wallpaper is rendered and refresh stays disabled.
                    LoadingDialog.hideLoading();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private void onImageLoaded() {
        // Fires exactly once per set of loads, when the final bitmap lands.
        if (bitmaps.size() == this.imageCount) {
            this.renderWallpaper();
        }
    }

    /**
     * Reuses the already loaded bitmaps, so refresh only changes the arrangement and the mask set,
     * never the images.
     */
    private void renderWallpaper() {
        this.maskIndex = 0;

        // Shuffle
        this.shuffleOrder();

        // Choose one of the mask sets randomly
        this.chooseMasks();

        // Prepare an empty bitmap
        Bitmap newWallpaper = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // Areas that no mask piece covers stay white in the final image.
        newWallpaper.eraseColor(Color.WHITE);

        // Draw masks one by one serially
        this.drawNextMask(newWallpaper);
    }

    private void shuffleOrder() {
        Collections.shuffle(shuffledOrder);
    }

    private void chooseMasks() {
        Random rand = new Random();
        // Draws 0 to 3, one value for each layout below, so the switch always fills masks.
        int r = rand.nextInt(4);

        this.masks = new ArrayList<>();

        switch (r) {
            case 0:
                masks.add(new Mask2(com.valravan.newcolorus.R.drawable.wallpaper_mask_01_01, 102, -22));
                masks.add(new Mask2(R.drawable.wallpaper_mask_01_02, -104, -24));
                masks.add(new Mask2(R.drawable.wallpaper_mask_01_03, -102, 584));
                masks.add(new Mask2(R.drawable.wallpaper_mask_01_04, 104, 586));
                masks.add(new Mask2(R.drawable.wallpaper_mask_01_05, 0, 280));
                break;
            case 1:
                masks.add(new Mask2(R.drawable.wallpaper_mask_02_01, -120, -105));
                masks.add(new Mask2(R.drawable.wallpaper_mask_02_02, 0, -105));
                masks.add(new Mask2(R.drawable.wallpaper_mask_02_03, 0, 152));
                masks.add(new Mask2(R.drawable.wallpaper_mask_02_04, -119, 408));
                masks.add(new Mask2(R.drawable.wallpaper_mask_02_05, 0, 664));
                break;
            case 2:
                masks.add(new Mask2(R.drawable.wallpaper_mask_03_01, 0, -142));
                masks.add(new Mask2(R.drawable.wallpaper_mask_03_02, 0, 0));
                masks.add(new Mask2(R.drawable.wallpaper_mask_03_03, 0, 280));
                masks.add(new Mask2(R.drawable.wallpaper_mask_03_04, 0, 560));
                masks.add(new Mask2(R.drawable.wallpaper_mask_03_05, 0, 724));
                break;
            case 3:
                masks.add(new Mask2(R.drawable.wallpaper_mask_04_01, 162, -80));
                masks.add(new Mask2(R.drawable.wallpaper_mask_04_02, -90, -80));
                masks.add(new Mask2(R.drawable.wallpaper_mask_04_03, -162, 640));
                masks.add(new Mask2(R.drawable.wallpaper_mask_04_04, 90, 640));
                masks.add(new Mask2(R.drawable.wallpaper_mask_04_05, 0, 280));
                break;
        }
    }

    /**
     * Draws one piece per call and recurses from the load callback, so pieces are drawn strictly
     * one after another in mask order. It needs maskIndex to stay below the five entries of the
     * chosen layout.
     */
    private void drawNextMask(final Bitmap wallpaper) {
        try {
            ImageManager.loadResource(masks.get(maskIndex).getResId(), new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                    // The work bitmap has the mask's size and config, so the piece is as large as
                    // the mask, whatever the image size.
                    Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                    Canvas tempCanvas = new Canvas(result);
                    // Example: with shuffledOrder [2, 0, 1], mask 0 receives bitmaps[2], mask 1
                    // receives bitmaps[0] and mask 2 receives bitmaps[1].
                    tempCanvas.drawBitmap(bitmaps.get(shuffledOrder.get(maskIndex)), 0, 0, null);
                    // Keep the image only where the mask is opaque
                    Paint paint = new Paint();
                    // DST_IN keeps the already drawn image pixels and multiplies their alpha by
                    // the mask's alpha. Fully transparent mask areas clear the image, and partial
                    // alpha softens edges.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    tempCanvas.drawBitmap(bitmap, 0, 0, paint);

                    Canvas targetCanvas = new Canvas(wallpaper);
                    Mask2 mask = masks.get(maskIndex);
                    // Later pieces are drawn over earlier ones, so where masks overlap, the higher
                    // index wins.
                    targetCanvas.drawBitmap(result, mask.getX(), mask.getY(), null);

                    maskIndex++;
                    // The chain stops after imageCount pieces, not after all masks in the layout.
                    // Three images therefore use only the first three masks.
                    if (imageCount == maskIndex)
                        onWallpaperReady(wallpaper);
                    else
                        drawNextMask(wallpaper);
                }
            });


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onWallpaperReady(Bitmap wallpaper) {
        this.imageView.loadBitmap(wallpaper).apply();
        LoadingDialog.hideLoading();
        // Only from this point on can refresh start a new render.
        this.canRefresh = false;
    }

    private void refresh() {
        // Blocks a second render while one is in progress, which would otherwise share maskIndex
        // with it.
        if(this.canRefresh)
            return;

        this.canRefresh = true;
        LoadingDialog.showLoading();
        this.renderWallpaper();
    }

    /**
     * Hidden panels also stop taking clicks, so the invisible icons cannot be hit. Background taps
     * still reach parentLayout and can bring the panels back.
     */
    private void togglePanel() {
        panelVisible = !panelVisible;

        this.closeIcon.setClickable(this.panelVisible);
        this.refreshIcon.setClickable(this.panelVisible);
        this.saveIcon.setClickable(this.panelVisible);
        this.exitIcon.setClickable(this.panelVisible);

        // Cancels any fade still running so two animators never fight over the same alpha.
        if(!ObjectUtils.isNull(this.animatorSet))
        {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }

        animatorSet = new AnimatorSet();
        // Each fade starts from the view's current alpha rather than 0 or 1, so toggling mid-fade
        // continues smoothly from where it was.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(this.naviPanel, "alpha", ViewHelper.getAlpha(this.naviPanel), this.panelVisible ? 1f : 0f),
                ObjectAnimator.ofFloat(this.actionPanel, "alpha", ViewHelper.getAlpha(this.actionPanel), this.panelVisible ? 1f : 0f)
        );

        animatorSet.setDuration(200L).start();
    }

    private void saveWallpaper() {
        try {
            // Saves what the image view currently holds. The timestamped name keeps repeated saves
            // from overwriting each other.
            BitmapFiles.saveToPictures(this.imageView.getBitmap(), "WALLPAPER_" + System.currentTimeMillis() + ".jpg");
            MessageDialog.showMessage(AndroidUtils.getString2(R.string.wallpaper_saved), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Confirming the message goes back to the canvas page for this library.
                        openPage(MainFragmentManager.MainPage.CANVAS, new PageTransactionBuilder().withTitle(library.getGradationColor()).withArgs(library).withMoney().withClose());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            // Set only if saveToPictures returned without throwing.
            this.saved = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 4 is forwarded to PermissionManager, which then calls the listener
            // registered in onClick.
            case 4:
                PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void showExitDialog() {
        // The message depends on whether the wallpaper has been saved. Confirming opens the same
        // canvas page as after a save, and declining leaves the user here.
        ChoiceDialog.showConfirm(this.saved ? getString(R.string.exit_message) : getString(R.string.wallpaper_dont_save), new BoolCallback() {
            @Override
            public void onChanged(boolean on) {
                if(on) {
                    try {
                        openPage(MainFragmentManager.MainPage.CANVAS, new PageTransactionBuilder().withTitle(library.getGradationColor()).withArgs(library).withMoney().withClose());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * No sub-tabs, scrolling, screen events or money actions are handled on this page.
     */
    @Override
    public void onSubTabSelected(int position) {

    }

    @Override
    public void onScrollStateChanged(int scrollX, int scrollY, boolean dragging) {

    }

    @Override
    public void onScreenEvent(UserRank userRank) {

    }

    @Override
    public void onMoneyClicked(MoneyInfo.MoneyType moneyType) {

    }
}
