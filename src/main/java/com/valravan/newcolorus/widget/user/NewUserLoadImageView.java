/*
 * A frame that stacks a circular profile image, an edge overlay and a crown icon, and sizes itself
 * from the image's load options rather than from its parent's measure specs. bindUser chooses
 * crown and edge drawables by level, loads the profile URL or a default icon, and returns the
 * image's Options chain for further setup. Each measure pass reads the option size and derives a
 * rate against a scaled width of 178. That rate yields the crown margin and icon size, which
 * layoutViews applies to the children. The sized flag from bindUser doubles the extra height on
 * the next measure.
 */
package com.valravan.newcolorus.widget.user;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.ImageUrlBuilder;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.common.widget.stroke.CircleStrokeLoadImageView;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.dto.user.User;

public class NewUserLoadImageView extends BaseFrameLayout {

    protected CircleStrokeLoadImageView strokeImage;
    protected IconView edgeIcon;
    protected IconView crownIcon;

    /**
     * Cached option size that layoutViews applies to the image and the edge overlay; refreshed in
     * onMeasure.
     */
    private int optionWidth;
    private int optionHeight;

    /**
     * Set by bindUser's sized argument and read only in onMeasure.
     */
    private boolean doubleHeight;

    public NewUserLoadImageView(Context context) {
        this(context, null);
    }

    public NewUserLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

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
        // Children are built here; the edge starts at 0x0 until layoutViews sizes it, and gravity
        // 1 centers the crown horizontally.
        strokeImage = new CircleStrokeLoadImageView(getContext());
        edgeIcon = new IconView(getContext());
        crownIcon = new IconView(getContext());
        addView(strokeImage);
        addView(edgeIcon, new FrameLayout.LayoutParams(0, 0));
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
        int optWidth = 0;
        int optHeight = 0;
        // Before the children exist or while options are null, the width and height stay 0.
        if (!ObjectUtils.isNull(strokeImage)) {
            LoadImageView.LoadOptions options = strokeImage.getOptions();
            if (!ObjectUtils.isNull(options)) {
                optWidth = options.getWidth();
                optHeight = options.getHeight();
            }
        }
        // The cache is refreshed only when the width differs, so a change in height alone leaves
        // the cached height as it was.
        if (optionWidth != optWidth) {
            this.optionWidth = optWidth;
            this.optionHeight = optHeight;
        }
        // Worked case at unit scale: option width 89 divided by 178 gives rate 0.5, crownMarginDp
        // 14 and a crown of 34x18.
        float widthRate = ((float) this.optionWidth / ScreenScaler.getInstance().scaleHeight(178));
        int crownMarginDp = (int) (28f * widthRate);
        int crownMargin = ScreenScaler.getInstance().scaleHeight(crownMarginDp);
        layoutViews(widthRate, crownMargin);
        // Doubled after layoutViews, so the children keep a single top margin and only the frame's
        // height gains a second margin. For example, height 100 with margin 20 measures 120, or
        // 140 when sized.
        if (this.doubleHeight) {
            crownMargin = crownMargin * 2;
        }
        // The incoming specs are ignored; both dimensions are forced to EXACTLY.
        super.onMeasure(MeasureSpec.makeMeasureSpec(optWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(optHeight + crownMargin, MeasureSpec.EXACTLY));
    }

    public CircleStrokeLoadImageView.Options showUser(UserRank user, boolean sized) {
        // strokeWidth defaults to 0.
        return showUser(user, sized, 0);
    }

    public CircleStrokeLoadImageView.Options showUser(UserRank user, boolean sized, int strokeWidth) {
        // The user must be non-null; the thumbnail path goes through ImageUrlBuilder before
        // binding.
        return bindUser(ImageUrlBuilder.buildUrl(user.getProfileThumb()), user.getCrown(), user.getEdge(), sized, strokeWidth);
    }

    public CircleStrokeLoadImageView.Options showUserSized(UserRank user, boolean sized) {
        return showUserSized(user, sized, 0);
    }
    public CircleStrokeLoadImageView.Options showUserSized(UserRank user, boolean sized, int strokeWidth) {
        // Same binding as showUser; the sized argument alone sets the extra height.
        return bindUser(ImageUrlBuilder.buildUrl(user.getProfileThumb()), user.getCrown(), user.getEdge(), sized, strokeWidth);
    }

    public CircleStrokeLoadImageView.Options showUser(User user, boolean sized) {
        return showUser(user, sized, 0);
    }

    public CircleStrokeLoadImageView.Options showUser(User user, boolean sized, int strokeWidth) {
        return bindUser(ImageUrlBuilder.buildUrl(user.getProfileThumb()), user.getCrown(), user.getEdge(), sized, strokeWidth);
    }

    public CircleStrokeLoadImageView.Options showUserSized(User user, boolean sized, int strokeWidth) {
        return bindUser(ImageUrlBuilder.buildUrl(user.getProfileThumb()), user.getCrown(), user.getEdge(), sized, strokeWidth);
    }

    /**
     * doubleHeight takes effect when this view is next measured.
     */
    protected CircleStrokeLoadImageView.Options bindUser(String imageUrl, int crown, int edge, boolean sized, int strokeWidth) {
        this.doubleHeight = sized;
        // Level 1 and 2 map to their own drawables, any value of 3 or more maps to level 3, and 0
        // or below clears the icon; for example, crown 5 shows trophy_crown_3.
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

    /**
     * Runs on every measure pass. It pushes the image and edge down by crownMargin so the crown
     * sits in the space above, and sizes the crown at 68x37 times widthRate.
     */
    public void layoutViews(float widthRate, int crownMargin) {
        ScreenScaler.getInstance().setViewMarginScaled(strokeImage, 0, crownMargin, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaled(edgeIcon, 0, crownMargin, 0, 0);
        ScreenScaler.getInstance().setViewSize(strokeImage, this.optionWidth, this.optionHeight);
        ScreenScaler.getInstance().setViewSize(edgeIcon, this.optionWidth, this.optionHeight);
        ScreenScaler.getInstance().setViewSizeScaledHeight(crownIcon, (int) (68f * widthRate), (int) (37f * widthRate));
    }
}
