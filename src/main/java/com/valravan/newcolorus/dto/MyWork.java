/*
 * Holds one saved artwork and can pass between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order, with the three enums
 * sent first as ordinals. File names for the work's color data and sub work are built from
 * baseName, and getBitmap loads the saved image named from imageName. A second set of accessors,
 * named after TB_MY_WORK columns, reads and writes the same fields as the first set, so both views
 * share storage.
 */
package com.valravan.newcolorus.dto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.BitmapFiles;
import com.valravan.newcolorus.info.CanvasInfo;
import com.valravan.newcolorus.info.PaletteInfo;

import java.io.File;

public class MyWork implements Parcelable {

    /**
     * NONE is the first constant, so a null firstPosition written to a Parcel comes back as NONE.
     */
    public enum MyWorkFirstPosition {
        NONE,
        LO,
        O,
        RO,
        LC,
        C,
        RC,
        LU,
        U,
        RU,
    }


    private int workSeq;
    private int ownerSeq;
    private String baseName;
    private String thumbnailPath;
    private String imageName;
    private String title;
    private String description;
    private String authorName;
    private int likeCount;
    private int commentCount;
    private int rank;
    private int pageWidth;
    private int pageHeight;
    private int pageCount;
    private MyWorkFirstPosition firstPosition;
    private CanvasInfo.CanvasType canvasType;
    private PaletteInfo.PalettePage palettePage;
    private String keyword;
    private boolean published;

    public MyWork() {
    }

    /**
     * Reads in exactly writeToParcel's order; any mismatch would shift every later value into the
     * wrong field. Enum ordinals are used as array indices, so each enum's constant order must
     * match on both sides.
     */
    protected MyWork(Parcel in) {
        this.firstPosition = MyWorkFirstPosition.values()[in.readInt()];
        this.palettePage = PaletteInfo.PalettePage.values()[in.readInt()];
        this.canvasType = CanvasInfo.CanvasType.values()[in.readInt()];
        this.workSeq = in.readInt();
        this.ownerSeq = in.readInt();
        this.baseName = in.readString();
        this.thumbnailPath = in.readString();
        this.title = in.readString();
        this.imageName = in.readString();
        // published travels as one byte, 1 for true and 0 for false.
        this.published = in.readByte() != 0;
        this.rank = in.readInt();
        this.authorName = in.readString();
        this.description = in.readString();
        this.likeCount = in.readInt();
        this.commentCount = in.readInt();
        this.keyword = in.readString();
        this.pageWidth = in.readInt();
        this.pageHeight = in.readInt();
        this.pageCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // A null enum is written as 0, so after a round trip it becomes the first constant of its
        // enum rather than null.
        if (!ObjectUtils.isNull(firstPosition)) {
            dest.writeInt(firstPosition.ordinal());
        } else {
            dest.writeInt(0);
        }

        if (!ObjectUtils.isNull(palettePage)) {
            dest.writeInt(palettePage.ordinal());
        } else {
            dest.writeInt(0);
        }

        if (!ObjectUtils.isNull(canvasType)) {
            dest.writeInt(canvasType.ordinal());
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(this.workSeq);
        dest.writeInt(this.ownerSeq);
        dest.writeString(this.baseName);
        dest.writeString(this.thumbnailPath);
        dest.writeString(this.title);
        dest.writeString(this.imageName);
        dest.writeByte(this.published ? (byte) 1 : (byte) 0);
        dest.writeInt(this.rank);
        dest.writeString(this.authorName);
        dest.writeString(this.description);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.commentCount);
        dest.writeString(this.keyword);
        dest.writeInt(this.pageWidth);
        dest.writeInt(this.pageHeight);
        dest.writeInt(this.pageCount);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild MyWork objects from a
     * Parcel.
     */
    public static final Creator<MyWork> CREATOR = new Creator<MyWork>() {
        @Override
        public MyWork createFromParcel(Parcel in) {
            return new MyWork(in);
        }

        @Override
        public MyWork[] newArray(int size) {
            return new MyWork[size];
        }
    };

    public int getWorkSeq() {
        return workSeq;
    }

    public void setWorkSeq(int workSeq) {
        this.workSeq = workSeq;
    }

    public int getOwnerSeq() {
        return ownerSeq;
    }

    public void setOwnerSeq(int ownerSeq) {
        this.ownerSeq = ownerSeq;
    }

    public String getBaseName() {
        return baseName;
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public MyWorkFirstPosition getFirstPosition() {
        return firstPosition;
    }

    public void setFirstPosition(MyWorkFirstPosition firstPosition) {
        this.firstPosition = firstPosition;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PaletteInfo.PalettePage getPalettePage() {
        return palettePage;
    }

    public void setPalettePage(PaletteInfo.PalettePage palettePage) {
        this.palettePage = palettePage;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(int pageHeight) {
        this.pageHeight = pageHeight;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public CanvasInfo.CanvasType getCanvasType() {
        return canvasType;
    }

    public void setCanvasType(CanvasInfo.CanvasType canvasType) {
        this.canvasType = canvasType;
    }

    public String getWorkColorDataName() {
        // Derived from baseName: "abc" gives "abc_work_color_data", and a null baseName gives
        // null.
        if (!ObjectUtils.isNull(baseName)) {
            return baseName + "_work_color_data";
        }

        return null;
    }

    public String getSubWorkName() {
        // "abc" gives "abc_sub"; the result is null when baseName is null.
        if (!ObjectUtils.isNull(baseName)) {
            return baseName + "_sub";
        }

        return null;
    }

    public String getSubColorDataName() {
        // "abc" gives "abc_sub_work_color_data"; the result is null when baseName is null.
        if (!ObjectUtils.isNull(baseName)) {
            return baseName + "_sub_work_color_data";
        }

        return null;
    }

    public String getImageFile() {
        // Appends ".jpg" to imageName; getBitmap uses the result as the stored image's file name.
        return this.imageName + ".jpg";
    }

    // DB(TB_MY_WORK) 컬럼 이름의 접근자

    public int getMyWorkSeq() { return workSeq; }
    /**
     * Each column accessor below aliases a field of the first set: workSeq here, then ownerSeq,
     * baseName, imageName and so on. Setting a column value therefore changes what the matching
     * display getter returns.
     */
    public void setMyWorkSeq(int myWorkSeq) { this.workSeq = myWorkSeq; }

    public int getCanvasSeq() { return ownerSeq; }
    public void setCanvasSeq(int canvasSeq) { this.ownerSeq = canvasSeq; }

    public String getPixelFileName() { return baseName; }
    public void setPixelFileName(String pixelFileName) { this.baseName = pixelFileName; }

    public String getImageKey() { return imageName; }
    public void setImageKey(String imageKey) { this.imageName = imageKey; }

    /**
     * setRegDate stores into thumbnailPath and setUpDate stores into title, so either call
     * replaces the value the other setter put there.
     */
    public void setRegDate(String regDate) { this.thumbnailPath = regDate; }
    public void setUpDate(String upDate) { this.title = upDate; }

    public int getLineSeq() { return rank; }
    public void setLineSeq(int lineSeq) { this.rank = lineSeq; }

    /**
     * Recent colors and palettes share authorName and description. For example,
     * setRecentColors("x") makes getAuthorName return "x".
     */
    public String getRecentColors() { return authorName; }
    public void setRecentColors(String recentColors) { this.authorName = recentColors; }

    public String getRecentPalettes() { return description; }
    public void setRecentPalettes(String recentPalettes) { this.description = recentPalettes; }

    public int getTouchCount() { return likeCount; }
    public void setTouchCount(int touchCount) { this.likeCount = touchCount; }

    public PaletteInfo.PalettePage getSelectColorPage() { return palettePage; }
    public void setSelectColorPage(PaletteInfo.PalettePage selectColorPage) { this.palettePage = selectColorPage; }

    public int getSelectColorSeq() { return commentCount; }
    public void setSelectColorSeq(int selectColorSeq) { this.commentCount = selectColorSeq; }

    public String getTodayDate() { return keyword; }
    public void setTodayDate(String todayDate) { this.keyword = todayDate; }

    /**
     * Heart and jewel counts are stored in pageWidth and pageHeight, and contestSeq in pageCount,
     * so these values travel in the Parcel under those fields.
     */
    public int getUseHeartCnt() { return pageWidth; }
    public void setUseHeartCnt(int useHeartCnt) { this.pageWidth = useHeartCnt; }

    public int getUseJewelCnt() { return pageHeight; }
    public void setUseJewelCnt(int useJewelCnt) { this.pageHeight = useJewelCnt; }

    public int getContestSeq() { return pageCount; }
    public void setContestSeq(int contestSeq) { this.pageCount = contestSeq; }

    /**
     * 저장된 작품 이미지(getImageFile)를 읽는다. 저장된 적이 없거나 파일이 없으면 null.
     */
    public Bitmap getBitmap() {
        // Checked first so that getImageFile never builds a name from a null imageName.
        if (ObjectUtils.isNull(imageName)) return null;
        File file = BitmapFiles.getInternalFile(getImageFile());
        if (ObjectUtils.isNull(file) || !file.exists()) return null;
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, so callers must
        // handle null on this path as well.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

}
