/*
 * Maps drawable names that arrive as data to resource ids. Quest icons, filter thumbnails and shop
 * product images each form one group. A name that data can produce resolves only if a field here
 * carries exactly that name.
 */
package com.valravan.newcolorus;

/**
 * Drawables that data names at run time; AndroidUtils.getResourceIdByName reads these static
 * fields by name, so each field carries the name the data uses.
 */
public final class ResourceIds {
    /**
     * Holds only constants, so it is never instantiated.
     */
    private ResourceIds() {
    }

    // QuestInfo.getQuestIcon: "quest_icon_%02d" by QuestInfo.QuestType ordinal
    public static final int quest_icon_00 = R.drawable.quest_icon_00;
    /**
     * The ordinal is zero-padded to two digits, so ordinal 5 looks up "quest_icon_05". Fields
     * exist for ordinals 0 through 11.
     */
    public static final int quest_icon_01 = R.drawable.quest_icon_01;
    public static final int quest_icon_02 = R.drawable.quest_icon_02;
    public static final int quest_icon_03 = R.drawable.quest_icon_03;
    public static final int quest_icon_04 = R.drawable.quest_icon_04;
    public static final int quest_icon_05 = R.drawable.quest_icon_05;
    public static final int quest_icon_06 = R.drawable.quest_icon_06;
    public static final int quest_icon_07 = R.drawable.quest_icon_07;
    public static final int quest_icon_08 = R.drawable.quest_icon_08;
    public static final int quest_icon_09 = R.drawable.quest_icon_09;
    public static final int quest_icon_10 = R.drawable.quest_icon_10;
    public static final int quest_icon_11 = R.drawable.quest_icon_11;

    // FilterInfo.getFilterImageResId: a filter's image_thumb without its extension
    public static final int publish_s_filter_none = R.drawable.publish_s_filter_none;
    /**
     * For example, an image_thumb of paper_thumb plus an extension resolves to this field once the
     * extension is dropped. Renaming a field breaks its lookup without any compile error.
     */
    public static final int paper_thumb = R.drawable.paper_thumb;
    public static final int brush_thumb = R.drawable.brush_thumb;
    public static final int vintage_thumb = R.drawable.vintage_thumb;
    public static final int linen_thumb = R.drawable.linen_thumb;
    public static final int jeans_thumb = R.drawable.jeans_thumb;
    public static final int leather_thumb = R.drawable.leather_thumb;
    public static final int steel_thumb = R.drawable.steel_thumb;
    public static final int wood_thumb = R.drawable.wood_thumb;
    public static final int water_thumb = R.drawable.water_thumb;
    public static final int quadruple_thumb = R.drawable.quadruple_thumb;

    // shop products (dto.shop.MoneyProduct, PackageProduct): image_path and detail_img
    public static final int cash_shop_01 = R.drawable.cash_shop_01;
    public static final int gold_shop_01 = R.drawable.gold_shop_01;
    public static final int jewel_shop_05 = R.drawable.jewel_shop_05;
    /**
     * The _list fields are separate names from the three above, so each product image name the
     * data uses needs its own field.
     */
    public static final int cash_shop_01_list = R.drawable.cash_shop_01_list;
    public static final int gold_shop_01_list = R.drawable.gold_shop_01_list;
    public static final int jewel_shop_05_list = R.drawable.jewel_shop_05_list;
}
