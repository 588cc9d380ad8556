/*
 * A frame layout that paints decorations over its children after they are drawn: filled corner
 * pieces in a corner color, a rounded border stroke and a curved band along the bottom.
 * readAttributes reads each part's color and size from XML, scales the sizes by screen height and
 * turns a part on only when its raw size is above zero. initData pads the layout so children sit
 * inside the border and band, and dispatchDraw draws the enabled parts in that order on top.
 */
package com.valravan.newcolorus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.valravan.newcolorus.AttrIds;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;

/**
 * 마스크
 *
 */
public class TrickMask extends BaseFrameLayout {

    private boolean hasCorners = false;
    private boolean hasBorder = false;
    private boolean hasBottom = false;

    /**
     * Created in initStyle and reused for the corner pieces; the border and the bottom band get
     * new paints on every draw.
     */
    private Paint paint;
    private int cornerColor = Color.TRANSPARENT;
    private int cornerRadius = 0;
    /**
     * Bit set of the corners to fill: 1 top left, 2 top right, 4 bottom right, 8 bottom left.
     */
    private int cornerMask = 0;

    private int borderColor = Color.TRANSPARENT;
    private int strokeWidth = 0;

    private int bottomColor = Color.TRANSPARENT;
    private int bottomHeight = 0;

    public TrickMask(Context context) {
        this(context, null);
    }

    public TrickMask(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
    }

    @Override
    public void initStyle() {
        super.initStyle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);

        // The index constants below are positions in the AttrIds.Styleable.TrickMask array and
        // must match its order, which is not the order the values are read in.
        final TypedArray styles = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.TrickMask);

        final int INDEX_ROUNDEDTOPANELLAYOUT_CORNER_POSITION = 0;
        final int INDEX_ROUNDEDTOPANELLAYOUT_CORNER_COLOR = 3;
        final int INDEX_ROUNDEDTOPANELLAYOUT_CORNER_RADIUS = 4;

        final int INDEX_ROUNDEDTOPANELLAYOUT_BORDER_COLOR = 5;
        final int INDEX_ROUNDEDTOPANELLAYOUT_BORDER_STROKE = 6;

        final int INDEX_ROUNDEDTOPANELLAYOUT_BOTTOM_COLOR = 1;
        final int INDEX_ROUNDEDTOPANELLAYOUT_BOTTOM_HEIGHT = 2;

        // Corner position defaults to 0b1111, meaning all four corners; sizes default to 0, which
        // leaves that part off.
        final int cornerPosition = styles.getInt(INDEX_ROUNDEDTOPANELLAYOUT_CORNER_POSITION, 0b1111);
        final int cornerRadius = styles.getInt(INDEX_ROUNDEDTOPANELLAYOUT_CORNER_RADIUS, 0);
        final int cornerColorId = styles.getResourceId(INDEX_ROUNDEDTOPANELLAYOUT_CORNER_COLOR, R.color.transparent);

        final int borderStroke = styles.getInt(INDEX_ROUNDEDTOPANELLAYOUT_BORDER_STROKE, 0);
        final int borderColorId = styles.getResourceId(INDEX_ROUNDEDTOPANELLAYOUT_BORDER_COLOR, R.color.transparent);

        final int bottomHeight = styles.getInt(INDEX_ROUNDEDTOPANELLAYOUT_BOTTOM_HEIGHT, 0);
        final int bottomColorId = styles.getResourceId(INDEX_ROUNDEDTOPANELLAYOUT_BOTTOM_COLOR, R.color.transparent);

        styles.recycle();

        this.cornerMask = cornerPosition;
        this.cornerRadius = ScreenScaler.getInstance().scaleHeight(cornerRadius);
        this.cornerColor = AndroidUtils.getColor(cornerColorId);
        // The flags test the raw attribute values held in the locals, not the scaled fields, so a
        // positive size that scales down to zero still turns its part on.
        hasCorners = cornerRadius > 0;

        this.strokeWidth = ScreenScaler.getInstance().scaleHeight(borderStroke);
        this.borderColor = AndroidUtils.getColor(borderColorId);
        hasBorder = borderStroke > 0;

        this.bottomHeight = ScreenScaler.getInstance().scaleHeight(bottomHeight);
        this.bottomColor = AndroidUtils.getColor(bottomColorId);
        this.hasBottom = bottomHeight > 0;
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void initData() {
        super.initData();

        // When the band is on, the bottom padding is the band height instead of the stroke width,
        // so children are not drawn under the curve; for example, stroke 3 and band 20 give
        // padding 3, 3, 3, 20.
        setPadding(strokeWidth, strokeWidth, strokeWidth, hasBottom ? bottomHeight : strokeWidth);
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    @Override
    public void updateSize(int width, int height) {
        super.updateSize(width, height);
    }

    @Override
    public void drawContent(Canvas canvas, int width, int height) {
        super.drawContent(canvas, width, height);
    }

    @Override
    public void onValueChanged(int value) {
        super.onValueChanged(value);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so everything below paints over them.
        super.dispatchDraw(canvas);

        // This is the full view size from getWidth and getHeight; padding is not subtracted.
        final int innerWidth = getWidth();
        final int innerHeight = getHeight();

        final int d = cornerRadius * 2;

        // 모서리 추가
        if(hasCorners) {
            paint.setColor(cornerColor);

            // With a border, the corner pieces are pulled in by half the stroke so their arcs
            // follow the middle of the border line; for example, radius 10 and stroke 4 give d =
            // 20 and offset 2, so the top left arc sits in the box from 2 to 22.
            float offset = hasBorder ? strokeWidth / 2f : 0;

            Path path = new Path();

            // 왼쪽 위
            if(AndroidUtils.hasFlag(cornerMask, 1)) {
                path.reset();
                // Starting at the corner point, the 90 degree arc plus close encloses the area
                // between the corner and the curve, and that area is what gets filled.
                path.moveTo(offset, offset);
                path.arcTo(new RectF(offset, offset, d + offset, d + offset), 180, 90);
                path.close();
                canvas.drawPath(path, paint);
            }

            // 오른쪽 위
            if(AndroidUtils.hasFlag(cornerMask, 2)) {
                path.reset();
                path.moveTo(innerWidth-offset, offset);
                path.arcTo(new RectF(innerWidth-d-offset, offset, innerWidth-offset, d + offset), 270, 90);
                path.close();
                canvas.drawPath(path, paint);
            }

            // 오른쪽 아래
            if(AndroidUtils.hasFlag(cornerMask, 4)) {
                path.reset();
                path.moveTo(innerWidth-offset, innerHeight-offset);
                path.arcTo(new RectF(innerWidth-d-offset, innerHeight-d-offset, innerWidth-offset, innerHeight-offset), 0, 90);
                path.close();
                canvas.drawPath(path, paint);
            }

            // 왼쪽 아래
            if(AndroidUtils.hasFlag(cornerMask, 8)) {
                path.reset();
                path.moveTo(offset, innerHeight-offset);
                path.arcTo(new RectF(offset, innerHeight-d-offset, d+offset, innerHeight-offset), 90, 90);
                path.close();
                canvas.drawPath(path, paint);
            }
        }

        // 테두리 추가
        if(hasBorder) {
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // 스타일 추가
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(strokeWidth);

            // 색 추가
            borderPaint.setColor(borderColor);

            float offset = strokeWidth / 2f;
            // The stroke is centered on a rectangle inset by half its width so the whole line
            // stays inside the view, and the bottom edge is raised by bottomHeight to sit above
            // the band.
            canvas.drawRoundRect(new RectF(offset, offset, innerWidth-offset, innerHeight-offset-bottomHeight), cornerRadius, cornerRadius, borderPaint);
        }

       if(hasBottom) {
           final int DIVISION = 4;
           // Example: width 400 gives DIVISION_WIDTH 100. The curve runs from (cornerRadius,
           // height - bottomHeight) down with its control point at x 100 to (200, height), then
           // climbs back with its control point at x 300 to (400 - cornerRadius, height -
           // bottomHeight).
           final float DIVISION_WIDTH = getWidth() / (float) DIVISION;

           final int DIVISION_FIRST_HEIGHT = getHeight();
           final int DIVISION_SECOND_HEIGHT = getHeight() - bottomHeight;
           Paint bottomPaint = new Paint();
           bottomPaint.setAntiAlias(true);
           bottomPaint.setStyle(Paint.Style.FILL);
           bottomPaint.setColor(this.bottomColor);

           Path p = new Path();
           p.reset();
           p.moveTo(cornerRadius, DIVISION_SECOND_HEIGHT);

           p.quadTo(DIVISION_WIDTH * 1, DIVISION_FIRST_HEIGHT, DIVISION_WIDTH * 2, DIVISION_FIRST_HEIGHT);
           p.quadTo(DIVISION_WIDTH * 3, DIVISION_FIRST_HEIGHT, getWidth()-cornerRadius, DIVISION_SECOND_HEIGHT);
           // Closing draws a straight line back along the top of the band, so the filled shape is
           // a bowl between that line and the curve.
           p.close();
           canvas.drawPath(p, bottomPaint);
       }
    }




}
