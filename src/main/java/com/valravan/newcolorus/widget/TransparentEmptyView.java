/*
 * An empty-state panel that stacks an icon, an HTML description and an optional action button
 * vertically in the center. Its children come from the layout returned by getInflateResourceId and
 * are looked up in setupViews. setupData then sizes the button and sets top margins, and
 * setupListeners routes button clicks to onClick. Callers fill the panel with
 * setIconAndDescription and setAction; a tap plays the tap sound and is passed on to the stored
 * OnActionListener.
 */
package com.valravan.newcolorus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicLinearLayout;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.manager.SoundManager;

public class TransparentEmptyView extends BasicLinearLayout implements View.OnClickListener {

    /**
     * Receives action button taps; while no listener is set, the button is hidden and nothing is
     * called.
     */
    public interface OnActionListener {
        void onAction();
    }

    private HexagonTextView actionButton;
    private IconView iconView;
    private ResizeTextView descriptionView;

    private TransparentEmptyView.OnActionListener actionListener;

    public TransparentEmptyView(Context context) {
        this(context, null);
    }

    public TransparentEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);

        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);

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

        // These lookups must run before setupData, setupListeners, setAction and
        // setIconAndDescription, which all use these fields without null checks.
        actionButton = (HexagonTextView) findViewById(R.id.transparent_empty_hexagontextview_action);
        iconView = (IconView) findViewById(R.id.transparent_empty_iconview_img);
        descriptionView = (ResizeTextView) findViewById(R.id.transparent_empty_resizetextview_description);
    }

    @Override
    public void setupData() {
        super.setupData();

        // size
        {
            // The button size of 285 by 97 is scaled by screen height, while the top margins below
            // (60 for the description, 84 for the button) are scaled by screen width.
            ScreenScaler.getInstance().setViewSizeScaledHeight(actionButton, 285, 97);
        }

        // margin
        {
            ScreenScaler.getInstance().setViewMarginScaledWidth(descriptionView, 0, 60, 0, 0);
            ScreenScaler.getInstance().setViewMarginScaledWidth(actionButton, 0, 84, 0, 0);
        }

    }

    @Override
    public void setupListeners() {
        super.setupListeners();

        actionButton.setOnClickListener(this);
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
    public int getInflateResourceId() {
        return R.layout.view_transparent_empty;
    }

    @Override
    public void onClick(View v) {
        // The sound plays for every click that reaches this method, before the id is checked.
        SoundManager.getInstance().playButtonTap();

        switch (v.getId()) {
            case R.id.transparent_empty_hexagontextview_action: {

                if(!ObjectUtils.isNull(actionListener)) {
                    actionListener.onAction();
                }

            }
            break;
        }

    }

    /**
     * A null listener hides the button and leaves its text unchanged; otherwise the title is shown
     * and later taps call listener.onAction. Calling again replaces the previous listener.
     */
    public void setAction(String title, TransparentEmptyView.OnActionListener listener) {
        this.actionListener = listener;

        if(ObjectUtils.isNull(listener)) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setText(title);
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    public void setIconAndDescription(int resourceId, String desciption) {

        try {
            // The icon is sized to the drawable resource's own width and height before refresh.
            iconView
                    .setDrawableResId(resourceId)
                    .setScaledSize(ImageManager.getResourceWidth(resourceId), ImageManager.getResourceHeight(resourceId))
                    .refresh();
            descriptionView.setText(TextUtil.fromHtml(desciption));

        } catch (Throwable e) {
            // Any Throwable from either step is only printed; a failure after the icon step leaves
            // the icon updated and the description unchanged.
            e.printStackTrace();
        }
    }
}
