/*
 * Lets the user choose one image from a canvas set, crop it to the screen's aspect ratio and save
 * it as a JPEG. initActivity hands the CanvasSet to onMessage as message 1, and onMessage calls
 * downloadImages, which starts one 720x720 load per item that has a thumb path. Each result either
 * adds a bitmap or lowers pendingCount, and onWallpaperDownloaded finishes the batch once the two
 * match. At that point the bitmaps are written to files, the first file is shown in the crop view
 * and the loading dialog is hidden. The arrows cycle through the files; back, close and exit all
 * go through a confirm dialog.
 */
package com.valravan.newcolorus.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.BitmapFiles;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.dto.CanvasSet;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.manager.PermissionManager;
import com.valravan.newcolorus.manager.SoundManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;

public class MakeSingleWallpaperActivity extends BasicActivity implements View.OnClickListener{

    private FrameLayout naviPanel;
    private IconView leftArrow;
    private IconView rightArrow;
    private IconView closeIcon;
    private IconView saveIcon;
    private IconView exitIcon;
    private LinearLayout actionPanel;

    private CropImageView cropView;

    /**
     * Holds the file URIs of the bitmaps saved at completion, in the order the loads finished
     * rather than the canvas order. It stays empty until a batch completes, which is what blocks
     * saving.
     */
    private ArrayList<Uri> uris = new ArrayList<Uri>();
    /**
     * Collects the loaded bitmaps in arrival order. They stay in memory for the life of the
     * activity.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * Indexes into uris and wraps around at both ends.
     */
    private int currentIndex = 0;
    /**
     * Counts the loads still expected to succeed: items with a thumb path, minus one for each
     * failed load. A batch is complete when bitmaps.size() equals this value.
     */
    private int pendingCount;

    /**
     * Becomes true after a successful save. It only changes which message the exit confirmation
     * shows.
     */
    private boolean saved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_single_wallpaper);
        initActivity();
    }

    @Override
    public void initActivity() {
        super.initActivity();
        CanvasSet canvasSet = getIntent().getParcelableExtra("canvas_set");

        // The canvas set is handed over as a message with what = 1, and onMessage starts the
        // downloads from it.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = canvasSet;
        helper.sendMessage(msg);
    }

    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);

        // Only message 1 is handled here; any other message is left to the superclass.
        if (msg.what == 1) {
            CanvasSet canvasSet = (CanvasSet) msg.obj;
            downloadImages(canvasSet);
        }
    }

    @Override
    public void setupData() {
        super.setupData();
        //region 컨트롤러 초기화
        naviPanel = (FrameLayout) findViewById(R.id.wallpaper_single_framelayout_navi_panel);
        leftArrow = (IconView) findViewById(R.id.wallpaper_single_iconview_left_arrow);
        rightArrow = (IconView) findViewById(R.id.wallpaper_single_iconview_right_arrow);
        closeIcon = (IconView) findViewById(R.id.wallpaper_single_iconview_close);
        saveIcon = (IconView) findViewById(R.id.wallpaper_single_iconview_save);
        exitIcon = (IconView) findViewById(R.id.wallpaper_single_iconview_exit);
        actionPanel = (LinearLayout) findViewById(R.id.wallpaper_single_linearlayout_action_panel);
        cropView = (CropImageView) findViewById(R.id.CropImageView);
        //endregion

        cropView.setAspectRatio(ScreenScaler.getInstance().getScreenWidth(), ScreenScaler.getInstance().getScreenHeight());
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        //region 크기,여백,정렬 설정
        ScreenScaler.getInstance().setViewSizeScaledHeight(cropView, -1,734);
        ScreenScaler.getInstance().setViewSizeScaledHeight(closeIcon, 116, 116);
        ScreenScaler.getInstance().setViewSizeScaledHeight(actionPanel, -1, 120);
        ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.wallpaper_single_linearlayout_title_panel),0,100,0,300);
        ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.wallpaper_single_resizetextview_description),0,10,0,0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(saveIcon,19,0,11,0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(exitIcon,78,0,60,0);
        //endregion
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();

        closeIcon.setOnClickListener(this);
        saveIcon.setOnClickListener(this);
        exitIcon.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
    }


    /**
     * Shows the loading dialog first. It is hidden either at the end of this method, when nothing
     * is pending, or in onWallpaperDownloaded.
     */
    private void downloadImages(CanvasSet canvasSet) {
        LoadingDialog.showLoading();

        AppLog.debug("downLoadImages : " + canvasSet.getItems().size());

        // With no items, nothing is downloaded and the loading dialog is hidden below.
        if (canvasSet.getItems().size() > 0) {
            pendingCount = 0;

            for (Canvas2 canvas : canvasSet.getItems()) {

                // Items are counted by their thumb path but downloaded by file path. pendingCount
                // is the number of bitmaps onWallpaperDownloaded waits for.
                if (! ObjectUtils.isNull(canvas.getThumbPath())) {
                    pendingCount++;
                    downloadImage(canvas.getFilePath());
                }
            }

            // The arrows show only when at least two loads were started. For example, 3 items with
            // thumbs make them visible. Later failures do not hide them again.
            if (pendingCount > 1) {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            }
            else {
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);
            }
        }

        // pendingCount starts at 0 on the first run. An empty set, or a set where no item has a
        // thumb path, therefore hides the dialog here, because no callback will ever do it.
        if (pendingCount == 0) {
            LoadingDialog.hideLoading();
        }
    }

    /**
     * Does nothing if the crop view returns no bitmap. The file name carries the current
     * milliseconds, so repeated saves never share a name. A failed write only prints the stack
     * trace: no dialog is shown and saved stays false. On success, pressing the dialog button
     * finishes the activity.
     */
    public void saveCroppedWallpaper() {
        Bitmap bitmap = cropView.getCroppedImage();
        if (bitmap != null) {
            String fileName = ("WALLPAPER_" + System.currentTimeMillis() + ".jpg");
            try {
                BitmapFiles.saveToPicturesWithQuality(bitmap, fileName, 90);

                MessageDialog.showMessage(AndroidUtils.getString2(R.string.wallpaper_saved), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                saved = true;
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 4 is passed on to PermissionManager; results for any other code are
        // dropped.
        if (requestCode == 4) {
            PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it always goes through the confirmation in confirmExit.
        confirmExit();
    }

    public void onLoadImageClick(View view) {

    }

    @Override
    public void onClick(View v) {
        SoundManager.getInstance().playButtonTap();
        switch (v.getId()) {

            case R.id.wallpaper_single_iconview_close:
            case R.id.wallpaper_single_iconview_exit:
                onBackPressed();
                break;

            case R.id.wallpaper_single_iconview_save:

                //이미지를 저장할 데이터가 없으므로
                if (uris.size() == 0) {
                    // uris stays empty while downloads are pending, and also when every load or
                    // file write failed, so the save tap is ignored in those cases.
                    return;
                }

                // With storage permission the crop is saved at once. Otherwise a confirm dialog
                // explains why the permission is needed, the request is made only if the user
                // agrees, and the save runs only if the permission is held when the result comes
                // back.
                if (PermissionManager.getInstance().hasPermission(PermissionManager.PermissionType.WRITE_EXTERNAL_STORAGE)) {
                    saveCroppedWallpaper();
                }
                else {
                    ChoiceDialog.showConfirm(getString(R.string.wallpaper_permission_message), new BoolCallback() {
                        @Override
                        public void onChanged(boolean value) {
                            if (value) {
                                PermissionManager.getInstance().requestPermission(MakeSingleWallpaperActivity.this, PermissionManager.PermissionType.WRITE_EXTERNAL_STORAGE, new PermissionManager.PermissionResultListener() {
                                    @Override
                                    public void onPermissionResult(String type) {
                                        if (PermissionManager.getInstance().hasPermission(PermissionManager.PermissionType.WRITE_EXTERNAL_STORAGE)) {
                                            saveCroppedWallpaper();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
                break;

            case R.id.wallpaper_single_iconview_left_arrow:
                showPreviousImage();
                break;

            case R.id.wallpaper_single_iconview_right_arrow:
                showNextImage();
                break;
        }
    }

    /**
     * Loads the URL at 720x720 through ImageManager into a Glide SimpleTarget. A success appends
     * the bitmap and a failure lowers pendingCount, and both then run the completion check.
     */
    private void downloadImage(String url) {

        try {
            AppLog.debug("downloadStart : " + url);
            ImageManager.loadImage(ImageInfo.LoadImageType.URL, url, 720, 720, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    bitmaps.add(resource);
                    onWallpaperDownloaded();
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    pendingCount--;
                    onWallpaperDownloaded();
                }
            });
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after every load result, and does its work only when bitmaps.size() equals
     * pendingCount. For example, with 3 loads started and 1 failure, pendingCount drops to 2, so
     * the second success completes the batch. If all 3 fail, both counts are 0, so the dialog is
     * hidden and no image is shown.
     */
    private void onWallpaperDownloaded() {
        AppLog.debug("downloadEnd : " + bitmaps.size() + " / " + pendingCount);

        if (bitmaps.size() == pendingCount) {
            // Files are named by list position, "wallpaper_empty_0.jpg" and so on, so each batch
            // overwrites the same names.
            uris.clear();
            for (int i = 0; i < bitmaps.size(); i++) {
                Bitmap bitmap = bitmaps.get(i);

                try {
                    Uri savedUri = Uri.fromFile(BitmapFiles.saveToExternal(bitmap, "wallpaper_empty_" + i + ".jpg"));
                    uris.add(savedUri);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }



            // currentIndex is still 0 here on the first batch, so the first saved file is shown,
            // provided at least one file was written.
            if (uris.size() > 0) {
                showImage(currentIndex);
            }

            //프로그래스 종료
            LoadingDialog.hideLoading();
        }
    }

    private void showImage(int index) {
        // The crop view loads the file asynchronously, so the image appears after this call
        // returns.
        cropView.setImageUriAsync(uris.get(index));
    }

    private void showPreviousImage() {

        // With zero or one image there is nothing to switch to.
        if (uris.size() <= 1) {
            return;
        }

        // Wraps from the first image to the last: with 3 images, index 0 becomes 2.
        if (currentIndex - 1 < 0) {
            currentIndex = uris.size() - 1;
        }
        else {
            currentIndex--;
        }

        showImage(currentIndex);
    }

    private void showNextImage() {

        if (uris.size() <= 1) {
            return;
        }

        // Wraps from the last image to the first: with 3 images, index 2 becomes 0.
        if (uris.size() - 1 <= currentIndex) {
            currentIndex = 0;
        }
        else {
            currentIndex++;
        }

        showImage(currentIndex);
    }

    private void confirmExit() {
        // The message depends on whether a save has happened. Only a positive answer finishes the
        // activity; a negative one keeps the user on this screen.
        ChoiceDialog.showConfirm(saved ? getString(R.string.exit_message) : getString(R.string.wallpaper_dont_save), new BoolCallback() {
            @Override
            public void onChanged(boolean value) {
                if (value) {
                    finish();
                }
            }
        });
    }
}
