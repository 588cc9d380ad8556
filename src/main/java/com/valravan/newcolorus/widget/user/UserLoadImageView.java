/*
 * A frame that stacks a circular profile image, an edge overlay and a crown icon, sized by its
 * parent's measure specs. bindUser chooses crown and edge drawables by level, loads the profile
 * URL or a default icon, and returns the image's Options chain. After measuring, the measured
 * width is divided by a scaled 178 to give a rate. The crown size and the margin of the image and
 * edge follow from that rate. List mode skips this layout step, and updateSize and drawContent log
 * the sizes they receive.
 */
package com.valravan.newcolorus.widget.user;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.ImageUrlBuilder;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.stroke.CircleStrokeLoadImageView;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.dto.user.User;

public class UserLoadImageView extends BaseFrameLayout {

    protected CircleStrokeLoadImageView strokeImage;
    protected IconView edgeIcon;
    protected IconView crownIcon;

    private boolean listMode;

    public UserLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Off by default; setList(true) makes onMeasure leave the children's sizes and margins
        // untouched.
        listMode = false;
    }
    public UserLoadImageView(Context context) {
        this(context, null);
    }


    /**
     *  LIFE CYCLE =====================================================================================
     */

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
    }

    @Override
    public void initStyle() {
        super.initStyle();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        this.strokeImage = new CircleStrokeLoadImageView(getContext());
        this.edgeIcon = new IconView(getContext());
        this.crownIcon = new IconView(getContext());
        addView(strokeImage);
        // Added with FrameLayout's default params, which match the parent, so the edge overlay
        // covers the whole frame.
        addView(edgeIcon);
        // Gravity 1 centers the crown horizontally; its 0x0 size is replaced in layoutViews.
        addView(crownIcon, new FrameLayout.LayoutParams(0, 0, 1));
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void updateSize(int width, int height) {
        super.updateSize(width, height);
        // Debug logging only; the base class does the work.
        AppLog.debug("circleTest drawSet : " + width + " / " + height);
    }

    @Override
    public void drawContent(Canvas canvas, int width, int height) {
        super.drawContent(canvas, width, height);
        AppLog.debug("circleTest drawCanvas : " + width + " / " + height);
    }

    @Override
    public void onValueChanged(int value) {
        super.onValueChanged(value);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    /**
     * OVERRIDE METHODS ================================================================================================
     */

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the parent's specs first, so the child layout below follows the width just
        // measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isListMode()) {
            int parentWidth = getMeasuredWidth();
            getMeasuredHeight();
            // Worked case at unit scale: width 178 gives rate 1, margin 28 and a 68x37 crown;
            // width 89 gives rate 0.5, margin 14 and 34x18, since 18.5 truncates to 18.
            float widthRate = ((float) parentWidth / ScreenScaler.getInstance().scaleHeight(178));
            layoutViews(parentWidth, widthRate);
        }
    }

    public boolean isListMode() {
        return this.listMode;
    }

    /**
     * Set before this view is measured so that list mode skips the child layout.
     */
    public void setList(boolean value) {
        this.listMode = value;
    }

    public CircleStrokeLoadImageView.Options showUser(UserRank user) {
        // strokeWidth defaults to 0.
        return showUser(user, 0);
    }

    public CircleStrokeLoadImageView.Options showUser(UserRank user, int strokeWidth) {
        // The user must be non-null; the thumbnail path goes through ImageUrlBuilder before
        // binding.
        return bindUser(ImageUrlBuilder.buildUrl(user.getProfileThumb()), user.getCrown(), user.getEdge(), strokeWidth);
    }

    public CircleStrokeLoadImageView.Options showUserSized(UserRank user) {
        return showUserSized(user, 0);
    }
    public CircleStrokeLoadImageView.Options showUserSized(UserRank user, int strokeWidth) {
        // Binds exactly as showUser does.
        return bindUser(ImageUrlBuilder.buildUrl(user.getProfileThumb()), user.getCrown(), user.getEdge(), strokeWidth);
    }

    public CircleStrokeLoadImageView.Options showUser(User user, int strokeWidth) {
        return bindUser(ImageUrlBuilder.buildUrl(user.getProfileThumb()), user.getCrown(), user.getEdge(), strokeWidth);
    }

    protected CircleStrokeLoadImageView.Options bindUser(String imageUrl, int crown, int edge, int strokeWidth) {
        // Level 1 and 2 map to their own drawables, any value of 3 or more maps to level 3, and 0
        // or below clears the icon; for example, edge 4 shows trophy_edge_3.
        if (crown == 1) {
            crownIcon.setDrawableResId(R.drawable.trophy_crown_1).refresh();
        } else if (crown == 2) {
            crownIcon.setDrawableResId(R.drawable.trophy_crown_2).refresh();
        } else if (crown == 3 || crown > 3) {
            crownIcon.setDrawableResId(R.drawable.trophy_crown_3).refresh();
        } else {
            crownIcon.clearImage();
        }
        if (edge == 1) {
            edgeIcon.setDrawableResId(R.drawable.trophy_edge_1).refresh();
        } else if (edge == 2) {
            edgeIcon.setDrawableResId(R.drawable.trophy_edge_2).refresh();
        } else if (edge == 3 || edge > 3) {
            edgeIcon.setDrawableResId(R.drawable.trophy_edge_3).refresh();
        } else {
            edgeIcon.clearImage();
        }
        // A null or empty URL falls back to the default profile icon. Both branches use a silver
        // stroke whose width ScreenScaler scales.
        if (ObjectUtils.isNull(imageUrl) || imageUrl.equals("")) {
            return strokeImage.withResource(R.drawable.default_profile_icon)
                    .setColorAndWidth(ContextCompat.getColor(getContext(), R.color.common_silver), ScreenScaler.getInstance().scaleHeight(strokeWidth)).reset().withPressed();
        } else {
            return strokeImage.withSource(imageUrl, ImageInfo.LoadImageType.URL)
                    .setColorAndWidth(ContextCompat.getColor(getContext(), R.color.common_silver), ScreenScaler.getInstance().scaleHeight(strokeWidth)).reset().withPressed();
        }
    }

    public void layoutViews(int parentWidth, float widthRate) {
        // The margin is 28 times the rate, truncated, and is handed to setViewMarginDp for both
        // the image and the edge overlay.
        int crownMargin = (int) (28f * widthRate);
        ScreenScaler.getInstance().setViewSizeScaledHeight(crownIcon, (int) (68f * widthRate), (int) (37f * widthRate));
        ScreenScaler.getInstance().setViewMarginDp(strokeImage, crownMargin);
        ScreenScaler.getInstance().setViewMarginDp(edgeIcon, crownMargin);
    }
}
