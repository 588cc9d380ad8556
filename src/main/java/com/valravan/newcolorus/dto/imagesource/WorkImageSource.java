/*
 * Decides, in the constructor, where a paid canvas's preview image is loaded from, setting a load
 * type and path once for the getters to read. A thumbnail URL comes first, then a saved work's
 * internal file, then an asset under "canvas/", else the raw image path as a URL.
 */
package com.valravan.newcolorus.dto.imagesource;

import static com.valravan.newcolorus.common.info.ObjectUtils.isNull;

import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.manager.BitmapFiles;
import com.valravan.newcolorus.dto.MyWork;
import com.valravan.newcolorus.dto.canvas.PaidCanvas;

public class WorkImageSource  extends ImageSource {


    private ImageInfo.LoadImageType loadType = ImageInfo.LoadImageType.NONE;
    private String loadPath;
    private String canvasPath;

    public WorkImageSource(PaidCanvas paidCanvas) {
        super();
        // A null paidCanvas leaves loadType as NONE and loadPath null.
        if (!isNull(paidCanvas)) {
            String givenImagePath = paidCanvas.getImagePath();
            String givenThumbnailPath = paidCanvas.getThumbnailPath();

            // Computed before the branches so the asset branch can reuse it.
            canvasPath = toCanvasPath(givenImagePath);

            MyWork work = paidCanvas.getWork();
            // The thumbnail URL outranks the saved work file here, the reverse of the order used
            // for Canvas2.
            if(!isNull(givenThumbnailPath)) {
                loadType = ImageInfo.LoadImageType.URL;
                loadPath = givenThumbnailPath;
            } else if(!isNull(work) && !isNull(work.getImageKey())) {
                loadType = ImageInfo.LoadImageType.FILE;
                try {
                    // If looking up the internal file throws, loadType stays FILE while loadPath
                    // stays null.
                    loadPath = BitmapFiles.getInternalFile(work.getImageFile()).getAbsolutePath();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else if (isAssetPath(givenImagePath)) {
                // Asset paths load from the "canvas/" prefixed path, e.g. "x_asset.png" becomes
                // "canvas/x_asset.png".
                loadType = ImageInfo.LoadImageType.ASSET;
                loadPath = canvasPath;
            } else {
                loadType = ImageInfo.LoadImageType.URL;
                loadPath = givenImagePath;
            }
        }
    }

    public ImageInfo.LoadImageType getLoadType() {
        return loadType;
    }

    public String getLoadPath() {
        return loadPath;
    }

    private String toCanvasPath(String imagePath) {
        return "canvas/" + imagePath;
    }

    private boolean isAssetPath(String url) {

        if(!isNull(url) && url.contains("asset")){
            return true;
        }else{
            return false;
        }
    }
}
