/*
 * Models one palette entry that is either a plain color code or an image pattern, built empty,
 * from a server JSON object or from a Parcel. The colorType chosen through setColorType decides
 * which of colorCode and imagePath toString prints and whether getImageFilePath resolves a file.
 * Hue, saturation and brightness are derived lazily from colorCode through getColorInt and cached,
 * with -1 meaning not yet computed. Image loading picks the app's assets or an internal file
 * depending on whether imagePath contains "asset". The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package com.valravan.newcolorus.dto;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.BitmapFiles;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.dto.palette.Palette.PaletteColorType;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkColor implements Parcelable {

    private int colorSeq;
    private int paletteSeq;
    /**
     * Stays null unless set through setColorType or restored from a Parcel, since the JSON
     * constructor never assigns it.
     */
    private PaletteColorType colorType;
    private String imageUrl;
    private String colorCode;
    private String imagePath;
    private boolean enabled;
    /**
     * -1 marks the cached HSV values as not computed; computeHsv fills all three at once, so the
     * first call to any of the three getters fills the others too.
     */
    private int hue = -1;
    private int saturation = -1;
    private int brightness = -1;

    public WorkColor() {
    }

    public WorkColor(int paletteSeq) {
        this.paletteSeq = paletteSeq;
    }

    protected WorkColor(Parcel in) {
        // The type travels as its enum ordinal, so reordering PaletteColorType constants changes
        // what existing parcels decode to.
        colorType = PaletteColorType.values()[in.readInt()];
        colorSeq = in.readInt();
        paletteSeq = in.readInt();
        imageUrl = in.readString();
        colorCode = in.readString();
        imagePath = in.readString();
        enabled = in.readByte() != 0;
        hue = in.readInt();
        saturation = in.readInt();
        brightness = in.readInt();
    }

    // 색 데이터
    public WorkColor(JSONObject colorData) throws JSONException {

        // Parsed fields stay at their defaults when a key is absent or null. colorType is never
        // set here, so toString reports such an object as having no type.
        AppLog.error("workcolor data : " + colorData);

        if (!colorData.isNull("color_seq")) {
            colorSeq = colorData.getInt("color_seq");
        }
        if (!colorData.isNull("palette_seq")) {
            paletteSeq = colorData.getInt("palette_seq");
        }
        if (!colorData.isNull("color_code")) {
            colorCode = colorData.getString("color_code");
        }
        if (!colorData.isNull("image_path")) {
            imagePath = colorData.getString("image_path");
        }
    }

    @Override
    public String toString() {
        if (colorType == null) {
            return colorSeq + ") NONE TYPE [ERROR]";
        }
        switch (colorType) {
        case COLOR:
            return colorSeq + ") " + colorCode;
        case IMAGE_PATTERN:
            return colorSeq + ") " + imagePath;
        default:
            return colorSeq + ") NONE TYPE [ERROR]";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is still written as an int so that every later field stays at the offset the
        // Parcel constructor reads it from.
        if (!ObjectUtils.isNull(colorType)) {
            dest.writeInt(colorType.ordinal());
        }
        else {
            dest.writeInt(0);
        }
        dest.writeInt(colorSeq);
        dest.writeInt(paletteSeq);
        dest.writeString(imageUrl);
        dest.writeString(colorCode);
        dest.writeString(imagePath);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(hue);
        dest.writeInt(saturation);
        dest.writeInt(brightness);

    }

    public static final Creator<WorkColor> CREATOR = new Creator<WorkColor>() {
        @Override
        public WorkColor createFromParcel(Parcel in) {
            return new WorkColor(in);
        }

        @Override
        public WorkColor[] newArray(int size) {
            return new WorkColor[size];
        }
    };

    public int getColorSeq() {
        return colorSeq;
    }

    public void setColorSeq(int colorSeq) {
        this.colorSeq = colorSeq;
    }

    public int getPaletteSeq() {
        return paletteSeq;
    }

    public void setPaletteSeq(int paletteSeq) {
        this.paletteSeq = paletteSeq;
    }

    public PaletteColorType getColorType() {
        return colorType;
    }

    public void setColorType(PaletteColorType colorType) {
        this.colorType = colorType;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getBrightness() {
        // For a color int of 0xFFFF0000, colorToHSV yields (0, 1, 1), which computeHsv stores as
        // hue 0, saturation 100, brightness 100.
        if (this.brightness == -1) {
            computeHsv(getColorInt());
        }
        return brightness;
    }

    public int getHue() {
        if (this.hue == -1) {
            computeHsv(getColorInt());
        }
        return hue;
    }

    public int getSaturation() {
        if (this.saturation == -1) {
            computeHsv(getColorInt());
        }
        return saturation;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getColorInt() {
        return AndroidUtils.parseColor(colorCode);
    }

    /**
     * Asset images are opened through the relative path from getImageUri(false); all other images
     * are decoded from getImageFilePath, which is null unless the type is IMAGE_PATTERN.
     */
    public Bitmap loadBitmap(Context context) {

        if (isAssetImage()) {
            return loadAssetBitmap(context, getImageUri(false));
        }
        else {
            return BitmapFactory.decodeFile(getImageFilePath());
        }
    }

    public String getImageUri(boolean useAsset) {
        if (!ObjectUtils.isNull(imagePath)) {
            return (useAsset ? "file:///android_asset/" : "") + "imagepattern/ip" + paletteSeq + "/" + imagePath;
        }
        return null;
    }

    /**
     * Any Throwable from the internal-file lookup is printed and the method returns null, as it
     * also does for color entries and asset images.
     */
    public String getImageFilePath() {

        String imageFilePath = null;

        if (colorType == PaletteColorType.IMAGE_PATTERN && !isAssetImage()) {

            try {
                imageFilePath = BitmapFiles.getInternalFile(getImageAssetPath()).getAbsolutePath();
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return imageFilePath;
    }

    public String getImageAssetPath() {
        if (!ObjectUtils.isNull(imagePath)) {
            // Unlike getImageUri this has no "ip" folder and adds an extension, so "p1" becomes
            // "imagepattern/p1.png"; the result names the file within internal storage.
            return "imagepattern/" + imagePath + ".png";
        }

        return null;
    }

    private Bitmap loadAssetBitmap(Context ctx, String imageUri) {

        AssetManager assets = ctx.getAssets();

        InputStream is = null;
        try {
            is = assets.open(imageUri);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return BitmapFactory.decodeStream(is);
    }

    private boolean isAssetImage() {
        if (ObjectUtils.isNull(imagePath)) {
            return false;
        }
        // A substring match anywhere in the name, so both "asset_01" and "myassets" count as asset
        // images.
        return imagePath.contains("asset");
    }

    private void computeHsv(int paramColor) {

        float[] hsvColor = new float[3];
        Color.colorToHSV(paramColor, hsvColor);

        // Each value is rounded half up: hue stays in degrees (0 to 360), while saturation and
        // value are scaled to 0 to 100, so 0.456 becomes 45.6 + 0.5 = 46.1 and floors to 46.
        hue = (int) Math.floor(hsvColor[0] + 0.5f);
        saturation = (int) Math.floor((hsvColor[1] * 100.f) + 0.5f);
        brightness = (int) Math.floor((hsvColor[2] * 100.f) + 0.5f);
    }

    public boolean isVisibleEnough() {
        int sat = getSaturation();
        int bri = getBrightness();

        // Both values must reach 50; saturation 60 with brightness 40 returns false.
        return sat >= 50 && bri >= 50;
    }
}
