/*
 * Holds one line of an art package, either a canvas set or a palette, and turns it into a styled
 * title using the receipt_ colour and string resources. buildTitle resolves the stored name as a
 * string resource. For a canvas set it colours the name from colorName, makes it bold and appends
 * a formatted count in a second colour. For a palette it shows only the name, in the plain product
 * colour.
 */
package com.valravan.newcolorus.dto.shop;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.info.MoneyInfo;

import java.util.Locale;

/**
 * 명화팩
 */
public class ArtPackageDetailProduct {
    private int seq;
    private int count;
    private MoneyInfo.MoneyType moneyType;
    private int price;
    private String name;
    private String description;
    private String colorName;
    /**
     * Must be set before buildTitle, which switches on it; a null type throws NullPointerException
     * there.
     */
    private ArtPackageDetailType type;
    private boolean oneTime;

    public enum ArtPackageDetailType {
        CANVAS_SET, // 캔버스 세트
        PALETTE // 팔레트
    }

    public int getPrice() {
        return price;
    }

    public void setType(ArtPackageDetailType type) {
        this.type = type;
    }

    public boolean isOneTime() {
        return oneTime;
    }

    public void setOneTime(boolean oneTime) {
        this.oneTime = oneTime;
    }

    public MoneyInfo.MoneyType getMoneyType() {
        return moneyType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSeq() {
        return seq;
    }

    /**
     * 타이틀 빌드
     */
    public SpannableStringBuilder buildTitle() {
        // This local name hides the field, and its length later marks where the count suffix
        // begins.
        String name = AndroidUtils.getStringByName(this.name);
        SpannableStringBuilder titleSb = new SpannableStringBuilder();
        switch (type) {
            case CANVAS_SET:
                titleSb.append(name);
                // Exclusive-exclusive spans over 0..length cover only the name, so text appended
                // afterwards takes neither the parsed colour nor the bold style.
                titleSb.setSpan(new ForegroundColorSpan(AndroidUtils.parseColor(colorName)), 0, titleSb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleSb.setSpan(new StyleSpan(Typeface.BOLD), 0, titleSb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleSb.append(" ");
                titleSb.append(String.format(Locale.KOREA, AndroidUtils.getString2(R.string.receipt_canvas_set_title_format), count));
                // Recolours from the end of the name to the end of the text, which covers the
                // space and the formatted count; a four-character name gives the span 4..end.
                titleSb.setSpan(new ForegroundColorSpan(AndroidUtils.getColor(R.color.receipt_product_name)), name.length(), titleSb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case PALETTE:
                titleSb.append(name);
                titleSb.setSpan(new ForegroundColorSpan(AndroidUtils.getColor(R.color.receipt_product_name)), 0, titleSb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }
        // Both cases end with two plain spaces that no span covers, because every span was
        // exclusive at its end.
        titleSb.append(" ");
        titleSb.append(" ");
        return titleSb;
    }
}
