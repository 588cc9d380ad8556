/*
 * Shows one pager page with a category heading, a keyword and a description. newInstance stores
 * the three strings before any view exists, and setupViews copies them into the views once
 * bindViews has found them. setupViews then sets the keyword's top margin from the measured
 * category text.
 */
package com.valravan.newcolorus.fragment.mentalanalytics;

import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.widget.SideLineTextView;

public class MentalAnalyticsMessageFragment extends BaseFragment {

    private String category;
    private String keyword;
    private String description;

    private SideLineTextView categoryView;
    private ResizeTextView keywordView;
    private ResizeTextView descriptionView;

    /**
     * The strings are kept in fields rather than arguments, so they are not restored if the system
     * recreates the fragment.
     */
    public static MentalAnalyticsMessageFragment newInstance(String category, String keyword, String description) {
        MentalAnalyticsMessageFragment fragment = new MentalAnalyticsMessageFragment();
        fragment.setCategory(category);
        fragment.setKeyword(keyword);
        fragment.setDescription(description);

        return fragment;
    }

    @Override
    public void setupViews(View parent) {
        super.setupViews(parent);

        keywordView.setText(keyword);
        descriptionView.setText(description);
        categoryView.setText(category);

        Rect bounds = new Rect();

        // The text is measured with a default Paint, so the bounds reflect the default text size,
        // not the size used by categoryView.
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mPaint.getTextBounds(categoryView.getText().toString(), 0, categoryView.getText().toString().length(), bounds);
        // The top margin is -(bounds.top + bounds.bottom), passed through scaling; for example,
        // ink with top -9 and bottom 3 gives 6.
        ScreenScaler.getInstance().setViewMarginScaled(keywordView, 0, -bounds.bottom - bounds.top, 0, 0);
    }

    @Override
    public void bindViews(View parent) {
        super.bindViews(parent);

        keywordView = (ResizeTextView) parent.findViewById(R.id.mental_analytics_message_resizetextview_keyword);
        descriptionView = (ResizeTextView) parent.findViewById(R.id.mental_analytics_message_resizetextview_description);
        categoryView = (SideLineTextView) parent.findViewById(R.id.mental_analytics_message_sidelinetextview_category);
    }

    @Override
    public void initListeners(View parent) {
        super.initListeners(parent);

        // Fixes the category and keyword frame at 150 height-scaled units across the full width.
        ScreenScaler.getInstance().setViewSizeScaledHeight(
                parent.findViewById(R.id.mental_analytics_message_strokeframelayout_category_keyword), LinearLayout.LayoutParams.MATCH_PARENT, 150);

        ScreenScaler.getInstance().setViewMarginScaledWidth(
                parent.findViewById(R.id.mental_analytics_message_basicscrollview_description), 0, 34, 0, 0);
        // Applies a 34px scaled inset around the whole root view. The root is a pager page, whose
        // layout params carry no margins, so the inset is padding.
        ScreenScaler.getInstance().setViewPaddingScaled(parent, 34);
    }

    @Override
    public void initExtras(View parent) {
        super.initExtras(parent);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_mental_analytics_message;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
