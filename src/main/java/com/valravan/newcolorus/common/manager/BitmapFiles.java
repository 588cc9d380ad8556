/*
 * Writes bitmaps and int arrays to app-internal, app-external and shared Pictures storage, and
 * downloads remote images into a file. The helpers getInternalFile, getExternalFile and
 * getPicturesFile each turn a relative path into a File. The save methods pass that File to
 * writeBitmap, which picks GIF or JPEG encoding from the file's extension. Only files saved under
 * Pictures are then announced to the media scanner. Most entry points return quietly, or return
 * null, when the application instance or an argument is null.
 */
package com.valravan.newcolorus.common.manager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.valravan.newcolorus.GlobalApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifencoder.AnimatedGifEncoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.channels.FileChannel;

import static com.valravan.newcolorus.common.info.ObjectUtils.isNull;

public class BitmapFiles {

    /**
     * downloadImageTo reports through this interface; neither method is called when that method's
     * null checks fail, because then no request is started.
     */
    public interface ResultCallback {
        void onSuccess();
        void onFailure();
    }

    // 픽쳐 디렉토리 경로
    private static String getPicturesDirPath(){
        // The trailing slash does not matter for callers, since getPicturesFile joins the path
        // with new File(dir, path).
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + "/ColorUs/";
    }

    // 부모 디렉토리가 없는 경우 생성
    private static void ensureParentDir(File targetFile){
        String targetFilePath = targetFile.getAbsolutePath();
        // Cuts at the last slash, so for ".../ColorUs/sub/a.jpg" this yields ".../ColorUs/sub";
        // mkdirs below then creates every missing level, not just the last.
        String parentDirPath = targetFilePath.substring(0, targetFilePath.lastIndexOf("/"));
        File parentDir = new File(parentDirPath);
        if (!isNull(parentDir)){
            if (!parentDir.isDirectory()){
                parentDir.mkdirs();
            }
        }
    }

    // 미디어 파일 스캔
    public static void scanMediaFile(File targetFile){
        if (!isNull(GlobalApplication.getInstance()) && !isNull(targetFile)){
            Intent mediaScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + targetFile.getAbsolutePath()));
            GlobalApplication.getInstance().sendBroadcast(mediaScan);
        }
    }

    // 이미지 확장자를 가져옴
    public static String getImageExtension(String path){
        // Matching is case-sensitive: "a.GIF" gives "GIF" and so maps to "jpg". A path with no dot
        // makes lastIndexOf return -1, so the whole path is taken and the result is also "jpg".
        String extension = path.substring(path.lastIndexOf(".") + 1, path.length());
        return "gif".equals(extension) ? "gif" : "jpg";
    }

    ///// 내부 파일

    public static File getInternalFile(String path){
        // Returns null when the app instance or the path is missing; callers such as readIntArray
        // and deleteFile rely on that null.
        if(!isNull(GlobalApplication.getInstance()) && !isNull(path)){
            return new File(GlobalApplication.getInstance().getFilesDir(), path);
        }else{
            return null;
        }
    }

    // 비트맵을 내부 disk 에 저장한다
    public static File saveToInternal(Bitmap bitmap, String path, int quality) throws IOException {
        // If file is null, writeBitmap returns without writing, so this returns null instead of
        // throwing.
        File file = getInternalFile(path);
        writeBitmap(file, bitmap, quality);
        return file;
    }

    ///// 외부 파일

    public static File getExternalFile(String path){
        if(!isNull(GlobalApplication.getInstance()) && !isNull(path)){
            return new File(GlobalApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES), path);
        }else{
            return null;
        }
    }

    // 비트맵을 외부 disk 에 저장한다
    public static File saveToExternal(Bitmap bitmap, String path) throws IOException {
        // Quality 100 is the highest JPEG quality; GIF output ignores it.
        return saveToExternalWithQuality(bitmap, path, 100);
    }

    // 비트맵을 외부 disk 에 저장한다 (quality)
    public static File saveToExternalWithQuality(Bitmap bitmap, String path, int quality) throws IOException {
        File file = getExternalFile(path);
        writeBitmap(file, bitmap, quality);
        return file;
    }

    ///// 픽쳐 디렉토리 파일 생성

    // 비트맵을 픽쳐 디렉토리 내부 disk 에 저장한다
    public static File saveToPictures(Bitmap bitmap, String path) throws IOException {
        return saveToPicturesWithQuality(bitmap, path, 100);
    }

    // 비트맵을 픽쳐 디렉토리 내부 disk 에 저장한다 (quality)
    public static File saveToPicturesWithQuality(Bitmap bitmap, String path, int quality) throws IOException {
        // 작업대상 파일 생성
        File file = getPicturesFile(path);
        // 파일 쓰기
        writeBitmap(file, bitmap, quality);
        // 미디어 스캔
        scanMediaFile(file);
        // The media scan runs only after writeBitmap has closed the stream, so the scanner sees
        // the finished file.
        return file;
    }

    // 픽쳐 디렉토리 내부 파일을 가져옴
    public static File getPicturesFile(String path){
        // 작업대상 파일 생성
        File file = new File(getPicturesDirPath(), path);
        // 부모 디렉토리가 없는 경우 생성
        ensureParentDir(file);
        return file;
    }

    ///// 외부 이미지에서 디바이스로 다운로드

    public static void downloadImageTo(File target, String url, ResultCallback callback){
        if (!isNull(GlobalApplication.getInstance()) && !isNull(target) && !isNull(url)){
            // The url is appended straight onto the fixed base address. Integer.MIN_VALUE is
            // Glide's original-size marker, so the image is not resized. Both caches are off, so
            // every call fetches again. The bytes are PNG-encoded at quality 100 and saved as-is,
            // whatever extension target has.
            Glide.with(GlobalApplication.getInstance())
                    .load("https://storage.example/images" + url)
                    .asBitmap()
                    .toBytes(Bitmap.CompressFormat.PNG, 100)
                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new SimpleTarget<byte[]>() {
                        @Override
                        public void onResourceReady(final byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
                            // 이미지를 로컬 이미지로 작성함
                            new AsyncTask<Void, Void, Boolean>(){
                                @Override
                                protected Boolean doInBackground(Void... params) {
                                    try{
                                        // Glide delivers the bytes on the main thread, so the
                                        // AsyncTask does the file write in the background. Any
                                        // Throwable during the write becomes false.
                                        BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(target));
                                        fos.write(resource);
                                        fos.flush();
                                        fos.close();
                                        return true;
                                    }catch (Throwable e){
                                        e.printStackTrace();
                                        return false;
                                    }
                                }

                                @Override
                                protected void onPostExecute(Boolean result) {
                                    super.onPostExecute(result);
                                    // onPostExecute runs on the main thread, so callbacks may
                                    // touch UI.
                                    if (!isNull(callback)){
                                        if (result){
                                            callback.onSuccess();
                                        } else{
                                            callback.onFailure();
                                        }
                                    }
                                }
                            }.execute();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            // A failed load reports failure without creating or touching target.
                            if (!isNull(callback)){
                                callback.onFailure();
                            }
                        }
                    }
            );
        }
    }

    ///// bitmap writer

    // 비트맵을 파일에 쓴다 (quality)
    public static void writeBitmap(File file, Bitmap bitmap, int quality) throws IOException {
        if (isNull(file) || isNull(bitmap)){
            return;
        }
        // 기 작성된 내용은 삭제함
        String extension = getImageExtension(file.getAbsolutePath());
        // Opening with append set to false truncates any earlier contents of the file.
        FileOutputStream fos = new FileOutputStream(file, false);
        // jpg 라면 품질을 떨어뜨림
        if(extension.equals("gif")){
            // A single frame is encoded, so a bitmap saved as GIF is never animated.
            AnimatedGifEncoder encoder = new AnimatedGifEncoder();
            encoder.start(fos);
            encoder.addFrame(bitmap);
            encoder.finish();
        }else{
            // Every extension other than "gif", for example ".png", still receives JPEG data.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        }
        fos.close();
    }

    ///// int array i/o

    public static void writeIntArray(int[] array, String path){
        // A null array or path writes nothing; I/O errors are printed, not thrown, so callers
        // cannot tell if the write succeeded.
        if (isNull(array) || isNull(path)){
            return;
        }
        try{
            File file = getInternalFile(path);
            FileOutputStream fplFile = null;
            ByteBuffer buf = null;
            IntBuffer intBuf = null;
            try {
                fplFile = new FileOutputStream(file);
                // Each int takes four bytes in the buffer's default big-endian order, so an array
                // of 3 ints becomes a 12-byte file.
                buf = ByteBuffer.allocate(Integer.BYTES * array.length);
                intBuf = buf.asIntBuffer();
                intBuf.put(array);
                intBuf.flip();
                FileChannel wChannel = fplFile.getChannel();
                // Putting ints through the view buffer does not move buf's position, so buf still
                // spans all bytes and the whole array is written.
                wChannel.write(buf);
                // Forcing the channel and syncing the descriptor push the data to storage before
                // the stream is closed.
                wChannel.force(true);
                fplFile.getFD().sync();
            }catch (IOException e){
                e.printStackTrace();
            }finally {
                if(!isNull(fplFile)){
                    fplFile.close();
                }
                if (!isNull(buf)){
                    buf.clear();
                }
                if(!isNull(intBuf)){
                    intBuf.clear();
                }
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Reads back the big-endian int file written by writeIntArray from internal storage. Returns
     * null when the path is null, when the file cannot be opened (for example when it does not
     * exist), or on any other error.
     */
    public static int[] readIntArray(String path){
        if (isNull(path)){
            return null;
        }
        try{
            File file = getInternalFile(path);
            FileInputStream fpFile = null;
            IntBuffer intBuf = null;
            int[] array = null;
            ByteBuffer buf = null;
            try {
                fpFile = new FileInputStream(file);
                FileChannel channel = fpFile.getChannel();
                // The buffer is sized to the whole file, so a 12-byte file gives a 12-byte buffer.
                // An empty file skips the read loop and yields an empty array, not null.
                buf = ByteBuffer.allocate((int)channel.size());
                int len = -1;
                while (buf.hasRemaining() && (len = channel.read(buf)) != -1){
                    if(len == 0){
                        continue;
                    }
                    buf.position(0);
                    buf.limit(len);
                    buf.clear();
                }
                intBuf = buf.asIntBuffer();
                // The int view counts only whole four-byte groups, so 12 bytes give 3 ints. Any 1
                // to 3 trailing bytes are dropped.
                array = new int[intBuf.remaining()];
                intBuf.get(array);
            }catch (IOException e){
                e.printStackTrace();
            }finally {
                try {
                    if(!isNull(fpFile)){
                        fpFile.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (buf != null){
                    buf.clear();
                }
                if(intBuf != null){
                    intBuf.clear();
                }
            }
            // array is still null here if opening or reading threw before it was assigned.
            return array;
        }catch (Throwable t){
            t.printStackTrace();
        }
        return null;
    }

    ///// etc. File function

    public static void deleteFile(String path){
        if (isNull(path)){
            return;
        }
        try{
            File file = getInternalFile(path);
            if (!isNull(file)){
                // The result of delete is ignored, so a missing file is a silent no-op.
                file.delete();
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }
}
