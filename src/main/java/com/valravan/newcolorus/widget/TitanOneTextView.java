/*
 * A text view with outline drawing that switches its typeface to the TitanOne font from the app's
 * assets. It keeps whatever style, such as bold or italic, is already set on the view. Only
 * initialize does any work; the other overrides just hand off to the base class.
 */
package com.valravan.newcolorus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.widget.OutlineTextView;

/**
 *
 * TitanOne 폰트 텍스트뷰
 *
 */
public class TitanOneTextView extends OutlineTextView {

    public TitanOneTextView(Context context) {
        this(context, null);
    }

    public TitanOneTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);

        // The style comes from the typeface already set at this point, falling back to NORMAL when
        // there is none, so a style applied before this survives the font change.
        int textFontStyle = ObjectUtils.isNull(getTypeface())?  Typeface.NORMAL : getTypeface().getStyle();
        // The font is loaded through the application context's asset manager each time initialize
        // runs; it is not shared between instances.
        Typeface typeface = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/TitanOne-Regular.ttf");

        // The two-argument setTypeface applies the saved style on top of the loaded font.
        setTypeface(typeface, textFontStyle);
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

}
