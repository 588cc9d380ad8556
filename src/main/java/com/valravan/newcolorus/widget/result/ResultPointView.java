/*
 * Shows a result's total points as comma-formatted text on a fixed background, with a breakdown
 * child view that is given the colors list. Both children come from the layout returned by
 * getInflateResourceId. initListeners looks them up, and initData then sets the padding and the
 * breakdown's margin, so initData needs divisionView to be found first. showPoints is the only way
 * data gets in, and a later call replaces both the text and the breakdown.
 */
package com.valravan.newcolorus.widget.result;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.widget.OutlineTextView;
import com.valravan.newcolorus.dto.WorkColor;

import java.util.ArrayList;

public class ResultPointView extends BaseFrameLayout {
    private ResultPointDivisionView divisionView;//ポイント内訳
    private OutlineTextView pointsText;//ポイント

    public ResultPointView(Context context) {
        this(context, null);
    }

    public ResultPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);

        setBackgroundResource(R.drawable.result_point_bg);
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

        pointsText = (OutlineTextView)findViewById(R.id.result_point_outlinetextview_points);
        divisionView = (ResultPointDivisionView)findViewById(R.id.result_point_resultpointdivisionview);
    }

    @Override
    public void initData() {
        super.initData();

        // All four sides are scaled with scaleHeight, so the left and right padding follow the
        // height scale too. The bottom uses 52 units where the other sides use 32.
        setPadding(ScreenScaler.getInstance().scaleHeight(32),
                   ScreenScaler.getInstance().scaleHeight(32),
                   ScreenScaler.getInstance().scaleHeight(32),
                   ScreenScaler.getInstance().scaleHeight(52));

        // Needs the divisionView that initListeners looked up.
        ScreenScaler.getInstance().setViewMarginDp(divisionView, 10);
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void updateSize(int w, int h) {
        super.updateSize(w, h);
    }

    @Override
    public void drawContent(Canvas canvas, int w, int h) {
        super.drawContent(canvas, w, h);
    }

    @Override
    public void onValueChanged(int changedValue) {
        super.onValueChanged(changedValue);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    @Override
    public int getInflateResourceId() {
        return R.layout.view_result_point;
    }

    public void showPoints(ArrayList<WorkColor> colors, int totalPoints) {
        // If formatting throws, the error is printed and the text falls back to 0. setPaletteItems
        // still runs after either branch.
        try {
            pointsText.setText(TextUtil.formatWithCommas(totalPoints));
        } catch (Throwable e) {
            e.printStackTrace();

            pointsText.setText(String.valueOf(0));
        }

        divisionView.setPaletteItems(colors);
    }
}
