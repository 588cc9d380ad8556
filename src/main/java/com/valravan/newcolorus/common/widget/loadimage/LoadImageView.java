/*
 * Shows an image from a resource, file, asset, web path, Uri or bitmap inside a frame that also
 * holds a hidden progress wheel, and can paint corner masks over it. Callers pick a source with
 * one of the load methods, which clear the previous image and reset the options. They then chain
 * LoadOptions setters and call apply, which runs loadImage. loadImage sizes and scales the inner
 * image view, then either sets the image directly or builds a Glide request that applyRequest
 * configures with cross-fade, cache signature, disk caching, size override and transformation.
 * Load failures reach the optional ErrorListener through onValueChanged(1), and dispatchDraw
 * paints the corner color over the four corners after the children are drawn.
 */
package com.valravan.newcolorus.common.widget.loadimage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valravan.newcolorus.AttrIds;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.basic.BaseImageView;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.animation.ScaleTouchListener;
import com.valravan.newcolorus.common.util.glide.RoundedCornersTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.lang.reflect.Field;

/**
 * LoadImageView is a view that loads an image from different types of sources.
 * <p>
 * LoadImageView also has round corner support by defining the colors and radius of the round corner.
 * The result is a customizable round rectangle.
 * <p>
 * LoadImageView also has size support (width and height)
 */

public class LoadImageView extends BaseFrameLayout {
    /**
     * Receives the error text when a Glide load fails; while it is null, failures are only logged.
     */
    private ErrorListener iconListener;
    /**
     * Built in initStyle and set to null in releaseResources.
     */
    private ScaleTouchListener requestOptions;

    // attributes
    protected String path;
    /**
     * -1 after a reset; read only when sourceType is RES.
     */
    protected int resourceId;
    protected Uri uri;
    /**
     * Owned by this view once passed to loadBitmap: resetState recycles it, so the caller must not
     * draw it after the next load, clear or release.
     */
    protected Bitmap bitmap;
    /**
     * Shared by every load method and handed to callers for chaining; reset on each clear, so
     * settings hold for one load only.
     */
    protected LoadOptions options;

    // views
    protected BaseImageView imageView;
    /**
     * Hidden by default; shown only when showProgress is set and a Glide request starts.
     */
    protected ProgressWheel progressWheel;

    public interface ErrorListener {
        void onError(String text);
    }

    public LoadImageView(Context context) {
        this(context, null);
    }

    public LoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
        // Views must exist first, because updateLayoutParams returns early and loadImage only
        // clears while imageView is null.
        createViews();
        updateLayoutParams();
        // If readAttributes set sourceType to RES from the src attribute, that resource is shown;
        // with sourceType still null, loadImage only clears.
        loadImage();
    }

    @Override
    public void initStyle() {
        super.initStyle();
        // resetState skips the options reset while options is null; the new LoadOptions below is
        // the one that readAttributes and the load methods write into.
        resetState();
        options = createOptions();
        requestOptions = new ScaleTouchListener.Builder().build();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
        // Without XML attributes, the options keep the values of the new LoadOptions.
        if (ObjectUtils.isNull(attrs)) {
            return;
        }

        // Each value is read by its index in the AttrIds styleable array, so these indices must
        // match that array's order.
        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.LoadImageView);
        boolean centerCrop = a.getBoolean(0, false);
        boolean animate = a.getBoolean(7, true);
        boolean noAnimation = a.getBoolean(5, false);
        boolean diskCache = a.getBoolean(6, true);
        int width = a.getInt(8, 0);
        int height = a.getInt(1, 0);
        int src = a.getResourceId(4, -1);
        int roundCornersColor = a.getResourceId(2, R.color.transparent);
        int roundCornersRadius = a.getInt(3, 0);
        a.recycle();

        // attributes
        this.resourceId = src;
        // A src id that isNoneId does not flag switches the source to RES; otherwise the source
        // type is left as it was.
        if (!(ObjectUtils.isNoneId(this.resourceId))) {
            this.options.sourceType = ImageInfo.LoadImageType.RES;
        }
        this.options.centerCrop = centerCrop;
        this.options.animate = animate;
        this.options.noAnimation = noAnimation;
        this.options.diskCache = diskCache;
        // Width, height and radius are all scaled by scaleHeight, the same factor for the width as
        // for the height.
        this.options.width = ScreenScaler.getInstance().scaleHeight(width);
        this.options.height = ScreenScaler.getInstance().scaleHeight(height);
        this.options.cornerColor = ContextCompat.getColor(getContext(), roundCornersColor);
        this.options.cornerRadius = ScreenScaler.getInstance().scaleHeight(roundCornersRadius);
        // A radius that scales to 0 or less turns the corner overlay off in dispatchDraw.
        this.options.roundCorners = this.options.cornerRadius > 0;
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
    public void initViews() {
        super.initViews();
    }

    @Override
    public void onValueChanged(int value) {
        super.onValueChanged(value);

        // 1 signals an image load error
        if (value == 1) {
            // The listener is optional; with none set, the error stops here.
            if (iconListener != null) {
                iconListener.onError("image load error");
            }
        }
    }

    @Override
    public void releaseResources() {
        // Clearing first cancels the Glide request on imageView and recycles any owned bitmap
        // before the listeners are dropped.
        clearImage();
        this.requestOptions = null;
        this.iconListener = null;
        super.releaseResources();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the corner paths land on top of the image.
        super.dispatchDraw(canvas);

        if (!ObjectUtils.isNull(this.options) && this.options.roundCorners) {
            int width = getWidth();
            int height = getHeight();
            int cornerColor = this.options.cornerColor;
            // arcTo takes the arc's bounding oval, whose side is the diameter: a radius of 10
            // gives a 20 by 20 box per corner.
            int cornerRadius = this.options.cornerRadius * 2;

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(cornerColor);

            Path path = new Path();

            // Top Left
            path.reset();
            // Each path starts at the view corner, runs to the arc's start, follows the quarter
            // arc and closes back to the corner, filling only the area outside the rounded edge.
            // With radius 10, the top-left path goes from (0,0) to (0,10), arcs to (10,0) and
            // closes.
            path.moveTo(0, 0);
            path.arcTo(new RectF(0, 0, cornerRadius, cornerRadius), 180, 90);
            path.close();
            canvas.drawPath(path, paint);

            // Top Right
            path.reset();
            path.moveTo(width, 0);
            // Angles run clockwise from the positive x axis in view space: 270 starts at the box's
            // top middle, 90 at its bottom middle and 0 at its right middle.
            path.arcTo(new RectF(width - cornerRadius, 0, width, cornerRadius), 270, 90);
            path.close();
            canvas.drawPath(path, paint);

            // Bottom Left
            path.reset();
            path.moveTo(0, height);
            path.arcTo(new RectF(0, height - cornerRadius, cornerRadius, height), 90, 90);
            path.close();
            canvas.drawPath(path, paint);

            // Bottom Right
            path.reset();
            path.moveTo(width, height);
            path.arcTo(new RectF(width - cornerRadius, height - cornerRadius, width, height), 0, 90);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    public void setOnIconListener(ErrorListener listener) {
        this.iconListener = listener;
    }

    /**
     * Returns the live options object; changes take effect on the next apply.
     */
    public LoadOptions getOptions() {
        return this.options;
    }

    /**
     * Picks the transformation for applyRequest: an explicit one from transform wins, then
     * circleCrop yields a new RoundedCornersTransformation; otherwise, or when the context or
     * options are missing, it returns null and no transform is added.
     */
    private BitmapTransformation getTransformation() {
        if (ObjectUtils.isNull(getContext()) ||
                ObjectUtils.isNull(getContext().getApplicationContext()) ||
                ObjectUtils.isNull(this.options)) {
            return null;
        } else if (!ObjectUtils.isNull(this.options.transformation)) {
            return this.options.transformation;
        } else if (this.options.circleCrop) {

            RoundedCornersTransformation myTransformation =
                    new RoundedCornersTransformation(getContext().getApplicationContext());

            return myTransformation;
        }

        return null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    // resets the state and clears the image shown in the image view
    public void clearImage() {
        resetState();

        if (!ObjectUtils.isNull(imageView)) {

            // Cancels any pending Glide load on this view, so a late result cannot fill the
            // cleared view.
            Glide.clear(imageView);

            // Both the background and the image are cleared, because RES loads without animate use
            // the background while Glide and BITMAP loads set the image.
            imageView.setBackgroundDrawable(null);
            imageView.setImageBitmap(null);
            imageView.setBackgroundColor(Color.TRANSPARENT);
            imageView.setBackgroundResource(0);
        }
    }

    /**
     * Each load method clears the view and resets the options first, so options must be set on the
     * returned object afterwards; nothing loads until apply.
     */
    public LoadOptions loadResource(int resId) {
        clearImage();
        this.resourceId = resId;
        this.options.sourceType = ImageInfo.LoadImageType.RES;
        return this.options;
    }

    /**
     * type decides how loadImage turns path into a Glide model, for example FILE, ASSET, URL or
     * FULL_URL.
     */
    public LoadOptions loadFile(String path, ImageInfo.LoadImageType type) {
        clearImage();
        this.path = path;
        this.options.sourceType = type;
        return this.options;
    }

    /**
     * The bitmap is set directly, without Glide, progress or transformations.
     */
    public LoadOptions loadBitmap(Bitmap bitmap) {
        clearImage();
        this.bitmap = bitmap;
        this.options.sourceType = ImageInfo.LoadImageType.BITMAP;
        return this.options;
    }

    /**
     * Subclasses can return their own options type; the object is created once and reused across
     * loads.
     */
    protected LoadOptions createOptions() {
        return new LoadOptions();
    }

    /**
     * The image view is added first, so the progress wheel, added second, draws above it.
     */
    protected void createViews() {
        if (ObjectUtils.isNull(getContext())) {
            return;
        }

        imageView = new BaseImageView(getContext());
        addView(imageView);

        progressWheel = new ProgressWheel(getContext());
        progressWheel.setBarColor(AndroidUtils.getColor(R.color.progress_wheel));
        progressWheel.setLinearProgress(true);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Sizes are given in dp and converted to pixels: at density 2, the 28 dp radius is 56 px,
        // the 4 dp bar is 8 px and the 80 dp box is 160 px.
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, dm);
        progressWheel.setCircleRadius(radius);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm);
        progressWheel.setBarWidth(size);
        progressWheel.setRimWidth(size);
        progressWheel.setVisibility(GONE);
        int progressWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, dm);
        int progressHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, dm);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(progressWidth, progressHeight, Gravity.CENTER);
        addView(progressWheel, params);
    }

    protected void loadImage() {
        // A missing context, view, options or source type clears the view instead of loading.
        if (ObjectUtils.isNull(getContext()) ||
                ObjectUtils.isNull(getContext().getApplicationContext()) ||
                ObjectUtils.isNull(this.imageView) ||
                ObjectUtils.isNull(this.options) ||
                ObjectUtils.isNull(this.options.sourceType)) {
            clearImage();
            return;
        }

        // Layout params are rebuilt on each load, because the size options may have changed since
        // the views were created.
        updateLayoutParams();

        if (this.options.centerCrop) {
            this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        switch (this.options.sourceType) {
            case RES:
                // Without animate, the resource becomes the background, so the scale type and
                // Glide options do not affect it.
                if (this.options.animate) {
                    applyRequest(Glide.with(getContext().getApplicationContext()).load(this.resourceId));
                } else {
                    this.imageView.setBackgroundResource(this.resourceId);
                }
                break;
            case FILE:
                applyRequest(Glide.with(getContext().getApplicationContext()).load("file://" + this.path));
                break;
            case ASSET:
                // path is relative to the app's assets folder.
                applyRequest(Glide.with(getContext().getApplicationContext()).load("file:///android_asset/" + this.path));
                break;
            case URL:
                // path is appended to a fixed base address with no separator added, so path needs
                // a leading slash to form its own segment.
                applyRequest(Glide.with(getContext().getApplicationContext()).load("https://cdn.example/assets" + this.path));
                break;
            case FULL_URL:
                // path is passed on as a complete address.
                applyRequest(Glide.with(getContext().getApplicationContext()).load(this.path));
                break;
            case URI:
                applyRequest(Glide.with(getContext().getApplicationContext()).load(this.uri));
                break;
            case BITMAP:
                this.imageView.setImageBitmap(this.bitmap);
                break;
        }
    }

    protected void updateLayoutParams() {
        if (ObjectUtils.isNull(this.imageView)) {
            return;
        }

        // Both sides default to MATCH_PARENT, and a non-zero option replaces its side: width 200
        // with height 0 gives a view 200 px wide at the parent's height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        if (!ObjectUtils.isNull(this.options)) {

            if (this.options.width != 0) {
                params.width = this.options.width;
            }

            if (this.options.height != 0) {
                params.height = this.options.height;
            }
        }

        this.imageView.setLayoutParams(params);
    }

    private void resetState() {
        if (!ObjectUtils.isNull(this.options)) {
            this.options.reset();
        }

        this.resourceId = -1;
        this.path = null;
        this.uri = null;
        if (!ObjectUtils.isNull(this.bitmap)) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

    private void applyRequest(DrawableRequestBuilder request) {
        if (ObjectUtils.isNull(request) || ObjectUtils.isNull(this.imageView) || ObjectUtils.isNull(this.options)) {
            return;
        }

        if (!this.options.noAnimation) {
            // Cross-fade is on unless noAnimation was set; the animate flag has no effect here.
            request.crossFade();
        }

        // cache signature: the given one, otherwise the app version name
        if (!ObjectUtils.isNull(this.options.signature)) {
            request.signature(new StringSignature(this.options.signature));
        } else {
            // The signature becomes part of Glide's cache key, so cached images are fetched again
            // after the app version name changes; a caller's signature takes precedence.
            String versionName = AndroidUtils.getVersionName();
            if (!ObjectUtils.isNull(versionName)) {
                request.signature(new StringSignature(versionName));
            }
        }

        // The wheel is shown before the request starts, and the listener below hides it on success
        // or failure.
        updateProgress();
        request.listener(new RequestListener<Object, GlideDrawable>() {
            @Override
            public boolean onException(Exception exception, Object obj, Target<GlideDrawable> target, boolean isFirst) {
                AppLog.debug("imageTest RequestListener : onException");

                // Routes the failure to ErrorListener through onValueChanged(1).
                onValueChanged(1);

                hideProgress();
                // Returning false in both callbacks lets Glide go on to set the error or the
                // loaded drawable on imageView itself.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, Object obj, Target<GlideDrawable> target, boolean isLocal, boolean isFirst) {
                hideProgress();
                return false;
            }
        });

        // diskCache Strategy
        if (this.options.diskCache) {
            // ALL keeps both the source and the transformed result on disk; NONE writes nothing to
            // disk.
            request.diskCacheStrategy(DiskCacheStrategy.ALL);
        } else {
            request.diskCacheStrategy(DiskCacheStrategy.NONE);
        }

        if (this.options.fullSize) {
            // SIZE_ORIGINAL makes Glide decode at the image's own pixel size instead of fitting it
            // to the view.
            request.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        }

        if (!ObjectUtils.isNull(getTransformation())) {
            request.transform(new BitmapTransformation[]{getTransformation()});
        }

        // into must come last, because it starts the request with all the settings above.
        request.into(this.imageView);
    }

    private void updateProgress() {
        // Without showProgress, the wheel is hidden in case an earlier load left it visible.
        if (this.options.showProgress) {
            progressWheel.setVisibility(VISIBLE);
            progressWheel.spin();
        } else {
            progressWheel.setVisibility(GONE);
        }
    }

    /**
     * Hides the progress wheel and resets its internal animation state.
     */
    private void hideProgress() {
        // Does nothing when showProgress is off, matching updateProgress, which does not show the
        // wheel then.
        if (this.options.showProgress) {
            progressWheel.setVisibility(GONE);
            progressWheel.stopSpinning();
            // Reflection sets the wheel's private animation fields back to start values, so the
            // next spin begins fresh. A missing field or an access failure is printed, and the
            // fields after it are left as they were.
            try {
                Field field = ProgressWheel.class.getDeclaredField("barExtraLength");
                field.setAccessible(true);
                field.set(progressWheel, 0f);
                field = ProgressWheel.class.getDeclaredField("lastTimeAnimated");
                field.setAccessible(true);
                field.set(progressWheel, 0);
                field = ProgressWheel.class.getDeclaredField("pausedTimeWithoutGrowing");
                field.setAccessible(true);
                field.set(progressWheel, 0);
                field = ProgressWheel.class.getDeclaredField("timeStartGrowing");
                field.setAccessible(true);
                field.set(progressWheel, 0);
                field = ProgressWheel.class.getDeclaredField("barGrowingFromFront");
                field.setAccessible(true);
                field.set(progressWheel, true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An inner class, so apply can call the owning view's loadImage; each setter returns this for
     * chaining.
     */
    public class LoadOptions {
        private ImageInfo.LoadImageType sourceType;

        private boolean centerCrop; // FIT_XY or CENTER_CROP
        private boolean circleCrop;

        private boolean animate; // load a resource through Glide instead of as background
        /**
         * Turns off the Glide cross-fade.
         */
        private boolean noAnimation;

        private boolean diskCache; // use disk cache

        private boolean roundCorners;

        private boolean showProgress;

        private boolean fullSize; // load at the image's own size instead of the view's

        private int width; // default 0 and define LayoutParams::MATCH_PARENT
        private int height; // default 0 and define LayoutParams::MATCH_PARENT

        /**
         * A color value painted over the corners by dispatchDraw; cornerRadius is in pixels.
         */
        private int cornerColor;
        private int cornerRadius;

        /**
         * When set, replaces the app version name as the Glide cache signature.
         */
        private String signature;

        private BitmapTransformation transformation;

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }

        public LoadOptions centerCrop() {
            this.centerCrop = true;
            return this;
        }

        public LoadOptions circleCrop() {
            this.circleCrop = true;
            return this;
        }

        public LoadOptions noAnimation() {
            this.noAnimation = true;
            return this;
        }

        /**
         * color is used as a color value, not a resource id, and radius is in pixels.
         */
        public LoadOptions roundCorners(int color, int radius) {
            this.roundCorners = true;
            this.cornerColor = color;
            this.cornerRadius = radius;
            return this;
        }

        public LoadOptions showProgress() {
            this.showProgress = true;
            return this;
        }

        public LoadOptions useFullSize() {
            this.fullSize = true;
            return this;
        }

        /**
         * colorId is passed on unchanged as the color; only radiusId is scaled by scaleHeight.
         */
        public LoadOptions roundCornersRes(int colorId, int radiusId) {
            return roundCorners(
                    colorId,
                    ScreenScaler.getInstance().scaleHeight(radiusId));
        }

        public LoadOptions size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Both values are scaled by scaleHeight before being stored as pixel sizes.
         */
        public LoadOptions sizeRes(int widthId, int heightId) {
            return size(
                    ScreenScaler.getInstance().scaleHeight(widthId),
                    ScreenScaler.getInstance().scaleHeight(heightId));
        }

        public LoadOptions signature(String signature) {
            this.signature = signature;
            return this;
        }

        public LoadOptions transform(BitmapTransformation transformation) {
            this.transformation = transformation;
            return this;
        }

        /**
         * Restores the defaults every load starts from: animate and diskCache on, and everything
         * else off, zero or null.
         */
        private void reset() {
            this.sourceType = null;
            this.centerCrop = false;
            this.circleCrop = false;
            this.animate = true;
            this.noAnimation = false;
            this.diskCache = true;
            this.roundCorners = false;
            this.showProgress = false;
            this.fullSize = false;
            this.width = 0;
            this.height = 0;
            this.cornerColor = 0;
            this.cornerRadius = 0;
            this.signature = null;
            this.transformation = null;
        }

        /**
         * Loads with the current source and options; call it after the load method and any
         * setters.
         */
        public void apply() {
            loadImage();
        }
    }
}
