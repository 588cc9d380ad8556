/*
 * Holds a three-color summary of a work plus display fields, built from a UserRank, from counted
 * color slots, or from a Parcel. The UserRank and slot constructors each fill only part of the
 * fields and leave the rest at null or 0 until the setters run. writeToParcel and the Parcel
 * constructor move every field in the same order, so adding, removing or reordering a field must
 * change both. When fewer than three slots are given, the slot constructor pads the list with
 * random unused color ids at zero share.
 */
package com.valravan.newcolorus.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ScoreSummary implements Parcelable {
    public static final Creator<ScoreSummary> CREATOR = new Creator<ScoreSummary>() {
        @Override
        public ScoreSummary createFromParcel(Parcel in) {
            return new ScoreSummary(in);
        }

        @Override
        public ScoreSummary[] newArray(int size) {
            return new ScoreSummary[size];
        }
    };

    /**
     * colorId has no getter; the outer class reads the private field directly, which nesting
     * allows.
     */
    public static class ColorSlot {
        private int colorId;
        private int value;

        public ColorSlot(int colorId, int value) {
            this.colorId = colorId;
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private int seq;
    private int firstColorId, secondColorId, thirdColorId;
    private int pointA, pointB;
    private int firstPercent, secondPercent, thirdPercent;
    private String title;
    private String writer;
    private String imageUrl;
    private String createdDate;
    private int viewCount;
    private int likeCount;
    private int commentCount;
    private String fileName;
    private String fileUrl;
    private String thumbUrl;
    private String previewUrl;
    private String shareUrl;
    private String extraText;
    private String extraInfo;

    /**
     * Copies only the color indexes, rates and keyword ids; the four id getters fill title,
     * writer, imageUrl and createdDate, and counts and URLs stay unset.
     */
    public ScoreSummary(UserRank item) {
        seq = item.getFileSeq();
        firstColorId = item.getFirstColorIndex();
        secondColorId = item.getSecondColorIndex();
        thirdColorId = item.getThirdColorIndex();
        pointA = item.getMatterColorIndex();
        pointB = item.getStressRate();
        firstPercent = item.getFirstColorRate();
        secondPercent = item.getSecondColorRate();
        thirdPercent = item.getThirdColorRate();
        title = item.getFirstKeywordId();
        writer = item.getSecondKeywordId();
        imageUrl = item.getThirdKeywordId();
        createdDate = item.getPositionKeywordId();
    }

    /**
     * Slots are taken by position 0, 1 and 2, and missing ones are appended to the caller's list
     * in place, so on return that list holds at least three entries.
     */
    public ScoreSummary(ArrayList<ColorSlot> sorted, int segmentCount) {
        ColorSlot firstColor;
        if (sorted.size() > 0)
            firstColor = sorted.get(0);
        else {
            // A padded slot has value 0, so its percent comes out 0.
            firstColor = pickUnusedSlot(sorted);
            sorted.add(firstColor);
        }
        firstColorId = firstColor.colorId;
        // The share is truncated, not rounded: value 3 over 7 segments is 0.428 × 100 = 42.86,
        // stored as 42. With segmentCount 0, a nonzero value gives Infinity, which casts to
        // Integer.MAX_VALUE, and a zero value gives NaN, which casts to 0.
        firstPercent = (int) (((float) firstColor.value / (float) segmentCount) * 100.f);

        ColorSlot secondColor;
        if (sorted.size() > 1)
            secondColor = sorted.get(1);
        else {
            secondColor = pickUnusedSlot(sorted);
            sorted.add(secondColor);
        }
        secondColorId = secondColor.colorId;
        secondPercent = (int) (((float) secondColor.value / (float) segmentCount) * 100.f);

        ColorSlot thirdColor;
        if (sorted.size() > 2)
            thirdColor = sorted.get(2);
        else {
            thirdColor = pickUnusedSlot(sorted);
            sorted.add(thirdColor);
        }
        thirdColorId = thirdColor.colorId;
        thirdPercent = (int) (((float) thirdColor.value / (float) segmentCount) * 100.f);
    }

    public ScoreSummary(Parcel in) {
        seq = in.readInt();
        firstColorId = in.readInt();
        secondColorId = in.readInt();
        thirdColorId = in.readInt();
        pointA = in.readInt();
        pointB = in.readInt();
        firstPercent = in.readInt();
        secondPercent = in.readInt();
        thirdPercent = in.readInt();
        title = in.readString();
        writer = in.readString();
        imageUrl = in.readString();
        createdDate = in.readString();
        viewCount = in.readInt();
        likeCount = in.readInt();
        commentCount = in.readInt();
        fileName = in.readString();
        fileUrl = in.readString();
        thumbUrl = in.readString();
        previewUrl = in.readString();
        shareUrl = in.readString();
        extraText = in.readString();
        extraInfo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(seq);
        dest.writeInt(firstColorId);
        dest.writeInt(secondColorId);
        dest.writeInt(thirdColorId);
        dest.writeInt(pointA);
        dest.writeInt(pointB);
        dest.writeInt(firstPercent);
        dest.writeInt(secondPercent);
        dest.writeInt(thirdPercent);
        dest.writeString(title);
        dest.writeString(writer);
        dest.writeString(imageUrl);
        dest.writeString(createdDate);
        dest.writeInt(viewCount);
        dest.writeInt(likeCount);
        dest.writeInt(commentCount);
        dest.writeString(fileName);
        dest.writeString(fileUrl);
        dest.writeString(thumbUrl);
        dest.writeString(previewUrl);
        dest.writeString(shareUrl);
        dest.writeString(extraText);
        dest.writeString(extraInfo);
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getFirstColorId() {
        return firstColorId;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getFirstPercent() {
        return firstPercent;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public int getPointA() {
        return pointA;
    }

    public void setPointA(int pointA) {
        this.pointA = pointA;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getSecondColorId() {
        return secondColorId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getWriter() {
        return writer;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }

    public int getSecondPercent() {
        return secondPercent;
    }

    public int getPointB() {
        return pointB;
    }

    public void setPointB(int pointB) {
        this.pointB = pointB;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getThirdColorId() {
        return thirdColorId;
    }

    public String getExtraText() {
        return extraText;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getThirdPercent() {
        return thirdPercent;
    }

    // random color id 1..8 not yet in the list; null after 1000 misses
    private ColorSlot pickUnusedSlot(ArrayList<ColorSlot> occupied) {
        // Each try draws one id and scans the whole list for it.
        for(int i = 0; i < 1000; ++i) {
            // Math.random() lies in [0, 1), so a draw of 0.99 gives 7.92, truncated to 7, plus 1
            // is 8, and 0.0 gives 1.
            int colorId = (int)(Math.random() * 8) + 1;
            boolean isOccupied = false;
            for (ColorSlot slot : occupied) {
                if (slot.colorId == colorId) {
                    isOccupied = true;
                    break;
                }
            }
            if(!isOccupied)
                return new ColorSlot(colorId, 0);
        }
        return null;
    }
}
