/*
 * Placeholder content showing an image, an HTML description and an optional action button, taken
 * from the view_empty layout. setupViews finds the three children by id, setupData sizes and
 * spaces them through ScreenScaler, and setupListeners routes the button's clicks to onClick.
 * onClick plays a tap sound and forwards to the ActionListener given through setAction. setContent
 * fills the image and text; setAction shows or hides the button.
 */
package com.valravan.newcolorus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicLinearLayout;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedTextView;
import com.valravan.newcolorus.manager.SoundManager;

public class EmptyView extends BasicLinearLayout implements View.OnClickListener {

  private ActionListener actionListener;

  private LoadImageView imageView;
  private ResizeTextView descriptionView;
  private RoundedTextView actionButton;

  public EmptyView(Context context) {
    this(context, null);
  }

  public EmptyView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void initialize(AttributeSet attrs) {
    super.initialize(attrs);

    // Children are stacked vertically and centred in both directions.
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

    imageView = (LoadImageView) findViewById(R.id.empty_loadimageview_img);
    descriptionView = (ResizeTextView) findViewById(R.id.empty_resizetextview_description);
    actionButton = (RoundedTextView) findViewById(R.id.empty_roundedtextview_action);
  }

  @Override
  public void setupData() {
    super.setupData();

    // Values are base units that ScreenScaler converts. setupViews must have run first, because
    // the three fields are dereferenced here without a null check.
    ScreenScaler.getInstance().setViewSizeScaledHeight(actionButton, LayoutParams.WRAP_CONTENT, 80);
    ScreenScaler.getInstance().setViewMarginScaledWidth(descriptionView, 0, 60, 0, 0);
    ScreenScaler.getInstance().setViewMarginScaledWidth(actionButton, 0, 84, 0, 0);
    ScreenScaler.getInstance().setViewPaddingScaled(actionButton, 80, 0, 80, 0);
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
  public void onClick(View v) {

    // The sound plays for any clicked view, before the id is checked.
    SoundManager.getInstance().playButtonTap();

    switch (v.getId()) {
      case R.id.empty_roundedtextview_action:
        // With no listener set, a tap only plays the sound.
        if(false == ObjectUtils.isNull(actionListener)) {
          actionListener.onAction();
        }
        break;
      default:
    }
  }

  public void setAction(String action, ActionListener actionListener) {

    this.actionListener = actionListener;
    // A null listener hides the button and leaves its text unchanged. Call this after setupViews so
    // actionButton exists.
    if(ObjectUtils.isNull(actionListener)) {
      actionButton.setVisibility(GONE);
    } else {
      actionButton.setText(action);
      actionButton.setVisibility(VISIBLE);
    }
  }

  public void setContent(int id, String description) {

    try {
      // The image size comes from ImageManager's dimensions for the same resource id. Any failure
      // in loading or HTML parsing is printed and swallowed, so the view can be left partly
      // updated, such as a new image with the old text.
      imageView.loadResource(id).sizeRes(ImageManager.getResourceWidth(id), ImageManager.getResourceHeight(id)).apply();
      descriptionView.setText(TextUtil.fromHtml(description));
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }

  /**
   * Callback fired when the action button is tapped.
   */
  public static interface ActionListener {
    public void onAction();
  }

  @Override
  public int getInflateResourceId() {
    // Layout resource id handed to the base class; setupViews looks up the three child ids in it.
    return R.layout.view_empty;
  }
}
