/*
 * Chooses, in the constructor, how a library image is loaded and from which path. The library type
 * is checked before the path text, and the getters only return the stored result.
 */
package com.valravan.newcolorus.dto.imagesource;

import static com.valravan.newcolorus.common.info.ObjectUtils.isNull;

import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.dto.Library;

public class LibraryImageSource extends ImageSource {

    private ImageInfo.LoadImageType loadType = ImageInfo.LoadImageType.NONE;
    private String loadPath;

    public LibraryImageSource(Library library) {
        super();
        // A null library leaves loadType as NONE and loadPath null.
        if (!isNull(library)) {

            Library.LibraryType libraryType = library.getLibraryType();
            String givenImagePath = library.getImagePath();

            // NAVER_WEBTOON libraries always become assets under "nlibrary/", whatever the path
            // says; e.g. "a.png" gives "nlibrary/a.png".
            if (!isNull(libraryType) && libraryType == Library.LibraryType.NAVER_WEBTOON) {
                loadType = ImageInfo.LoadImageType.ASSET;
                loadPath = toNLibraryPath(givenImagePath);
            } else if (isAssetPath(givenImagePath)) {
                loadType = ImageInfo.LoadImageType.ASSET;
                loadPath = toLibraryPath(givenImagePath);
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


    private String toLibraryPath(String imagePath) {
        return "library/" + imagePath;
    }

    /**
     * True for any non-null string containing "asset" anywhere, not just as a prefix.
     */
    private boolean isAssetPath(String url) {

        if (!isNull(url) && url.contains("asset")) {
            return true;
        } else {
            return false;
        }
    }

    private String toNLibraryPath(String imagePath) {
        return "nlibrary/" + imagePath;
    }

}
