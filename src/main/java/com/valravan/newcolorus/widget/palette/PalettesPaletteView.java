/*
 * Shows the palette picked in the paint screen as a title row whose only active slot is on the
 * right. getSupportAction gives no action for the left slot or an owned palette, the magic wand
 * for a free palette and purchase otherwise. createSupportView builds the right slot's icon and
 * onSupportViewReady picks its drawable, size and click handling. bindSupportView refreshes the
 * wand drawable for the current selection and records that selection in magicWandOn, which
 * onSupportViewReady reads when it chooses a wand drawable.
 */
package com.valravan.newcolorus.widget.palette;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.util.animation.ScaleTouchListener;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.info.PaletteInfo.PaletteAction;
import com.valravan.newcolorus.info.PaletteInfo.PaletteDisplayType;
import com.valravan.newcolorus.info.PaletteInfo.PaletteSupportType;

/**
 * 그림판 상단(현재 그림판에서 선택한 팔레트) 팔레트 뷰
 * 팔레트 뷰를 타이틀 형태로 보여준다.
 *
 */
public class PalettesPaletteView extends PaletteView {

    /** 마술봉 아이콘 */
    private IconView magicWandIcon;
    /** 마술봉의 선택 여부 */
    private boolean magicWandOn;


    /**
     * 생성자
     */
    public PalettesPaletteView(Context context) {
        this(context, null);
    }

    public PalettesPaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected PaletteDisplayType getPaletteDisplayType() {
        return PaletteDisplayType.TITLE;
    }

    @Override
    protected PaletteAction getSupportAction(PaletteSupportType supportType, Palette palette) {
        switch (supportType) {
            case LEFT:
                return PaletteAction.NONE;
            case RIGHT:
                // 소유 팔레트인경우 동작 없음
                if(palette.isMyPalette()) {
                    return PaletteAction.NONE;
                }
                // 기본 팔레트인경우 마술봉, 미보유 팔레트인경우 구매 동작
                return palette.isFree() ? PaletteAction.MAGIC_WAND : PaletteAction.PURCHASE;
        }
        return PaletteAction.NONE;
    }

    @Override
    protected FrameLayout createSupportView(PaletteSupportType supportType, Palette palette) {
        FrameLayout supportFrame = new FrameLayout(getContext());
        if(supportType == PaletteSupportType.RIGHT) {
            // The icon is created only for the right slot. onSupportViewReady and
            // bindSupportView use magicWandIcon without a null check, so they rely on the right
            // slot having been created first.
            magicWandIcon = new IconView(getContext());
            supportFrame.addView(magicWandIcon);
        }
        return supportFrame;
    }

    @Override
    protected void onSupportViewReady(PaletteSupportType supportType, FrameLayout supportFrame, Palette palette) {
        if(supportType == PaletteSupportType.RIGHT) {
            // 소유한 팔레트가 아닌경우
            if(!palette.isMyPalette()) {
                int resourceId, width, height;
                // 기본 팔레트
                if(palette.isFree()) {
                    // The wand drawable follows the selection last stored by bindSupportView and
                    // is off before any bind, because the field starts as false.
                    resourceId = magicWandOn ? R.drawable.paint_magic_wand_on :  R.drawable.paint_magic_wand_off;
                    // Each drawable has its own pair of values for setScaledSize: 86 by 86 for the
                    // wand, 45 by 44 for the purchased mark and 34 by 39 for the purchase icon.
                    width = 86;
                    height = 86;
                    supportFrame.setOnClickListener(this);
                }
                else {
                    // 구매한 팔레트
                    if(palette.isUsable()) {
                        resourceId = R.drawable.paint_palette_purchased_icon;
                        width = 45;
                        height = 44;
                        // The listener is removed because the same frame can still hold one set
                        // when an earlier palette was bound to it.
                        supportFrame.setOnClickListener(null);
                    }
                    // 미소유 팔레트
                    else {
                        resourceId = R.drawable.paint_palette_purchase_icon;
                        width = 34;
                        height = 39;
                        supportFrame.setOnClickListener(this);
                    }
                }
                magicWandIcon.setDrawableResId(resourceId).setScaledSize(width, height).refresh();
            }
            // 소유한 팔레트인경우
            else {
                // clearImage empties the shared right icon so an owned palette shows nothing
                // there.
                magicWandIcon.clearImage();
            }
        }
    }

    @Override
    protected void bindSupportView(FrameLayout contentFrame, Palette palette, boolean isSelected, ScaleTouchListener scaleTouchListener) {
        // 소유하지 않은 기본 팔레트인경우에만 마술봉 표시
        if(!palette.isMyPalette()) {
            if(palette.isFree()) {
                int operateIconId = isSelected ? R.drawable.paint_magic_wand_on :  R.drawable.paint_magic_wand_off;
                magicWandIcon.setDrawableResId(operateIconId).setScaledSize(86, 86).refresh();
                // magicWandOn is stored so onSupportViewReady can later choose between the on and
                // off drawables. Every other branch resets it to false.
                magicWandOn = isSelected;
            }
            else {
                magicWandOn = false;
            }
        }
        else {
            magicWandOn = false;
        }
    }
}
