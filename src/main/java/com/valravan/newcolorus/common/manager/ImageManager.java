/*
 * Reads image dimensions and loads bitmaps from resources, assets, files, URLs and URIs. The
 * dimension helpers decode only the image header through BitmapFactory. The loaders build Glide
 * bitmap requests that skip both memory and disk caches and carry a fresh random signature, so
 * each request decodes from the source again. loadSampledAssetBitmap decodes synchronously: a
 * bounds pass picks a sample size, the same stream is rewound for the real decode, and scaleBitmap
 * brings the result to the requested size. Most entry points do nothing when the GlobalApplication
 * instance is null.
 */
package com.valravan.newcolorus.common.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.util.ResizeTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class ImageManager {


    //region Image Resource
    public static int getResourceWidth(int resourceId) {
        if (ObjectUtils.isNull(GlobalApplication.getInstance()))
            return 0;

        int width = 0;

        // With inJustDecodeBounds set, BitmapFactory fills only outWidth and outHeight and
        // allocates no pixels. The method returns 0 both when the application instance is null and
        // when decoding throws.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        try {
            opts.inJustDecodeBounds = true;

            BitmapFactory.decodeResource(GlobalApplication.getInstance().getResources(), resourceId, opts);
            width = opts.outWidth;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return width;
    }

    public static int getResourceHeight(int resourceId) {
        if (ObjectUtils.isNull(GlobalApplication.getInstance()))
            return 0;

        int height = 0;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        try {
            opts.inJustDecodeBounds = true;

            BitmapFactory.decodeResource(GlobalApplication.getInstance().getResources(), resourceId, opts);
            height = opts.outHeight;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return height;
    }
    //endregion

    //region Image Asset
    public static int getAssetWidth(String assetUrl) throws IOException {
        // A null application instance or a null path yields 0 without opening anything. A missing
        // asset makes open throw IOException to the caller.
        if (ObjectUtils.isNull(GlobalApplication.getInstance()) || ObjectUtils.isNull(assetUrl))
            return 0;

        InputStream inputStream = GlobalApplication.getInstance().getAssets().open(assetUrl);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(inputStream, null, opts);
        // Rewinds the asset stream after the bounds-only pass, then closes it.
        inputStream.reset();
        inputStream.close();

        return opts.outWidth;
    }

    public static int getAssetHeight(String assetUrl) throws IOException {
        if (ObjectUtils.isNull(GlobalApplication.getInstance()) || ObjectUtils.isNull(assetUrl))
            return 0;

        InputStream inputStream = GlobalApplication.getInstance().getAssets().open(assetUrl);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(inputStream, null, opts);
        inputStream.reset();
        inputStream.close();

        return opts.outHeight;
    }

    public static void loadResource(int resourceId,
                                    Target<Bitmap> target) {
        // Integer.MIN_VALUE is the value of Glide's Target.SIZE_ORIGINAL, so this overload without
        // sizes asks for the image at its own dimensions.
        loadResource(resourceId, Integer.MIN_VALUE, Integer.MIN_VALUE, target);
    }

    public static void loadResource(int resourceId,
                                    int width,
                                    int height,
                                    Target<Bitmap> target) {
        if (ObjectUtils.isNull(GlobalApplication.getInstance()))
            return;

        // The random UUID signature gives every request a unique cache key. Together with
        // skipMemoryCache and DiskCacheStrategy.NONE, repeated loads of the same resource decode
        // anew instead of reusing an earlier bitmap.
        Glide.with(GlobalApplication.getInstance()).load(resourceId)
                .asBitmap()
                .override(width, height)
                .centerCrop()
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .signature(new com.bumptech.glide.signature.StringSignature(UUID.randomUUID().toString()))
                .into(target);

    }

    public static void loadFile(Context context,
                                File file,
                                Target<Bitmap> target) {
        if (ObjectUtils.isNull(context))
            return;

        // The request goes through the application context, so it is not tied to the lifecycle of
        // the activity passed in. A null context returns before any request is made.
        Glide.with(context.getApplicationContext())
                .load(file)
                .asBitmap()
                .centerCrop()
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .signature(new com.bumptech.glide.signature.StringSignature(UUID.randomUUID().toString()))
                .into(target);
    }

    public static Bitmap loadSampledAssetBitmap(Context context,
                                                String assetUrl,
                                                int resizedWidth,
                                                int resizedHeight) throws IOException {
        InputStream inputStream = context.getApplicationContext().getAssets().open(assetUrl);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(inputStream, null, opts);
        // Rewinding lets the second decodeStream read from the start. Without it, the pixel decode
        // would begin after the header bytes the bounds pass already consumed.
        inputStream.reset();

        int width = opts.outWidth;
        int height = opts.outHeight;

        float widthScale = 0;
        float heightScale = 0;

        int scale = 1;

        // Sampling happens only when both targets differ from -1; if either is -1, the image is
        // decoded at full size and scaled to its own size. Example: 2000x1000 into 500x500 gives
        // widthScale 4.0 and heightScale 2.0, so the larger ratio wins and scale is 4. 1500x900
        // into 1000x1000 gives 1.5 and 0.9, which truncates to scale 1, so there is no
        // subsampling.
        if (resizedWidth != -1 && resizedHeight != -1) {
            if (width > resizedWidth || height > resizedHeight) {
                widthScale = (float) width / (float) resizedWidth;
                heightScale = (float) height / (float) resizedHeight;

                if (widthScale > heightScale)
                    scale = (int) widthScale;
                else if (heightScale > widthScale)
                    scale = (int) heightScale;
                else
                    scale = (int) widthScale;
            }
        } else {
            resizedWidth = width;
            resizedHeight = height;
        }

        opts.inSampleSize = scale;
        opts.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
        inputStream.close();

        // The result is stretched to exactly resizedWidth by resizedHeight, so the 2000x1000
        // example ends as a 500x500 bitmap whatever its aspect ratio.
        return ImageManager.scaleBitmap(bitmap, resizedWidth, resizedHeight);
    }
    //endregion

    public static void loadImage(final ImageInfo.LoadImageType loadImageType,
                                 String imagePath,
                                 Target<Bitmap> target) {
        loadImage(loadImageType, imagePath, Integer.MIN_VALUE, Integer.MIN_VALUE, target);
    }

    public static void loadImage(final ImageInfo.LoadImageType loadImageType,
                                 String imagePath,
                                 int resizedWidth,
                                 int resizedHeight,
                                 Target<Bitmap> target) {
        if (ObjectUtils.isNull(GlobalApplication.getInstance()))
            return;

        // A -1 from callers becomes the Integer.MIN_VALUE marker that the size-less overload
        // already passes, so ResizeTransform gets one convention for "no size".
        if (resizedWidth == -1)
            resizedWidth = Integer.MIN_VALUE;
        if (resizedHeight == -1)
            resizedHeight = Integer.MIN_VALUE;

        loadImage(loadImageType, imagePath, new ResizeTransform(GlobalApplication.getInstance(), resizedWidth, resizedHeight), target);
    }

    public static void loadImage(final ImageInfo.LoadImageType loadImageType,
                                 String imagePath,
                                 Transformation<Bitmap> transform,
                                 Target<Bitmap> target) {

        if (ObjectUtils.isNull(GlobalApplication.getInstance()))
            return;

        // FILE and ASSET paths get the file and android_asset URI forms. URL is appended to the
        // fixed image base with no separator, so imagePath needs its own leading slash. FULL_URL
        // is used as given, and any other type returns without loading.
        switch (loadImageType) {
            case FILE:
                imagePath = "file://" + imagePath;
                break;
            case ASSET:
                imagePath = "file:///android_asset/" + imagePath;
                break;
            case URL:
                imagePath = "https://cdn.example/images" + imagePath;
                break;
            case FULL_URL:
                break;
            default:
                return;
        }

        Glide.with(GlobalApplication.getInstance())
                .load(imagePath)
                .asBitmap()
                .centerCrop()
                .transform(transform)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .signature(new com.bumptech.glide.signature.StringSignature(UUID.randomUUID().toString()))
                .into(target);

    }

    /**
     * This uses the same cache-bypassing pipeline as loadImage, but the Uri goes to Glide
     * unchanged, with no prefix.
     */
    public static void loadUri(Uri imageUri, Transformation<Bitmap> transform, Target<Bitmap> target){
        if (ObjectUtils.isNull(GlobalApplication.getInstance()))
            return;

        Glide.with(GlobalApplication.getInstance())
                .load(imageUri)
                .asBitmap()
                .centerCrop()
                .transform(transform)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .signature(new com.bumptech.glide.signature.StringSignature(UUID.randomUUID().toString()))
                .into(target);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // With the filter flag true, createScaledBitmap uses bilinear filtering. The output always
        // has exactly the requested size, whatever the source's aspect ratio.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public enum ImageOrderType {
        DEFAULT,
        DESC_LIMIT_1,
        ASC_LIMIT_1,
        DESC,
        ASC,
    }

}
