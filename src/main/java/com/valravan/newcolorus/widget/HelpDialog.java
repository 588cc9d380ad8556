/*
 * Shows a small help popup with a title, a description and two controls that close it. newInstance
 * keeps both strings in fields. initViews looks up the five views. initListeners sizes the close
 * icon and close button and sets margins in screen-scaled units. initExtras attaches the click
 * handler, and setupViews plays the open sound and writes the stored strings into the text views.
 * setupViews, initListeners and initExtras all rely on the views found in initViews, so that hook
 * has to run first.
 */
package com.valravan.newcolorus.widget;

import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.manager.SoundManager;

public class HelpDialog extends BaseDialogFragment implements View.OnClickListener {

    private HexagonTextView closeButton;
    private IconView closeIcon;
    private ResizeTextView titleView;
    private ResizeTextView descriptionView;
    private TwoLineLinearLayout contentPanel;

    private String title;
    private String description;

    /**
     * Static factory that stores the strings directly in fields; a null title or description
     * reaches setText unchanged.
     */
    public static HelpDialog newInstance(String title, String description) {
        HelpDialog dialog = new HelpDialog();
        dialog.setTitle(title);
        dialog.setDescription(description);
        return dialog;
    }

    @Override
    public void setupViews(View rootView) {
        super.setupViews(rootView);

        SoundManager.getInstance().playDialogOpen();

        titleView.setText(title);
        descriptionView.setText(description);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        closeButton = (HexagonTextView) rootView.findViewById(R.id.help_hexagontextview_close);
        closeIcon = (IconView) rootView.findViewById(R.id.help_iconview_close);
        titleView = (ResizeTextView) rootView.findViewById(R.id.help_resizetextview_title);
        descriptionView = (ResizeTextView) rootView.findViewById(R.id.help_resizetextview_description);
        contentPanel = (TwoLineLinearLayout) rootView.findViewById(R.id.help_twolinelinearlayout_content_panel);
    }

    @Override
    public void initListeners(View rootView) {
        super.initListeners(rootView);

        // The icon is a 116 by 116 square and the button 285 by 97, both scaled from screen
        // height; the margins below are scaled from screen width instead.
        ScreenScaler.getInstance().setViewSizeScaledHeight(closeIcon, 116, 116);
        ScreenScaler.getInstance().setViewSizeScaledHeight(closeButton, 285, 97);

        ScreenScaler.getInstance().setViewMarginScaledWidth(closeButton, 0, 50, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(titleView, 0, 10, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(descriptionView, 0, 30, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(contentPanel, 34, 0, 34, 0);
    }

    @Override
    public void initExtras(View rootView) {
        super.initExtras(rootView);

        closeButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    @Override
    public void clearCache() {
        super.clearCache();
    }

    /**
     * The icon and the hexagon button share this handler and both dismiss the dialog; the tap
     * sound plays first for any click, even an id the switch does not match.
     */
    @Override
    public void onClick(View v) {
        SoundManager.getInstance().playButtonTap();

        switch (v.getId()) {
            case R.id.help_hexagontextview_close:
            case R.id.help_iconview_close:
                this.dismiss();
                break;
        }
    }

    private void setDescription(String description) {
        this.description = description;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_help;
    }
}
