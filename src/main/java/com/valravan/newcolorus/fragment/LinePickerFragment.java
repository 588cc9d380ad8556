/*
 * Shows five line options, values 1 to 5, as a row of colour circles between left and right
 * arrows, and reports the chosen option to an OnLineSelectedListener. Tapping a circle or an arrow
 * only notifies the listener. selectedIndex and the highlight change only when selectLine is
 * called, so the owner has to call it back with the chosen item. The arrows step from
 * selectedIndex and wrap around at both ends.
 */
package com.valravan.newcolorus.fragment;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.dto.IntValue;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.palette.ColorView;

import java.util.ArrayList;
import java.util.HashMap;

public class LinePickerFragment extends BaseFragment implements OnClickListener {
    // 리스너
    private OnLineSelectedListener listener;

    // 뷰
    private IconView leftArrow;
    private IconView rightArrow;
    private LinearLayout paletteContainer;

    // 기타
    private int selectedIndex;
    /**
     * Holds values 1 to 5 after initData; its size, not the map's, gives the palette count.
     */
    private ArrayList<IntValue> lineItems = new ArrayList<>();
    /**
     * Maps each position to its circle; a rebuild in populatePalettes overwrites the same keys.
     */
    private HashMap<Integer, ColorView> palettes = new HashMap<>();

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_line;
    }

    @Override
    public void setupViews(View view) {
        super.setupViews(view);

        this.populatePalettes();
    }

    @Override
    public void initData() {
        super.initData();

        this.lineItems.add(new IntValue(1));
        this.lineItems.add(new IntValue(2));
        this.lineItems.add(new IntValue(3));
        this.lineItems.add(new IntValue(4));
        this.lineItems.add(new IntValue(5));
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        this.leftArrow = (IconView) view.findViewById(R.id.line_iconview_left_arrow);
        this.rightArrow = (IconView) view.findViewById(R.id.line_iconview_right_arrow);
        this.paletteContainer = (LinearLayout) view.findViewById(R.id.line_linearlayout_color_panel);
    }

    @Override
    public void initListeners(View view) {
        super.initListeners(view);

        ScreenScaler.getInstance().setViewSizeScaledHeight(view, ViewGroup.LayoutParams.MATCH_PARENT, 158);
        ScreenScaler.getInstance().setViewMarginScaledWidth(view, 0, 116, 0, 0);
        ScreenScaler.getInstance().setViewPaddingScaled(this.leftArrow, 34, 0, 34, 0);
        ScreenScaler.getInstance().setViewPaddingScaled(this.rightArrow, 34, 0, 34, 0);
    }

    @Override
    public void initExtras(View view) {
        super.initExtras(view);

        this.leftArrow.setOnClickListener(this);
        this.rightArrow.setOnClickListener(this);
    }

    @Override
    public void releaseCache() {
        super.releaseCache();
    }

    @Override
    public void onClick(View v) {
        SoundManager.getInstance().playButtonTap();
        switch (v.getId()) {
            case R.id.line_iconview_left_arrow: {
                // Left wraps around: from index 0 it goes to the last circle, index 4 with five
                // items; otherwise it moves one step left.
                int index = (this.selectedIndex - 1 < 0) ? this.getPaletteCount() - 1 : this.selectedIndex - 1;
                ColorView left = this.getPaletteAt(index);
                if (!ObjectUtils.isNull(left)) {
                    // The item comes from the tag set in addPalette, so the listener receives the
                    // same IntValue instance held in lineItems.
                    IntValue item = (IntValue) left.getTag(R.id.list_item);
                    this.selectItem(item);
                }
                break;
            }

            case R.id.line_iconview_right_arrow: {
                // Right wraps the other way: from index 4 it returns to 0.
                ColorView right = this.getPaletteAt((this.selectedIndex + 1 < this.getPaletteCount()) ? this.selectedIndex + 1 : 0);
                if (!ObjectUtils.isNull(right)) {
                    IntValue item = (IntValue) right.getTag(R.id.list_item);
                    this.selectItem(item);
                }
                break;
            }
        }
    }

    public void setOnLineSelectedListener(OnLineSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Null is ignored; otherwise circles are matched by position, so value 3 highlights the third
     * circle.
     */
    public void selectLine(IntValue item) {
        if (!ObjectUtils.isNull(item)) {
            this.highlightPalette(item.getValue());
        }
    }

    private void populatePalettes() {
        // Clearing first lets setupViews run again without duplicating the circles.
        this.paletteContainer.removeAllViews();

        for (int i = 0; i < this.lineItems.size(); ++i) {
            // A divider goes only between circles, so five items give four dividers.
            if (i != 0) {
                this.addDivider();
            }

            this.addPalette(i);
        }
    }

    private void addPalette(int index) {
        ColorView palette = new ColorView(this.getContext());
        this.paletteContainer.addView(palette);
        // Each circle is a fixed 86 by 86 scaled square; the dividers take up the remaining width.
        ScreenScaler.getInstance().setViewSizeScaledHeight(palette, 86, 86);
        this.palettes.put(index, palette);

        if (!ObjectUtils.isNull(this.lineItems)) {
            IntValue item = this.lineItems.get(index);
            if (!ObjectUtils.isNull(item)) {
                palette.setFillColor(item.getLabel());
                palette.setTag(R.id.list_item, item);
                palette.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundManager.getInstance().playButtonTap();
                        IntValue item = (IntValue) v.getTag(R.id.list_item);
                        selectItem(item);
                    }
                });
            }
        }
    }

    private void addDivider() {
        View divider = new View(this.getContext());
        // With zero width and weight 1, every divider gets an equal share of the leftover width,
        // which spaces the circles evenly.
        this.paletteContainer.addView(divider, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    private void selectItem(IntValue item) {
        // With no listener the tap is dropped; nothing here changes the highlight.
        if (!ObjectUtils.isNull(this.listener)) {
            this.listener.onLineSelected(item);
        }
    }

    private void highlightPalette(int targetValue) {
        // Assumes values run from 1 up to count in order: value 2 gives selectedIndex 1 and
        // highlights only position 1.
        this.selectedIndex = targetValue - 1;

        for (int i = 0; i < this.getPaletteCount(); ++i) {
            ColorView palette = this.getPaletteAt(i);
            if (!ObjectUtils.isNull(palette)) {
                palette.setCircleSelected(i + 1 == targetValue);
            }
        }
    }

    private ColorView getPaletteAt(int index) {
        // Returns null for an index not in the map, including negative indexes and any call made
        // before populatePalettes.
        if (!ObjectUtils.isNull(this.palettes) && index < this.palettes.size()) {
            return this.palettes.get(index);
        }
        return null;
    }

    private int getPaletteCount() {
        return (!ObjectUtils.isNull(this.lineItems)) ? this.lineItems.size() : 0;
    }

    public interface OnLineSelectedListener {
        // 이벤트
        void onLineSelected(IntValue line);
    }
}
