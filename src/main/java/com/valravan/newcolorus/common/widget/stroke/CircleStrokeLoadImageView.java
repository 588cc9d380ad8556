/*
 * Image view built on LoadImageView that carries a stroke colour and width in its own Options
 * subclass of the load options. The public load and option overrides forward to with* methods that
 * call the base implementation and cast the result to Options, so chained calls keep the subclass
 * type. readAttributes stores the colour and width from the BasicStroke styleable into the
 * options. drawContent fills a centred circle in that colour, and loadImage pads every side by the
 * stroke width after loading.
 */
package com.valravan.newcolorus.common.widget.stroke;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.valravan.newcolorus.AttrIds;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;

public class CircleStrokeLoadImageView extends LoadImageView {

    /**
     * Each load override returns the base options narrowed to Options through its with*
     * counterpart.
     */
    @Override
    public LoadImageView.LoadOptions loadBitmap(Bitmap bitmap) {
        return withBitmap(bitmap);
    }

    @Override
    public LoadImageView.LoadOptions loadFile(String str, ImageInfo.LoadImageType loadImageType) {
        return withSource(str, loadImageType);
    }

    @Override
    public LoadImageView.LoadOptions loadResource(int resId) {
        return withResource(resId);
    }

    /**
     * Supplies an Options instance; the casts in getOptions and the with* methods hold only when
     * the inherited options object is of this type.
     */
    @Override
    protected LoadImageView.LoadOptions createOptions() {
        return resetState();
    }

    public CircleStrokeLoadImageView(Context context) {
        this(context, null);
    }

    public CircleStrokeLoadImageView(Context context, AttributeSet attrs) {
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

    /**
     * The colour resource defaults to transparent and the width to 0. The colour is resolved to
     * ARGB and the width scaled before they are stored in the options.
     */
    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.BasicStroke);
        int color = a.getResourceId(0, R.color.transparent);
        int strokeWidth = a.getInt(2, 0);
        a.recycle();

        getOptions().color = ContextCompat.getColor(getContext(), color);
        getOptions().strokeWidth = ScreenScaler.getInstance().scaleHeight(strokeWidth);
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
    public void updateSize(int w, int h) {
        super.updateSize(w, h);
    }

    /**
     * The circle is drawn after the base content, centred in the view with half the shorter side
     * as its radius. For example, 120 x 80 gives centre (60, 40) and radius 40.
     */
    @Override
    public void drawContent(Canvas canvas, int w, int h) {
        super.drawContent(canvas, w, h);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getOptions().color);

        canvas.drawCircle((float)w / 2, (float)h / 2, Math.min(w, h) / 2.0f, paint);
    }

    protected Options resetState() {
        return new Options();
    }


    /**
     * Casts the inherited options field; this throws if that object is not an Options.
     */
    @Override
    public Options getOptions() {
        return (Options) options;
    }

    public Options withBitmap(Bitmap bitmap) {
        return (Options) super.loadBitmap(bitmap);
    }

    public Options withSource(String str, ImageInfo.LoadImageType loadImageType) {
        return (Options) super.loadFile(str,loadImageType);
    }

    public Options withResource(int resId) {
        return (Options) super.loadResource( resId);
    }

    /**
     * Load options extended with a stroke colour and width. Each override routes through a named
     * method that calls the base method and casts back to Options.
     */
    public class Options extends LoadImageView.LoadOptions {
        private int color;
        private int strokeWidth;

        public Options() {
            super();
        }

        @Override
        public LoadImageView.LoadOptions circleCrop() {
            return reset();
        }

        @Override
        public LoadImageView.LoadOptions noAnimation() {
            return withPressed();
        }

        @Override
        public LoadImageView.LoadOptions signature(String str) {
            return withSignature(str);
        }

        public Options reset() {
            return (Options) super.circleCrop();
        }

        public Options withPressed() {
            return (Options) super.noAnimation();
        }

        public Options withSignature(String str) {
            return (Options) super.signature(str);
        }


        /**
         * Stores both values as given, with no scaling or resource lookup, and returns this for
         * chaining. The padding changes only at the next loadImage.
         */
        public Options setColorAndWidth(int color, int strokeWidth) {
            this.color = color;
            this.strokeWidth = strokeWidth;
            return this;
        }


        public int getStrokeWidth() {
            return strokeWidth;
        }
    }


    /**
     * After the base load, the content area shrinks by strokeWidth on every side, and the view
     * then repaints.
     */
    @Override
    protected void loadImage() {
        super.loadImage();

        setPadding(getOptions().strokeWidth,
                getOptions().strokeWidth,
                getOptions().strokeWidth,
                getOptions().strokeWidth);
        invalidate();
    }
}
