/*
 * Builds a scrolling list of trophy progress cards, one for each trophy category, inside the
 * layout's parent panel. For each category index, buildTrophyRows combines three things: a
 * threshold array from getCountArray, a title from the trophy_title array and the user's running
 * total from getUserCount. It then inflates a card with a title, a current-count line, a row of
 * threshold icons joined by arrows, and a line progress bar. Category 0 uses the best-sum total
 * and category 1 the like-sum total. setupViews must run before buildTrophyRows, because the cards
 * are added to the panel it looks up.
 */
package com.valravan.newcolorus.widget.trophy;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicScrollView;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.widget.ArrowView;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.dto.user.MyUser;

import java.util.Locale;

public class TrophyLevelView extends BasicScrollView {

    private LinearLayout parentPanel;

    public TrophyLevelView(Context context) {
        this(context, null);
    }

    public TrophyLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);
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
        parentPanel = (LinearLayout) findViewById(R.id.trophy_level_linearlayout_parent_panel);
    }

    @Override
    public void setupData() {
        super.setupData();
        // Scaled 16-unit margin around the whole column of cards.
        ScreenScaler.getInstance().setViewMarginScaledWidth(parentPanel, 16);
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

    /**
     * Rebuilds everything on each call. removeAllViews first drops the cards from any earlier
     * call, so calling this again does not stack duplicates. A category whose getCountArray
     * returns null is skipped entirely, with no card and no spacer.
     */
    public void buildTrophyRows() {
        parentPanel.removeAllViews();

        TypedArray titleList = getResources().obtainTypedArray(R.array.trophy_title);
        // The bound of 2 matches the two cases handled in getCountArray and getUserCount. Adding a
        // category means changing all three.
        for (int i = 0; i < 2; i++) {
            TypedArray list = getCountArray(i);
            if (list!=null) {
                LinearLayout panel = new LinearLayout(getContext());
                panel.setOrientation(LinearLayout.VERTICAL);
                panel.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                panel.setBackgroundColor(AndroidUtils.getColor(R.color.white));
                ScreenScaler.getInstance().setViewPaddingScaled(panel, 14, 2, 14, 14);
                // attachToRoot is true, so the inflated content goes straight into panel and the
                // findViewById calls below search only this new card.
                LayoutInflater.from(getContext()).inflate(R.layout.content_trophy_level, panel, true);

                TrophyLineProgressView lineProgressView
                        = (TrophyLineProgressView) panel.findViewById(R.id.content_award_level_trophylineprogressview);
                LinearLayout iconPanel = (LinearLayout) panel.findViewById(R.id.content_award_level_linearlayout_icon_penel);
                ResizeTextView title = (ResizeTextView) panel.findViewById(R.id.content_award_level_resizetextview_title);
                ResizeTextView nextCount = (ResizeTextView) panel.findViewById(R.id.content_award_level_resizetextview_count);

                ScreenScaler.getInstance().setViewSizeScaledHeight(panel.findViewById(R.id.content_award_level_linearlayout_title_panel),
                        ViewGroup.LayoutParams.MATCH_PARENT, 46);
                ScreenScaler.getInstance().setViewSizeScaledHeight(lineProgressView,
                        ViewGroup.LayoutParams.MATCH_PARENT, 30);
                ScreenScaler.getInstance().setViewSizeScaledHeight(panel.findViewById(R.id.content_award_level_view_divider),
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);

                ScreenScaler.getInstance().setViewPaddingScaled(iconPanel, 0, 10, 0, 10);
                iconPanel.setGravity(Gravity.CENTER_VERTICAL);

                title.setText(titleList.getString(i));

                // This single count drives three things: the count text, each icon's achieved
                // state, and the progress bar.
                int count = getUserCount(i);
                CharSequence message;
                // If formatting the count fails, the catch below fills the same template with an
                // empty string instead. The card is still built, just without the number.
                try {
                    message = TextUtil.formatHtml(AndroidUtils.getString(R.string.trophy_current_count),
                            new String[]{TextUtil.formatWithCommas(count)});
                } catch (Throwable t) {
                    t.printStackTrace();
                    message = String.format(Locale.KOREA, AndroidUtils.getString(R.string.trophy_current_count), "");
                }
                nextCount.setText(message);

                // Builds one icon column per threshold, with an arrow only before the second and
                // later columns. Thresholds {10, 50, 100}, for example, give icon, arrow, icon,
                // arrow, icon: three icons and two arrows.
                for (int j = 0; j < list.length(); j++) {
                    if (j > 0) {
                        ArrowView arrowView = new ArrowView(getContext());
                        iconPanel.addView(arrowView);
                        ScreenScaler.getInstance().setViewSizeScaledHeight(arrowView, 8, 16);
                        arrowView.setArrowStyle(R.color.trophy_arrow, 4);
                    }
                    LinearLayout itemPanel = new LinearLayout(getContext());
                    itemPanel.setOrientation(LinearLayout.VERTICAL);
                    itemPanel.setGravity(Gravity.CENTER);
                    // Width 0 with weight 1 splits the row's leftover width equally among the icon
                    // columns. The arrows keep their fixed scaled size.
                    iconPanel.addView(itemPanel, new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

                    // A threshold counts as reached once the count equals or exceeds it. With a
                    // count of 60 and thresholds {10, 50, 100}, the first two icons are achieved
                    // and the third is not.
                    boolean isAchievement = list.getInteger(j, 0) <= count;
                    TrophyUserImageView icon = new TrophyUserImageView(getContext());
                    itemPanel.addView(icon);
                    ScreenScaler.getInstance().setViewSizeScaledHeight(icon, 89, 89);
                    // Passes the category and the column position. TrophyUserImageView turns the
                    // position into a crown badge for category 0 or an edge badge for category 1.
                    icon.setTrophyState(isAchievement, i, j);

                    ResizeTextView itemText = new ResizeTextView(getContext());
                    itemText.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    itemText.setTextColor(AndroidUtils.getColor(R.color.trophy_count));
                    itemText.setTextSize(18.0f);
                    // The label is a plus sign followed by the threshold as formatted by
                    // TextUtil.formatWithCommas.
                    itemText.setText("+"+TextUtil.formatWithCommas(list.getInteger(j, 0)));
                    itemText.setGravity(Gravity.CENTER);
                    itemText.setSingleLine(true);
                    itemText.setBold();
                    itemPanel.addView(itemText);
                }
                // The bar's maximum is the array's last entry. With a last threshold of 100 and a
                // count of 60, the filled part gets weight 60 and the empty part weight 40.
                lineProgressView.setProgress(list.getInteger(list.length()-1, 0), count);
                // Each category's array is recycled once its loop is done. titleList is read on
                // every pass, so it is recycled only after the outer loop.
                list.recycle();

                // An 18-unit scaled spacer goes before each card after the first, so nothing sits
                // above the first card.
                if (i > 0) {
                    View divider = new View(getContext());
                    divider.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            ScreenScaler.getInstance().scaleHeight(18)));
                    parentPanel.addView(divider);
                }
                parentPanel.addView(panel);

            }
        }
        titleList.recycle();
    }

    @Override
    public int getInflateResourceId() {
        return R.layout.view_trophy_level;
    }

    /**
     * Returns a fresh TypedArray that the caller must recycle. Any type other than 0 or 1 returns
     * null, which is the signal buildTrophyRows uses to skip a category.
     */
    public TypedArray getCountArray(int type) {
        switch (type) {
            case 0: return getResources().obtainTypedArray(R.array.trophy_best_count);
            case 1: return getResources().obtainTypedArray(R.array.trophy_favorite_count);
            default:
                return null;
        }
    }

    /**
     * Reads the live totals from the MyUser singleton. Any type other than 0 or 1 gives 0.
     */
    public int getUserCount(int type) {
        switch (type) {
            case 0: return MyUser.getInstance().getBestSum();
            case 1: return MyUser.getInstance().getLikeSum();
            default:
                return 0;
        }
    }

}
