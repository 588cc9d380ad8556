/*
 * Turns an art package into localized description text. It counts colours from its two product
 * lists and fills them into the detail string inherited from ShopItem. The lists, money type and
 * count are only read in this class; nothing here assigns them.
 */
package com.valravan.newcolorus.dto.shop;

import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.info.MoneyInfo;

import java.util.ArrayList;
import java.util.Locale;

public class ArtPackage extends ShopItem {
    private ArrayList<ArtPackageDetailProduct> canvasSetProducts; // 명화캔버스 상품
    private ArrayList<ArtPackageDetailProduct> paletteProducts; // 팔레트 상품
    private MoneyInfo.MoneyType moneyType;
    private int count;

    public ArrayList<ArtPackageDetailProduct> getCanvasSetProducts() {
        return canvasSetProducts;
    }

    public ArrayList<ArtPackageDetailProduct> getPaletteProducts() {
        return paletteProducts;
    }

    public int getCount() {
        return count;
    }

    public MoneyInfo.MoneyType getMoneyType() {
        return moneyType;
    }

    public String buildDescription() {
        int canvasColorCount = 0;
        if (!ObjectUtils.isNull(canvasSetProducts)) {
            // Each canvas-set entry counts as five, so three entries give 15. A null list leaves
            // the count at 0.
            canvasColorCount = canvasSetProducts.size() * 5;
        }
        int paletteColorCount = 0;
        if (!ObjectUtils.isNull(paletteProducts)) {
            paletteColorCount = paletteProducts.size();
        }

        String description = "";
        try {
            // Formats both counts into the string for getDetailResId() using the Korean locale.
            // Any Throwable from the lookup or the format is printed, and the empty description is
            // returned.
            description = String.format(Locale.KOREA, AndroidUtils.getString2(getDetailResId()), canvasColorCount, paletteColorCount);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return description;
    }
}
