/*
 * Holds one canvas record from the server together with an optional MyWork holding the user's
 * progress on it. The JSON constructor fills only the server keys; work, ranking, availability,
 * image source, mask path, volume and series name arrive only through setters or a Parcel. isBlank
 * and getDisplayTitle derive their results from these fields, and resetToDefaults rewrites the
 * attached work in place. ContestCanvas and PaidCanvas extend the JSON constructor, but CREATOR
 * always rebuilds a plain Canvas2, so subclass fields do not travel through a Parcel. The Parcel
 * constructor and writeToParcel must list the fields in the same order.
 */
package com.valravan.newcolorus.dto.canvas;

import android.os.Parcel;
import android.os.Parcelable;

import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.MyWork;
import com.valravan.newcolorus.info.PaletteInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Canvas2 implements Parcelable {
    /**
     * May be null; resetToDefaults creates one on demand and isBlank checks for it before reading
     * the work sequence.
     */
    private MyWork work;
    private int canvasSeq;
    private int canvasSetSeq;
    private String canvasName;
    private String imagePath;
    private int ranking;
    private int difficulty;
    private boolean available;
    private String thumbPath;
    private String filePath;
    private String regDate;
    private String imageSource;
    private String imageThumb;

    private String subImagePath;
    private String maskPath;

    /**
     * order, volume and seriesName are read together by getDisplayTitle; only order comes from
     * JSON, under the key "can_order".
     */
    private int order;
    private int volume;
    private String seriesName;

    public Canvas2() {
    }

    // 캔버스 정보 파싱
    public Canvas2(JSONObject canvasData) throws JSONException {

        // A missing or JSON-null key leaves the field at 0 or null, while a present int key whose
        // value cannot be read as a number makes getInt throw JSONException out of the
        // constructor.
        if (!canvasData.isNull("canvas_seq")) {
            canvasSeq = canvasData.getInt("canvas_seq");
        }
        if (!canvasData.isNull("canvas_set_seq")) {
            canvasSetSeq = canvasData.getInt("canvas_set_seq");
        }
        if (!canvasData.isNull("canvas_name")) {
            canvasName = canvasData.getString("canvas_name");
        }
        if (!canvasData.isNull("image_path")) {
            imagePath = canvasData.getString("image_path");
        }
        if (!canvasData.isNull("image_thumb")) {
            imageThumb = canvasData.getString("image_thumb");
        }
        if (!canvasData.isNull("difficulty")) {
            difficulty = canvasData.getInt("difficulty");
        }
        if (!canvasData.isNull("thumb_path")) {
            thumbPath = canvasData.getString("thumb_path");
        }
        if (!canvasData.isNull("file_path")) {
            filePath = canvasData.getString("file_path");
        }
        if (!canvasData.isNull("reg_date")) {
            regDate = canvasData.getString("reg_date");
        }
        if (!canvasData.isNull("can_order")) {
            order = canvasData.getInt("can_order");
        }
        if (!canvasData.isNull("sub_img_path")) {
            subImagePath = canvasData.getString("sub_img_path");
        }
    }

    /**
     * The read order here must match writeToParcel field for field; a single mismatch shifts every
     * later value into the wrong field.
     */
    protected Canvas2(Parcel in) {
        // MyWork's class loader is passed so the nested Parcelable can be rebuilt; writeParcelable
        // also accepts a null work.
        work = in.readParcelable(MyWork.class.getClassLoader());
        canvasSeq = in.readInt();
        canvasSetSeq = in.readInt();
        canvasName = in.readString();
        imagePath = in.readString();
        imageThumb = in.readString();
        subImagePath = in.readString();
        imageSource = in.readString();
        maskPath = in.readString();
        ranking = in.readInt();
        difficulty = in.readInt();
        available = in.readByte() != 0;
        thumbPath = in.readString();
        filePath = in.readString();
        regDate = in.readString();
        volume = in.readInt();
        order = in.readInt();
        seriesName = in.readString();
    }

    public int getCanvasSeq() {
        return canvasSeq;
    }

    public void setCanvasSeq(int canvasSeq) {
        this.canvasSeq = canvasSeq;
    }

    public int getCanvasSetSeq() {
        return canvasSetSeq;
    }

    public void setCanvasSetSeq(int canvasSetSeq) {
        this.canvasSetSeq = canvasSetSeq;
    }

    public String getCanvasName() {
        return canvasName;
    }

    public void setCanvasName(String canvasName) {
        this.canvasName = canvasName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public MyWork getWork() {
        return work;
    }

    public void setWork(MyWork work) {
        this.work = work;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getImageSource() {
        return imageSource;
    }

    public void setImageSource(String imageSource) {
        this.imageSource = imageSource;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    public void setImageThumb(String imageThumb) {
        this.imageThumb = imageThumb;
    }

    public String getSubImagePath() {
        return subImagePath;
    }

    public void setSubImagePath(String subImagePath) {
        this.subImagePath = subImagePath;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public int getOrder() {
        return order;
    }

    public void setVolume(int _volume) {
        volume = _volume;
    }

    public void setSeriesName(String _seriesName) {
        seriesName = _seriesName;
    }

    /**
     * Only the listed presentation fields are overwritten; the work sequence is left as it was, so
     * the result of isBlank does not change here.
     */
    public void resetToDefaults() {
        if (ObjectUtils.isNull(work)) {
            work = new MyWork();
        }
        // Casting null to String fixes the argument type for overload resolution of setBaseName.
        work.setBaseName((String) null);
        work.setImageName(null);
        work.setRank(1);
        work.setFirstPosition(MyWork.MyWorkFirstPosition.NONE);
        work.setCommentCount(1);
        work.setPalettePage(PaletteInfo.PalettePage.BASIC);
        work.setLikeCount(0);
        work.setAuthorName(null);
        work.setDescription(null);
        work.setPageWidth(0);
        work.setPageHeight(0);
    }

    /**
     * A canvas counts as started when its work has a nonzero sequence or a thumbnail path is
     * present; with no work and no thumbPath it is blank.
     */
    public boolean isBlank() {
        if (!ObjectUtils.isNull(work) && work.getWorkSeq() != 0) {
            return false;
        } else if (!ObjectUtils.isNull(thumbPath)) {
            return false;
        }

        return true;
    }

    public String getDisplayTitle() {
        // All three series fields are needed: seriesName is a string resource name resolved
        // through AndroidUtils.getStringByName, so volume 2 and order 5 give "<resolved name>
        // Vol.2-5"; otherwise canvasName is returned, which may be null.
        if (order > 0 && volume > 0 && !ObjectUtils.isNull(seriesName)) {
            return AndroidUtils.getStringByName(seriesName)
                    + " Vol." + volume + "-" + order;
        }

        return canvasName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(work, flags);
        dest.writeInt(canvasSeq);
        dest.writeInt(canvasSetSeq);
        dest.writeString(canvasName);
        dest.writeString(imagePath);
        dest.writeString(imageThumb);
        dest.writeString(subImagePath);
        dest.writeString(imageSource);
        dest.writeString(maskPath);
        dest.writeInt(ranking);
        dest.writeInt(difficulty);
        dest.writeByte((byte) (available ? 1 : 0));
        dest.writeString(thumbPath);
        dest.writeString(filePath);
        dest.writeString(regDate);
        dest.writeInt(volume);
        dest.writeInt(order);
        dest.writeString(seriesName);
    }

    /**
     * Always builds a plain Canvas2, even when the object written was a subclass.
     */
    public static final Creator<Canvas2> CREATOR = new Creator<Canvas2>() {
        @Override
        public Canvas2 createFromParcel(Parcel in) {
            return new Canvas2(in);
        }

        @Override
        public Canvas2[] newArray(int size) {
            return new Canvas2[size];
        }
    };
}
