/*
 * Works out, once in the constructor, where a canvas image should be loaded from: a load type
 * (FILE, URL, ASSET or NONE) and a path, taken from a Canvas2 and its attached MyWork in a fixed
 * priority order. The getters only read the fields the constructor set, so nothing is resolved
 * again later.
 */
package com.valravan.newcolorus.dto.imagesource;

import static com.valravan.newcolorus.common.info.ObjectUtils.isNull;

import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.manager.BitmapFiles;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.dto.MyWork;
import com.valravan.newcolorus.dto.canvas.Canvas2;

public class CanvasImageSource extends ImageSource {

    private ImageInfo.LoadImageType loadType = ImageInfo.LoadImageType.NONE;
    private String loadPath;
    private String filePath;

    private String canvasId;
    private String canvasTitle;

    public CanvasImageSource(Canvas2 canvas) {
        super();
        // A null canvas leaves loadType as NONE and every path and id null.
        if (!isNull(canvas)) {

            String givenImagePath = canvas.getImagePath();

            canvasId = canvas.getImageSource();
            canvasTitle = canvas.getMaskPath();

            MyWork work = canvas.getWork();
            // A saved work with an image key outranks every thumbnail and image path; filePath
            // keeps the raw file name given by the work, while loadPath gets the absolute path of
            // the internal file.
            if(!isNull(work) && !isNull(work.getImageKey())) {
                loadType = ImageInfo.LoadImageType.FILE;
                filePath = work.getImageFile();
                try {
                    loadPath = BitmapFiles.getInternalFile(work.getImageFile()).getAbsolutePath();
                } catch (Throwable t) {
                t.printStackTrace();
                }
            } else {


                boolean isAsset = isAssetPath(givenImagePath);
                // Priority is thumb path as a URL, then image thumb as an asset under "canvas/",
                // then an image path containing "asset", else the image path as a URL; e.g. no
                // thumbs and image path "a_asset.png" gives ASSET with "canvas/a_asset.png".
                if(!isNull(canvas.getThumbPath())) {
                    AppLog.error("111111 canvas.getPublishThumbPath() : " + canvas.getThumbPath());
                    loadType = ImageInfo.LoadImageType.URL;
                    loadPath = canvas.getThumbPath();
                } else if(!isNull(canvas.getImageThumb())) {
                    loadType = ImageInfo.LoadImageType.ASSET;
                    loadPath = toCanvasAssetPath(canvas.getImageThumb());
                } else if (isAsset) {
                    loadType = ImageInfo.LoadImageType.ASSET;
                    loadPath = toCanvasAssetPath(givenImagePath);
                } else {
                    AppLog.error("111111 originPath : " + givenImagePath);
                    loadType = ImageInfo.LoadImageType.URL;
                    loadPath = givenImagePath;
                }
            }
        }
    }

    public ImageInfo.LoadImageType getLoadType() {
        return loadType;
    }

    public String getLoadPath() {
        return loadPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getCanvasId() {
        return canvasId;
    }

    public String getCanvasTitle() {
        return canvasTitle;
    }

    private String toCanvasAssetPath(String imagePath) {
        return "canvas/" + imagePath;
    }

    /**
     * Plain substring test, so any non-null string with "asset" anywhere in it counts, including a
     * web address whose path contains that word.
     */
    private boolean isAssetPath(String url) {
        if(!isNull(url) && url.contains("asset")){
            return true;
        }else{
            return false;
        }
    }
}
