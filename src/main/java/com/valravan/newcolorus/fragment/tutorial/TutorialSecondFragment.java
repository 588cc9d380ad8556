/*
 * Drives the second tutorial step, a scripted painting lesson on one bundled canvas that ends with
 * publishing it. initData fills the canvas record and setupViews starts LoadWorkTask, which builds
 * the paint slot, palette manager and line value in the background. Its onPostExecute wires the
 * palette tabs, pager, paint view and zoom helper, then loads the canvas image. Once the image is
 * set, a chain of chat messages and coach-mark dialogs runs, with each step started from the
 * previous one's callback and some steps making scripted fills and palette picks. Free painting
 * follows and is counted down in onFillApplied; at zero the publish mark runs SaveWorkTask, which
 * hands a GameSession to TutorialActivity.
 */
package com.valravan.newcolorus.fragment.tutorial;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.activity.TutorialActivity;
import com.valravan.newcolorus.adapter.PalettePagerAdapter2;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.BitmapFiles;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.dto.GameSession;
import com.valravan.newcolorus.dto.IntValue;
import com.valravan.newcolorus.dto.MyWork;
import com.valravan.newcolorus.dto.PaintSlot;
import com.valravan.newcolorus.dto.WorkColor;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.dto.canvas.PaidCanvas;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.fragment.LinePickerFragment;
import com.valravan.newcolorus.fragment.palettes.PalettesPagerFragment;
import com.valravan.newcolorus.info.BroadcastSender;
import com.valravan.newcolorus.info.CoachMarkInfo;
import com.valravan.newcolorus.info.PaletteInfo;
import com.valravan.newcolorus.manager.PaletteManager;
import com.valravan.newcolorus.manager.QuestRewardStack;
import com.valravan.newcolorus.manager.ScoreCalculator;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.util.paint.PaintView;
import com.valravan.newcolorus.util.photoview.PhotoZoomHelper;
import com.valravan.newcolorus.widget.coachmark.CoachMarkDialog;
import com.valravan.newcolorus.widget.paint.PaintTopMenuView;
import com.valravan.newcolorus.widget.palette.UsePaletteViewPager;
import com.valravan.newcolorus.widget.tab.PaletteLineTab;
import com.valravan.newcolorus.widget.tutorial.TutorialChat;
import com.valravan.newcolorus.widget.tutorial.TutorialPaletteDialog;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Registered with the paint view in initExtras, but with the zoom helper only when
 * showTouchCountMessage runs, so touch painting starts at that step. The fields below are shared
 * between the UI thread and LoadWorkTask's background work.
 */
public class TutorialSecondFragment extends BaseFragment implements PaintView.OnPaintViewListener, PhotoZoomHelper.PhotoZoomListener {

    /**
     * Chat avatars, paired by index with messageIds, so entry i goes with message i. The five chat
     * steps use indexes 0 to 4 in order: first message, line lesson, palette opening, pattern
     * lesson and touch countdown.
     */
    private final int[] characterIcons = {
            R.drawable.tutorial_chat_hue_character_icon_04,
            R.drawable.tutorial_chat_hue_character_icon_03,
            R.drawable.tutorial_chat_hue_character_icon_04,
            R.drawable.tutorial_chat_hue_character_icon_04,
            R.drawable.tutorial_chat_hue_character_icon_04
    };
    /**
     * Message string resources for the same five chat steps. Indexes 1 to 3 are passed through
     * TextUtil.fromHtml, while 0 and 4 are shown as plain strings.
     */
    private final int[] messageIds = {R.string.tutorial_message_12, R.string.tutorial_message_13, R.string.tutorial_message_14, R.string.tutorial_message_15, R.string.tutorial_message_16};

    /**
     * Root frame of the paint layout; the chat overlay and the countdown text are added to it in
     * code.
     */
    private FrameLayout paintParent;
    private LinearLayout undoPanel;
    private IconView undoIcon;
    private LinearLayout inspirePanel;
    private IconView inspireIcon;
    private LinearLayout linePanel;
    private IconView lineIcon;
    private LinearLayout publishPanel;
    private IconView publishIcon;
    private LinearLayout exitPanel;
    private IconView exitIcon;
    private PaintTopMenuView topMenuView;
    private PaintView paintView;
    /**
     * Moved to the raw screen point of each accepted touch in onPaintViewTouch, not to the bitmap
     * point.
     */
    private View particleView;
    /**
     * Locked in bindViews. Its open lock is lifted once after the first layout and toggled again
     * during the palette lessons.
     */
    private PaletteLineTab paletteLineTab;
    private UsePaletteViewPager paletteViewPager;
    /**
     * Countdown overlay built in bindViews. It stays hidden until showTouchCountMessage and is
     * hidden again when the count reaches zero.
     */
    private ResizeTextView countText;

    private TutorialChat tutorialChat;

    /**
     * Names the open panel, or NONE. showPanel sets it, closePanel uses it to find the fragment to
     * remove and then resets it, and SaveWorkTask closes the panel when it is not NONE.
     */
    private PaintType paintType = PaintType.NONE;
    private Canvas2 canvasInfo;
    /**
     * The fill request reused for every fill. Its position comes from a touch or a scripted
     * coach-mark point, and its paint from applyPalette or the saved work. It is created in
     * LoadWorkTask and is null before that task runs, which setPointerPosition guards against.
     */
    private PaintSlot touchInfo;
    private PaletteManager paletteManager;
    /**
     * Line value that starts as 1 in LoadWorkTask and may take the saved work's line. It is passed
     * to the paint view with the image and replaced by onLineColorChanged.
     */
    private IntValue lineData;
    private PalettePagerAdapter2 paletteAdapter;
    /**
     * Page of the bottom pager; its ordinal is used as the pager index. It starts at HISTORY, may
     * come from saved work, and changes in applyPalette.
     */
    private PaletteInfo.PalettePage palettePage = PaletteInfo.PalettePage.HISTORY;
    /**
     * Color the next fill uses. applyPalette mirrors it into touchInfo, and it is reselected in
     * the pager after each fill.
     */
    private WorkColor currentSlot;
    /**
     * Null until initZoomController succeeds, and null again after releaseCache.
     */
    private PhotoZoomHelper zoomAttacher;

    /**
     * Becomes true only in onSuccess of the image fill callback; a publishing saveWork returns
     * early while it is false.
     */
    private boolean canvasReady;
    /**
     * Free-painting budget. remainingCount drops by one in every onFillApplied; the counter text
     * clamps it at 0, and the zero branch there runs only when it hits exactly 0.
     */
    private final int totalCount = 5;
    private int remainingCount = totalCount;

    /**
     * If this is set when LoadWorkTask finds saved work, its eraser becomes the paint view's undo
     * stack and the field is cleared, so it is consumed at most once.
     */
    private GameSession pendingResult;

    @Override
    public void initData() {
        super.initData();
        // The canvas name is the asset file that loadCanvasImage reads under canvas/, and also the
        // file name SaveWorkTask writes the thumbnail to. Difficulty and name are set before
        // resetToDefaults runs.
        canvasInfo = new Canvas2();
        canvasInfo.setDifficulty(5);
        canvasInfo.setCanvasName("tutorial_01.png");
        canvasInfo.resetToDefaults();
    }

    @Override
    public void setupViews(View parentView) {
        super.setupViews(parentView);
        // Data set-up runs off the UI thread; the task's onPostExecute then uses the views bound
        // in bindViews and the canvas from initData.
        new LoadWorkTask().execute();
    }

    @Override
    public void bindViews(View parentView) {
        super.bindViews(parentView);
        paintParent = (FrameLayout) parentView.findViewById(R.id.paint_parent);
        undoIcon = (IconView) parentView.findViewById(R.id.paint_iconview_undo);
        inspireIcon = (IconView) parentView.findViewById(R.id.paint_iconview_inspire);
        lineIcon = (IconView) parentView.findViewById(R.id.paint_iconview_line);
        publishIcon = (IconView) parentView.findViewById(R.id.paint_iconview_publish);
        exitIcon = (IconView) parentView.findViewById(R.id.paint_iconview_exit);
        topMenuView = (PaintTopMenuView) parentView.findViewById(R.id.paint_painttopmenuview);
        paintView = (PaintView) parentView.findViewById(R.id.paint_paintview);
        paletteLineTab = (PaletteLineTab) parentView.findViewById(R.id.paint_palettelinetab);
        // Both palette widgets start locked; the tab's separate open lock is handled in
        // setupPaletteTabs and the coach-mark steps.
        paletteLineTab.setLock(true);
        paletteViewPager = (UsePaletteViewPager) parentView.findViewById(R.id.paint_usepaletteviewpager);
        paletteViewPager.setLock(true);
        particleView = parentView.findViewById(R.id.paint_view_particle);

        // Chat overlay for the tutorial messages, hidden until its first show call.
        tutorialChat = new TutorialChat(getContext());
        tutorialChat.setVisibility(View.INVISIBLE);
        paintParent.addView(tutorialChat);

        // count
        countText = new ResizeTextView(getContext());
        countText.setVisibility(View.GONE);
        countText.setGravity(Gravity.CENTER);
        countText.setTextColor(AndroidUtils.getColor(R.color.white));
        countText.setTextSize(100);
        countText.setBold();
        countText.setBackgroundResource(R.color.black_70);
        paintParent.addView(countText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenScaler.getInstance().scaleHeight(274), Gravity.BOTTOM));
        undoPanel = (LinearLayout) parentView.findViewById(R.id.paint_linearlayout_undo_panel);
        inspirePanel = (LinearLayout) parentView.findViewById(R.id.paint_linearlayout_inspire_panel);
        linePanel = (LinearLayout) parentView.findViewById(R.id.paint_linearlayout_line_panel);
        publishPanel = (LinearLayout) parentView.findViewById(R.id.paint_linearlayout_publish_panel);
        exitPanel = (LinearLayout) parentView.findViewById(R.id.paint_linearlayout_exit_panel);
        // All five bottom panels are dimmed to half alpha; only the publish panel is brought back
        // to full, in showPublishCoachMark.
        ViewHelper.setAlpha(undoPanel, 0.5f);
        ViewHelper.setAlpha(inspirePanel, 0.5f);
        ViewHelper.setAlpha(linePanel, 0.5f);
        ViewHelper.setAlpha(publishPanel, 0.5f);
        ViewHelper.setAlpha(exitPanel, 0.5f);
    }

    @Override
    public void initListeners(View parentView) {
        super.initListeners(parentView);
        // Heights here are design units converted by ScreenScaler: top menu 116, tab 54, divider
        // 1.
        ScreenScaler.getInstance().setViewSizeScaledHeight(topMenuView, FrameLayout.LayoutParams.MATCH_PARENT, 116);
        ScreenScaler.getInstance().setViewSizeScaledHeight(paletteLineTab, FrameLayout.LayoutParams.MATCH_PARENT, 54);
        ScreenScaler.getInstance().setViewSizeScaledHeight(parentView.findViewById(R.id.paint_view_top_menu_bottom_divider), FrameLayout.LayoutParams.MATCH_PARENT, 1);
        // The palette panel gets a 54-unit margin, the same as the tab height set above.
        ScreenScaler.getInstance().setViewMarginScaledWidth(parentView.findViewById(R.id.paint_framelayout_palette_fragment_panel), 0, 0, 0, 54);

        // bottom padding
        ScreenScaler.getInstance().setViewPaddingScaled(undoIcon, 0, 0, 0, 8);
        ScreenScaler.getInstance().setViewPaddingScaled(inspireIcon, 0, 0, 0, 8);
        ScreenScaler.getInstance().setViewPaddingScaled(lineIcon, 0, 0, 0, 8);
        ScreenScaler.getInstance().setViewPaddingScaled(publishIcon, 0, 0, 0, 8);
        ScreenScaler.getInstance().setViewPaddingScaled(exitIcon, 0, 0, 0, 8);

        // size
        ScreenScaler.getInstance().setViewSizeScaledHeight(undoIcon, FrameLayout.LayoutParams.WRAP_CONTENT, 50);
        ScreenScaler.getInstance().setViewSizeScaledHeight(inspireIcon, FrameLayout.LayoutParams.WRAP_CONTENT, 50);
        ScreenScaler.getInstance().setViewSizeScaledHeight(lineIcon, FrameLayout.LayoutParams.WRAP_CONTENT, 50);
        ScreenScaler.getInstance().setViewSizeScaledHeight(publishIcon, FrameLayout.LayoutParams.WRAP_CONTENT, 50);
        ScreenScaler.getInstance().setViewSizeScaledHeight(exitIcon, FrameLayout.LayoutParams.WRAP_CONTENT, 50);
    }

    @Override
    public void initExtras(View parentView) {
        super.initExtras(parentView);
        // From here, paint view callbacks such as onFillApplied and onLineColorChanged reach this
        // fragment.
        paintView.setOnPaintViewListener(this);
    }

    @Override
    public void releaseCache() {
        // The today-canvas broadcast is sent only when the canvas object is a PaidCanvas instance.
        if (!ObjectUtils.isNull(canvasInfo) && canvasInfo instanceof PaidCanvas) {
            BroadcastSender.sendTodayCanvasBroadcast();
        }
        // The zoom helper is cleaned up and then nulled, so later code sees null rather than a
        // cleaned-up helper.
        if (!ObjectUtils.isNull(zoomAttacher)) {
            zoomAttacher.cleanup();
            zoomAttacher = null;
        }
        if (!ObjectUtils.isNull(paletteViewPager)) {
            paletteViewPager.clearOnPageChangeListeners();
        }
        // The base class release runs last, after this fragment's own helpers and pager listeners
        // are detached.
        super.releaseCache();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_paint;
    }

    @Override
    public void onPaintViewTouch(float x, float y, RectF matrixRect, float scale) {
        if (isContextInvalid()) {
            return;
        }

        // 터치 처리
        try {
            float w = paintView.getWidth();
            float bitmapW = paintView.getImgWidth();
            float bitmapH = paintView.getImgHeight();
            float s = bitmapW / (w * scale);

            int dx = (int) ((x - matrixRect.left) * s);
            int dy = (int) ((y - matrixRect.top) * s);
            // Points outside 0..bitmap width or 0..bitmap height are dropped before the particle
            // moves or any fill starts.
            if (dx < 0 || dx > bitmapW || dy < 0 || dy > bitmapH) {
                return;
            }

            ViewHelper.setX(particleView, x);
            ViewHelper.setY(particleView, y);

            // The position is written into touchInfo before fillAt reads it; the paint in
            // touchInfo is whatever applyPalette or the saved work last set.
            setPointerPosition(dx, dy);
            paintView.fillAt(touchInfo);
        } catch (Throwable t) {
            t.getStackTrace();
        }
    }

    @Override
    public boolean onFillRequested(PaintSlot slot) {
        WorkColor fillColor = slot.getSelectedPaint();
        if (ObjectUtils.isNull(paletteManager) || ObjectUtils.isNull(fillColor)) {
            return false;
        }

        Palette palette = paletteManager.getPaletteById(fillColor.getPaletteSeq());
        if (ObjectUtils.isNull(palette)) {
            return false;
        }

        if (slot.isDefaultPaintEnabled()) {
            return true;
        }

        // 무료 또는 구매 템플릿이면 아직 처리하지 않음
        if (palette.isFree() || palette.isUsable()) {
            return true;
        }

        return true;
    }

    @Override
    public void onFillApplied(PaintSlot request, boolean modified) {
        setUndoEnabled(modified);
        paletteManager.updateHistory(request.getSelectedPaint(), request.isDefaultPaintEnabled());
        setPagePalette(PaletteInfo.PalettePage.HISTORY, paletteManager.getHistoryPalette());
        setPageSlot(palettePage, currentSlot);

        // decrease count
        remainingCount--;
        // Starting from 5, five applied fills show 4, 3, 2, 1, 0; at exactly 0 the counter hides
        // and the publish mark appears. Further fills push the count below zero, so the text stays
        // at 0 and the branch does not run again.
        countText.setText(String.valueOf(Math.max(remainingCount, 0)));
        if (remainingCount == 0) {
            hideTouchCounter();
            showPublishCoachMark();
        }
    }

    @Override
    public void onBusyChanged(boolean busy) {
        setUndoEnabled(busy);
    }

    @Override
    public void onLineColorChanged(IntValue lineColor) {
        lineData = lineColor;

        // 현재 패널 업데이트
        Fragment fragment = findPanelFragment(getPanelTag(PaintType.LINE));
        if (!ObjectUtils.isNull(fragment)) {
            ((LinePickerFragment) fragment).selectLine(lineColor);
        }
    }

    @Override
    public void onFillFailed() {

    }

    /**
     * Null when canvasInfo is null, otherwise the canvas's work record.
     */
    private MyWork getWork() {
        return !ObjectUtils.isNull(canvasInfo) ? canvasInfo.getWork() : null;
    }

    /**
     * undoManager is null unless LoadWorkTask took an eraser from pendingResult; touchCount is 0
     * when there was no saved work.
     */
    private void setupPaintView(PaletteManager paletteManager, QuestRewardStack undoManager, int touchCount) {
        paintView.restoreUndo(undoManager);
        paintView.setColorManager(paletteManager);
        paintView.setTouchCount(touchCount);
    }

    /**
     * Wires the tab strip to the pager with the palette_tab titles and three tab colors, all set
     * to the same value.
     */
    private void setupPaletteTabs() {
        // setup palette tab
        String[] tabTitles = getResources().getStringArray(R.array.palette_tab);
        int[] tabColors = {AndroidUtils.parseColor("#ea573f"), AndroidUtils.parseColor("#ea573f"), AndroidUtils.parseColor("#ea573f")};
        paletteLineTab.setup(paletteViewPager, tabTitles, tabColors);

        // setup openable after layout
        paletteLineTab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older devices need the
                // deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    paletteLineTab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    //noinspection deprecation
                    paletteLineTab.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                paletteLineTab.setOpenLock(false);
            }
        });
    }

    /**
     * Pager indexes match PalettePage ordinals, so setCurrentItem(palettePage.ordinal()) opens the
     * page named in palettePage. This reads paletteManager, so it must run after LoadWorkTask has
     * created it.
     */
    private void setupPaletteAdapter() {
        paletteAdapter = new PalettePagerAdapter2(getChildFragmentManager(), null);
        // Keeps up to two pages on each side of the current one alive, instead of ViewPager's
        // default of one.
        paletteViewPager.setOffscreenPageLimit(2);
        paletteViewPager.setAdapter(paletteAdapter);
        paletteViewPager.setCurrentItem(palettePage.ordinal());
        // init palettes
        setPagePalette(PaletteInfo.PalettePage.HISTORY, paletteManager.getPalette(PaletteInfo.PalettePage.HISTORY));
        setPagePalette(PaletteInfo.PalettePage.BASIC, paletteManager.getPalette(PaletteInfo.PalettePage.BASIC));
        setPagePalette(PaletteInfo.PalettePage.PATTERN, paletteManager.getPalette(PaletteInfo.PalettePage.PATTERN));
    }

    /**
     * If the helper cannot be built, the throwable is swallowed and zoomAttacher stays null.
     */
    private void initZoomController() {
        try {
            zoomAttacher = new PhotoZoomHelper(paintView, false);
        } catch (Throwable t) {
            t.getStackTrace();
        }
    }

    /**
     * Ignored while touchInfo is null, which is before LoadWorkTask has created it.
     */
    private void setPointerPosition(int x, int y) {
        if (!ObjectUtils.isNull(touchInfo)) {
            touchInfo.setPosition(x, y);
        }
    }

    /**
     * Only LINE moves the top-menu arrow, to the index given by its ordinal; every other type
     * leaves the arrow as it is.
     */
    private void applyPaintType(PaintType type) {
        switch (type) {
            case LINE:
                topMenuView.setArrow(type.ordinal());
                break;
        }
    }

    private void resetMenuArrow() {
        topMenuView.hideArrow();
    }

    private void setUndoEnabled(boolean enabled) {
        undoPanel.setEnabled(false);
        undoIcon.setDrawableResId(R.drawable.paint_undo_off).setScaledSize(46, 46).refresh();
    }

    /**
     * Loads canvas/ plus the canvas name from assets. Integer.MIN_VALUE for both sizes is Glide's
     * original-size value, so the bitmap is not resized.
     */
    private void loadCanvasImage() {
        try {
            ImageManager.loadImage(ImageInfo.LoadImageType.ASSET, "canvas/" + canvasInfo.getCanvasName(), new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                    paintView.setImageData(resource, null, null, lineData, null, null, null, new PaintView.FillCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess() {
                            // Zoom is reset before the view is shown. canvasReady is set only
                            // here, so publishing is blocked until the image is in place, and the
                            // scripted chain starts from this callback.
                            zoomAttacher.resetZoom();
                            paintView.setVisibility(View.VISIBLE);
                            canvasReady = true;

                            showFirstMessage();
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // region [[ Panel ]]

    private void showPanel(PaintType type, Object... params) {
        paintType = type;
        applyPaintType(paintType);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (ObjectUtils.isNull(findPanelFragment(getPanelTag(type)))) {
            switch (type) {
                case LINE:
                    transaction.add(R.id.paint_framelayout_fragment_panel, new LinePickerFragment(), getPanelTag(type)).commitAllowingStateLoss();
                    break;

                case PALETTE:
                    transaction.add(R.id.paint_framelayout_palette_fragment_panel, new PalettesPagerFragment(), getPanelTag(type)).commitAllowingStateLoss();
                    break;
            }
            // commitAllowingStateLoss is asynchronous. Running the pending transactions here makes
            // the new fragment findable by tag in updatePanel, which would otherwise find nothing
            // and skip the update.
            getChildFragmentManager().executePendingTransactions();
            // do update
            updatePanel(type, params);
        }
    }

    /**
     * params[0] must be an IntValue for LINE and a PalettePage for PALETTE; a missing or wrong
     * parameter throws. Both panels get a null listener or callback, so choices made in them are
     * not reported back here.
     */
    private void updatePanel(PaintType type, Object... params) {
        Fragment fragment = findPanelFragment(getPanelTag(type));
        if (!ObjectUtils.isNull(fragment)) {
            switch (type) {
                case LINE:
                    LinePickerFragment lineFragment = (LinePickerFragment) fragment;
                    lineFragment.selectLine((IntValue) params[0]);
                    lineFragment.setOnLineSelectedListener(null);
                    break;

                case PALETTE:
                    PalettesPagerFragment paletteFragment = (PalettesPagerFragment) fragment;
                    // params[0] is the page to show inside the panel; palettePage is the page the
                    // bottom pager is on.
                    paletteFragment.updatePalettes((PaletteInfo.PalettePage) params[0], palettePage, paletteManager, currentSlot);
                    paletteFragment.setCallback((PalettesPagerFragment.PalettesPagerCallback) null);
                    break;
            }
        }
    }

    /**
     * Closes whatever panel paintType names. For PALETTE, it first moves the bottom pager without
     * animation to the page chosen in the panel, or to index 0 when none is chosen.
     */
    private void closePanel() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment fragment = findPanelFragment(getPanelTag(paintType));
        if (!ObjectUtils.isNull(fragment)) {
            switch (paintType) {
                case PALETTE:
                    PaletteInfo.PalettePage selectedPage = ((PalettesPagerFragment) fragment).getSelectedPage();
                    paletteViewPager.setCurrentItem(!ObjectUtils.isNull(selectedPage) ? selectedPage.ordinal() : 0, false);
                    break;
            }
            transaction.remove(fragment).commitAllowingStateLoss();
            // Executing now removes the fragment before paintType is reset, so a following
            // showPanel sees no leftover fragment.
            getChildFragmentManager().executePendingTransactions();
        }
        // The arrow and paintType are reset even when no fragment was found.
        resetMenuArrow();
        paintType = PaintType.NONE;
    }

    /**
     * A null tag gives null without touching the fragment manager.
     */
    private Fragment findPanelFragment(String tag) {
        if (ObjectUtils.isNull(tag)) {
            return null;
        }
        return getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The same tag is used to add and to look up a panel, so both must come from here.
     */
    private String getPanelTag(PaintType type) {
        switch (type) {
            case LINE:
                return "paint_line";

            case PALETTE:
                return "paint_palette";
        }
        return "";
    }

    // endregion [[ Panel ]]

    // region [[ Palette ]]

    private void setPagePalette(PaletteInfo.PalettePage page, Palette palette) {
        paletteAdapter.setPalette(paletteViewPager, page, palette);
    }

    private void setPageSlot(PaletteInfo.PalettePage page, WorkColor slot) {
        paletteAdapter.setSelectedItem(paletteViewPager, page, slot);
    }

    /**
     * Makes slot the color for the next fill. Page and slot are stored, touchInfo gets the paint,
     * the manager records the palette's seq as that page's index, and the pager highlights the
     * slot. touchInfo and paletteManager must exist, so this works only after LoadWorkTask.
     */
    private void applyPalette(PaletteInfo.PalettePage page, Palette palette, WorkColor slot) {
        palettePage = page;
        currentSlot = slot;
        touchInfo.setPaint(slot);

        paletteManager.setPageIndex(page, palette.getSeq());
        setPageSlot(page, slot);
    }

    /**
     * A non-publishing save skips the canvasReady check and returns to the activity with a null
     * session.
     */
    private void saveWork(boolean publish) {
        if (isContextInvalid()) {
            return;
        }
        if (publish && !canvasReady) {
            return;
        }

        // Set before the task starts so onPaintViewTouch and saveWork ignore input until onPostExecute
        // sets it back to NONE.
        stats = ViewStats.Stats.WORKING;
        new SaveWorkTask(publish).execute();
    }

    private void submitResult(GameSession session, boolean isEnded) {
        // getActivity must be a TutorialActivity or the cast throws; session is null for a
        // non-publishing save.
        TutorialActivity activity = (TutorialActivity) getActivity();
        activity.onStepDone(session);
    }

    // endregion [[ Palette ]]

    // region [[ Coach Mark ]]

    private void showFirstMessage() {
        // Every step checks isContextInvalid first, so a detached or finishing fragment ends the
        // chain quietly.
        if (isContextInvalid()) {
            return;
        }

        // The first message uses the chat style with the name shown; its finish starts the basic
        // color mark.
        tutorialChat.showWithHueName(characterIcons[0], getString(messageIds[0]), new TutorialChat.OnFinishListener() {
            @Override
            public void onFinish() {
                showBasicColorCoachMark();
            }
        });
    }

    private void showBasicColorCoachMark() {
        if (isContextInvalid()) {
            return;
        }
        // The first color palette supplies the paint, while the circle targets item 7 of the BASIC
        // page; the same index 7 is applied on completion.
        Palette palette = paletteManager.getColorPalettes().get(0);
        Rect globalRect = paletteAdapter.getItemRect(paletteViewPager, PaletteInfo.PalettePage.BASIC, 7);

        // The circle center is the middle of the item's screen rect, with a 55-unit radius. A rect
        // from (100, 1500) to (200, 1600) gives (150, 1550).
        float visibleW = globalRect.right - globalRect.left;
        float visibleH = globalRect.bottom - globalRect.top;
        float centerX = globalRect.left + visibleW / 2.0f;
        float centerY = globalRect.top + visibleH / 2.0f;
        CoachMarkDialog dialog = new CoachMarkDialog();
        dialog.showCircle(CoachMarkInfo.CoachMarkHand.RIGHT, centerX, centerY, ScreenScaler.getInstance().scaleHeight(55), true);
        dialog.setCompletionListener(new CoachMarkDialog.CompletionListener() {
            @Override
            public void onCompleted() {
                SoundManager.getInstance().playButtonTap();
                // Choosing the color here sets touchInfo's paint, which the two scripted fills in
                // the next step use.
                applyPalette(PaletteInfo.PalettePage.BASIC, palette, palette.getWork(7));
                showLineCoachMark();
            }
        });
        dialog.show(getChildFragmentManager(), "tutorial_basic_color");
    }

    private void showLineCoachMark() {
        if (isContextInvalid()) {
            return;
        }
        // Waits 400 ms on the chat view, then checks the context again, since the fragment may
        // have gone during the wait.
        tutorialChat.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isContextInvalid()) {
                    return;
                }

                // If the HTML conversion throws, msg stays null and the chat is still shown.
                CharSequence msg = null;
                try {
                    msg = TextUtil.fromHtml(AndroidUtils.getString2(messageIds[1]));
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                tutorialChat.showWithHue(characterIcons[1], msg, new TutorialChat.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        // 온전한(패딩 포함) paintView의 화면에서의 위치 (터치 이벤트 영역)
                        Rect paintRect = new Rect();
                        paintView.getGlobalVisibleRect(paintRect);

                        // 원본 이미지가 화면(paintView 내부)에서 실제로 표시되는 사각형 (터치 유효 영역)
                        RectF displayRect = zoomAttacher.getDisplayRect();

                        // 원본 이미지와 화면(paintView 내부)간의 비율
                        float matrixRatio = (float) paintView.getWidth() / ScreenScaler.getInstance().scaleHeight(850);

                        // 터치 좌표 비율 (디파인된 캔버스 크기 / 화면 크기)
                        final float touchRatio = 850 / (float) paintView.getWidth();

                        // 화면에서 실제로 보여지는 절대적인 X위치 = 화면에서 화면의 중심X위치 + 이미지 위치 보정
                        float centerX = paintView.getWidth() / 2.0f;
                        // x × touchRatio works out to 425 plus scaleHeight(1) × 850 /
                        // scaleHeight(850), about 426, whatever the view width. For example, with
                        // scaleHeight(n) = n and a 1080-wide view: matrixRatio ≈ 1.271, x ≈
                        // 541.27, touchRatio ≈ 0.787.
                        final float x = centerX + ScreenScaler.getInstance().scaleHeight(1) * matrixRatio;

                        // 화면에서 실제로 보여지는 절대적인 Y위치 = 화면에서의 이미지 시작위치 + 화면에서의 이미지 중심위치 + 이미지 위치 보정
                        float centerY = paintRect.top + (paintRect.bottom - paintRect.top) / 2.0f;
                        final float y = centerY + ScreenScaler.getInstance().scaleHeight(3) * matrixRatio;

                        CoachMarkDialog dialog = new CoachMarkDialog();
                        dialog.showCircle(CoachMarkInfo.CoachMarkHand.RIGHT, x, y, (int) (ScreenScaler.getInstance().scaleHeight(43) * matrixRatio), true);
                        dialog.setCompletionListener(new CoachMarkDialog.CompletionListener() {
                            @Override
                            public void onCompleted() {
                                SoundManager.getInstance().playButtonTap();
                                // The screen point is turned back into a bitmap point. x is scaled
                                // directly; y first has the view's top and the image's top offset
                                // inside the view removed.
                                touchInfo.setPosition((int) (x * touchRatio), (int) ((y - paintRect.top - displayRect.top) * touchRatio));
                                paintView.fillAt(touchInfo);

                                // 화면에서 실제로 보여지는 절대적인 X위치 = 화면 오른쪽 끝 - 위치 보정
                                float x2 = paintView.getWidth() - ScreenScaler.getInstance().scaleHeight(100) * matrixRatio;

                                // 화면에서 실제로 보여지는 절대적인 Y위치 = 화면에서의 이미지 하단 - 위치 보정
                                float y2 = paintRect.top + displayRect.bottom - ScreenScaler.getInstance().scaleHeight(100) * matrixRatio;

                                // The second target sits scaleHeight(100) × matrixRatio in from
                                // the view's right edge and above the image's bottom. It reuses
                                // the tutorial_paint tag and is shown from inside the first mark's
                                // completion.
                                CoachMarkDialog dialog = new CoachMarkDialog();
                                dialog.showCircle(CoachMarkInfo.CoachMarkHand.LEFT, x2, y2, (int) (ScreenScaler.getInstance().scaleHeight(43) * matrixRatio), true);
                                dialog.setCompletionListener(new CoachMarkDialog.CompletionListener() {
                                    @Override
                                    public void onCompleted() {
                                        SoundManager.getInstance().playButtonTap();
                                        touchInfo.setPosition((int) (x2 * touchRatio), (int) ((y2 - paintRect.top - displayRect.top) * touchRatio));
                                        paintView.fillAt(touchInfo);
                                        // Two scripted fills happen here without calling
                                        // onPaintViewTouch, but each still reaches onFillApplied and
                                        // lowers remainingCount.
                                        showPaletteOpenCoachMark();
                                    }
                                });
                                dialog.show(getChildFragmentManager(), "tutorial_paint");
                            }
                        });
                        dialog.show(getChildFragmentManager(), "tutorial_paint");
                    }
                });
            }
        }, 400L);
    }

    /**
     * Shows the palette-opening message, then a motion mark over the pager's visible rect
     * stretched down to the screen bottom.
     */
    private void showPaletteOpenCoachMark() {
        if (isContextInvalid()) {
            return;
        }

        CharSequence msg = null;
        try {
            msg = TextUtil.fromHtml(AndroidUtils.getString2(messageIds[2]));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        tutorialChat.showWithHue(characterIcons[2], msg, new TutorialChat.OnFinishListener() {
            @Override
            public void onFinish() {
                // tab and panel
                Rect globalRect = new Rect();
                paletteViewPager.getGlobalVisibleRect(globalRect);
                globalRect.bottom = ScreenScaler.getInstance().getScreenHeight();

                CoachMarkDialog dialog = new CoachMarkDialog();
                dialog.showMotion(CoachMarkInfo.CoachMarkHand.TOP, globalRect);
                dialog.setCompletionListener(new CoachMarkDialog.CompletionListener() {
                    @Override
                    public void onCompleted() {
                        // The tab's open lock is set before the panel opens; the panel shows the
                        // page the bottom pager is on, looked up by ordinal.
                        paletteLineTab.setOpenLock(true);
                        showPanel(PaintType.PALETTE, PaletteInfo.PalettePage.values()[paletteViewPager.getCurrentItem()]);
                        showPaletteChangeCoachMark();
                    }
                });
                dialog.show(getChildFragmentManager(), "tutorial_palette_open");
            }
        });
    }

    /**
     * Uses the same stretched pager rect with a left-hand motion. On completion the panel, if
     * present, switches to PATTERN, and the chain continues either way.
     */
    private void showPaletteChangeCoachMark() {
        if (isContextInvalid()) {
            return;
        }

        Rect globalRect = new Rect();
        paletteViewPager.getGlobalVisibleRect(globalRect);
        globalRect.bottom = ScreenScaler.getInstance().getScreenHeight();

        CoachMarkDialog dialog = new CoachMarkDialog();
        dialog.showMotion(CoachMarkInfo.CoachMarkHand.LEFT, globalRect);
        dialog.setCompletionListener(new CoachMarkDialog.CompletionListener() {
            @Override
            public void onCompleted() {
                Fragment fragment = findPanelFragment(getPanelTag(PaintType.PALETTE));
                if (!ObjectUtils.isNull(fragment)) {
                    ((PalettesPagerFragment) fragment).selectPage(PaletteInfo.PalettePage.PATTERN.ordinal());
                }

                showPatternColorCoachMark();
            }
        });
        dialog.show(getChildFragmentManager(), "tutorial_palette_change");
    }

    /**
     * After a 400 ms delay, points at item 1 of the panel's PATTERN page. Both branches end the
     * same way: the open lock is lifted, the panel closes and the pattern palette dialog opens.
     * Without the panel, the mark is skipped.
     */
    private void showPatternColorCoachMark() {
        if (isContextInvalid()) {
            return;
        }
        tutorialChat.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isContextInvalid()) {
                    return;
                }

                CharSequence msg = null;
                try {
                    msg = TextUtil.fromHtml(AndroidUtils.getString2(messageIds[3]));
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                tutorialChat.showWithHue(characterIcons[3], msg, new TutorialChat.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        Fragment fragment = findPanelFragment(getPanelTag(PaintType.PALETTE));
                        if (!ObjectUtils.isNull(fragment)) {
                            Rect globalRect = ((PalettesPagerFragment) fragment).getPageRect(PaletteInfo.PalettePage.PATTERN, 1);

                            float visibleW = globalRect.right - globalRect.left;
                            float visibleH = globalRect.bottom - globalRect.top;
                            float centerX = globalRect.left + visibleW / 2.0f;
                            float centerY = globalRect.top + visibleH / 2.0f;
                            CoachMarkDialog dialog = new CoachMarkDialog();
                            dialog.showCircle(CoachMarkInfo.CoachMarkHand.LEFT, centerX, centerY, ScreenScaler.getInstance().scaleHeight(55), true);
                            dialog.setCompletionListener(new CoachMarkDialog.CompletionListener() {
                                @Override
                                public void onCompleted() {
                                    SoundManager.getInstance().playButtonTap();
                                    paletteLineTab.setOpenLock(false);
                                    // closePanel moves the bottom pager to the page chosen in the
                                    // panel, PATTERN after the previous step, before removing it.
                                    closePanel();
                                    showPatternPalette();
                                }
                            });
                            dialog.show(getChildFragmentManager(), "tutorial_pattern_color");
                        } else {
                            paletteLineTab.setOpenLock(false);
                            closePanel();
                            showPatternPalette();
                        }
                    }
                });
            }
        }, 400L);
    }

    private void showPatternPalette() {
        if (isContextInvalid()) {
            return;
        }

        // Offers the first pattern palette in a dialog; confirming applies its item 7 on the
        // PATTERN page and moves on to the countdown message.
        final Palette palette = paletteManager.getPatternPalettes().get(0);
        TutorialPaletteDialog dialog = new TutorialPaletteDialog();
        dialog.setPalette(palette);
        dialog.requestItems(
                new TutorialPaletteDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        SoundManager.getInstance().playButtonTap();
                        applyPalette(PaletteInfo.PalettePage.PATTERN, palette, palette.getWork(7));
                        showTouchCountMessage();
                    }
                }
        );
        // Added through a transaction with commitAllowingStateLoss, which does not throw when
        // state has already been saved, unlike a plain commit.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(dialog, "tutorial_palette");
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showTouchCountMessage() {
        if (isContextInvalid()) {
            return;
        }
        tutorialChat.showWithHueName(characterIcons[4], getString(messageIds[4]), new TutorialChat.OnFinishListener() {
            @Override
            public void onFinish() {
                // The counter shows remainingCount as it stands, which may already be below 5 if
                // fills were applied earlier. Zoom is enabled between 1x and 8x, and this fragment
                // becomes the zoom listener, so touch fills through onPaintViewTouch start from
                // here.
                countText.setText(String.valueOf(remainingCount));
                countText.setVisibility(View.VISIBLE);
                zoomAttacher.setZoomable(true);
                zoomAttacher.setMaximumScale(8);
                zoomAttacher.setMinimumScale(1.0f);
                zoomAttacher.setPhotoZoomListener(TutorialSecondFragment.this);
            }
        });
    }

    private void hideTouchCounter() {
        if (isContextInvalid()) {
            return;
        }
        // Runs when the count reaches 0: hides the counter and turns zoom off.
        countText.setVisibility(View.GONE);
        zoomAttacher.setZoomable(false);
        // Removing the listener stops onPaintViewTouch from being called, which ends free painting.
        zoomAttacher.setPhotoZoomListener(null);
    }

    private void showPublishCoachMark() {
        if (isContextInvalid()) {
            return;
        }
        // Restores the publish panel to full alpha and outlines it with a 10-unit rounded rect;
        // completing the mark starts a publishing save.
        ViewHelper.setAlpha(publishPanel, 1.0f);

        Rect globalRect = new Rect();
        publishPanel.getGlobalVisibleRect(globalRect);

        CoachMarkDialog dialog = new CoachMarkDialog();
        dialog.showRoundRect(CoachMarkInfo.CoachMarkHand.LEFT, globalRect, ScreenScaler.getInstance().scaleHeight(10), true);
        dialog.setCompletionListener(new CoachMarkDialog.CompletionListener() {
            @Override
            public void onCompleted() {
                SoundManager.getInstance().playButtonTap();
                saveWork(true);
            }
        });
        dialog.show(getChildFragmentManager(), "tutorial_publish");
    }

    // endregion [[ Coach Mark ]]

    public enum PaintType {UNDO, INSPIRE, LINE, PUBLISH, EXIT, PALETTE, NONE;}

    /**
     * Runs data set-up off the UI thread. doInBackground writes touchInfo, paletteManager,
     * lineData, palettePage and currentSlot on the worker thread, and onPostExecute then reads
     * them on the UI thread.
     */
    private class LoadWorkTask extends AsyncTask<Void, Void, Void> {

        private QuestRewardStack undoManager;
        private int touchCount;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (isCancelled()) {
                return null;
            }

            touchInfo = new PaintSlot();
            paletteManager = new PaletteManager();
            lineData = new IntValue(1);

            // With no saved work, touchInfo has no paint, palettePage keeps HISTORY, touchCount
            // stays 0, and no undo stack is taken.
            MyWork work = getWork();
            if (!ObjectUtils.isNull(work)) {
                // 지난 작업 데이터 로딩
                try {
                    // 컬러 히스토리
                    for (String header : TextUtil.splitTokens(work.getRecentColors(), "|")) {
                        // Recent colors are color ids separated by |. Each id the manager finds
                        // goes into the history; ids it does not know are skipped.
                        WorkColor slot = paletteManager.getColorById(Integer.parseInt(header));
                        if (!ObjectUtils.isNull(slot)) {
                            paletteManager.updateHistory(slot, false);
                        }
                    }

                    // 컬러 조회 인덱스
                    String[] pageSeqList = TextUtil.splitTokens(work.getRecentPalettes(), "|");
                    // The i-th seq becomes the index of the i-th page, so "3|12|7" sets pages 0, 1
                    // and 2 to 3, 12 and 7. A non-number, or more entries than pages, throws and
                    // ends the loop; entries already applied stay.
                    for (int i = 0; i < pageSeqList.length; i++) {
                        paletteManager.setPageIndex(PaletteInfo.PalettePage.values()[i], Integer.parseInt(pageSeqList[i]));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                palettePage = work.getPalettePage();
                lineData.setValue(work.getLineSeq());
                currentSlot = paletteManager.getColorById(work.getSelectColorSeq());
                // A selected color whose seq is 0 gets the current page's palette seq and is
                // enabled.
                if (currentSlot.getColorSeq() == 0) {
                    Palette palette = paletteManager.getPalette(palettePage);
                    currentSlot.setPaletteSeq(palette.getSeq());
                    currentSlot.setEnabled(true);
                }
                touchInfo.setPaint(currentSlot);

                touchCount = work.getTouchCount();

                if (!ObjectUtils.isNull(pendingResult)) {
                    undoManager = pendingResult.getEraser();
                    pendingResult = null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On cancel, only the loading dialog is hidden and no view set-up runs.
            if (isCancelled()) {
                LoadingDialog.hideLoading();
                return;
            }

            // Order matters. The adapter reads paletteManager, the zoom helper must exist before
            // the image callback resets the zoom, and the image load comes last because it starts
            // the tutorial chain.
            setupPaletteTabs();
            setupPaletteAdapter();
            setupPaintView(paletteManager, undoManager, touchCount);
            initZoomController();
            setUndoEnabled(paintView.hasUndo());
            loadCanvasImage();
        }
    }

    /**
     * The constructor runs where the task is created, on the UI thread through saveWork. It copies
     * what it needs from the paint view there, so doInBackground works from these copies plus
     * canvasInfo and paletteManager.
     */
    private class SaveWorkTask extends AsyncTask<Void, Void, Boolean> {

        private MyWork work;
        private boolean modified;
        private int[] pixels;
        private int[] workColors;
        private int[] subPixels;
        private int[] subWorkColors;
        private int touchCount;
        private Bitmap thumbnail;
        private QuestRewardStack undoManager;
        private ScoreCalculator exporter;

        private boolean publish;

        public SaveWorkTask(boolean publish) {
            LoadingDialog.showLoading();

            this.publish = publish;

            work = getWork();
            modified = paintView.hasUndo();

            pixels = paintView.getPixels();
            workColors = paintView.getWorkColors();
            subPixels = paintView.getSubPixels();
            subWorkColors = paintView.getSubWorkColors();
            touchCount = paintView.getTouchCount();
            undoManager = paintView.getUndoManager();

            // Scaled to 720 × 720 with filtering, whatever the source's aspect ratio.
            thumbnail = Bitmap.createScaledBitmap(paintView.getImg(), 720, 720, true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (isCancelled()) {
                return false;
            }
            if (ObjectUtils.isNull(work)) {
                return false;
            }

            // save thumbnail to internal
            try {
                BitmapFiles.saveToInternal(thumbnail, canvasInfo.getCanvasName(), 90);
                if (publish) {
                    // The score is built only for a publishing save.
                    exporter = new ScoreCalculator(paletteManager, canvasInfo, touchCount, workColors, subWorkColors);
                }
            } catch (Throwable t) {
                t.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (isCancelled()) {
                LoadingDialog.hideLoading();
                stats = ViewStats.Stats.NONE;
                return;
            }

            // Any open panel is closed before leaving.
            if (paintType != PaintType.NONE) {
                closePanel();
            }

            // A non-publishing save returns a null session whatever the outcome. A publishing one
            // returns a session only on success and shows a message otherwise.
            if (!publish) {
                submitResult(null, false);
            } else if (success) {
                GameSession result = new GameSession();
                result.setToolSetting(paletteManager);
                result.setBrush(exporter);
                result.setEraser(undoManager);
                result.setFilter(canvasInfo);
                result.setWork(work);
                result.setPalette(pixels);
                result.setMask(subPixels);
                submitResult(result, true);
            } else {
                // A missing work record gets the canvas-not-found message; any other failure gets
                // the keep-working message.
                if (ObjectUtils.isNull(work)) {
                    MessageDialog.showMessage(getString(R.string.error_not_found_canvas_message));
                } else {
                    MessageDialog.showMessage(getString(R.string.paint_please_working_message));
                }
            }

            // After the cancel check, loading is hidden and stats reset on every path.
            LoadingDialog.hideLoading();
            stats = ViewStats.Stats.NONE;
        }
    }

}
