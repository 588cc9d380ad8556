/*
 * Shows the full score breakdown for one score entry as an overlay. The header row slides from
 * where it was tapped to the top, while the list of score items fades in below it. showDetail
 * hides the caller's view, fills the header with the entry's icon, name and signed points, and
 * runs the animation. A tap on the header hides this view and shows the caller's view again.
 * setScoreList supplies or replaces the rows. initData and initViews use the fields that
 * initListeners assigns.
 */
package com.valravan.newcolorus.widget.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.ScoreDetailAdapter;
import com.valravan.newcolorus.common.basic.BaseRelativeLayout;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.stroke.StrokeLinearLayout;
import com.valravan.newcolorus.dto.ScoreEntry;
import com.valravan.newcolorus.dto.ScoreItem;
import com.valravan.newcolorus.info.ScoreInfo;
import com.valravan.newcolorus.manager.SoundManager;

import java.util.ArrayList;

public class ScoreDetailView extends BaseRelativeLayout implements View.OnClickListener {

    private StrokeLinearLayout sectionLayout;
    private IconView iconView;
    private IconView arrowView;
    private ResizeTextView nameView;
    private ResizeTextView pointsView;
    private ScoreListView scoreList;

    private ScoreDetailAdapter scoreAdapter;

    /**
     * The view hidden by showDetail and shown again by onClick. It stays null until showDetail has
     * run.
     */
    private View parentView;

    // constructor
    public ScoreDetailView(Context context) {
        this(context, null);
    }

    public ScoreDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);

        // As a clickable view it takes the touches itself, so taps on the overlay do not fall
        // through to views underneath.
        setClickable(true);
    }

    @Override
    public int getInflateResourceId() {
        return R.layout.view_score_detail;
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

        scoreList = (ScoreListView)findViewById(R.id.score_detail_basiclistview);

        sectionLayout = (StrokeLinearLayout)findViewById(R.id.score_detail_strokelinearlayout_section);

        // The header content is inflated into sectionLayout and attached to it, so the lookups
        // below search inside that layout.
        LayoutInflater.from(getContext()).inflate(R.layout.content_gallery_detail_score, sectionLayout);

        iconView = (IconView) sectionLayout.findViewById(R.id.content_gallery_detail_score_iconview_icon);
        arrowView = (IconView) sectionLayout.findViewById(R.id.content_gallery_detail_score_iconview_arrow);
        nameView = (ResizeTextView) sectionLayout.findViewById(R.id.content_gallery_detail_score_resizetextview_name);
        pointsView = (ResizeTextView)sectionLayout.findViewById(R.id.content_gallery_detail_score_resizetextview_points);
    }

    @Override
    public void initData() {
        super.initData();

        // section
        ScreenScaler.getInstance().setViewSizeScaledHeight(sectionLayout, ViewGroup.LayoutParams.MATCH_PARENT, 94);

        // A top margin of 94 matches the 94-high header, so the list starts just below it.
        ScreenScaler.getInstance().setViewMarginScaledWidth(scoreList, 0, 94, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(pointsView, 18, 0, 10, 0);
        // score
        ScreenScaler.getInstance().setViewPaddingScaled(scoreList, 0, 24, 0, 24);
        scoreList.setDividerHeight(ScreenScaler.getInstance().scaleHeight(24));
    }

    @Override
    public void initViews() {
        super.initViews();

        sectionLayout.setOnClickListener(this);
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
    public void releaseResources() {
        super.releaseResources();
    }

    @Override
    public void onClick(View view) {
        // Button Sound
        SoundManager.getInstance().playButtonTap();

        // Relies on showDetail having stored parentView first.
        setVisibility(GONE);
        parentView.setVisibility(VISIBLE);
    }

    public void setScoreList(ArrayList<ScoreItem> items) {
        setScoreAdapter(items);
    }

    public void showDetail(ScoreEntry item, View parentView, Rect rect) {
        this.parentView = parentView;
        this.parentView.setVisibility(GONE);

        // The header starts at the top of the tapped row's rect, and the animator below moves it
        // from there to 0.
        ViewHelper.setTranslationY(sectionLayout, rect.top);

        // icon
        int iconRes = ScoreInfo.getScoreIcon(item.getType());

        int width = 0;
        int height = 0;

        // If the size lookup fails, width and height stay 0 and the icon is given a 0 by 0 scaled
        // size.
        try {
            width = ImageManager.getResourceWidth(iconRes);
            height = ImageManager.getResourceHeight(iconRes);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        iconView.setDrawableResId(iconRes).setScaledSize(width, height).refresh();

        // The right margin shrinks as the icon gets wider than 66. A width of 66 gives 18, 80
        // gives 4, and 90 or more gives 0. A failed lookup (width 0) gives 84.
        ScreenScaler.getInstance().setViewMarginScaledWidth(iconView, 0, 0, Math.max(18 - (width - 66), 0), 0);

        // name
        nameView.setText(item.getName());

        // points
        StringBuilder sb = new StringBuilder();

        // Zero and positive points get "+", and negative points get "-". The formatted number
        // after the sign is always the absolute value, so -1500 is shown as "-" followed by the
        // formatted 1500.
        if (item.getPoints() >= 0)
            sb.append("+");
        else if (item.getPoints() < 0)
            sb.append("-");

        try {
            sb.append(TextUtil.formatWithCommas(Math.abs(item.getPoints())));
        } catch (Throwable e) {
            e.printStackTrace();
            // If formatting fails, the text becomes the sign followed by 0.
            sb.append(0);
        }

        pointsView.setText(sb.toString());

        AnimatorSet animatorSet = new AnimatorSet();
        // Over 200 ms, the header slides to the top, the list fades from transparent to opaque,
        // and the arrow turns 180 degrees.
        animatorSet.playTogether(ObjectAnimator.ofFloat(sectionLayout, "translationY", rect.top, 0),
                      ObjectAnimator.ofFloat(scoreList, "alpha", 0.0f, 1.0f),
                      ObjectAnimator.ofFloat(arrowView, "rotation", 0, 180));
        animatorSet.setDuration(200).start();
    }

    private void setScoreAdapter(ArrayList<ScoreItem> items) {
        // The first call creates the adapter and attaches it to the list. Later calls only replace
        // its items.
        if (ObjectUtils.isNull(scoreAdapter)) {
            scoreAdapter = new ScoreDetailAdapter(items);

            scoreList.setAdapter(scoreAdapter);
        } else
            scoreAdapter.setItems(items);
    }
}
