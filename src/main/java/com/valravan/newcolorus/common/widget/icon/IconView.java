package com.valravan.newcolorus.common.widget.icon;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.valravan.newcolorus.AttrIds;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.basic.BaseImageView;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.animation.ScaleTouchListener;

/**
 * Image View 에 해당하는 base class
 */

public class IconView extends BaseFrameLayout {

  //Member Variables
  protected ObjectAnimator animationHandle; //이미지에 적용되는 애니메이션 동작 핸들러

  protected IconOptions options; //이미지 관련 설정 객체
  protected BaseImageView imageView; //이미지를 그리는 뷰 클래스
  protected Drawable drawable; //사용되는 이미지 객체

  protected ScaleTouchListener touchListener; //Scale 터치 이벤트를 세팅하기 위한 오브젝트

  //Constructors
  public IconView(Context context) { super(context, null); }
  public IconView(Context context, AttributeSet attrs) { super(context, attrs); }

  //Initialization Methods
  @Override
  public void initAttributes(AttributeSet attrs) {
    super.initAttributes(attrs);

    // The image view is created here, before readAttributes fills the options. loadDrawable then
    // runs again once the options are set.
    createImageView();
    loadDrawable();
  }

  @Override
  public void initStyle() {
    super.initStyle();

    //아이콘 관련 옵션 생성
    this.options = createOptions();

    //Scale 터치 이벤트 핸들러
    this.touchListener = new ScaleTouchListener.Builder().build();
  }

  @Override
  public void readAttributes(AttributeSet attrs) {
    super.readAttributes(attrs);
    if(ObjectUtils.isNull(attrs)) return;

    //속성 읽기
    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.IconView);

    // Size and drawable are read by index from AttrIds.Styleable.IconView. A missing drawable
    // gives -1 and a missing size gives 0.
    final int width = typedArray.getInt(2, 0);
    final int height = typedArray.getInt(0, 0);
    final int resourceId = typedArray.getResourceId(1, -1);

    typedArray.recycle();

    //기본 데이터 처리
    this.options.drawableResId = resourceId;
    // Both width and height are scaled by screen height, so the icon keeps its aspect ratio across
    // screens.
    this.options.width = ScreenScaler.getInstance().scaleHeight(width);
    this.options.height = ScreenScaler.getInstance().scaleHeight(height);
  }

  @Override
  public void initListeners() {
    super.initListeners();
  }

  @Override
  public void initData() {
    super.initData();
  }

  @Override
  public void releaseResources() {
    //이미지 해제
    clearImage();

    //Scale 터치 리스너 해제
    this.touchListener = null;

    super.releaseResources();
  }

  //Getters & Setters
  public void setAnim(ObjectAnimator animationHandle) {
    this.animationHandle = animationHandle;
  }

  protected IconOptions getOptions() { return this.options; }

  public IconOptions setDrawableResId(int id) {
    // The old image is cleared first. That also resets width and height to 0, so the size must be
    // set again after this call. Call refresh() to load the new id.
    clearImage();
    this.options.drawableResId = id;
    return this.options;
  }

  //Image 변환 관련 메소드
  /**
   * ImageView 의 ScaleType 을 지정하는 메소드
   * @param scaleType ImageView.ScaleType
   */
  public void setScaleType(ImageView.ScaleType scaleType) {
    if(ObjectUtils.isNull(this.imageView) == false)
      this.imageView.setScaleType(scaleType);
  }

  /**
   * 사용중인 Drawable 객체에 대해 ColorFilter 를 지정하는 메소드.
   * @param color 색상 (0 또는 -1 지정시 ColorFilter 해제)
   */
  @Override
  public void setColorFilter(int color) {
    applyColorFilter(color, PorterDuff.Mode.SRC_IN);
  }

  /**
   * 사용중인 Drawable 객체에 대해 ColorFilter 를 지정하는 메소드.
   * @param color 색상 (0 또는 -1 지정시 ColorFilter 해제)
   * @param mode PorterDuffMode 값
   */
  public void applyColorFilter(int color, PorterDuff.Mode mode) {
    if(ObjectUtils.isNull(this.drawable)) return;

    // Both 0 and -1 clear the filter. This means fully transparent black (0) and opaque white (-1)
    // can never be used as filter colors.
    if(color == -1 || color == 0) drawable.mutate().setColorFilter(null);
    else drawable.mutate().setColorFilter(color, mode);
  }

  /**
   * 현재 사용중인 이미지를 해제하는 메소드
   */
  public void clearImage() {
    // This resets the options: the id becomes -1 and the size goes back to 0, so a reloaded icon
    // fills the parent.
    resetState();
    if(ObjectUtils.isNull(this.imageView) == false) this.imageView.setImageDrawable(null);
    // Any running animation handle is also acted on when the image is cleared.
    if(ObjectUtils.isNull(this.animationHandle) == false) this.animationHandle.cancel();
  }

  //Helper Methods
  protected IconOptions createOptions() { return new IconOptions(); }

  /**
   * 옵션에 따라 Drawable 오브젝트를 로딩하여 ImageView 에 설정하는 메소드
   */
  protected void loadDrawable() {
    // The layout params are refreshed even when no drawable will be loaded.
    updateLayoutParams();

    if(ObjectUtils.isNull(this.options)) return;
    // This guard does not catch an id of -1. That value falls to getDrawable and fails inside the
    // try block.
    if(ObjectUtils.isNull(this.options.drawableResId)) return;

    try {
      this.drawable = ContextCompat.getDrawable(getContext(), this.options.drawableResId);
      this.imageView.setImageDrawable(this.drawable);

    } catch (Throwable e) {
      // Load failures are swallowed, and the image view keeps whatever it showed before.
      e.getStackTrace();
    }
  }

  /**
   * 지정된 옵션에 따라 Layout Params 를 갱신하는 메소드
   */
  protected void updateLayoutParams() {
    if(ObjectUtils.isNull(this.imageView)) return;

    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
    if(ObjectUtils.isNull(this.options) == false) {
      // A size of 0 means MATCH_PARENT on that axis, centered in the frame.
      if(this.options.width != 0) params.width = this.options.width;
      if(this.options.height != 0) params.height = this.options.height;
    }

    this.imageView.setLayoutParams(params);
  }

  //private Methods
  private void resetState() {
    if(ObjectUtils.isNull(this.options) == false) this.options.reset();
    if(ObjectUtils.isNull(this.drawable) == false) this.drawable = null;
  }

  private void createImageView() {
    this.imageView = new BaseImageView(getContext());
    addView(this.imageView);

    updateLayoutParams();
  }

  //Inner Classes
  public class IconOptions {
    private int drawableResId;
    private int width, height;

    public IconOptions setSize(int width, int height) {
      this.width = width;
      this.height = height;
      return this;
    }

    public IconOptions setScaledSize(int width, int height) {
      return setSize(ScreenScaler.getInstance().scaleHeight(width), ScreenScaler.getInstance().scaleHeight(height));
    }

    public int getWidth() {return this.width;}
    public int getHeight() {return this.height;}

    public void reset() {
      // -1 marks the state of having no drawable.
      drawableResId = -1;
      width = 0; height = 0;
    }

    /**
     * This reloads using the current options, so call it after setDrawableResId or setSize.
     */
    public void refresh() { loadDrawable(); }
  }

}
