/*
 * Shows a personality-analysis result built from a ScoreSummary, and can share it as a set of JPEG
 * cards. setAnalytics must be called before initData, which turns the summary into the arrays this
 * fragment keeps. setupViews then feeds those arrays into the colour-mix view, the tabbed pager
 * and a row of circular progress views. Tapping share loads the work's image, and ShareImageTask
 * renders a framed photo card plus one card per category into files off the main thread.
 * shareImages then sends those files through a chooser. Closing either calls the registered
 * listener or opens the gallery, going through a canvas-clear dialog when a library is set and
 * clearing is enabled.
 */
package com.valravan.newcolorus.fragment.mentalanalytics;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.LibraryPagerAdapter;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.BitmapFiles;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.dto.ScoreSummary;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.dto.WorkDetail;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.fragment.MainPageFragment;
import com.valravan.newcolorus.info.GalleryInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.TabInfo;
import com.valravan.newcolorus.manager.MainFragmentManager;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.HexagonTextView;
import com.valravan.newcolorus.widget.canvas.CanvasClearDialog;
import com.valravan.newcolorus.widget.mentalanalytics.MentalAnalyticsColorMixView;
import com.valravan.newcolorus.widget.mentalanalytics.MentalAnalyticsViewPager;
import com.valravan.newcolorus.widget.mentalanalytics.PercentCircleProgressView;
import com.valravan.newcolorus.widget.publish.CircleCloseIconView;
import com.valravan.newcolorus.widget.tab.MentalAnalyticsLineTab;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class MentalAnalyticsFragment extends MainPageFragment implements View.OnClickListener {

    /** 멤버 변수 */
    private WorkDetail image;
    /**
     * When null, closing goes straight to the gallery and no canvas-clear dialog is offered.
     */
    private Library library;
    /**
     * Source of every derived array below; it is read only in initData, so it must be set before
     * that runs.
     */
    private ScoreSummary analytics;

    /**
     * Three ints used directly as ARGB colours, by the colour-mix view and as the circle fills in
     * drawBlurredBackground (indices 0 to 2).
     */
    private int[] colors;
    private String[] categories;
    private String[] descriptions;
    private String[] keywords;
    /**
     * One circular progress view is created per entry, each shown as a value out of 100.
     */
    private int[] stressRates;
    /**
     * The first stressRates value, also formatted into labels[0] and passed to the pager adapter.
     */
    private int stressRate;
    private String[] labels;

    private boolean canvasClearEnabled;
    private OnCloseListener closeListener;

    /**
     * Set while a share is running so that repeated taps are ignored; finishSharing clears it on
     * both the success and the error path.
     */
    private boolean isSharing;

    /** 뷰 */
    private CircleCloseIconView closeIconView;
    private HexagonTextView shareButton;
    private LinearLayout progressPanel;
    private MentalAnalyticsColorMixView colorMixView;
    private MentalAnalyticsViewPager viewPager;
    private MentalAnalyticsLineTab lineTab;

    /** 어댑터 */
    private LibraryPagerAdapter pagerAdapter;

    @Override
    public void initData() {
        super.initData();

        // With no summary the arrays keep their earlier values (null on a first run), which makes
        // setupViews return before touching any view.
        if (!ObjectUtils.isNull(analytics)) {
            colors = new int[] {
                    analytics.getLikeCount(),
                    analytics.getViewCount(),
                    analytics.getCommentCount(),
            };

            stressRates = new int[] {
                    analytics.getPointB(),
                    analytics.getSecondPercent(),
                    analytics.getFirstPercent(),
                    analytics.getThirdPercent(),
            };

            stressRate = analytics.getPointB();

            // The first label comes from a string-resource format filled with stressRate under
            // Locale.KOREA; the other labels are copied from the summary unchanged.
            labels = new String[] {
                    String.format(Locale.KOREA,
                            GlobalApplication.getInstance().getResources().getString(R.string.mental_analytics_stress_rate_format), stressRate),
                    analytics.getPreviewUrl(),
                    analytics.getShareUrl(),
                    analytics.getExtraText(),
                    analytics.getExtraInfo(),
            };

            // ShareImageTask indexes descriptions and keywords with each category index, so this
            // resource array must not hold more entries than those three-element arrays.
            categories = GlobalApplication.getInstance().getResources().getStringArray(R.array.mental_analytics_category);

            descriptions = new String[] {
                    analytics.getPreviewUrl(),
                    analytics.getShareUrl(),
                    analytics.getExtraText(),
            };

            keywords = new String[] {
                    analytics.getFileUrl(),
                    analytics.getFileName(),
                    analytics.getThumbUrl(),
            };
        }
    }

    @Override
    public void setupViews(View parent) {
        super.setupViews(parent);

        // Casting the String arrays to Object makes isNull check only whether the array reference
        // is null, not its contents; any null array leaves the screen unpopulated.
        if (ObjectUtils.isNull(colors)
                || ObjectUtils.isNull((Object) labels)
                || ObjectUtils.isNull((Object) categories)
                || ObjectUtils.isNull((Object) descriptions)
                || ObjectUtils.isNull((Object) keywords)
                || ObjectUtils.isNull(stressRates)) {
            return;
        }

        colorMixView.setColors(colors);

        String[] tabItems = getResources().getStringArray(R.array.mental_analytics_tab);
        pagerAdapter = new LibraryPagerAdapter(getChildFragmentManager(), stressRate, labels, categories, descriptions, keywords);
        viewPager.setAdapter(pagerAdapter);
        lineTab.setup(viewPager, tabItems, ContextCompat.getColor(getContext(), R.color.white));

        PercentCircleProgressView circleProgressView;
        // Each circle gets layout weight 1 and width 0, so n circles split the panel width equally
        // after the fixed spacers are taken out.
        for (int i = 0; i < stressRates.length; i++) {
            circleProgressView = new PercentCircleProgressView(getContext());
            circleProgressView.setProgressColorId(R.color.white);
            circleProgressView.setSecondProgressColorId(R.color.white);
            circleProgressView.setProgressSize(ScreenScaler.getInstance().scaleHeight(4));
            circleProgressView.setSecondProgressSize(ScreenScaler.getInstance().scaleHeight(2));
            circleProgressView.start(stressRates[i], 100, null);

            if (i > 0) {
                // A spacer 28 scaled units wide and full height goes before every circle except
                // the first, so n circles get n-1 gaps.
                progressPanel.addView(new View(getContext()), ScreenScaler.getInstance().scaleHeight(28), LinearLayout.LayoutParams.MATCH_PARENT);
            }

            progressPanel.addView(circleProgressView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    @Override
    public void bindViews(View parent) {
        super.bindViews(parent);

        closeIconView = (CircleCloseIconView) parent.findViewById(R.id.mental_analytics_circlecloseiconview_close);
        shareButton = (HexagonTextView) parent.findViewById(R.id.mental_analytics_hexagontextview_share);
        progressPanel = (LinearLayout) parent.findViewById(R.id.mental_analytics_linearlayout_progress_panel);
        colorMixView = (MentalAnalyticsColorMixView) parent.findViewById(R.id.mental_analytics_mentalanalyticscolormixview);
        viewPager = (MentalAnalyticsViewPager) parent.findViewById(R.id.mental_analytics_mentalanalyticsviewpager);
        lineTab = (MentalAnalyticsLineTab) parent.findViewById(R.id.mental_analytics_mentalanalyticslinetab);
    }

    @Override
    public void initListeners(View parent) {
        super.initListeners(parent);

        // Sizes and margins here are design-pixel values that ScreenScaler converts for the
        // current screen, scaling either by height or by width as the method name says.
        ScreenScaler.getInstance().setViewSizeScaledHeight(shareButton, 285, 97);
        ScreenScaler.getInstance().setViewSizeScaledHeight(lineTab, LinearLayout.LayoutParams.MATCH_PARENT, 60);
        ScreenScaler.getInstance().setViewMarginScaledWidth(closeIconView, 22, 22, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(shareButton, 0, 50, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(progressPanel, 36, 42, 36, 0);

        ScreenScaler.getInstance().setViewMarginScaledWidth(
                parent.findViewById(R.id.mental_analytics_framelayout_message_panel), 0, 40, 0, 0);

        ScreenScaler.getInstance().setViewMarginScaledWidth(lineTab, 36, 16, 36, 0);

        ScreenScaler.getInstance().setViewMarginScaledWidth(
                parent.findViewById(R.id.mental_analytics_resizetextview_title), 0, 20, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(
                parent.findViewById(R.id.mental_analytics_resizetextview_description), 0, 12, 0, 0);
        ScreenScaler.getInstance().setViewMarginDp(
                parent.findViewById(R.id.mental_analytics_twolinelinearlayout_content_panel), 34);
    }

    @Override
    public void initExtras(View parent) {
        super.initExtras(parent);

        closeIconView.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void releaseCache() {
        super.releaseCache();
    }

    @Override
    public void onClick(View view) {
        // The tap sound plays before the id check, so it also plays on taps that are ignored while
        // sharing.
        SoundManager.getInstance().playButtonTap();
        switch (view.getId()) {
            case R.id.mental_analytics_circlecloseiconview_close:
                // A registered listener fully replaces the default close flow, including the
                // canvas-clear check.
                if (!ObjectUtils.isNull(closeListener)) {
                    closeListener.onClose();
                } else {
                    onCloseRequested();
                }
                break;
            case R.id.mental_analytics_hexagontextview_share:
                // Returning here leaves the loading dialog and flag of the running share
                // untouched.
                if (isSharing) {
                    return;
                }

                isSharing = true;
                LoadingDialog.showLoading();

                try {
                    // Only a synchronous exception from loadImage reaches the catch; if the load
                    // fails later, onLoadFailed clears isSharing and hides the loading dialog.
                    ImageManager.loadImage(ImageInfo.LoadImageType.URL, image.getFilePath(), new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Composing and compressing the cards is done in an AsyncTask so that
                            // it stays off the main thread.
                            ShareImageTask task = new ShareImageTask(resource);
                            task.execute();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            showShareError();
                        }
                    });
                } catch (Throwable tr) {
                    tr.printStackTrace();
                    showShareError();
                }
                break;
        }
    }

    /**
     * Reads the outer fragment's categories, descriptions and keywords fields while it runs, and
     * returns the photo card followed by one card per category.
     */
    private class ShareImageTask extends AsyncTask<Void, Void, ArrayList<File>> {

        Bitmap bitmap;

        public ShareImageTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected ArrayList<File> doInBackground(Void... params) {
            ArrayList<File> files = new ArrayList<File>();

            File capture = createShareImage(bitmap, "mental_analytics.jpg");
            files.add(capture);

            for (int i = 0; i < categories.length; i++) {
                // Files are named with a two-digit index, such as mental_analytics_00.jpg and
                // mental_analytics_01.jpg. descriptions[i] becomes the large centred block and
                // keywords[i] the smaller left-aligned block, matching the parameter positions of
                // createCategoryImage.
                File share = createCategoryImage(categories[i], descriptions[i], keywords[i], String.format(Locale.KOREA, "mental_analytics_%02d.jpg", i));
                files.add(share);
            }

            return files;
        }

        @Override
        protected void onPostExecute(ArrayList<File> files) {
            super.onPostExecute(files);

            boolean error = false;
            for (File file : files) {
                if (ObjectUtils.isNull(file)) {
                    error = true;
                    break;
                }
            }

            if (error) {
                showShareError();
            } else {
                shareImages(files);
            }
        }
    }

    /**
     * Must be called before initData, because the analysis arrays are built only there.
     */
    public void setAnalytics(ScoreSummary analytics) {
        this.analytics = analytics;
    }

    public void setImage(WorkDetail image) {
        this.image = image;
    }

    public void setLibrary(Library library) {
        this.library = library;
    }

    public void setCanvasClearEnabled(boolean canvasClearEnabled) {
        this.canvasClearEnabled = canvasClearEnabled;
    }

    public void setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * From API 24 (N) the files are exposed as content URIs through the FileProvider authority,
     * because file URIs cannot be handed to other apps there; older versions use plain file URIs.
     * Sharing state is reset as soon as the chooser is launched, not when the user picks a target.
     * Any exception, for example from getUriForFile on a path outside the provider's roots, shows
     * the share error.
     */
    public void shareImages(ArrayList<File> files) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/jpg");

            ArrayList<Uri> fileUris = new ArrayList<Uri>();
            Uri uri;
            for (File file : files) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(getContext(), "com.valravan.newcolorus.fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }

                fileUris.add(uri);
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, shareIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, AndroidUtils.getString2(R.string.publish_action_share));
            startActivity(chooserIntent);

            finishSharing();
        } catch (Throwable tr) {
            tr.printStackTrace();
            showShareError();
        }
    }

    /**
     * Shows the message and then resets the loading dialog and flag so that the share button works
     * again.
     */
    private void showShareError() {
        MessageDialog.showMessage(getString(R.string.error_share_message));
        finishSharing();
    }

    private void finishSharing() {
        LoadingDialog.hideLoading();
        isSharing = false;
    }

    /**
     * Builds a 720x720 white card with a 1px border and draws the photo scaled to 640x640 at
     * (40,40), which leaves a 40px band on each side. The watermark goes in the bottom-right of
     * the lower band and the user's nickname in the bottom-left. Returns null for a null photo or
     * when saving throws.
     */
    private File createShareImage(Bitmap photo, String fileName) {
        if (ObjectUtils.isNull(photo)) {
            return null;
        }

        final int MARGIN = 40;
        final int PHOTO_WIDTH = 640;

        int width = 720;
        int height = 720;

        Bitmap finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas finalCanvas = new Canvas(finalBitmap);
        finalCanvas.drawColor(ContextCompat.getColor(getContext(), R.color.white));

        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.canvas_stroke));

        finalCanvas.drawRect(0, 0, 1, height, linePaint);
        finalCanvas.drawRect(0, 0, width, 1, linePaint);
        finalCanvas.drawRect(width - 1, 0, width, height, linePaint);
        finalCanvas.drawRect(0, height - 1, width, height, linePaint);

        Bitmap scaledPhoto = Bitmap.createScaledBitmap(photo, PHOTO_WIDTH, PHOTO_WIDTH, true);
        finalCanvas.drawBitmap(scaledPhoto, MARGIN, MARGIN, null);
        scaledPhoto.recycle();

        int shareMarkWidth = 0;
        int shareMarkHeight = 0;
        try {
            shareMarkWidth = ImageManager.getResourceWidth(R.drawable.share_watermark);
            shareMarkHeight = ImageManager.getResourceHeight(R.drawable.share_watermark);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        Bitmap shareMarkBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.share_watermark),
                shareMarkWidth, shareMarkHeight, true);
        // The watermark's right edge sits at 720-40=680 and it is centred vertically in the bottom
        // band; for a watermark 20px high, y = 680 + (40-20)/2 = 690.
        finalCanvas.drawBitmap(shareMarkBitmap,
                width - MARGIN - shareMarkWidth,
                height - MARGIN + (MARGIN - shareMarkHeight) / 2,
                null);
        shareMarkBitmap.recycle();

        String userNick = MyUser.getInstance().getNickname();

        if (!ObjectUtils.isNull(userNick)) {
            String userNickString = "@" + userNick;
            // COMPLEX_UNIT_PX returns the value unchanged, so the nickname is always 18px on the
            // 720px card whatever the screen density.
            linePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 18, getResources().getDisplayMetrics()));
            linePaint.setColor(ContextCompat.getColor(getContext(), R.color.publish_action_share_user_name));
            Rect bounds = new Rect();
            linePaint.getTextBounds(userNickString, 0, userNickString.length(), bounds);

            // Subtracting bounds.left and bounds.top places the text's ink, not its baseline, at
            // the target point. For ink bounds with top -13 and height 14, the baseline is 13 - 40
            // + 720 + 13 = 706, so the ink spans 693 to 707, centred in the 680 to 720 band, and
            // starts at x=40.
            finalCanvas.drawText(userNickString, -bounds.left + MARGIN, -bounds.top - MARGIN + height + (MARGIN - bounds.height()) / 2, linePaint);
        }

        File save = null;
        try {
            save = BitmapFiles.saveToExternalWithQuality(finalBitmap, fileName, 90);
            finalBitmap.recycle();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        return save;
    }

    /**
     * Lays out a 720px-wide card: the category centred at the top between two rules, the second
     * argument as a bold 50px centred block, a full-width 2px rule, and then the third argument as
     * a bold 33px left-aligned block. The height grows beyond 720 when that last block would not
     * fit.
     */
    private File createCategoryImage(String category, String keyword, String description, String fileName) {
        int width = 720;
        int height = 720;

        Paint categoryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        categoryPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 29, getResources().getDisplayMetrics()));
        categoryPaint.setColor(Color.BLACK);
        Rect bounds = new Rect();
        categoryPaint.getTextBounds(category, 0, category.length(), bounds);
        // Centres the category's ink horizontally and puts its top at y=45; for ink 200px wide
        // with left 0, x = (720-200)/2 = 260.
        final float categoryLeft = -bounds.left + (width - bounds.width()) / 2;
        final float categoryTop = -bounds.top + 45;

        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.BLACK);
        // 630 is the width inside the 45px side margins, and 44 is a 22px gap on each side of the
        // text. For a 200px title each rule is (630-200-44)/2 = 193px: the first runs from 45 to
        // 238, the text from 260 to 460 and the second rule from 482 to 675.
        final float lineWidth = (630 - bounds.width() - 44f) / 2f;
        final float lineLeft1 = 45;
        final float lineRight1 = lineLeft1 + lineWidth;
        // The 2px rules sit at the vertical middle of the category's ink.
        final float lineTop = 45 + bounds.height() / 2f;
        final float lineBottom = lineTop + 2;
        final float lineLeft2 = lineRight1 + 44 + bounds.width();
        final float lineRight2 = lineLeft2 + lineWidth;

        final int MARGIN = 45;

        TextPaint descriptionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        descriptionPaint.setTypeface(Typeface.DEFAULT_BOLD);
        descriptionPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 50, getResources().getDisplayMetrics()));
        descriptionPaint.setColor(Color.BLACK);
        // The block wraps to 720 - 2*45 = 630px and is centred inside that width; its top is 24px
        // below the category text.
        StaticLayout descriptionLayout = new StaticLayout(keyword, descriptionPaint, width - 2 * MARGIN, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        final float descriptionLeft = MARGIN;
        final float descriptionTop = MARGIN + bounds.height() + 24;

        final float borderLeft = MARGIN;
        final float borderRight = width - MARGIN;
        // The full-width rule goes 30px below the centred block, and the left-aligned block starts
        // 50px below that rule.
        final float borderTop = descriptionTop + descriptionLayout.getHeight() + 30;
        final float borderBottom = borderTop + 2;

        TextPaint keywordPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        keywordPaint.setTypeface(Typeface.DEFAULT_BOLD);
        keywordPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 33, getResources().getDisplayMetrics()));
        keywordPaint.setColor(Color.BLACK);
        StaticLayout keywordLayout = new StaticLayout(description, keywordPaint, width - 2 * MARGIN, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        final float keywordLeft = MARGIN;
        final float keywordTop = borderBottom + 50;

        File save = null;

        // Only the height grows. For example, if the last block starts at 400 and is 400px tall,
        // 400 + 400 + 45 = 845 > 720, so the bitmap becomes 720x845.
        if (keywordTop + keywordLayout.getHeight() + MARGIN > height) {
            height = (int) (keywordTop + keywordLayout.getHeight() + MARGIN);
        }

        Bitmap finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas finalCanvas = new Canvas(finalBitmap);

        // The background is drawn first so that all text and rules paint over it.
        drawBlurredBackground(finalCanvas, width, height);
        finalCanvas.drawText(category, categoryLeft, categoryTop, categoryPaint);

        finalCanvas.drawRect(lineLeft1, lineTop, lineRight1, lineBottom, linePaint);
        finalCanvas.drawRect(lineLeft2, lineTop, lineRight2, lineBottom, linePaint);

        finalCanvas.drawRect(borderLeft, borderTop, borderRight, borderBottom, linePaint);

        // A StaticLayout draws at the canvas origin, so the canvas is translated to the block's
        // position, and translated back before the second block is placed.
        finalCanvas.translate(descriptionLeft, descriptionTop);
        descriptionLayout.draw(finalCanvas);
        finalCanvas.translate(-descriptionLeft, -descriptionTop);

        finalCanvas.translate(keywordLeft, keywordTop);
        keywordLayout.draw(finalCanvas);

        try {
            save = BitmapFiles.saveToExternalWithQuality(finalBitmap, fileName, 90);
            finalBitmap.recycle();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        return save;
    }

    /**
     * Draws three coloured circles on a bitmap at one sixteenth of the size and blurs it with
     * RenderScript. Scaling the result back up to the full size blurs it further. Draws nothing
     * when colors is null or empty, and needs at least three entries. For 720x720 the small bitmap
     * is 45x45, each dimension gets a 2.8125 padding, the circle diameter is 47.8125 with a radius
     * of about 23.9, and the circle centres are spaced by cos 30° times half the diameter, about
     * 20.7.
     */
    private void drawBlurredBackground(Canvas canvas, int wholeWidth, int wholeHeight) {
        int width = (int) (wholeWidth / 16f);
        int height = (int) (wholeHeight / 16f);

        float logicalWidth = (float) width;
        float paddingWidth = logicalWidth / 16f;
        float logicalHeight = (float) height;
        float paddingHeight = logicalHeight / 16f;
        float extendedWidth = logicalWidth + paddingWidth;

        float diameter = Math.max(extendedWidth, logicalHeight + paddingHeight);
        float circleRadius = diameter / 2f;
        float centerX = extendedWidth / 2f;
        double radius = Math.cos(Math.PI / 6) * diameter / 2.0;

        float leftX = -(paddingWidth / 2f);
        float leftY = -(paddingHeight / 2f);
        float centerY = circleRadius / 2f;

        float rightX = (float) (centerX + Math.cos(2 * Math.PI / 3) * radius);
        float topY = -(circleRadius / 4f) + leftY;
        float rightY = (float) (Math.sin(2 * Math.PI / 3) * radius + centerY);
        float topX = -centerY + leftX;

        float centerA = (float) (centerX + Math.cos(Math.PI / 3) * radius);
        float centerB = (float) (centerY + Math.sin(Math.PI / 3) * radius);

        if (ObjectUtils.isNull(colors) || colors.length <= 0) {
            return;
        }

        // three overlapping circles on a small bitmap, blurred and then scaled up to the full size
        Paint paint = new Paint();
        Bitmap blurBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas blurCanvas = new Canvas(blurBitmap);

        paint.setColor(colors[2]);
        blurCanvas.drawCircle(centerA + leftX, centerB + leftY, circleRadius, paint);

        paint.setColor(colors[1]);
        blurCanvas.drawCircle(rightX + topX, rightY + leftY, circleRadius, paint);

        paint.setColor(colors[0]);
        blurCanvas.drawCircle(centerX + leftX, centerY + topY, circleRadius, paint);

        RenderScript rs = RenderScript.create(getContext());

        Allocation input = Allocation.createFromBitmap(rs, blurBitmap);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, input.getElement());
        // 25 is the largest radius ScriptIntrinsicBlur accepts; at one sixteenth of the size it
        // covers about 400 full-size pixels.
        scriptIntrinsicBlur.setRadius(25f);
        scriptIntrinsicBlur.setInput(input);
        scriptIntrinsicBlur.forEach(output);

        // The blurred pixels are copied back into the small bitmap before it is scaled, and only
        // then are the RenderScript objects and the small bitmap released.
        output.copyTo(blurBitmap);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(blurBitmap, wholeWidth, wholeHeight, true);

        input.destroy();
        output.destroy();
        blurBitmap.recycle();
        scriptIntrinsicBlur.destroy();
        rs.destroy();

        canvas.drawBitmap(scaledBitmap, 0, 0, null);
    }

    private void onCloseRequested() {
        closeWithCanvasCheck();
    }

    /**
     * With no library the gallery opens at once. With clearing enabled, a CanvasClearDialog is
     * added as a child fragment and the gallery opens only after the dialog is dismissed.
     * Otherwise the gallery opens directly.
     */
    private void closeWithCanvasCheck() {
        if (ObjectUtils.isNull(library)) {
            showGalleryTab();
            return;
        }

        if (canvasClearEnabled) {
            CanvasClearDialog canvasClearDialog = new CanvasClearDialog();
            canvasClearDialog.setLibrary(library);
            canvasClearDialog.requestItems(new BaseDialogFragment.DismissListener() {
                @Override
                public void onDismissed() {
                    showGalleryTab();
                }
            });

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(canvasClearDialog, "canvas_clear");
            // commitAllowingStateLoss lets the dialog be added even after the state has been
            // saved, at the cost of the dialog not being restored with that state.
            ft.commitAllowingStateLoss();
        } else {
            showGalleryTab();
        }
    }

    /**
     * The gallery tab value is set to DAILY's ordinal before the page opens, so that the gallery
     * shows that sub-tab. A failure is only printed and leaves the user on this screen.
     */
    private void showGalleryTab() {
        try {
            TabInfo.setTabValue(TabInfo.TabType.GALLERY, GalleryInfo.GalleryType.DAILY.ordinal());
            openPage(MainFragmentManager.MainPage.GALLERY, new PageTransactionBuilder().withTitle(getString(R.string.main_tab_gallery)).withFilter().useBackStack());
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_mental_analytics;
    }

    /**
     * Lets a host take over closing; when none is set, onClick falls back to the canvas-check
     * flow.
     */
    public interface OnCloseListener {

        public void onClose();
    }

    /**
     * This screen ignores these main-page callbacks, including back, so back presses do nothing
     * here.
     */
    @Override
    public void onMoneyClicked(MoneyInfo.MoneyType money) {}

    @Override
    public void onHidden() {}

    @Override
    public void onShown() {}

    @Override
    public void onBack() {}

    @Override
    public void onSubTabSelected(int subTabType) {}

    @Override
    public void onScreenEvent(UserRank user) {}

    @Override
    public void onScrollStateChanged(int state, int x, boolean enabled) {}
}
