/*
 * A vertical panel with a title and one content area that holds either a filter list or a
 * share-target list. Callbacks from both lists go to one outer PublishActionListener. actionType
 * starts as FILTER, and initialize shows the filter list and sets the title. showNextAction cycles
 * to the next action, swaps the child view, refreshes the title and notifies the listener. The
 * share list's image callback writes rewardEnabled, which the title then reads. While locked, the
 * panel and its children receive no touches.
 */
package com.valravan.newcolorus.widget.publish;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicLinearLayout;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.dto.Filter;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.FilterInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.SystemInfo;

import java.util.Locale;

/**
 * 게시물 액션 (필터, 공유)
 */

public class PublishActionView extends BasicLinearLayout {
    private ResizeTextView titleView;
    private FrameLayout contentPanel;

    /**
     * Decides which child is shown and which title is used; it changes only in setupAppearance and
     * showNextAction.
     */
    private PublishActionType actionType;
    private PublishActionListener listener;

    private PublishFilterView filterView;
    private PublishShareView shareView;
    /**
     * Stays null until setExceptFilters runs. It is passed unchanged to the filter list whenever
     * that list is shown or applyExceptFilters is called.
     */
    private FilterInfo.FilterType[] exceptFilters;

    private boolean locked;

    /**
     * Starts true in setupAppearance. The share list's createShareImage callback then overwrites
     * it with the useReward flag it receives.
     */
    private boolean rewardEnabled;

    /**
     * showNextAction walks this enum by ordinal, so declaration order sets the cycle FILTER,
     * SHARE, FILTER.
     */
    public enum PublishActionType {
        FILTER,
        SHARE;
    }

    /**
     * The host supplies the share image and text, receives chosen filters and is told after each
     * action switch.
     */
    public interface PublishActionListener {
        void onFilterSelected(Filter filter);

        Bitmap createShareImage(boolean useReward);

        String getShareText();

        void onActionChanged(PublishActionType type);
    }

    /**
     * The title follows actionType. For SHARE, the reward message appears only while rewardEnabled
     * is true and the user does not have enough points; otherwise the plain share title is used.
     */
    private void updateTitle() {
        switch (actionType) {
            case FILTER:
                titleView.setText(R.string.publish_action_filter);
                break;
            case SHARE:
                if (rewardEnabled && !MyUser.getInstance().hasEnoughPoints()) {
                    // Fills the format with the share reward amount, the plural name of the reward
                    // type and the days left to the user's goal, using Korean locale number
                    // formatting.
                    String message = String.format(
                            Locale.KOREA, AndroidUtils.getString2(R.string.publish_action_share_reward_message),
                            SystemInfo.snsShareIncrease, MoneyInfo.getMultipleName(SystemInfo.snsShareRewardType),
                            MyUser.getInstance().getRemainingDaysToGoal()
                    );
                    titleView.setText(message);
                } else {
                    titleView.setText(R.string.publish_action_share);
                }
                break;
        }
    }

    public PublishActionView(Context context) {
        this(context, null);
    }

    public PublishActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getInflateResourceId() {
        return R.layout.view_publish_action;
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(LinearLayout.VERTICAL);

        // The filter list is shown first, matching the FILTER default that setupAppearance sets.
        showFilterView();
        updateTitle();
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();
        actionType = PublishActionType.FILTER;
        rewardEnabled = true;
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void setupViews() {
        super.setupViews();
        titleView = (ResizeTextView) findViewById(R.id.publish_action_resizetextview_title);
        contentPanel = (FrameLayout) findViewById(R.id.publish_action_framelayout_content_panel);
    }

    @Override
    public void setupData() {
        super.setupData();
        // The content panel height is scaled from 180, and the two arrow views are sized 8x15 in
        // scaled units.
        ScreenScaler.getInstance().setViewSizeScaledHeight(contentPanel, -1, 180);
        ScreenScaler.getInstance().setViewSizeScaledHeight(findViewById(R.id.publish_action_arrowview_left), 8, 15);
        ScreenScaler.getInstance().setViewSizeScaledHeight(findViewById(R.id.publish_action_arrowview_right), 8, 15);
        ScreenScaler.getInstance().setViewMarginScaledWidth(titleView, 0, 0, 0, 12);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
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
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false from dispatch while locked means neither this panel nor its children
        // handle the event. A refused down event also stops the rest of that gesture from arriving
        // here.
        if (locked) {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (locked) {
            return false;
        }

        return super.onTouchEvent(ev);
    }


    /**
     * Kept as a field, so the inner filter and share callbacks forward to whichever listener is
     * set when they fire.
     */
    public void setOnPublishActionListener(PublishActionListener listener) {
        this.listener = listener;
    }

    /**
     * The array is only stored here. The visible filter list keeps its old items until
     * showFilterView or applyExceptFilters runs.
     */
    public void setExceptFilters(FilterInfo.FilterType... filterTypes) {
        exceptFilters = filterTypes;
    }

    /** 잠금 상태에서는 모든 터치 이벤트를 무시한다 */
    public void setLock(boolean locked) {
        this.locked = locked;
    }

    public void showNextAction() {
        // Wraps around at the end of the enum. FILTER (0) becomes SHARE because 1 < 2, and SHARE
        // (1) becomes FILTER because 2 is not < 2.
        int nextIndex = actionType.ordinal() + 1 < PublishActionType.values().length ? actionType.ordinal() + 1 : 0;
        actionType = PublishActionType.values()[nextIndex];

        switch (actionType) {
            case FILTER:
                showFilterView();
                break;
            case SHARE:
                showShareView();
                break;
        }
        updateTitle();
        // The listener is optional; switching works without one.
        if (!ObjectUtils.isNull(listener)) {
            listener.onActionChanged(actionType);
        }
    }

    public void resetFilterState() {
        if (!ObjectUtils.isNull(filterView)) {
            filterView.resetFilterState();
        }
    }
    /**
     * Each of these forwarders does nothing while filterView is null.
     */
    public void setQuadruple(boolean showIndicator) {
        if (!ObjectUtils.isNull(filterView)) {
            filterView.setQuadruple(showIndicator);
        }
    }

    /**
     * Reloads the filter list using the current exceptFilters.
     */
    public void applyExceptFilters() {
        if (!ObjectUtils.isNull(filterView)) {
            filterView.setFilterTypes(exceptFilters);
        }
    }

    /**
     * The filter list is created once and reused. Every call reloads its filters and puts it back
     * into the content panel.
     */
    private void showFilterView() {
        if (ObjectUtils.isNull(filterView)) {
            filterView = new PublishFilterView(getContext());
            filterView.setOnFilterListener(new PublishFilterView.PublishFilterListener() {
                @Override
                public void onFilterSelected(Filter filter) {
                    if (!ObjectUtils.isNull(listener)) {
                        listener.onFilterSelected(filter);
                    }
                }
            });
        }

        filterView.setFilterTypes(exceptFilters);
        // Clearing the panel first also detaches the reused view, because adding a view that still
        // has a parent throws IllegalStateException.
        contentPanel.removeAllViews();
        contentPanel.addView(filterView);
    }

    private void showShareView() {
        if (ObjectUtils.isNull(shareView)) {
            shareView = new PublishShareView(getContext());
            shareView.setOnShareListener(new PublishShareView.PublishShareListener() {
                @Override
                public Bitmap createShareImage(boolean useReward) {
                    // Stores the share list's reward choice and refreshes the title, so the share
                    // title matches the reward state passed to the host.
                    rewardEnabled = useReward;

                    updateTitle();
                    if (!ObjectUtils.isNull(listener)) {
                        return listener.createShareImage(useReward);
                    }

                    // With no host listener the image is null, and PublishShareView.shareTo then
                    // stops without sharing.
                    return null;
                }

                @Override
                public String getShareText() {
                    if (!ObjectUtils.isNull(listener)) {
                        return listener.getShareText();
                    }
                    return null;
                }
            });
        }

        // The share targets are reloaded each time this action is shown.
        shareView.refreshTargets();
        contentPanel.removeAllViews();
        contentPanel.addView(shareView);
    }
}
