/*
 * Runs the coloring screen for one canvas: it restores the saved work, downloads the canvas image
 * and an optional second image, hands them to PaintView, and turns touches into fills with the
 * color picked from the palette pager. LoadWorkTask prepares the data off the UI thread, and its
 * result starts a chain of downloadMainImage, downloadSubImage and loadPaintImage that ends in
 * PaintView.setImageData. paintType records which tool fragment (line picker or palette pager) is
 * open, and openTool only proceeds from NONE, so a tool is closed before another opens. The back
 * key and the exit and publish panels go through exitOrPublish, which snapshots the view into
 * SaveWorkTask, writes the arrays, thumbnail and work record, and then opens the publish, contest,
 * canvas or library page.
 */
package com.valravan.newcolorus.fragment;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.PalettePagerAdapter2;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.DeviceInfo;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.BitmapFiles;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.util.animation.ScaleTouchListener;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.GameSession;
import com.valravan.newcolorus.dto.IntValue;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.dto.MyWork;
import com.valravan.newcolorus.dto.PaintSlot;
import com.valravan.newcolorus.dto.ScoreItem;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.dto.WorkColor;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.dto.canvas.ContestCanvas;
import com.valravan.newcolorus.dto.canvas.PaidCanvas;
import com.valravan.newcolorus.dto.imagesource.CanvasImageSource;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.fragment.palettes.PalettesPagerFragment;
import com.valravan.newcolorus.fragment.palettes.UsePaletteFragment;
import com.valravan.newcolorus.info.AppPreferences;
import com.valravan.newcolorus.info.BroadcastSender;
import com.valravan.newcolorus.info.ItemInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.PaletteInfo;
import com.valravan.newcolorus.manager.GalleryListLoader;
import com.valravan.newcolorus.manager.MainFragmentManager;
import com.valravan.newcolorus.manager.PaletteManager;
import com.valravan.newcolorus.manager.QuestRewardStack;
import com.valravan.newcolorus.manager.ScoreCalculator;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.util.paint.PaintView;
import com.valravan.newcolorus.util.photoview.PhotoZoomHelper;
import com.valravan.newcolorus.widget.gallery.GalleryDetailDialog;
import com.valravan.newcolorus.widget.paint.PaintTopMenuView;
import com.valravan.newcolorus.widget.paint.ZoomGuideDialog;
import com.valravan.newcolorus.widget.palette.UsePaletteViewPager;
import com.valravan.newcolorus.widget.purchase.PurchaseDialog;
import com.valravan.newcolorus.widget.result.ResultPointDivisionView;
import com.valravan.newcolorus.widget.result.ResultPointShowView;
import com.valravan.newcolorus.widget.tab.LineTab;
import com.valravan.newcolorus.widget.tab.PaletteLineTab;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the listener for the menu panels, the palette pager fragments, the line picker,
 * PaintView and the zoom helper, so the tool callbacks land back here and read or change the
 * shared fields colorManager, paletteSelection, workColor, palettePage and selectedColor.
 */
public class PaintFragment extends MainPageFragment implements View.OnClickListener, PalettesPagerFragment.PalettesPagerCallback, UsePaletteFragment.UsePaletteCallback, LinePickerFragment.OnLineSelectedListener, PaintView.OnPaintViewListener, PhotoZoomHelper.PhotoZoomListener, UsePaletteViewPager.OnUsePaletteOpenListener, ResultPointShowView.ShowCallback {
    // layout
    private PaintTopMenuView topMenuView;
    private PaintView paintView;
    private PaletteLineTab paletteTab;
    private UsePaletteViewPager palettePager;
    private ResultPointShowView resultPointShowView;
    /**
     * Anchor of the particle burst; onPaintViewTouch moves it to the raw touch point before each
     * fill, and playParticleEffect emits from it.
     */
    private View particleView;

    /**
     * Hidden when messageHideDivision arrives in onMessage.
     */
    private ResultPointDivisionView colorGuideDivisionView;
    private ProgressBar colorGuideProgress;

    // menu layout
    private LinearLayout undoPanel, inspirePanel, linePanel, publishPanel, exitPanel;
    /**
     * Icons inside the panels; the panels, not these icons, receive the clicks, and
     * updateUndoButton swaps the undo icon between its on and off drawables.
     */
    private IconView undoButton, inspireButton, lineButton, publishButton, exitButton;

    // touch
    com.nineoldandroids.animation.AnimatorSet imageLoader;
    /**
     * Built in LoadWorkTask.loadWork, so it is null until loading has run; onClick checks for that
     * before playing the release animation.
     */
    private ScaleTouchListener effectPlayer;
    /**
     * Touch count from which the exit panel saves with publish instead of a plain exit: 20 touches
     * or more publishes, 19 only saves and leaves.
     */
    private final int exitTouchThreshold = 20;
    /**
     * Minimum touch count before a PaidCanvas or ContestCanvas may be published; below it
     * exitOrPublish shows a message and saves nothing.
     */
    private final int contestTouchThreshold = 15;

    // Adapter
    private PalettePagerAdapter2 palettePagerAdapter;

    // resource
    private Canvas2 canvasInfo;
    /**
     * Holds the palettes, the history list and the per-page indexes; created in loadWork, so the
     * tool callbacks either check it for null or only run once loading has finished.
     */
    private PaletteManager colorManager;
    private Library library;
    /**
     * Carries the paint for the next fill and the last touch point set by recordPoint;
     * PaintView.fillAt receives it.
     */
    private PaintSlot paletteSelection;
    /**
     * Names the open tool; only LINE and PALETTE map to child fragments through getToolTag, and
     * the ordinal of LINE also places the top-menu arrow.
     */
    public enum PaintType { UNDO, INSPIRE, LINE, PUBLISH, EXIT, PALETTE, NONE }
    /**
     * NONE means no tool is open; openTool refuses to run from any other value.
     */
    private PaintType paintType = PaintType.NONE;
    /**
     * Line color value passed to PaintView; starts at 1, is restored from the work's rank and
     * written back to the rank on save.
     */
    private IntValue selectedColor;
    /**
     * Palette page the current color came from; restored from the work and saved with it.
     */
    private PaletteInfo.PalettePage palettePage = PaletteInfo.PalettePage.HISTORY;
    /**
     * Currently chosen color; its colorSeq is stored in the work's comment count and read back on
     * load.
     */
    private WorkColor workColor;

    /**
     * Paths from the canvas and the last '/'-separated segment of each, used as local file names;
     * the thumbnail pair stays null when the canvas has no sub image path.
     */
    private String imagePath, imageFileName, thumbnailPath, thumbnailFileName;
    /**
     * Created in setupZoom and cleaned up and nulled in releaseCache; the fill callbacks call
     * update on it once the image is in place.
     */
    private PhotoZoomHelper zoomHelper;
    /**
     * Becomes true only when PaintView reports a successful fill of the loaded image; until then
     * exitOrPublish leaves without saving.
     */
    private boolean hasLoadedImage;
    /**
     * Gallery loader for this canvas, used by the inspire dialog; stays null when there is no
     * canvasInfo.
     */
    private GalleryListLoader workManager;
    /**
     * Session handed in from outside; loadWork takes its eraser as the undo history and then drops
     * the reference, so it is applied once.
     */
    private GameSession publishData;

    // result & exp
    private final int messageGetPoint = 100;
    private final int messageHideDivision = 101;
    /**
     * Queue of score items shown one at a time; onMessage takes and removes the head.
     */
    private ArrayList<ScoreItem> scoreItems = new ArrayList<>();
    private int pointCount = 0;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_paint;
    }

    /**
     * Fills imagePath, thumbnailPath and their file names, which downloadMainImage,
     * downloadSubImage and showLoadError use later; any error is printed and leaves the names
     * null.
     */
    @Override
    public void initData() {
        super.initData();
        if(!ObjectUtils.isNull(canvasInfo)) {
            try {
                imagePath = canvasInfo.getImagePath();
                String[] tokens = TextUtil.splitTokens(imagePath, "/");
                // The file name is the last token, so a path ending in img/canvas/abc.png gives
                // abc.png.
                imageFileName = tokens[tokens.length-1];

                // The sub image path may be missing; thumbnailPath then stays null and the rest of
                // the load takes the single-image route.
                thumbnailPath = canvasInfo.getSubImagePath();
                if (!ObjectUtils.isNull(thumbnailPath)) {
                    tokens = TextUtil.splitTokens(thumbnailPath, "/");
                    thumbnailFileName = tokens[tokens.length - 1];
                }
            } catch(Throwable e) {e.printStackTrace();}
        }
    }
    @Override
    public void setupViews(View root) {
        super.setupViews(root);

        if(!ObjectUtils.isNull(canvasInfo)) {
            // The entry is logged under a category chosen by canvas subtype: PaidCanvas is checked
            // first, then ContestCanvas, and anything else counts as a general canvas.
            if(canvasInfo instanceof PaidCanvas) GA.trackEventArgs(GA.GACategory.TODAY_CANVAS, GA.GAAction.ENTER_CANVAS_SEQ, canvasInfo.getCanvasSeq());
            else if(canvasInfo instanceof ContestCanvas) GA.trackEventArgs(GA.GACategory.CONTEST_CANVAS, GA.GAAction.ENTER_CANVAS_SEQ, canvasInfo.getCanvasSeq());
            else GA.trackEventArgs(GA.GACategory.CANVAS, GA.GAAction.ENTER_CANVAS_SEQ, canvasInfo.getCanvasSeq());
        }

        // Starts the background load; everything that needs colorManager or the restored work
        // waits for its onLoadFinished.
        new LoadWorkTask().execute(new Void[0]);
    }

    /**
     * Caches the views the rest of the class uses; the sizing and listener steps work on these
     * fields.
     */
    @Override
    public void bindViews(View root) {
        super.bindViews(root);

        undoButton = (IconView) root.findViewById(R.id.paint_iconview_undo);
        inspireButton = (IconView) root.findViewById(R.id.paint_iconview_inspire);
        lineButton = (IconView) root.findViewById(R.id.paint_iconview_line);
        publishButton = (IconView) root.findViewById(R.id.paint_iconview_publish);
        exitButton = (IconView) root.findViewById(R.id.paint_iconview_exit);

        topMenuView = (PaintTopMenuView) root.findViewById(R.id.paint_painttopmenuview);
        paintView = (PaintView) root.findViewById(R.id.paint_paintview);
        paletteTab = (PaletteLineTab) root.findViewById(R.id.paint_palettelinetab);
        palettePager = (UsePaletteViewPager) root.findViewById(R.id.paint_usepaletteviewpager);
        particleView = root.findViewById(R.id.paint_view_particle);
        resultPointShowView = (ResultPointShowView) root.findViewById(R.id.result_resultpointshowview);

        colorGuideDivisionView = (ResultPointDivisionView) root.findViewById(R.id.paint_color_guide_resultpointdivisionview);
        colorGuideProgress = (ProgressBar) root.findViewById(R.id.paint_color_guide_progress);

        undoPanel = (LinearLayout) root.findViewById(R.id.paint_linearlayout_undo_panel);
        inspirePanel = (LinearLayout) root.findViewById(R.id.paint_linearlayout_inspire_panel);
        linePanel = (LinearLayout) root.findViewById(R.id.paint_linearlayout_line_panel);
        publishPanel = (LinearLayout) root.findViewById(R.id.paint_linearlayout_publish_panel);
        exitPanel = (LinearLayout) root.findViewById(R.id.paint_linearlayout_exit_panel);
    }

    @Override
    public void initListeners(View root) {
        super.initListeners(root);

        // 컬러바
        ScreenScaler.getInstance().setViewSizeScaledHeight(topMenuView, -1, 116);
        // The tab height and the palette panel's bottom padding below use the same scaled 54.
        ScreenScaler.getInstance().setViewSizeScaledHeight(paletteTab, -1, 54);

        ScreenScaler.getInstance().setViewSizeScaledHeight(root.findViewById(R.id.paint_view_top_menu_bottom_divider), -1, 1);

        ScreenScaler.getInstance().setViewPaddingScaled(root.findViewById(R.id.paint_framelayout_palette_fragment_panel), 0, 0, 0, 54);

        // 메뉴 버튼들
        ScreenScaler.getInstance().setViewMarginScaledWidth(undoButton, 0, 0, 0, 8);
        ScreenScaler.getInstance().setViewMarginScaledWidth(inspireButton, 0, 0, 0, 8);
        ScreenScaler.getInstance().setViewMarginScaledWidth(lineButton, 0, 0, 0, 8);
        ScreenScaler.getInstance().setViewMarginScaledWidth(publishButton, 0, 0, 0, 8);
        ScreenScaler.getInstance().setViewMarginScaledWidth(exitButton, 0, 0, 0, 8);

        // The width argument -2 equals LayoutParams.WRAP_CONTENT and the -1 above equals
        // MATCH_PARENT; only the heights are scaled.
        ScreenScaler.getInstance().setViewSizeScaledHeight(undoButton, -2, 50);
        ScreenScaler.getInstance().setViewSizeScaledHeight(inspireButton, -2, 50);
        ScreenScaler.getInstance().setViewSizeScaledHeight(lineButton, -2, 50);
        ScreenScaler.getInstance().setViewSizeScaledHeight(publishButton, -2, 50);
        ScreenScaler.getInstance().setViewSizeScaledHeight(exitButton, -2, 50);
    }

    @Override
    public void initExtras(View root) {
        super.initExtras(root);

        // Clicks are taken on the panels, so each whole panel is the touch target, and onClick
        // switches on these panel ids.
        undoPanel.setOnClickListener(this);
        inspirePanel.setOnClickListener(this);
        linePanel.setOnClickListener(this);
        publishPanel.setOnClickListener(this);
        exitPanel.setOnClickListener(this);

        paintView.setOnPaintViewListener(this);
        palettePager.setOnUsePaletteOpenListener(this);
    }

    /**
     * Paid canvases send a broadcast on release; the zoom helper is cleaned and nulled, pager
     * listeners are removed, and a running imageLoader animation is detached and cancelled before
     * the base class releases its part.
     */
    @Override
    public void releaseCache() {
        if(!ObjectUtils.isNull(canvasInfo) && canvasInfo instanceof PaidCanvas) BroadcastSender.sendTodayCanvasBroadcast();
        if(!ObjectUtils.isNull(zoomHelper)) {
            zoomHelper.cleanup();
            zoomHelper = null;
        }
        if(!ObjectUtils.isNull(palettePager)) palettePager.clearOnPageChangeListeners();
        if(imageLoader !=null) {
            imageLoader.removeAllListeners();
            imageLoader.cancel();
        }
        super.releaseCache();
    }

    /**
     * Back first closes an open tool; only with no tool open does it leave, saving without
     * publishing.
     */
    @Override
    public void onBack() {
        if(paintType != PaintType.NONE) closeTool();
        else exitOrPublish(false);
    }
    /**
     * Resets, through closePaletteTool, the state that closeTool leaves in place for the PALETTE
     * tool.
     */
    @Override
    public void onPanelHidden() {
        closePaletteTool();
    }
    @Override
    public void onHidden() {
        if(paintType != PaintType.NONE) closeTool();
    }

    @Override
    public void onResume() {
        super.onResume();
        GA.trackScreen(GA.GAScreen.SCREEN_PAINT);
    }

    @Override
    public void onClick(View v) {
        // Every click plays the release animation and the tap sound before the switch dispatches
        // it.
        if(!ObjectUtils.isNull(effectPlayer)) effectPlayer.animateRelease(v, null);
        SoundManager.getInstance().playButtonTap();

        switch (v.getId()) {
        case R.id.paint_linearlayout_undo_panel:
            undo();
            break;
        case R.id.paint_linearlayout_inspire_panel:
            showInspireGallery();
            break;
        case R.id.paint_linearlayout_line_panel:
            toggleLineTool();
            break;
        case R.id.paint_linearlayout_publish_panel:
            exitOrPublish(true);
            break;
        case R.id.paint_linearlayout_exit_panel:
            // Same saving path as publish; the flag alone decides which page follows and whether a
            // score is computed.
            exitOrPublish(paintView.getTouchCount() >= exitTouchThreshold);
            break;
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case messageGetPoint:
                AppLog.debug("getPoint : " + scoreItems.size());
                // Expects at least one queued item: it shows the head with this fragment as
                // callback and then removes it, so each message consumes one item.
                ScoreItem item = scoreItems.get(0);

                resultPointShowView.show(item, this);
                scoreItems.remove(item);
                break;
            case messageHideDivision:
                colorGuideDivisionView.setVisibility(View.GONE);
                break;
        }
    }

    // -------------------------------------------------------------------------------------------
    // Work
    // -------------------------------------------------------------------------------------------

    private class LoadWorkTask extends AsyncTask {
        /**
         * Shows the loading dialog when the task is created, before execute; onLoadFinished hides
         * it only on cancel, otherwise the image load path hides it through the fill callbacks or
         * showLoadError.
         */
        public LoadWorkTask() {
            LoadingDialog.showLoading();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadWork((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is always null; only cancellation decides what onLoadFinished does.
            onLoadFinished((Void) result);
        }

        /**
         * Filled by loadWork and read by onLoadFinished; they stay at null and 0 when there is no
         * work to restore.
         */
        QuestRewardStack undoManager;
        int touchCount;

        /**
         * Runs off the UI thread and only prepares data: the effect player, the gallery loader, a
         * fresh PaintSlot and PaletteManager, and the state restored from the saved MyWork.
         */
        protected Void loadWork(Void... params) {
            if(isCancelled()) return null;

            effectPlayer = new ScaleTouchListener.Builder().build();

            if(!ObjectUtils.isNull(canvasInfo)) workManager = new GalleryListLoader(3, canvasInfo.getCanvasSeq());

            paletteSelection = new PaintSlot();
            colorManager = new PaletteManager();

            if(!MyUser.getInstance().isColorFreeValid()) colorManager.addPalettes(colorManager.getSortedDownloadedPalettes());

            // Default line color 1, replaced below when a work exists.
            selectedColor = new IntValue(1);

            MyWork work = getMyWork();

            if(!ObjectUtils.isNull(work)) {
                try {
                    // The work's author name holds the history color ids separated by '|', as
                    // saveWork writes them; each id is looked up and ids without a color are
                    // skipped.
                    String[] colorSeqs = TextUtil.splitTokens(work.getAuthorName(), "|");
                    int len = colorSeqs.length;

                    for(int i=0;i<len;i++) {
                        String seq = colorSeqs[i];
                        WorkColor color = colorManager.getColorById(Integer.parseInt(seq));

                        if(!ObjectUtils.isNull(color)) colorManager.updateHistory(color, false);
                    }

                    // The description holds one page index per palette page in PalettePage order:
                    // the i-th token goes to values()[i], so '3|0|5' sets the first page to 3, the
                    // second to 0 and the third to 5. A token that fails to parse ends this try,
                    // but the fields after the catch still load.
                    String[] indexes = TextUtil.splitTokens(work.getDescription(), "|");

                    for(int i=0;i<indexes.length;i++) {
                        colorManager.setPageIndex(PaletteInfo.PalettePage.values()[i], Integer.parseInt(indexes[i]));
                    }
                } catch (Throwable e) {e.printStackTrace();}

                // Page, line color, current color and touch count come back from the fields
                // saveWork writes them to: palette page, rank, comment count and like count.
                palettePage = work.getPalettePage();
                selectedColor.setValue(work.getRank());
                workColor = colorManager.getColorById(work.getCommentCount());
                // A color whose colorSeq is 0 is bound to the palette now used on the restored
                // page and enabled before it becomes the slot's paint.
                if(!ObjectUtils.isNull(workColor) && workColor.getColorSeq() == 0) {
                    Palette tempPalette = colorManager.getPalette(palettePage);
                    workColor.setPaletteSeq(tempPalette.getSeq());
                    workColor.setEnabled(true);
                }
                paletteSelection.setPaint(workColor);

                touchCount = work.getLikeCount();

                // A pending publish session supplies the undo history; without one undoManager
                // stays null.
                if(!ObjectUtils.isNull(publishData)) {
                    undoManager = publishData.getEraser();
                    publishData = null;
                }
            }

            return null;
        }

        /**
         * Runs on the UI thread, and the order matters: the pager needs colorManager from
         * loadWork, setupZoom wraps the paintView that already has its undo data, and
         * downloadMainImage runs last because its callbacks call zoomHelper.update.
         */
        protected void onLoadFinished(Void result) {
            super.onPostExecute(result);
            if(isCancelled()) LoadingDialog.hideLoading();
            else {
                showZoomGuide();
                setupPaletteTab();
                setupPalettePager();

                setupPaintView(colorManager, undoManager, touchCount);
                setupZoom();

                // The undo icon starts enabled only if the restored undo history has an entry.
                updateUndoButton(paintView.hasUndo());

                downloadMainImage();
            }
        }
    }

    /**
     * Saves the current painting; the constructor copies everything from paintView on the UI
     * thread, so the background step works on that snapshot.
     */
    private class SaveWorkTask extends AsyncTask {
        MyWork work;
        boolean modified;
        int[] pixels, workColors;
        int[] subPixels, subWorkColors;
        int touchCount;
        int fillRate;
        Bitmap thumbnail;
        ScoreCalculator paintRecord;
        QuestRewardStack undoManager;
        boolean publish;

        SaveWorkTask(boolean publish) {
            LoadingDialog.showLoading();
            try {
                work = getMyWork();
                modified = paintView.hasUndo();
                pixels = paintView.getPixels();
                workColors = paintView.getWorkColors();
                subPixels = paintView.getSubPixels();
                subWorkColors = paintView.getSubWorkColors();
                touchCount = paintView.getTouchCount();
                fillRate = paintView.getFillRate();
                // The thumbnail is resized to 720 by 720 whatever the canvas's aspect.
                thumbnail = Bitmap.createScaledBitmap(paintView.getImg(), 720, 720, true);
                undoManager = paintView.getUndoManager();

                // If a capture above throws, publish is never assigned and stays false, so the
                // task then runs as a plain save.
                this.publish = publish;
            } catch(Throwable e) {e.printStackTrace();}
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveWork((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSaveFinished((Boolean) result);
        }

        /**
         * Returns true only when image work was needed and the files and the database record were
         * all written; cancellation, no work or any exception gives false.
         */
        protected Boolean saveWork(Void... params) {
            if(isCancelled()) return false;
            if(ObjectUtils.isNull(work)) return false;
            try {
                // an unmodified work keeps its files only while it is new or has no image yet
                boolean needImageWork = modified || work.getRank() != selectedColor.getValue() || (work.getWorkSeq() != 0 && !ObjectUtils.isNull(work.getImageName()));

                // Example: an untouched work, with no undo entry and the same line color, that has
                // a workSeq and an image name still rewrites; a new one with workSeq 0 and no
                // changes skips everything and returns false, which blocks publishing.
                if(needImageWork) {
                    // Base name and image name are generated once and then reused, so later saves
                    // overwrite the same files.
                    if (ObjectUtils.isNull(work.getBaseName())) work.setBaseName(DeviceInfo.generateUuid());
                    // Four arrays go to four .srl files named from the work: pixels and color data
                    // for the main image, and the same pair for the sub image.
                    BitmapFiles.writeIntArray(pixels, work.getBaseName() + ".srl");
                    BitmapFiles.writeIntArray(workColors, work.getWorkColorDataName() + ".srl");

                    BitmapFiles.writeIntArray(subPixels, work.getSubWorkName() + ".srl");
                    BitmapFiles.writeIntArray(subWorkColors, work.getSubColorDataName() + ".srl");

                    if (ObjectUtils.isNull(work.getImageName())) work.setImageName(DeviceInfo.generateUuid());
                    BitmapFiles.saveToInternal(thumbnail, work.getImageFile(), 90);

                    // The score is computed only for publishing, from the palettes, canvas, touch
                    // count and both color arrays.
                    if(publish) paintRecord = new ScoreCalculator(colorManager, canvasInfo, touchCount, workColors, subWorkColors);
                    work.setOwnerSeq(canvasInfo.getCanvasSeq());
                    work.setPublished(false);
                    // Write-back counterpart of the restore in loadWork; a change on either side
                    // has to keep the field mapping the same.
                    work.setAuthorName(colorManager.getHistoryColorIds());
                    work.setDescription(colorManager.getPageIndexesString());
                    work.setRank(selectedColor.getValue());
                    work.setFirstPosition(work.getFirstPosition());
                    work.setLikeCount(touchCount);
                    work.setPalettePage(palettePage);
                    if(!ObjectUtils.isNull(workColor)) work.setCommentCount(workColor.getColorSeq());

                    GameDatabase.getInstance().saveMyWork(work);

                    return true;
                }
            } catch(Throwable e) {e.printStackTrace();}

            return false;
        }

        /**
         * Runs on the UI thread; every path ends by hiding the loading dialog and setting stats
         * back to NONE, which exitOrPublish set to WORKING.
         */
        protected void onSaveFinished(Boolean result) {
            super.onPostExecute(result);
            if(isCancelled()) {
                LoadingDialog.hideLoading();
                stats = ViewStats.Stats.NONE;
                return;
            }

            if(paintType != PaintType.NONE) {
                closeTool();
            }

            // A plain save leaves even when saving failed or was skipped.
            if(!publish) goToNextPage(null, false);
            else {
                // Publishing needs a saved work: the session carries the palette manager, the
                // score, the undo history, the work, both pixel arrays and the fill rate to the
                // publish page.
                if(result) {
                    GameSession gameSession = new GameSession();
                    gameSession.setToolSetting(colorManager);
                    gameSession.setBrush(paintRecord);
                    gameSession.setEraser(undoManager);
                    gameSession.setWork(work);

                    gameSession.setPalette(pixels);
                    gameSession.setMask(subPixels);
                    gameSession.setZoom(fillRate);

                    goToNextPage(gameSession, true);
                } else if(ObjectUtils.isNull(work)) {
                    // A null work means there is no canvas to publish.
                    MessageDialog.showMessage(getString(R.string.error_not_found_canvas_message));
                } else {
                    // Shown for both a skipped save and a failed one.
                    MessageDialog.showMessage(getString(R.string.paint_please_working_message));
                }
            }

            LoadingDialog.hideLoading();
            stats = ViewStats.Stats.NONE;
        }
    }

    /**
     * Library passed back as the argument when leaving for the canvas or library page.
     */
    public void setLibrary(Library library) {
        this.library = library;
    }

    /**
     * Read by initData and the whole loading chain; without it no file names are derived and no
     * work is restored.
     */
    public void setCanvasInfo(Canvas2 canvasInfo) {
        this.canvasInfo = canvasInfo;
    }

    /**
     * Read only by loadWork, so it has to be set before loading starts.
     */
    public void setPublishData(GameSession publishData) {
        this.publishData = publishData;
    }

    /**
     * Null when there is no canvas; callers treat null as nothing to restore or save.
     */
    private MyWork getMyWork() {
        return !ObjectUtils.isNull(canvasInfo) ? canvasInfo.getWork() : null;
    }

    // -------------------------------------------------------------------------------------------
    // Init
    // -------------------------------------------------------------------------------------------

    private void setupPaletteTab() {
        // Tab clicks go to the palette pager fragment only while that tool is open; otherwise the
        // click does nothing here.
        String[] titles = getResources().getStringArray(R.array.palette_tab);
        paletteTab.setup(palettePager, titles, ContextCompat.getColor(getContext(), R.color.palette_tab_line), new LineTab.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                Fragment fragment = findToolFragment(getToolTag(PaintType.PALETTE));
                if (!ObjectUtils.isNull(fragment))
                    ((PalettesPagerFragment) fragment).selectPage(position);
            }
        });
        // One-shot: the listener removes itself on the first layout and then unlocks the tab; the
        // removal method name differs before API 16.
        paletteTab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    paletteTab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    paletteTab.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                paletteTab.setOpenLock(false);
            }
        });
    }

    /**
     * With the three pages filled below, an offscreen limit of 2 keeps each page within range of
     * the current one, so setPalettePage can update pages that are not on screen.
     */
    private void setupPalettePager() {
        palettePagerAdapter = new PalettePagerAdapter2(getChildFragmentManager(), this);
        palettePager.setOffscreenPageLimit(2);
        palettePager.setAdapter(palettePagerAdapter);
        // The restored page picks the starting tab by its ordinal, so the pager order has to
        // follow PalettePage order.
        palettePager.setCurrentItem(palettePage.ordinal());

        setPalettePage(PaletteInfo.PalettePage.HISTORY, colorManager.getPalette(PaletteInfo.PalettePage.HISTORY));
        setPalettePage(PaletteInfo.PalettePage.BASIC, colorManager.getPalette(PaletteInfo.PalettePage.BASIC));
        setPalettePage(PaletteInfo.PalettePage.PATTERN, colorManager.getPalette(PaletteInfo.PalettePage.PATTERN));

        setPaletteWorkColor(palettePage, workColor);
    }

    /**
     * undoManager may be null when there was no publish session to restore.
     */
    private void setupPaintView(PaletteManager manager, QuestRewardStack undoManager, int touchCount) {
        paintView.restoreUndo(undoManager);
        paintView.setColorManager(manager);
        paintView.setTouchCount(touchCount);
    }

    private void setupZoom() {
        try {
            zoomHelper = new PhotoZoomHelper(paintView);
            zoomHelper.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Zoom is bounded between 1x and 8x with the image fitted to the center, and the
            // helper reports back through this fragment.
            zoomHelper.setMaximumScale(8);
            zoomHelper.setMinimumScale(1);
            zoomHelper.setPhotoZoomListener(this);
        } catch(Throwable e) {e.getStackTrace();}
    }

    /**
     * Fetches the main image when the stored source name is missing, differs from the name derived
     * from imagePath, or its file is not on disk. For example, a stored c.png against a new path
     * ending in d.png downloads d.png.
     */
    private void downloadMainImage() {
        try {
            boolean needDownload;

            if(ObjectUtils.isNull(canvasInfo.getImageSource())) {
                AppLog.error("다운로드 이미지 파일이 없음");
                needDownload = true;
            }
            else if(!canvasInfo.getImageSource().equals(imageFileName)) {
                AppLog.error("다운로드 할 파일명과 이미 다운로드한 파일명이 다름 (업데이트)");
                needDownload = true;
            }
            else {
                File canvasFile = BitmapFiles.getInternalFile(canvasInfo.getImageSource());
                needDownload = ObjectUtils.isNull(canvasFile) || !canvasFile.exists();
                AppLog.error("파일 존재 여부 확인");
            }

            if(needDownload) {
                File downloadFile = BitmapFiles.getInternalFile(imageFileName);
                // The new name is stored on the canvas before downloading and saved to the
                // database only after success; a failure deletes the local files through
                // showLoadError.
                canvasInfo.setImageSource(imageFileName);
                BitmapFiles.downloadImageTo(downloadFile, imagePath, new BitmapFiles.ResultCallback() {
                    public void onSuccess() {
                        try {
                            GameDatabase.getInstance().setCanvasFilePath(canvasInfo.getCanvasSeq(), canvasInfo.getImageSource());

                            // The sub image step runs only after the main file is in place, so the
                            // two downloads run one after the other.
                            downloadSubImage();
                        } catch(Throwable e) {e.printStackTrace();showLoadError();}
                    }
                    public void onFailure() {
                        showLoadError();
                    }
                });
            } else {
                downloadSubImage();
            }
        } catch(Throwable e) {e.printStackTrace();showLoadError();}
    }
    /**
     * Same check as for the main image, against the mask path; without a thumbnailPath it goes
     * straight to loading the single image.
     */
    private void downloadSubImage() {
        try {
            if(ObjectUtils.isNull(thumbnailPath)) {
                loadPaintImage();
                return;
            }

            boolean needDownload;

            if (ObjectUtils.isNull(canvasInfo.getMaskPath())) {
                AppLog.error("다운로드 이미지 파일이 없음");
                needDownload = true;
            } else if (!canvasInfo.getMaskPath().equals(thumbnailFileName)) {
                AppLog.error("다운로드 할 파일명과 이미 다운로드한 파일명이 다름 (업데이트)");
                needDownload = true;
            } else {
                File canvasFile = BitmapFiles.getInternalFile(canvasInfo.getMaskPath());
                needDownload = ObjectUtils.isNull(canvasFile) || !canvasFile.exists();
                AppLog.error("파일 존재 여부 확인");
            }

            if(needDownload) {
                File downloadFile = BitmapFiles.getInternalFile(thumbnailFileName);
                canvasInfo.setMaskPath(thumbnailFileName);
                BitmapFiles.downloadImageTo(downloadFile, thumbnailPath, new BitmapFiles.ResultCallback() {
                    public void onSuccess() {
                        try {
                            GameDatabase.getInstance().setCanvasSubFilePath(canvasInfo.getCanvasSeq(), canvasInfo.getMaskPath());

                            loadPaintImage();
                        } catch(Throwable e) {e.printStackTrace();showLoadError();}
                    }
                    public void onFailure() {
                        showLoadError();
                    }
                });
            } else {
                loadPaintImage();
            }
        } catch(Throwable e) {e.printStackTrace();showLoadError();}
    }

    /**
     * Decodes the main file, then either hands it to PaintView alone or first decodes the sub file
     * too; both routes restore saved arrays from the work's .srl files when their names are set.
     */
    private void loadPaintImage() {
        try {
            final CanvasImageSource imageSource = new CanvasImageSource(canvasInfo);
            File file = BitmapFiles.getInternalFile(imageSource.getCanvasId());

            if(ObjectUtils.isNull(file)) {
                showLoadError();
                return;
            }

            // SIZE_ORIGINAL asks Glide for the bitmap at its original size rather than one fitted
            // to a view.
            ImageManager.loadImage(ImageInfo.LoadImageType.FILE, file.getAbsolutePath(), new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    // No sub image: in this branch thumbnailPath is null, so only the main arrays
                    // can be restored and the sub arrays stay null.
                    if (ObjectUtils.isNull(thumbnailPath)) {
                        int[] pixels = null, rank = null;
                        int[] subPixels = null, subRank = null;

                        MyWork myWork = getMyWork();
                        if(!ObjectUtils.isNull(myWork)) {
                            if(!(ObjectUtils.isNull(myWork.getBaseName()) || ObjectUtils.isNull(myWork.getWorkColorDataName()))) {
                                pixels = BitmapFiles.readIntArray(myWork.getBaseName() + ".srl");
                                rank = BitmapFiles.readIntArray(myWork.getWorkColorDataName() + ".srl");
                            }
                            if(!(ObjectUtils.isNull(thumbnailPath) || ObjectUtils.isNull(myWork.getSubWorkName()) || ObjectUtils.isNull(myWork.getSubColorDataName()))) {
                                subPixels = BitmapFiles.readIntArray(myWork.getSubWorkName() + ".srl");
                                subRank = BitmapFiles.readIntArray(myWork.getSubColorDataName() + ".srl");
                            }
                        }

                        // The fill callback drives the loading dialog: onSuccess updates zoom,
                        // shows the view and marks the image loaded, while onFailure only hides
                        // the dialog, so hasLoadedImage stays false.
                        paintView.setImageData(bitmap, pixels, rank, selectedColor, null, subPixels, subRank, new PaintView.FillCallback() {
                            public void onStart() {
                                LoadingDialog.showLoading();
                            }

                            public void onSuccess() {
                                zoomHelper.update();

                                paintView.setVisibility(View.VISIBLE);

                                hasLoadedImage = true;

                                LoadingDialog.hideLoading();

                                AppLog.error("이미지 불러오기 성공");
                            }

                            public void onFailure() {
                                LoadingDialog.hideLoading();

                                AppLog.error("이미지 불러오기 실패");
                            }
                        });
                    } else {
                        try {
                            // The sub file is named by imageSource.getCanvasTitle(); a missing
                            // file ends the load with the error message.
                            File file = BitmapFiles.getInternalFile(imageSource.getCanvasTitle());

                            if (ObjectUtils.isNull(file)) {
                                showLoadError();
                                return;
                            }

                            ImageManager.loadImage(ImageInfo.LoadImageType.FILE, file.getAbsolutePath(), new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                                @Override
                                public void onResourceReady(Bitmap subBitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    int[] pixels = null, rank = null;
                                    int[] subPixels = null, subRank = null;

                                    MyWork myWork = getMyWork();
                                    if (!ObjectUtils.isNull(myWork)) {
                                        if (!(ObjectUtils.isNull(myWork.getBaseName()) || ObjectUtils.isNull(myWork.getWorkColorDataName()))) {
                                            pixels = BitmapFiles.readIntArray(myWork.getBaseName() + ".srl");
                                            rank = BitmapFiles.readIntArray(myWork.getWorkColorDataName() + ".srl");
                                        }
                                        if (!(ObjectUtils.isNull(thumbnailPath) || ObjectUtils.isNull(myWork.getSubWorkName()) || ObjectUtils.isNull(myWork.getSubColorDataName()))) {
                                            subPixels = BitmapFiles.readIntArray(myWork.getSubWorkName() + ".srl");
                                            subRank = BitmapFiles.readIntArray(myWork.getSubColorDataName() + ".srl");
                                        }
                                    }

                                    // Same callback as the single-image route, now passing the sub
                                    // bitmap and its arrays.
                                    paintView.setImageData(bitmap, pixels, rank, selectedColor, subBitmap, subPixels, subRank, new PaintView.FillCallback() {
                                        public void onStart() {
                                            LoadingDialog.showLoading();
                                        }

                                        public void onSuccess() {
                                            zoomHelper.update();

                                            paintView.setVisibility(View.VISIBLE);

                                            hasLoadedImage = true;

                                            LoadingDialog.hideLoading();

                                            AppLog.error("이미지 불러오기 성공");
                                        }

                                        public void onFailure() {
                                            LoadingDialog.hideLoading();

                                            AppLog.error("이미지 불러오기 실패");
                                        }
                                    });
                                }
                            });
                        } catch (Throwable e) {
                            e.printStackTrace();
                            showLoadError();
                        }
                    }
                }
            });
        } catch(Throwable e) {e.printStackTrace();showLoadError();}
    }

    /**
     * Deletes both local files, so the next visit finds them missing and downloads them again,
     * then shows the error and hides loading.
     */
    private void showLoadError() {
        BitmapFiles.deleteFile(imageFileName);
        BitmapFiles.deleteFile(thumbnailFileName);

        String errorMessage = AndroidUtils.getString2(R.string.error_paint_load_fail_message);
        MessageDialog.showMessage(errorMessage);

        LoadingDialog.hideLoading();
    }

    /**
     * Shown once: the flag is set before the dialog is added, so it counts as done even if the
     * dialog never appears.
     */
    private void showZoomGuide() {
        if(AppPreferences.isZoomGuideComplete()) return;
        AppPreferences.setZoomGuideComplete(true);

        ZoomGuideDialog dialog = new ZoomGuideDialog();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(dialog, "paint_zoom_guide");
        ft.commitAllowingStateLoss();
    }

    // -------------------------------------------------------------------------------------------
    // Tool
    // -------------------------------------------------------------------------------------------

    @Override
    public void onPaintViewTouch(float touchX, float touchY, RectF displayRect, float currentScale) {
        // Touches are dropped while the fragment reports working.
        if(isWorking()) return;

        try {
            PaintView.startTime = System.currentTimeMillis();
            AppLog.debug("TEST_TIME = " + PaintView.startTime);

            // Maps the touch from screen to image pixels through the displayed rectangle: with
            // left 100, width 500 and an image 1000 wide, touchX 350 gives (350-100)*1000/500 =
            // 500.
            final float DISPLAY_WIDTH = displayRect.right - displayRect.left;
            final float DISPLAY_HEIGHT = displayRect.bottom - displayRect.top;

            final float IMG_WIDTH = paintView.getImgWidth();
            final float IMG_HEIGHT = paintView.getImgHeight();

            final int TOUCH_X = (int) ((touchX - displayRect.left) * (IMG_WIDTH / DISPLAY_WIDTH));
            final int TOUCH_Y = (int) ((touchY - displayRect.top) * (IMG_HEIGHT / DISPLAY_HEIGHT));

            // Touches outside the image return before any state changes.
            if(TOUCH_X < 0 || TOUCH_Y < 0 || TOUCH_X > IMG_WIDTH || TOUCH_Y > IMG_HEIGHT) return;

            // particleView moves to the raw screen point so the burst appears under the finger.
            com.nineoldandroids.view.ViewHelper.setTranslationX(particleView, touchX);
            com.nineoldandroids.view.ViewHelper.setTranslationY(particleView, touchY);

            // The first touch sets the work's first position, then the point is stored in the slot
            // that fillAt reads.
            updateFirstPosition(IMG_WIDTH, IMG_HEIGHT, TOUCH_X, TOUCH_Y);
            recordPoint(TOUCH_X, TOUCH_Y);

            paintView.fillAt(paletteSelection);
        } catch(Throwable e) {e.getStackTrace();}
    }

    /**
     * Checked before a fill: false without a manager, color or known palette; true at once when
     * the default paint is enabled; a palette that is neither free nor usable opens the purchase
     * dialog and refuses the fill.
     */
    @Override
    public boolean onFillRequested(PaintSlot slot) {
        WorkColor color = slot.getSelectedPaint();

        if(ObjectUtils.isNull(colorManager) || ObjectUtils.isNull(color)) return false;

        Palette currentPalette = colorManager.getPaletteById(color.getPaletteSeq());

        if(ObjectUtils.isNull(currentPalette)) return false;

        if(slot.isDefaultPaintEnabled()) return true;

        if(!currentPalette.isFree() && !currentPalette.isUsable()) {
            showPurchaseDialog(palettePage, currentPalette, color);
            return false;
        }

        return true;
    }

    /**
     * After a fill the particle burst plays only with default paint enabled, the undo icon follows
     * usePushedBrush, and the color moves into history before the history page and the selection
     * are redrawn.
     */
    @Override
    public void onFillApplied(PaintSlot slot, boolean usePushedBrush) {
        boolean use = slot.isDefaultPaintEnabled();

        if(use) playParticleEffect();
        updateUndoButton(usePushedBrush);

        colorManager.updateHistory(slot.getSelectedPaint(), slot.isDefaultPaintEnabled());
        setPalettePage(PaletteInfo.PalettePage.HISTORY, colorManager.getHistoryPalette());
        setPaletteWorkColor(palettePage, workColor);
    }

    /**
     * The undo icon follows the busy flag passed in.
     */
    @Override
    public void onBusyChanged(boolean busy) {
        updateUndoButton(busy);
    }

    /**
     * Keeps the new line color and, if the line picker is open, moves its selection to match.
     */
    @Override
    public void onLineColorChanged(IntValue lineColor) {
        selectedColor = lineColor;
        Fragment fragment = findToolFragment(getToolTag(PaintType.LINE));
        if(!ObjectUtils.isNull(fragment)) ((LinePickerFragment) fragment).selectLine(selectedColor);
    }

    @Override
    public void onFillFailed() {
        AppLog.error("색칠작업 중 에러");
    }

    /**
     * Applies the color without closing the palette tool; usePalette2 below also redraws the page
     * and closes it.
     */
    @Override
    public void usePalette(PaletteInfo.PalettePage page, Palette palette, WorkColor color) {
        applyPalette(page, palette, color);
    }

    @Override
    public void openPage(PaletteInfo.PalettePage page) {
        togglePaletteTool(page);
    }

    @Override
    public void openMagicWand() {
        AppLog.error("onUsePaletteMagicWand");
    }

    /**
     * Maps the pager's current index to a page by enum position, so the pager order has to match
     * PalettePage order.
     */
    @Override
    public void onPaletteOpen() {
        togglePaletteTool(PaletteInfo.PalettePage.values()[palettePager.getCurrentItem()]);
    }

    /**
     * Reloads and redraws all palette pages with no chosen item, then closes the open tool.
     */
    @Override
    public void refreshPalettes() {
        onPurchaseResult(null, null);
        closeTool();
    }

    @Override
    public void purchasePalette(PaletteInfo.PalettePage page, Palette palette, WorkColor workColor) {
        showPurchaseDialog(page, palette, workColor);
    }

    /**
     * Resolves the palette by the color's palette seq; null when loading has not yet created
     * colorManager or no color is given.
     */
    @Override
    public Palette findSelectedPalette(WorkColor workColor) {
        return !ObjectUtils.isNull(colorManager) && !ObjectUtils.isNull(workColor) ? colorManager.getPaletteById(workColor.getPaletteSeq()) : null;
    }

    /**
     * Returns the pager to the BASIC page.
     */
    @Override
    public void closePalettes() {
        if(!ObjectUtils.isNull(palettePager)) palettePager.setCurrentItem(PaletteInfo.PalettePage.BASIC.ordinal());
    }

    @Override
    public PaletteLineTab getLineTab() {
        return paletteTab;
    }

    /**
     * Redraws the page with the chosen palette, applies the color, then closes the tool.
     */
    @Override
    public void usePalette2(PaletteInfo.PalettePage page, Palette palette, WorkColor workColor) {
        setPalettePage(page, palette);
        applyPalette(page, palette, workColor);
        closeTool();
    }

    @Override
    public void purchasePalette2(PaletteInfo.PalettePage page, Palette palette, WorkColor workColor) {
        showPurchaseDialog(page, palette, workColor);
    }

    /**
     * A null page falls back to index 0, and the switch is not animated.
     */
    @Override
    public void showPage(PaletteInfo.PalettePage page) {
        palettePager.setCurrentItem(!ObjectUtils.isNull(page) ? page.ordinal() : 0, false);
    }

    @Override
    public Palette findSelectedPalette2(WorkColor workColor) {
        return !ObjectUtils.isNull(colorManager) && !ObjectUtils.isNull(workColor) ? colorManager.getPaletteById(workColor.getPaletteSeq()) : null;
    }

    /**
     * A picker selection goes through applyColor, which ignores it when there is no line or no
     * work.
     */
    @Override
    public void onLineSelected(IntValue temp) {
        applyColor(temp);
    }

    /**
     * Only stores the point; the slot is null before loading has run.
     */
    private void recordPoint(int x, int y) {
        if(!ObjectUtils.isNull(paletteSelection)) paletteSelection.setPosition(x, y);
    }

    /**
     * Records which cell of a 3 by 3 grid got the first touch, only while the stored position is
     * NONE. Example: width and height 900 give cells of 300, so a touch at x 450, y 100 lands in
     * the middle column and top row and gives O.
     */
    private void updateFirstPosition(float width, float height, int x, int y) {
        MyWork work = getMyWork();
        if(!ObjectUtils.isNull(work) && !ObjectUtils.isNull(work.getFirstPosition())) {
            if (work.getFirstPosition() == MyWork.MyWorkFirstPosition.NONE) {
                float wd3 = width / 3.f;
                float hd3 = height / 3.f;

                MyWork.MyWorkFirstPosition position;
                if (x < wd3) {
                    // 왼쪽
                    if (y < hd3) position = MyWork.MyWorkFirstPosition.LO;
                    else if (y < hd3 * 2.f) position = MyWork.MyWorkFirstPosition.LC;
                    else position = MyWork.MyWorkFirstPosition.LU;
                } else if (x < wd3 * 2.f) {
                    // 가운데
                    if (y < hd3) position = MyWork.MyWorkFirstPosition.O;
                    else if (y < hd3 * 2.f) position = MyWork.MyWorkFirstPosition.C;
                    else position = MyWork.MyWorkFirstPosition.U;
                } else {
                    // 오른쪽
                    if (y < hd3) position = MyWork.MyWorkFirstPosition.RO;
                    else if (y < hd3 * 2.f) position = MyWork.MyWorkFirstPosition.RC;
                    else position = MyWork.MyWorkFirstPosition.RU;
                }

                // Once set to anything but NONE the position is never changed again here.
                work.setFirstPosition(position);
            }
        }
    }

    private void undo() {
        paintView.undo();
    }

    /**
     * Refuses while the fragment or the paint view is busy. Before the image has loaded it just
     * leaves without saving. Publishing a paid or contest canvas needs contestTouchThreshold
     * touches, so 14 touches only shows a message. Leaving a contest canvas without publishing
     * first asks for confirmation.
     */
    private void exitOrPublish(boolean toPublish) {
        if(isWorking() || paintView.isWorking()) return;

        if(!hasLoadedImage) {
            goToNextPage(null, false);
        } else {
            if(toPublish && (canvasInfo instanceof PaidCanvas || canvasInfo instanceof ContestCanvas) && paintView.getTouchCount() < contestTouchThreshold) {
                String errorMessage = AndroidUtils.getString2(R.string.paint_today_please_working_message);
                MessageDialog.showMessage(errorMessage);
            } else {
                if(!toPublish && (canvasInfo instanceof ContestCanvas)) {
                    String errorMessage = AndroidUtils.getString2(R.string.contest_please_publish_message);
                    ChoiceDialog.showConfirm(errorMessage, new BoolCallback() {
                        @Override
                        public void onChanged(boolean result) {
                            if(result) {
                                // stats goes to WORKING here and back to NONE in onSaveFinished.
                                stats = ViewStats.Stats.WORKING;
                                new SaveWorkTask(toPublish).execute(new Void[0]);
                            }
                        }
                    });
                } else {
                    stats = ViewStats.Stats.WORKING;
                    new SaveWorkTask(toPublish).execute(new Void[0]);
                }
            }
        }
    }

    // -------------------------------------------------------------------------------------------
    // Effect
    // -------------------------------------------------------------------------------------------

    private void playParticleEffect() {
        // The particle animation is skipped below API 11.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return;

        int num = 20, sup = 10;
        int rainingTime = 500;
        float minStartScale = 0.8f, maxStartScale = 1.4f;
        float minEndScale = 0.1f, maxEndScale = 0.25f;
        float minStartAngle = 0, maxStartAngle = 0;

        int type1 = R.drawable.particle_01;
        int type2 = R.drawable.particle_02;
        int type3 = R.drawable.particle_03;
        int type4 = R.drawable.particle_04;

        int[] types = { type2, type3, type4 };

        // One system of the first drawable with a 500 ms lifetime, then one for each of the other
        // three drawables with a 600 ms lifetime and a rotation speed of 90 to 180; all emit from
        // particleView for 500 ms.
        com.plattysoft.leonids.ParticleSystem ps = new com.plattysoft.leonids.ParticleSystem(getActivity(), num, type1, rainingTime);
        ps.setScaleRange(minStartScale, maxStartScale);
        ps.setSpeedRange(minEndScale, maxEndScale);
        // Fading covers the last 400 ms of the 500 ms lifetime.
        ps.setFadeOut(rainingTime - 100, new AccelerateInterpolator());
        ps.emit(particleView, num, rainingTime);

        for (int type : types) {
            ps = new com.plattysoft.leonids.ParticleSystem(getActivity(), sup, type, rainingTime + 100);
            ps.setScaleRange(minStartScale, maxStartScale);
            ps.setSpeedRange(minEndScale, maxEndScale);
            ps.setRotationSpeedRange(minStartAngle + 90, maxStartAngle + 180);
            ps.setFadeOut(rainingTime, new AccelerateInterpolator());
            ps.emit(particleView, sup, rainingTime);
        }
    }

    // -------------------------------------------------------------------------------------------
    // Tool
    // -------------------------------------------------------------------------------------------

    private void updateArrow(PaintType type) {
        // Only LINE sets an arrow, at the position given by its ordinal; other types leave the
        // menu as it is.
        switch (type) {
        case LINE:
            topMenuView.setArrow(type.ordinal());
            break;
        }
    }

    private void resetTopMenu() {
        topMenuView.hideArrow();
    }

    /**
     * Opens a tool only from NONE, so callers close any open tool first. The fragment is created
     * and committed only when none with the tool's tag exists, and executePendingTransactions
     * makes it findable before initTool sets it up; an existing fragment is left as it is and not
     * set up again.
     */
    private void openTool(PaintType type, Object... params) {
        if(paintType != PaintType.NONE) return;
        paintType = type;

        updateArrow(type);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment fragment = findToolFragment(getToolTag(type));
        if(ObjectUtils.isNull(fragment)) {
            switch (type) {
            case LINE:
                fragment = new LinePickerFragment();
                ft.add(R.id.paint_framelayout_fragment_panel, fragment, getToolTag(type)).commitAllowingStateLoss();
                break;
            case PALETTE:
                fragment = new PalettesPagerFragment();
                ft.add(R.id.paint_framelayout_palette_fragment_panel, fragment, getToolTag(type)).commitAllowingStateLoss();
            }
            getChildFragmentManager().executePendingTransactions();
            initTool(type, params);
        }
    }

    /**
     * params[0] has to be an IntValue for LINE and a PalettePage for PALETTE, matching what
     * toggleLineTool and togglePaletteTool pass.
     */
    private void initTool(PaintType type, Object... params) {
        Fragment fragment = findToolFragment(getToolTag(type));
        if(!ObjectUtils.isNull(fragment)) {
            switch (type) {
            case LINE:
                LinePickerFragment linePickerFragment = (LinePickerFragment) fragment;
                linePickerFragment.selectLine((IntValue) params[0]);
                linePickerFragment.setOnLineSelectedListener(this);
                break;
            case PALETTE:
                PalettesPagerFragment palettesPagerFragment = (PalettesPagerFragment) fragment;
                palettesPagerFragment.updatePalettes((PaletteInfo.PalettePage) params[0], palettePage, colorManager, workColor);
                palettesPagerFragment.setCallback(this);
                break;
            }
        }
    }

    /**
     * A PALETTE fragment is asked to close itself unless it is busy, and the method returns with
     * paintType still PALETTE; closePaletteTool later removes it and resets. Other tools are
     * removed at once and the state returns to NONE, and with no fragment found the menu and state
     * are still reset.
     */
    private void closeTool() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment fragment = findToolFragment(getToolTag(paintType));
        if(!ObjectUtils.isNull(fragment)) {
            switch (paintType) {
            case PALETTE:
                PalettesPagerFragment palettesPagerFragment = (PalettesPagerFragment) fragment;
                if(!palettesPagerFragment.isWorking()) palettesPagerFragment.close();
                return;
            default:
                ft.remove(fragment).commitAllowingStateLoss();
                getChildFragmentManager().executePendingTransactions();
                break;
            }
        }

        resetTopMenu();
        paintType = PaintType.NONE;

    }

    private Fragment findToolFragment(String tag) {
        if(ObjectUtils.isNull(tag)) return null;
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        return fragment;
    }

    /**
     * Tags tie each tool type to its child fragment; types without a fragment get an empty tag.
     */
    private String getToolTag(PaintType type) {
        switch (type) {
        case LINE:      return "paint_line";
        case PALETTE:   return "paint_palette";
        default:        return "";
        }
    }

    /**
     * Enables the undo panel and swaps the icon, sized to a scaled 46 by 46.
     */
    private void updateUndoButton(boolean enabled) {
        undoPanel.setEnabled(enabled);
        undoButton.setDrawableResId(enabled ? R.drawable.paint_undo_on : R.drawable.paint_undo_off).setScaledSize(46, 46).refresh();
    }
    // -------------------------------------------------------------------------------------------
    // Tool - Color
    // -------------------------------------------------------------------------------------------

    private void toggleLineTool() {
        // A second press closes the picker; otherwise any open tool is closed first, because
        // openTool only runs from NONE.
        if(paintType == PaintType.LINE) closeTool();
        else {
            closeTool();
            openTool(PaintType.LINE, selectedColor);
        }
    }

    private void applyColor(IntValue line) {
        if(ObjectUtils.isNull(line) || ObjectUtils.isNull(getMyWork())) return;

        paintView.changeLineColor(line);
    }

    // -------------------------------------------------------------------------------------------
    // Tool - Palette
    // -------------------------------------------------------------------------------------------

    private void togglePaletteTool(PaletteInfo.PalettePage page) {
        // The tab is locked open while the palette tool opens; closePaletteTool and the
        // first-layout listener in setupPaletteTab unlock it.
        if(paintType == PaintType.PALETTE) closeTool();
        else {
            closeTool();
            paletteTab.setOpenLock(true);
            openTool(PaintType.PALETTE, page);
        }
    }

    /**
     * Last step of closing the palette tool: unlocks the tab, removes the fragment if present, and
     * resets the menu and paintType to NONE.
     */
    private void closePaletteTool() {
        paletteTab.setOpenLock(false);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment fragment = findToolFragment(getToolTag(PaintType.PALETTE));
        if(!ObjectUtils.isNull(fragment)) {
            ft.remove(fragment).commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }

        resetTopMenu();
        paintType = PaintType.NONE;
    }

    /**
     * Both helpers go through the adapter, so they only work after setupPalettePager has created
     * it.
     */
    private void setPalettePage(PaletteInfo.PalettePage page, Palette palette) {
        palettePagerAdapter.setPalette(palettePager, page, palette);
    }

    private void setPaletteWorkColor(PaletteInfo.PalettePage page, WorkColor workColor) {
        palettePagerAdapter.setSelectedItem(palettePager, page, workColor);
    }

    /**
     * Makes item the current color by updating the page and color fields, the slot's paint and the
     * page index. A pick from the HISTORY page moves the color into history and redraws that page,
     * unless the palette is one of the user's own.
     */
    private void applyPalette(PaletteInfo.PalettePage page, Palette palette, WorkColor item) {
        palettePage = page;
        workColor = item;
        paletteSelection.setPaint(item);
        colorManager.setPageIndex(page, palette.getSeq());

        if(page == PaletteInfo.PalettePage.HISTORY && !palette.isMyPalette()) {
            colorManager.updateHistory(paletteSelection.getSelectedPaint(), paletteSelection.isDefaultPaintEnabled());
            setPalettePage(PaletteInfo.PalettePage.HISTORY, colorManager.getHistoryPalette());
        }
        setPaletteWorkColor(page, item);
    }

    // -------------------------------------------------------------------------------------------
    // Inspire Gallery
    // -------------------------------------------------------------------------------------------
    private void showInspireGallery() {
        // Shows the inspire gallery once: no activity, a finishing one, no gallery loader or a
        // dialog already under this tag cancels the call. It opens at the loader's current item.
        BasicActivity activity = GlobalApplication.getCurrentBasicActivity();
        if(ObjectUtils.isNull(activity) || activity.isFinishing()) return;
        if(ObjectUtils.isNull(workManager)) return;

        FragmentManager fm = getChildFragmentManager();
        if(ObjectUtils.isNull(fm)) return;
        Fragment fragment = fm.findFragmentByTag("paint_inspire");
        if(!ObjectUtils.isNull(fragment)) return;

        GalleryDetailDialog dialog = new GalleryDetailDialog();
        dialog.setGalleryManager(workManager);
        dialog.setSelectedItem(workManager.getItem(workManager.getPosition()));
        dialog.setShowActions(true);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(dialog, "paint_inspire");
        ft.commitAllowingStateLoss();
    }

    // -------------------------------------------------------------------------------------------
    // Purchase Dialog
    // -------------------------------------------------------------------------------------------
    private void showPurchaseDialog(PaletteInfo.PalettePage page, Palette palette, WorkColor workColor) {
        // Opens at most one purchase dialog; the page and color travel in params so onConfirm can
        // restore the selection after buying, and cancel also reloads the palettes and closes the
        // tool.
        BasicActivity activity = GlobalApplication.getCurrentBasicActivity();
        if(ObjectUtils.isNull(activity) || activity.isFinishing()) return;

        FragmentManager fm = getChildFragmentManager();
        if(ObjectUtils.isNull(fm)) return;
        Fragment fragment = fm.findFragmentByTag("paint_purchase");
        if(!ObjectUtils.isNull(fragment)) return;

        PurchaseDialog<Palette> dialog = new PurchaseDialog<>();
        dialog.setItem(ItemInfo.ItemType.PALETTE, palette, false);
        HashMap<String, Object> params = new HashMap<>();
        params.put("palette_page", page);
        params.put("work_color", workColor);
        dialog.setCallback(params, new PurchaseDialog.Callback<Palette>() {
            @Override
            public void onCancel() {
                onPurchaseResult(null, null);
                closeTool();
            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onMoneyTypeSelected(MoneyInfo.MoneyType type) {

            }

            @Override
            public void onConfirm(Palette item, HashMap<String, Object> params) {
                onPurchaseResult(item, params);
                closeTool();
            }
        });
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(dialog, "paint_purchase");
        ft.commitAllowingStateLoss();
    }

    /**
     * Reloads palettes and redraws all three pages. With a bought palette and both params present,
     * the page it was bought from shows the reloaded copy found by its seq and the saved color is
     * applied there; the HISTORY case uses the history palette instead. Any missing value only
     * redraws the pages.
     */
    private void onPurchaseResult(Palette palette, HashMap<String, Object> params) {
        colorManager.reloadPalettes();

        Palette p;
        WorkColor c;
        PaletteInfo.PalettePage page;
        if(!ObjectUtils.isNull(palette) && !ObjectUtils.isNull(params) && !ObjectUtils.isNull(params.get("work_color")) && !ObjectUtils.isNull(params.get("palette_page"))) {
            c = (WorkColor) params.get("work_color");
            page = (PaletteInfo.PalettePage) params.get("palette_page");

            if(page == PaletteInfo.PalettePage.HISTORY) {
                setPalettePage(PaletteInfo.PalettePage.HISTORY, colorManager.getHistoryPalette());
                setPalettePage(PaletteInfo.PalettePage.BASIC, colorManager.getPalette(PaletteInfo.PalettePage.BASIC));
                setPalettePage(PaletteInfo.PalettePage.PATTERN, colorManager.getPalette(PaletteInfo.PalettePage.PATTERN));
                applyPalette(page, colorManager.getHistoryPalette(), c);
            } else if (page == PaletteInfo.PalettePage.BASIC) {
                p = colorManager.getPaletteById(palette.getSeq());
                setPalettePage(PaletteInfo.PalettePage.HISTORY, colorManager.getHistoryPalette());
                setPalettePage(PaletteInfo.PalettePage.BASIC, p);
                setPalettePage(PaletteInfo.PalettePage.PATTERN, colorManager.getPalette(PaletteInfo.PalettePage.PATTERN));
                applyPalette(page, p, c);
            } else {
                p = colorManager.getPaletteById(palette.getSeq());
                setPalettePage(PaletteInfo.PalettePage.HISTORY, colorManager.getHistoryPalette());
                setPalettePage(PaletteInfo.PalettePage.BASIC, colorManager.getPalette(PaletteInfo.PalettePage.BASIC));
                setPalettePage(PaletteInfo.PalettePage.PATTERN, p);
                applyPalette(page, p, c);
            }
        } else {
            setPalettePage(PaletteInfo.PalettePage.HISTORY, colorManager.getHistoryPalette());
            setPalettePage(PaletteInfo.PalettePage.BASIC, colorManager.getPalette(PaletteInfo.PalettePage.BASIC));
            setPalettePage(PaletteInfo.PalettePage.PATTERN, colorManager.getPalette(PaletteInfo.PalettePage.PATTERN));
        }
    }

    // -------------------------------------------------------------------------------------------
    @Override
    public void onScreenEvent(UserRank event) {

    }

    /**
     * This and the following overrides are empty, so these events leave the screen unchanged.
     */
    @Override
    public void onMoneyClicked(MoneyInfo.MoneyType moneyType) {

    }

    @Override
    public void onScrollStateChanged(int position, int tag, boolean settleState) {

    }


    @Override
    public void onSubTabSelected(int position) {

    }


    @Override
    public void onShown() {

    }

    /**
     * Publishing goes to the publish page with the session. Otherwise a contest canvas returns to
     * the contest page, a known library returns to the canvas page at library.getOrder(), and
     * anything else goes to the library page; errors are printed and the current page stays.
     */
    private void goToNextPage(GameSession gameSession, boolean toPublish) {
        try {
            if (toPublish) openPage(MainFragmentManager.MainPage.PUBLISH, new PageTransactionBuilder().withArgs(library, canvasInfo, gameSession));
            else if (!ObjectUtils.isNull(canvasInfo) && canvasInfo instanceof ContestCanvas)
                openPage(MainFragmentManager.MainPage.CONTEST, new PageTransactionBuilder().withMoney().useBackStack());
            else if (!ObjectUtils.isNull(library))
                openPage(MainFragmentManager.MainPage.CANVAS, new PageTransactionBuilder().withIndex(library.getOrder()).withArgs(new Object[]{library}).withMoney().withClose());
            else openPage(MainFragmentManager.MainPage.LIBRARY, new PageTransactionBuilder().withMoney().useBackStack().withArgs(new Object[]{library}));
        } catch(Throwable e) {e.printStackTrace();}
    }


}
