/*
 * Reads the pixel size of a canvas's downloaded image file without loading the bitmap. The size
 * stays 0 x 0 whenever the canvas, its image source or the file is missing.
 */
package com.valravan.newcolorus.dto.size;

import android.graphics.BitmapFactory;

import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.BitmapFiles;
import com.valravan.newcolorus.dto.canvas.Canvas2;

import java.io.File;

/**
 * 캔버스 이미지의 크기 (다운로드된 캔버스 파일의 가로, 세로 픽셀)
 * 캔버스가 없거나 아직 다운로드되지 않았으면 0 x 0
 */
public class CanvasSize {

    private int width;
    private int height;

    public CanvasSize(Canvas2 canvas) {
        // Returning early leaves width and height at their default 0.
        if (ObjectUtils.isNull(canvas) || ObjectUtils.isNull(canvas.getImageSource())) return;

        File file = BitmapFiles.getInternalFile(canvas.getImageSource());
        if (ObjectUtils.isNull(file) || !file.exists()) return;

        // 크기만 읽고 픽셀은 읽지 않는다
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // If the file cannot be decoded, BitmapFactory leaves outWidth and outHeight at -1, and
        // Math.max turns that into 0.
        width = Math.max(options.outWidth, 0);
        height = Math.max(options.outHeight, 0);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
