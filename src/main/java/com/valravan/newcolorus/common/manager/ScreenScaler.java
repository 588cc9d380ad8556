/*
 * Converts design-time sizes to pixels for the current screen and applies them to view sizes,
 * margins and padding. Sizes are scaled against a 720x1280 reference: scaleWidth uses the width
 * ratio alone, scaleHeight uses the smaller of the width and height ratios, and dpToPx halves the
 * value before multiplying by display density. The view helpers pick one of these conversions and
 * pass the result to setViewSize, setViewMarginScaled or setViewPadding, which write raw pixel
 * values. MATCH_PARENT and WRAP_CONTENT pass through every conversion unchanged.
 */
package com.valravan.newcolorus.common.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.common.info.ObjectUtils;

public class ScreenScaler {

    /**
     * getHalfValue divides by this, so dpToPx converts half the given value. For example, 48
     * becomes 24, which is 72 px at a density of 3.0.
     */
    private final float scaleFactor = 2.0f;

    private ScreenScaler() {
    }

    private static class ScreenScalerHolder {
        private static final ScreenScaler instance = new ScreenScaler();
    }

    public static ScreenScaler getInstance() {
        return ScreenScalerHolder.instance;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public int getScreenWidth() {
        if (ObjectUtils.isNull(GlobalApplication.getInstance())) {
            return 0;
        }

        // Below API 13 the size comes from the window service's default Display; from 13 on it
        // comes from the resources' DisplayMetrics. A null application yields 0, which makes every
        // ratio 0.
        return Build.VERSION.SDK_INT < 13
                ? ((WindowManager) GlobalApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()
                : GlobalApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public int getScreenHeight() {
        if (ObjectUtils.isNull(GlobalApplication.getInstance())) {
            return 0;
        }

        return Build.VERSION.SDK_INT < 13
                ? ((WindowManager) GlobalApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight()
                : GlobalApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    public int dpToPx(int sizeDp) {
        if (sizeDp == 0) {
            return 0;
        }

        if (isValidSize(sizeDp)) {
            return (int) toPx(getHalfValue(sizeDp));
        } else {
            return sizeDp;
        }
    }

    public int scaleWidth(int originalSize) {
        if (originalSize == 0) {
            return 0;
        }

        if (isValidSize(originalSize)) {
            int size = (int) (originalSize * getBaseScale());

            // Truncation can turn a small non-zero size into 0, so it is raised to 1. On a
            // 480-wide screen the ratio is 0.667, so 100 becomes 66 and 1 becomes 1. With a null
            // application, every valid non-zero size comes out as 1.
            return size == 0 ? 1 : size;
        } else {
            return originalSize;
        }
    }

    public int scaleHeight(int originalSize) {
        if (originalSize == 0) {
            return 0;
        }

        if (isValidSize(originalSize)) {
            // getScale takes the smaller ratio. On a 1080x2340 screen the ratios are 1.5 and 1.83,
            // so 1.5 is used and a height of 100 becomes 150.
            int size = (int) (originalSize * getScale());

            return size == 0 ? 1 : size;
        } else {
            return originalSize;
        }

    }

    public void setViewMarginDp(View view, int width, int height) {
        if (ObjectUtils.isNull(view)) {
            return;
        }

        // This overload writes the view's layout width and height, each passed through dpToPx.
        setViewSize(view, dpToPx(width), dpToPx(height));
    }

    public void setViewMarginScaledWidth(View view, int width, int height) {
        if (ObjectUtils.isNull(view)) {
            return;
        }

        setViewSize(view, scaleWidth(width), scaleWidth(height));
    }

    public void setViewSizeScaledHeight(View view, int width, int height) {
        if (ObjectUtils.isNull(view)) {
            return;
        }

        setViewSize(view, scaleHeight(width), scaleHeight(height));
    }

    public void setViewSize(View view, int width, int height) {
        if (ObjectUtils.isNull(view)) {
            return;
        }

        // The view must already have layout params. They are changed and then handed back through
        // setLayoutParams so the view requests a new layout.
        ViewGroup.LayoutParams params = view.getLayoutParams();

        params.width = width;
        params.height = height;

        view.setLayoutParams(params);
    }

    public void setViewMarginDp(View view, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        if (ObjectUtils.isNull(view)) {
            return;
        }

        // The five-argument overload converts its margins with scaleWidth.
        // setViewMarginScaledWidth uses scaleHeight, and all the one-margin overloads below route
        // through it.
        setViewMarginScaled(view, scaleWidth(leftMargin), scaleWidth(topMargin), scaleWidth(rightMargin), scaleWidth(bottomMargin));
    }

    public void setViewMarginScaledWidth(View view, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        if (ObjectUtils.isNull(view)) {
            return;
        }

        setViewMarginScaled(view, scaleHeight(leftMargin), scaleHeight(topMargin), scaleHeight(rightMargin), scaleHeight(bottomMargin));
    }

    public void setViewMarginDp(View view, int margin) {
        setViewMarginScaledWidth(view, margin, margin, margin, margin);
    }

    public void setViewMarginScaledWidth(View view, int margin) {
        setViewMarginScaledWidth(view, margin, margin, margin, margin);
    }

    public void setViewMarginScaled(View view, int margin) {
        setViewMarginScaledWidth(view, margin, margin, margin, margin);
    }

    public void setViewMarginScaled(View view, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        if (view == null) {
            return;
        }

        // The view's params must be MarginLayoutParams, or the cast throws ClassCastException. The
        // four values are written into that existing object in place.
        ViewGroup.MarginLayoutParams params = ViewGroup.MarginLayoutParams.class.cast(view.getLayoutParams());

        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        params.rightMargin = rightMargin;
        params.bottomMargin = bottomMargin;
    }

    public void setViewPaddingScaled(View view, int padding) {
        setViewPaddingScaledWidth(view, padding, padding, padding, padding);
    }

    public void setViewPaddingScaled(View view, int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
        setViewPaddingScaledWidth(view, leftPadding, topPadding, rightPadding, bottomPadding);
    }

    public void setViewPaddingScaledWidth(View view, int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
        if (ObjectUtils.isNull(view)) {
            return;
        }

        // All scaled padding helpers, including the one-value setViewPadding, convert through
        // scaleHeight. Only the five-argument setViewPadding applies raw pixels, and it has no
        // null check.
        setViewPadding(view, scaleHeight(leftPadding), scaleHeight(topPadding), scaleHeight(rightPadding), scaleHeight(bottomPadding));
    }

    public void setViewPadding(View view, int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
        view.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }

    public void setViewPadding(View view, int padding) {
        setViewPaddingScaledWidth(view, padding, padding, padding, padding);
    }

    public float toPx(float value) {
        return value * getDensity();
    }

    // Ratio of the screen to the 720x1280 reference layout
    private float getWidthRatio() {
        return getScreenWidth() / 720f;
    }

    private float getHeightRatio() {
        return getScreenHeight() / 1280f;
    }

    public float getScale() {
        return getWidthRatio() < getHeightRatio() ? getWidthRatio() : getHeightRatio();
    }

    private float getBaseScale() {
        return getWidthRatio();
    }

    /**
     * With no application instance the density is 0, so toPx and dpToPx then yield 0.
     */
    private float getDensity() {
        if (ObjectUtils.isNull(GlobalApplication.getInstance())) {
            return 0;
        }

        return GlobalApplication.getInstance().getResources().getDisplayMetrics().density;
    }

    private float getHalfValue(int value) {
        if (value == 0) {
            return 0;
        } else {
            return value / scaleFactor;
        }
    }

    private boolean isValidSize(int size) {
        // Only these two negative flags are excluded; any other negative value is scaled like a
        // size.
        return size != ViewGroup.LayoutParams.MATCH_PARENT && size != ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
