/*
 * Vertically centered button showing an icon above a label, plus a "new" badge, all inflated from
 * a layout. bind maps a SlideActionButtonType to its drawable and string, and setNewBadgeVisible
 * toggles the badge. Both rely on setupViews having already looked up the child views.
 */
package com.valravan.newcolorus.widget.slide;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicLinearLayout;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;

public class SlideActionButton extends BasicLinearLayout {

    /**
     * SlideActionView adds one button per constant in declaration order, so reordering the
     * constants moves the buttons left to right.
     */
    public enum SlideActionButtonType {
        GIFT, NOTI, ACHIEVEMENT, SETTING
    }

    private IconView iconView;
    private ResizeTextView nameText;
    private IconView newBadge;

    public SlideActionButton(Context context) {
        this(context, null);
    }

    public SlideActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);

        setGravity(Gravity.CENTER);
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

        iconView = (IconView) findViewById(R.id.slide_action_iconview_icon);
        newBadge = (IconView) findViewById(R.id.slide_action_iconview_new);
        nameText = (ResizeTextView) findViewById(R.id.slide_action_resizetextview_name);
    }

    @Override
    public void setupData() {
        super.setupData();

        // A scaled top margin of 10 separates the label from the icon.
        ScreenScaler.getInstance().setViewMarginScaledWidth(nameText, 0, 10, 0, 0);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
    }

    @Override
    public void onLayoutSize(int layoutWidth, int layoutHeight) {
        super.onLayoutSize(layoutWidth, layoutHeight);
    }

    @Override
    public void drawForeground(Canvas canvas, int layoutWidth, int layoutHeight) {
        super.drawForeground(canvas, layoutWidth, layoutHeight);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    /**
     * Every constant has a case, so the return after the switch exists only to satisfy the
     * compiler.
     */
    private int getIconResId(SlideActionButtonType type) {
        switch (type) {
            case GIFT:
                return R.drawable.slide_action_gift_icon;
            case NOTI:
                return R.drawable.slide_action_noti_icon;
            case ACHIEVEMENT:
                return R.drawable.slide_action_achievement_icon;
            case SETTING:
                return R.drawable.slide_action_setting_icon;
        }

        return R.drawable.slide_action_gift_icon;
    }

    /**
     * Mirrors getIconResId, with the same fallback to the gift entry after the switch.
     */
    private String getLabel(SlideActionButtonType type) {
        switch (type) {
            case GIFT:
                return getResources().getString(R.string.slide_action_gift);
            case NOTI:
                return getResources().getString(R.string.slide_action_noti);
            case ACHIEVEMENT:
                return getResources().getString(R.string.slide_action_achievement);
            case SETTING:
                return getResources().getString(R.string.slide_action_setting);
        }

        return getResources().getString(R.string.slide_action_gift);
    }

    public void bind(SlideActionButtonType type) {
        // The icon is given a scaled size of 97 by 96 and redrawn before the label text is set.
        iconView.setDrawableResId(getIconResId(type)).setScaledSize(97, 96).refresh();
        nameText.setText(getLabel(type));
    }

    public void setNewBadgeVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden badge takes up no space in the vertical layout.
        newBadge.setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public int getInflateResourceId() {
        return R.layout.button_slide_action;
    }
}
