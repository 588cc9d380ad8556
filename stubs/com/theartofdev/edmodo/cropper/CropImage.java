// Stand-in for Android-Image-Cropper's CropImage: reads a crop result (cropped image Uri or error) from a result intent.
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.net.Uri;

public class CropImage {
    /** Extra holding the Exception of a failed crop. */
    public static final String CROP_IMAGE_EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    /**
     * The cropped image is the data Uri of the result intent; null when there is no intent.
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        // The library reads a parcelable result extra instead, not getData and an error extra.
        return new ActivityResult(data.getData(), (Exception) data.getSerializableExtra(CROP_IMAGE_EXTRA_ERROR));
    }

    public static class ActivityResult {
        private final Uri uri;
        private final Exception error;

        public ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
