/*
 * An abstract palette panel shows a title bar with a countdown progress bar, a background image,
 * and a two-row grid of nine color circles framed by two support views that subclasses build.
 * initStyle creates the view maps and initListeners looks up the child views, and buildColorPanel
 * (run from initAttributes) needs both, so those two must run first. setPalette binds data to
 * every circle and support view and, while the palette is usable, starts a WeakHandler tick every
 * 500 ms. Each tick redraws the title, progress bar and right support view. Clicks and palette
 * state changes are reported through OnPaletteListener.
 */
package com.valravan.newcolorus.widget.palette;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.impl.MessageCallback;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.WeakHandler;
import com.valravan.newcolorus.common.util.animation.ScaleTouchListener;
import com.valravan.newcolorus.common.widget.OutlineTextView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.dto.WorkColor;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.PaletteInfo;
import com.valravan.newcolorus.manager.SoundManager;

import java.util.HashMap;

/**
 * Subclasses supply the two support views, their selected look and what a click on them means;
 * this class owns the layout, the countdown and color selection.
 */
public abstract class PaletteView extends BaseFrameLayout implements View.OnClickListener, MessageCallback {

    /**
     * Stays null until setPalette gets a non-null palette, and is nulled again in
     * releaseResources; onMessage checks it before doing anything.
     */
    private Palette palette;
    private OnPaletteListener listener;
    /**
     * Created lazily by setPalette; message 0 is the refresh tick. After releaseResources it is
     * null, and the next setPalette creates a new one.
     */
    private WeakHandler handler;

    private LoadImageView bgImageView;
    private LinearLayout colorPanel;
    /**
     * Keys run 0 to 8 in grid order and match the work index passed to palette.getWork;
     * supportViews is keyed 0 and 1, the PaletteSupportType ordinals.
     */
    private HashMap<Integer, ColorView> colorViews;
    private HashMap<Integer, FrameLayout> supportViews;
    private OutlineTextView titleView;
    private ProgressBar progressBar;
    private View dividerView;
    private ScaleTouchListener colorSelector;
    /**
     * Set from the visible argument of setPalette and used only in the branches that show no
     * countdown.
     */
    private boolean showDivider;


    public PaletteView(Context context) {
        this(context, null);
    }

    public PaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
	public void initAttributes(AttributeSet attrs) {
		super.initAttributes(attrs);

        this.applyTitleVisibility();
        this.buildColorPanel();
	}

	@Override
	public void readAttributes(AttributeSet attrs) {
		super.readAttributes(attrs);
	}

	@Override
	public void initStyle() {
		super.initStyle();

        this.colorViews = new HashMap<>();
        this.supportViews = new HashMap<>();
        // Shared with subclasses through bindSupportView and used here to play a release animation
        // on the newly selected circle.
        this.colorSelector = new ScaleTouchListener.Builder().build();
	}
	
	@Override
	public void initListeners() {
		super.initListeners();

        this.bgImageView = (LoadImageView) this.findViewById(R.id.palette_loadimageview_bg);
        this.colorPanel = (LinearLayout) this.findViewById(R.id.palette_linearlayout_color_panel);
        this.titleView = (OutlineTextView) this.findViewById(R.id.palette_outlinetextview_title);
        this.progressBar = (ProgressBar) this.findViewById(R.id.palette_progressbar);
        this.dividerView = this.findViewById(R.id.palette_view_divider);
	}

	@Override
	public void initData() {
		super.initData();

        ScreenScaler.getInstance().setViewSizeScaledHeight(
                this.findViewById(R.id.palette_framelayout_title_panel), ViewGroup.LayoutParams.MATCH_PARENT, 54);
        ScreenScaler.getInstance().setViewSizeScaledHeight(
                this.dividerView, ViewGroup.LayoutParams.MATCH_PARENT, 2);
        ScreenScaler.getInstance().setViewPaddingScaled(this.colorPanel, 0, 24, 0, 24);
	}

	@Override
	public void initViews() {
		super.initViews();
	}

    @Override
    public int getInflateResourceId() {
        return R.layout.view_palette;
    }

	@Override
	public void updateSize(int width, int height) {
		super.updateSize(width, height);
	}

	@Override
	public void drawContent(Canvas canvas, int width, int height) {
		super.drawContent(canvas, width, height);
	}

	@Override
	public void onValueChanged(int key) {
		super.onValueChanged(key);
	}

	@Override
	public void releaseResources() {
        // The listener is dropped before the handler is detached, so anything that runs after
        // release finds no listener to notify.
        this.palette = null;
        this.listener = null;

        if (!ObjectUtils.isNull(this.handler)) {
            this.handler.detach();
            this.handler = null;
        }

		super.releaseResources();
	}

	@Override
	public void onClick(View v) {
        // The tap sound plays on every click, even when no listener is attached.
        SoundManager.getInstance().playButtonTap();

        // A circle holding a WorkColor selects it; a circle with no WorkColor asks the listener to
        // clear the current color.
        if (v instanceof ColorView) {
            if (!ObjectUtils.isNull(this.listener)) {
                ColorView colorView = (ColorView) v;
                if (!ObjectUtils.isNull(colorView.getWorkColor())) {
                    this.listener.onWorkColorChanged(this.palette, colorView.getWorkColor());
                } else {
                    this.listener.onWorkColorCleared();
                }
            }
        } else if (v instanceof FrameLayout) {
            if (!ObjectUtils.isNull(this.listener)) {
                // The tag is the support index stored by addSupportView and is used directly as an
                // ordinal into PaletteSupportType.values(), so indexes 0 and 1 must follow the
                // enum order.
                int type = (int) v.getTag(R.id.list_position);
                PaletteInfo.PaletteAction action = this.getSupportAction(PaletteInfo.PaletteSupportType.values()[type], this.palette);
                // The magic wand is reported as a color change, using an enabled WorkColor tied to
                // this palette's sequence, not as a palette action.
                if (action == PaletteInfo.PaletteAction.MAGIC_WAND) {
                    WorkColor magicColor = new WorkColor(this.palette.getSeq());
                    magicColor.setEnabled(true);
                    this.listener.onWorkColorChanged(this.palette, magicColor);
                } else {
                    this.listener.onPaletteAction(action, this.palette);
                }
            }
        }
	}

	@Override
	public void onMessage(Message msg) {
        // Without the guard, a tick arriving before the views are found or after release would
        // dereference nulls.
        if (!ObjectUtils.isNull(this.progressBar) && !ObjectUtils.isNull(this.palette)) {
            this.updateLoadImageVisibility();
            this.updateTitleAndDivider();

            // Only the right support view is refreshed on each tick; the other one is bound only
            // in setPalette.
            FrameLayout supportView = this.supportViews.get(PaletteInfo.PaletteSupportType.RIGHT.ordinal());
            this.onSupportViewReady(PaletteInfo.PaletteSupportType.RIGHT, supportView, this.palette);

            // Keep refreshing the remaining time while the palette is usable
            if (this.palette.isUsable()) {
                // The chain reschedules itself only while usable. On the first tick after the
                // palette stops being usable, the title is redrawn once more and the loop ends.
                this.handler.sendEmptyMessageDelayed(0, 500);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The background image is resized to the full measured height, so it covers the whole
        // panel, title area included.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredHeight = this.getMeasuredHeight();
        AppLog.error("height : " + measuredHeight);

        if (!ObjectUtils.isNull(this.bgImageView)) {
            ScreenScaler.getInstance().setViewSize(
                    this.bgImageView, ViewGroup.LayoutParams.MATCH_PARENT, measuredHeight);
        }
    }

    public void setOnPaletteListener(OnPaletteListener listener) {
        this.listener = listener;
    }

    /**
     * Re-applies the stored palette with a new divider flag; before any palette is set, setPalette
     * returns at once and nothing changes.
     */
    public void refresh(boolean visible) {
        this.setPalette(this.palette, visible);
    }

    public void setPalette(Palette palette, boolean visible) {
        // A null palette is ignored and the previous palette stays bound.
        if (ObjectUtils.isNull(palette)) return;

        this.palette = palette;
        this.showDivider = visible;

        if (ObjectUtils.isNull(this.handler)) {
            this.handler = new WeakHandler(this);
        }

        // Pending tick messages are always removed first, so repeated setPalette calls never run
        // two refresh chains at once; an unusable palette just stops the chain.
        if (this.palette.isUsable()) {
            this.handler.removeMessages(0);
            this.handler.sendEmptyMessageDelayed(0, 500);
        } else {
            this.handler.removeMessages(0);
        }

        // The background always loads; updateLoadImageVisibility then decides whether it is shown.
        this.bgImageView.loadFile(this.palette.getBackgroundPath(), ImageInfo.LoadImageType.ASSET).apply();
        this.updateLoadImageVisibility();
        this.updateTitleAndDivider();

        // Circle i is given palette work i; with nine circles this reads works 0 through 8.
        for (int i = 0; i < this.colorViews.size(); ++i) {
            ColorView colorView = this.getColorView(i);
            if (!ObjectUtils.isNull(colorView)) {
                colorView.setWorkColor(this.palette.getWork(i));
                colorView.setTag(R.id.list_position, i);
                colorView.setOnClickListener(this);
            }
        }

        // Both support views get onSupportViewReady, with the enum value matching their map key.
        for (int i = 0; i < this.supportViews.size(); ++i) {
            FrameLayout supportView = this.supportViews.get(i);
            this.onSupportViewReady(PaletteInfo.PaletteSupportType.values()[i], supportView, this.palette);
        }
    }

    /**
     * A null color unselects the right support view and every circle. Otherwise the support view
     * is selected only when the color is enabled and its palette sequence equals this palette's;
     * circles are matched by color sequence alone.
     */
    public void setWorkColor(WorkColor workColor) {
        if (ObjectUtils.isNull(workColor)) {
            FrameLayout supportView = this.supportViews.get(PaletteInfo.PaletteSupportType.RIGHT.ordinal());
            this.bindSupportView(supportView, this.palette, false, this.colorSelector);
            this.updateColorSelection(-1, false);
        } else {
            FrameLayout supportView = this.supportViews.get(PaletteInfo.PaletteSupportType.RIGHT.ordinal());
            this.bindSupportView(supportView, this.palette, workColor.isEnabled() && (this.palette.getSeq() == workColor.getPaletteSeq()), this.colorSelector);
            this.updateColorSelection(workColor.getColorSeq(), true);
        }
    }

    /**
     * Returns screen coordinates of a circle's visible area. The index must be a key from 0 to 8,
     * or get returns null and the call throws.
     */
    public Rect getColorViewRect(int index) {
        Rect rect = new Rect();
        this.colorViews.get(index).getGlobalVisibleRect(rect);
        return rect;
    }

    public Rect getSupportViewRect(int index) {
        Rect rect = new Rect();
        this.supportViews.get(index).getGlobalVisibleRect(rect);
        return rect;
    }

    private void applyTitleVisibility() {
        // Only TITLE shows the title; NONE and the default case both hide it.
        switch (this.getPaletteDisplayType()) {
            case NONE:
                this.titleView.setVisibility(View.GONE);
                break;

            case TITLE:
                this.titleView.setVisibility(View.VISIBLE);
                break;

            default:
                this.titleView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Row 0 is first built as C0 S C1 S C2 S C3. A spacer and then support 0 are inserted at the
     * front, and a spacer and support 1 are appended, giving Sup0 S C0 S C1 S C2 S C3 S Sup1. Row
     * 1 holds C4 to C8 with spacers between them.
     */
    private void buildColorPanel() {
        this.colorPanel.removeAllViews();

        // First row: 4 colors framed by the two support views; second row: 5 colors
        int[] pageColorCounts = { 4, 5 };
        int startCount = 0;
        int endCount = 0;

        for (int i = 0; i < pageColorCounts.length; ++i) {
            LinearLayout rowLayout = new LinearLayout(this.getContext());
            rowLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);

            // Example: for the second row startCount is 4 and endCount is 9, so circles take keys
            // 4 to 8.
            endCount = startCount + pageColorCounts[i];

            for (int j = startCount; j < endCount; ++j) {
                // Spacers go only between circles; the spacers next to the support views are added
                // separately.
                if (j != startCount) {
                    this.addSpacer(rowLayout);
                }
                this.addColorView(rowLayout, j);
            }

            if (i == 0) {
                this.addSpacerAt(rowLayout, 0);
                this.addSupportView(rowLayout, 0);
                this.addSpacer(rowLayout);
                this.addSupportView(rowLayout, 1);
            }

            startCount += pageColorCounts[i];
            this.colorPanel.addView(rowLayout);
        }
    }

    private void addSupportView(LinearLayout rowLayout, int index) {
        // At this point this.palette is usually still null, because the grid is built before
        // setPalette.
        FrameLayout supportView = this.createSupportView(PaletteInfo.PaletteSupportType.values()[index], this.palette);
        supportView.setTag(R.id.list_position, index);
        // Support 0 is inserted at position 0, ahead of the spacer that buildColorPanel just put
        // there; support 1 is appended at the end.
        if (index == 0) {
            rowLayout.addView(supportView, index);
        } else {
            rowLayout.addView(supportView);
        }
        ScreenScaler.getInstance().setViewSizeScaledHeight(
                supportView, 86, 86);
        this.supportViews.put(index, supportView);
    }

    private void addColorView(LinearLayout rowLayout, int index) {
        ColorView colorView = new ColorView(this.getContext());
        rowLayout.addView(colorView);
        ScreenScaler.getInstance().setViewSizeScaledHeight(
                colorView, 86, 86);
        this.colorViews.put(index, colorView);
    }

    private void addSpacer(LinearLayout rowLayout) {
        this.addSpacerAt(rowLayout, -1);
    }

    private void addSpacerAt(LinearLayout rowLayout, int index) {
        View spacer = new View(this.getContext());

        // addSpacer passes -1 and relies on isNoneId to pick the append branch.
        if (ObjectUtils.isNoneId(index)) {
            rowLayout.addView(spacer);
        } else {
            rowLayout.addView(spacer, index);
        }

        ScreenScaler.getInstance().setViewSizeScaledHeight(
                spacer, 28, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Passing visible false, as setWorkColor does with seq -1, unselects every circle. Circles
     * without a WorkColor are never selected.
     */
    private void updateColorSelection(int seq, boolean visible) {
        for (int i = 0; i < this.colorViews.size(); ++i) {
            ColorView colorView = this.colorViews.get(i);
            WorkColor color = colorView.getWorkColor();

            if (!ObjectUtils.isNull(color) && visible) {
                boolean selected = (seq == color.getColorSeq());
                if (selected && !ObjectUtils.isNull(this.colorSelector)) {
                    this.colorSelector.animateRelease(colorView, null);
                }

                colorView.setCircleSelected(selected);
            } else {
                colorView.setCircleSelected(false);
            }
        }
    }

    private ColorView getColorView(int index) {
        // An index at or past the size returns null; a negative index passes this check and the
        // map lookup then returns null.
        if (!ObjectUtils.isNull(this.colorViews) && index < this.colorViews.size()) {
            return this.colorViews.get(index);
        }
        return null;
    }

    private void updateLoadImageVisibility() {
        // The background shows only for a palette that is neither free nor usable.
        if (this.palette.isFree() || this.palette.isUsable()) {
            this.bgImageView.setVisibility(View.GONE);
        } else {
            this.bgImageView.setVisibility(View.VISIBLE);
        }
    }

    private void updateTitleAndDivider() {
        // Called on every tick, but ticks run only while usable, so a palette that is not the
        // user's own reports onPaletteChanged when its countdown lapses or when bound while
        // unusable.
        if (!this.palette.isMyPalette() && !this.palette.isUsable() && !ObjectUtils.isNull(this.listener)) {
            this.listener.onPaletteChanged(this.palette);
        }

        AppLog.error("palette name : " + this.palette.getDisplayTitle());
        AppLog.error("palette ishave : " + this.palette.isOwned());
        AppLog.error("palette isFree : " + this.palette.isFree());

        // Owned palettes with an expiry date either show a plain title once expired or a
        // countdown; owned palettes without an expiry date show a plain title in the purchased
        // colors.
        if (this.palette.isOwned()) {
            if (!ObjectUtils.isNull(this.palette.getExpiredDate())) {
                if (this.palette.isExpiredNow()) {
                    this.titleView.setTextColor(AndroidUtils.getColor(R.color.palette_title));
                    this.dividerView.setBackgroundColor(AndroidUtils.getColor(R.color.palette_divider));
                    this.titleView.setText(this.palette.getDisplayTitle());
                    this.titleView.hideOutlineText();

                    this.progressBar.setVisibility(View.GONE);
                    this.dividerView.setVisibility(this.showDivider ? View.VISIBLE : View.GONE);
                } else {
                    // Remaining time is in seconds and is narrowed to int later for the progress
                    // bar.
                    long remainTime = this.palette.getRemainingSeconds();
                    DateInfo.TimeType type = DateInfo.selectTimeType(remainTime);
                    String timeText = DateInfo.formatRelativeTime(remainTime);

                    this.titleView.setTextColor(AndroidUtils.getColor(R.color.palette_title_purchased));
                    this.titleView.setText(this.palette.getDisplayTitle() + " - " +
                            this.getContext().getString(R.string.palette_remain_time) + ": " + timeText);
                    this.titleView.showOutlineText();

                    // For HOU2 the bar is simply drawn full with the day drawable. Otherwise the
                    // maximum is capped at 3600 s: expiredSecond 7200 with 1800 s left gives max
                    // 3600 and a half bar, and expiredSecond 900 with 300 s left gives a one-third
                    // bar.
                    if (type == DateInfo.TimeType.HOU2) {
                        this.progressBar.setMax(1);
                        this.progressBar.setProgress(1);
                        this.progressBar.setProgressDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.progressbar_palette_day));
                    } else {
                        int max = 0;


                        // Any of the user's free-color passes fixes the maximum at 3600 whatever
                        // the palette's own expiry.
                        if (MyUser.getInstance().isColorFreeValid() || MyUser.getInstance().isNormalColorFreeValid() || MyUser.getInstance().isPatternColorFreeValid()) {
                            max = 3600;
                        } else {
                            if (this.palette.getExpiredSecond() > 3600) {
                                max = 3600;
                            } else {
                                max = this.palette.getExpiredSecond();
                            }
                        }

                        this.progressBar.setMax(max);
                        this.progressBar.setProgress((int) this.palette.getRemainingSeconds());
                        this.progressBar.setProgressDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.progressbar_palette_default));
                    }
                    this.progressBar.setVisibility(View.VISIBLE);

                    // While the countdown shows, the divider is always hidden, whatever
                    // showDivider says.
                    this.dividerView.setVisibility(View.GONE);
                }
            } else {
                this.titleView.setTextColor(AndroidUtils.getColor(R.color.palette_title_purchased));
                this.dividerView.setBackgroundColor(AndroidUtils.getColor(R.color.palette_purchased_divider));
                this.titleView.setText(this.palette.getDisplayTitle());
                this.titleView.hideOutlineText();

                this.progressBar.setVisibility(View.GONE);
                this.dividerView.setVisibility(this.showDivider ? View.VISIBLE : View.GONE);
            }
        } else {
            // An unowned but usable palette gets the same countdown and progress bar as an owned
            // palette that has not expired.
            if (this.palette.isUsable()) {
                long remainTime = this.palette.getRemainingSeconds();
                DateInfo.TimeType type = DateInfo.selectTimeType(remainTime);
                String timeText = DateInfo.formatRelativeTime(remainTime);

                this.titleView.setTextColor(AndroidUtils.getColor(R.color.palette_title_purchased));
                this.titleView.setText(this.palette.getDisplayTitle() + " - " +
                        this.getContext().getString(R.string.palette_remain_time) + ": " + timeText);
                this.titleView.showOutlineText();

                if (type == DateInfo.TimeType.HOU2) {
                    this.progressBar.setMax(1);
                    this.progressBar.setProgress(1);
                    this.progressBar.setProgressDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.progressbar_palette_day));
                } else {
                    int max = 0;

                    if (MyUser.getInstance().isColorFreeValid() || MyUser.getInstance().isNormalColorFreeValid() || MyUser.getInstance().isPatternColorFreeValid()) {
                        max = 3600;
                    } else {
                        if (this.palette.getExpiredSecond() > 3600) {
                            max = 3600;
                        } else {
                            max = this.palette.getExpiredSecond();
                        }
                    }

                    this.progressBar.setMax(max);
                    this.progressBar.setProgress((int) this.palette.getRemainingSeconds());
                    this.progressBar.setProgressDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.progressbar_palette_default));
                }
                this.progressBar.setVisibility(View.VISIBLE);

                this.dividerView.setVisibility(View.GONE);
            } else {
                // Free palettes use the purchased colors; others use the default title and divider
                // colors.
                if (this.palette.isFree()) {
                    this.titleView.setTextColor(AndroidUtils.getColor(R.color.palette_title_purchased));
                    this.dividerView.setBackgroundColor(AndroidUtils.getColor(R.color.palette_purchased_divider));
                } else {
                    this.titleView.setTextColor(AndroidUtils.getColor(R.color.palette_title));
                    this.dividerView.setBackgroundColor(AndroidUtils.getColor(R.color.palette_divider));
                }

                this.titleView.setText(this.palette.getDisplayTitle());
                this.titleView.hideOutlineText();

                this.progressBar.setVisibility(View.GONE);
                this.dividerView.setVisibility(this.showDivider ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Called once per support type while buildColorPanel builds the grid; the returned view's tag
     * and size are set here afterward.
     */
    protected abstract FrameLayout createSupportView(PaletteInfo.PaletteSupportType supportType, Palette palette);

    /**
     * Receives the selected state worked out in setWorkColor; only the right support view is bound
     * this way.
     */
    protected abstract void bindSupportView(FrameLayout supportView, Palette palette, boolean selected, ScaleTouchListener colorSelector);

    /**
     * Called for both support views from setPalette and for the right one on every refresh tick.
     */
    protected abstract void onSupportViewReady(PaletteInfo.PaletteSupportType supportType, FrameLayout supportView, Palette palette);

    /**
     * Maps a support view click to an action; MAGIC_WAND is turned into a color change by onClick.
     */
    protected abstract PaletteInfo.PaletteAction getSupportAction(PaletteInfo.PaletteSupportType supportType, Palette palette);

    /**
     * Chooses the title visibility in applyTitleVisibility. Any type other than TITLE hides the title.
     */
    protected abstract PaletteInfo.PaletteDisplayType getPaletteDisplayType();

    /**
     * onPaletteChanged comes from the title refresh, onWorkColorChanged from a circle or
     * magic-wand click, onPaletteAction from other support clicks, and onWorkColorCleared from an
     * empty circle.
     */
    public static interface OnPaletteListener {

        void onPaletteChanged(Palette palette);

        void onWorkColorChanged(Palette palette, WorkColor workColor);

        void onPaletteAction(PaletteInfo.PaletteAction action, Palette palette);

        void onWorkColorCleared();

    }
}
