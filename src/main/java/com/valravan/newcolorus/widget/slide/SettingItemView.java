/*
 * A settings row inflated from view_setting, with a title, a subtitle, a new badge, an on/off icon
 * and a switch. setupViews looks up the child views, so the setters work only after it has run.
 * Calling setSubTitleWithColor (also through setSubTitle), setOnOff or setSwitchListener makes
 * that part visible, and none of the setters shown hides it again. setNew shows or hides the badge
 * either way. The row height is fixed in onMeasure, whatever the parent asks for.
 */
package com.valravan.newcolorus.widget.slide;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.stroke.StrokeLinearLayout;

public class SettingItemView extends StrokeLinearLayout {

    private IconView newBadge;
    private IconView onOffIcon;
    private ResizeTextView titleView;
    private ResizeTextView subTitleView;
    private SwitchCompat switchView;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getInflateResourceId() {
        return R.layout.view_setting;
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);
        // Background, gravity and orientation are set in code, so every row gets a white,
        // vertically centred horizontal layout.
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);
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
        newBadge = (IconView) findViewById(R.id.setting_iconview_new);
        onOffIcon = (IconView) findViewById(R.id.setting_iconview_on_off);
        titleView = (ResizeTextView) findViewById(R.id.setting_resizetextview_title);
        subTitleView = (ResizeTextView) findViewById(R.id.setting_resizetextview_sub_title);
        switchView = (SwitchCompat) findViewById(R.id.setting_switchcompat);
    }

    @Override
    public void setupData() {
        super.setupData();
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

    // Row height is fixed to the scaled 88 units
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height spec is replaced. EXACTLY with the scaled value overrides wrap_content
        // or match_parent from the parent, while the width still follows widthMeasureSpec.
        super.onMeasure(widthMeasureSpec
                , MeasureSpec.makeMeasureSpec(ScreenScaler.getInstance().scaleHeight(88), MeasureSpec.EXACTLY));
    }


    /**
     * Attaching a listener is also what reveals the switch; no other shown setter changes its
     * visibility.
     */
    public void setSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
        switchView.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setNew(boolean isShow) {
        // GONE rather than INVISIBLE, so a hidden badge takes no space in the row.
        newBadge.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setSubTitle(String subTitle) {
        // Uses the default setting_sub_title colour; call setSubTitleWithColor directly to use
        // another colour.
        setSubTitleWithColor(subTitle, ContextCompat.getColor(getContext(), R.color.setting_sub_title));
    }

    public void setSubTitleWithColor(String subTitle, int color) {
        subTitleView.setText(subTitle);
        subTitleView.setTextColor(color);
        subTitleView.setVisibility(View.VISIBLE);
    }

    public void setOnOff(boolean isOn) {
        // The drawable and the 64 by 39 scaled size are set again on every call, and refresh is
        // then called.
        onOffIcon
                .setDrawableResId(isOn ? R.drawable.setting_on : R.drawable.setting_off)
                .setScaledSize(64, 39)
                .refresh();
        onOffIcon.setVisibility(View.VISIBLE);
    }

    public void setSwitch(boolean isOn) {
        // CompoundButton.setChecked fires the listener from setSwitchListener when the state
        // actually changes, so setting the initial state after attaching a listener produces a
        // callback.
        switchView.setChecked(isOn);
    }
}
