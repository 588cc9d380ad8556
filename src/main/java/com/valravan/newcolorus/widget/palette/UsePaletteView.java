/*
 * Shows a palette in the palette bar as a title row, with a palette-open button on the left and a
 * state-dependent icon on the right. createSupportView gives each slot its own IconView, and
 * onSupportViewReady uses the field for the matching slot, so a slot must be created before it is
 * readied. The right slot shows nothing for an owned palette, a magic wand for a free palette, and
 * a purchase or purchased mark otherwise. bindSupportView keeps the wand drawable and magicWandOn
 * in step with selection.
 */
package com.valravan.newcolorus.widget.palette;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.animation.ScaleTouchListener;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.info.PaletteInfo.PaletteAction;
import com.valravan.newcolorus.info.PaletteInfo.PaletteDisplayType;
import com.valravan.newcolorus.info.PaletteInfo.PaletteSupportType;

/**
 * 팔레트바의 팔레트 뷰
 * 타이틀 형태로 보여주며 좌측에 팔레트 열기 아이콘을 표시한다.
 *
 */
public class UsePaletteView extends PaletteView {

    /** 팔레트를 열기위한 아이콘을 보여주는 아이콘 뷰 */
    private IconView openIcon;
    /** 마술봉 또는 미소유 아이콘을 보여주는 아이콘 뷰 */
    private IconView rightIcon;
    /** 마술봉의 선택 여부 */
    private boolean magicWandOn;

    /**
     * 생성자
     */
    public UsePaletteView(Context context) {
        this(context, null);
    }

    public UsePaletteView(Context context, AttributeSet attrs) {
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
                // The left slot maps to OPEN whatever the palette's state.
                return PaletteAction.OPEN;
            case RIGHT:
                // 소유중인 팔레트인경우 동작없음
                if(palette.isMyPalette()) {
                    return PaletteAction.NONE;
                }
                // 기본 팔레트인경우 마술봉, 미소유 팔레트인경우 구매 아이콘을 보여준다.
                return palette.isFree() ? PaletteAction.MAGIC_WAND : PaletteAction.PURCHASE;
        }
        return PaletteAction.NONE;
    }

    @Override
    protected FrameLayout createSupportView(PaletteSupportType supportType, Palette palette) {
        FrameLayout supportFrame = new FrameLayout(getContext());
        // 팔레트 열기 아이콘
        if(supportType == PaletteSupportType.LEFT) {
            openIcon = new IconView(getContext());
            supportFrame.addView(openIcon);
        }
        else if(supportType == PaletteSupportType.RIGHT) {
            rightIcon = new IconView(getContext());
            supportFrame.addView(rightIcon);
        }
        return supportFrame;
    }

    @Override
    protected void onSupportViewReady(PaletteSupportType supportType, FrameLayout supportFrame, Palette palette) {
        if(supportType == PaletteSupportType.LEFT) {
            // 팔레트 열기 아이콘
            openIcon.setDrawableResId(R.drawable.button_palette_open).setScaledSize(86, 86).refresh();
            supportFrame.setOnClickListener(this);
        }
        else if(supportType == PaletteSupportType.RIGHT) {
            // 소유한 팔레트가 아닌경우
            if(!palette.isMyPalette()) {
                int resourceId, width, height;
                // 기본 팔레트
                if(palette.isFree()) {
                    // magicWandOn holds the selection from the last bindSupportView call and
                    // starts as false, so a new view shows the wand off.
                    resourceId = magicWandOn ? R.drawable.paint_magic_wand_on :  R.drawable.paint_magic_wand_off;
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
                        // Clearing the listener matters because the same frame may have been given
                        // one while readied for another palette.
                        supportFrame.setOnClickListener(null);
                    }
                    // 미소유 팔레트
                    else {
                        resourceId = R.drawable.paint_palette_purchase_icon;
                        width = 34;
                        height = 39;
                        // An unowned paid palette keeps the slot clickable, which matches the
                        // PURCHASE action that getSupportAction reports for it.
                        supportFrame.setOnClickListener(this);
                    }
                }
                rightIcon.setDrawableResId(resourceId).setScaledSize(width, height).refresh();
            }
            // 소유한 팔레트인경우
            else {
                // clearImage empties the right icon so an owned palette shows nothing there, even
                // when an earlier palette had set an icon.
                rightIcon.clearImage();
            }
        }
    }

    @Override
    protected void bindSupportView(FrameLayout contentFrame, Palette palette, boolean isSelected, ScaleTouchListener scaleTouchListener) {
        // 소유한 팔레트가 아닌경우
        if(!palette.isMyPalette()) {
            // 기본 팔레트
            if(palette.isFree()) {
                // When a free palette becomes selected, the listener's release animation plays on
                // the content frame. The null check allows binding without a touch listener.
                if(isSelected && !ObjectUtils.isNull(scaleTouchListener)) {
                    scaleTouchListener.animateRelease(contentFrame, null);
                }
                // 미선택시 마술봉, on시 교체된 마술봉 표시
                int operateIconId = isSelected ? R.drawable.paint_magic_wand_on : R.drawable.paint_magic_wand_off;
                rightIcon.setDrawableResId(operateIconId).setScaledSize(86, 86).refresh();
                // Every other branch resets this to false, so only a selected, free, unowned
                // palette leaves the wand on.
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
