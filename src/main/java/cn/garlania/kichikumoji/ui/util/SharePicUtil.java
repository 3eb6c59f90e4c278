package cn.garlania.kichikumoji.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;

import cn.garlania.kichikumoji.MyApp;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SharePicUtil {

    /**
     * A local URL returns its own path with no copy; any other URL goes through the cache and a
     * plain copy (isWhite false).
     */
    public static String getSharePath(String imgUrl) {
        if (isLocalFile(imgUrl)) {
            return imgUrl.replace("file://", "");
        } else {
            return getSharePath(imgUrl, false);
        }
    }

    /**
     * Without isWhite, or for a GIF, a local URL returns its own path and a remote one gets a byte
     * copy; otherwise the image is redrawn on white and saved as PNG. A GIF is never flattened.
     * Returns null when the copy or save fails.
     */
    public static String getSharePath(String imgUrl, boolean isWhite) {
        String imgPath = getCachedFileOnDisk(imgUrl);

        IMG_TYPE type = getFileType(imgPath);
        if (!isWhite || type.equals(IMG_TYPE.GIF)) {
            if (isLocalFile(imgUrl)) {
                return imgUrl.replace("file://", "");
            } else {
                imgPath = copyImgForShare(imgPath, false);
            }

        } else {
            imgPath = copyImgForShare(imgPath, true);
        }

        return imgPath;
    }

    private static boolean isLocalFile(String imgUrl) {
        if (imgUrl.contains("file://")) {
            if (imgUrl.indexOf("file://") == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches https, http and ftp only as prefixes; getFileType uses this to decide whether to
     * resolve the URL through the cache.
     */
    private static boolean isOnlineFile(String imgUrl) {
        if (imgUrl.contains("https://")) {
            if (imgUrl.indexOf("https://") == 0) {
                return true;
            }
        }
        if (imgUrl.contains("http://")) {
            if (imgUrl.indexOf("http://") == 0) {
                return true;
            }
        }
        if (imgUrl.contains("ftp://")) {
            if (imgUrl.indexOf("ftp://") == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * A hit in the main or the small-image disk cache counts only if the cached file also decodes
     * to a known MIME type; any read error makes the result false.
     */
    public static boolean isCached(String imgUrl) {
        if (isLocalFile(imgUrl)) {
            return true;
        }
        boolean isInMainCache;
        boolean isInSmallCache;
        Uri uri = Uri.parse(imgUrl);
        ImageRequest imageRequest = ImageRequest.fromUri(imgUrl);
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // Starts a prefetch into the disk cache without waiting for it, so a miss now may be a hit
        // on a later call.
        imagePipeline.prefetchToDiskCache(imageRequest, MyApp.getInstance());
        if (uri != null) {
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri));
            isInMainCache = ImagePipelineFactory.getInstance().getMainDiskStorageCache().hasKey(cacheKey);
            isInSmallCache = ImagePipelineFactory.getInstance().getSmallImageDiskStorageCache().hasKey(cacheKey);
            if (isInMainCache || isInSmallCache) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inJustDecodeBounds reads only the header, filling outMimeType without
                    // allocating pixels.
                    options.inJustDecodeBounds = true;
                    InputStream inputStream = new FileInputStream(new File(getCachedFileOnDisk(imgUrl)));
                    BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                    if (options.outMimeType != null) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;

    }


    /**
     * Gives the absolute path of the cached original, checking the main disk cache before the
     * small-image cache, or null when neither holds the key; it also starts a disk prefetch.
     */
    public static String getCachedFileOnDisk(String imgUrl) {
        String imgFilePath = null;
        if (isLocalFile(imgUrl)) {
            imgFilePath = imgUrl.replace("file://", "");
        } else {
            File file = null;
            Uri uri = Uri.parse(imgUrl);
            ImageRequest imageRequest = ImageRequest.fromUri(imgUrl);
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            imagePipeline.prefetchToDiskCache(imageRequest, MyApp.getInstance());
            BinaryResource resource;
            if (uri != null) {
                CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri));
                if (ImagePipelineFactory.getInstance().getMainDiskStorageCache().hasKey(cacheKey)) {
                    resource = ImagePipelineFactory.getInstance().getMainDiskStorageCache().getResource(cacheKey);
                    file = ((FileBinaryResource) resource).getFile();

                } else if (ImagePipelineFactory.getInstance().getSmallImageDiskStorageCache().hasKey(cacheKey)) {
                    resource = ImagePipelineFactory.getInstance().getSmallImageDiskStorageCache().getResource(cacheKey);
                    file = ((FileBinaryResource) resource).getFile();
                }
            }
            imgFilePath = file == null ? null : file.getAbsolutePath();
        }
        return imgFilePath;
    }

    public enum IMG_TYPE {
        JPG, GIF, PNG
    }

    public static IMG_TYPE getFileType(String imgUrl) {
        if (isLocalFile(imgUrl)) {
            imgUrl = imgUrl.replace("file://", "");
        }
        String imgPath = imgUrl;
        if (isOnlineFile(imgUrl)) {
            imgPath = getCachedFileOnDisk(imgUrl);
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream inputStream = new FileInputStream(new File(imgPath));
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            if (options.outMimeType.contains("png")) {
                return IMG_TYPE.PNG;
            } else if (options.outMimeType.contains("gif")) {
                return IMG_TYPE.GIF;
            } else if (options.outMimeType.contains("jpg") || options.outMimeType.contains("jpeg")) {
                return IMG_TYPE.JPG;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return IMG_TYPE.JPG;
    }

    /**
     * RGB_565 has no alpha channel, so transparent pixels come out white. The input bitmap is
     * recycled, so callers must not use it afterwards.
     */
    private static Bitmap addWhiteBackground(Bitmap bitmap) {
        Bitmap newMap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(newMap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // The save and restore pair leaves the canvas state unchanged.
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        bitmap.recycle();
        return newMap;
    }

    /**
     * If decoding fails, shareBitmap stays null, saveBitmap returns false and the result is null.
     */
    private static String copyImgForShare(String imgPath, boolean isWhite) {
        String shareImgPath = makeShareImgPath();
        if (isWhite) {
            Bitmap shareBitmap = BitmapFactory.decodeFile(imgPath);
            if (shareBitmap != null) {
                shareBitmap = addWhiteBackground(shareBitmap);
            }
            if (saveBitmap(shareImgPath, shareBitmap)) {
                return shareImgPath;
            }
        } else {
            if (fileCopy(imgPath, shareImgPath)) {
                return shareImgPath;
            }
        }
        return null;
    }

    private static boolean saveBitmap(String imgPath, Bitmap bitmap) {
        // Rejects a missing or near-empty bitmap before any file is created.
        if (bitmap == null || bitmap.getByteCount() <= 1) {
            return false;
        }
        BufferedOutputStream bufferedOutputStream;
        try {
            File img = new File(imgPath);
            img.createNewFile();
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(img));
            // Always PNG; the quality value 100 has no effect on PNG output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bufferedOutputStream);
            bufferedOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Streams in 1 KB chunks; returns false if the source does not exist or any read or write
     * throws IOException.
     */
    private static boolean fileCopy(String oldImgPath, String shareImgPath) {
        File oldFile = new File(oldImgPath);
        if (oldFile.exists()) { //文件存在时
            InputStream inStream = null; //读入原文件
            try {
                inStream = new FileInputStream(oldFile);
                FileOutputStream fileOutputStream = new FileOutputStream(new File(shareImgPath));
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, length);
                }
                inStream.close();
                fileOutputStream.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the same path on every call, with the name share_pic.gif whatever the content.
     */
    private static String makeShareImgPath() {
        String IMG_DIR = Environment.getExternalStorageDirectory() + "/shareImg/";
        String IMG_NAME = "share_pic.gif";
        File file = new File(IMG_DIR + IMG_NAME);
        // mkdirs on the full path creates the shareImg folder, and the delete that follows clears
        // whatever sits at the target name, so the folder exists and the name is free.
        file.mkdirs();
        if (file.exists()) {
            file.delete();
        }

        try {
            // A .nomedia file tells Android's media scanner to skip this folder, so share copies
            // do not show in galleries.
            File noMedia = new File(IMG_DIR + ".nomedia");

            noMedia.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * Encodes the whole bitmap as lossless PNG in memory; bmp must not be null.
     */
    public static byte[] getByteArrayFromBitmap(Bitmap bmp) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bao);
        return bao.toByteArray();
    }

    /**
     * A local file becomes a 96x96 PNG thumbnail, while a remote URL gives the raw cached bytes
     * unchanged, or null when it is not cached or cannot be read.
     */
    public static byte[] getCachedImgByteArray(String imgUrl) {
        if (isLocalFile(imgUrl)) {
            return getThumbByteArray(imgUrl.replace("file://", ""));
        } else {
            String imgFilePath = getCachedFileOnDisk(imgUrl);
            if (imgFilePath == null) {
                return null;
            }

            File file = new File(imgFilePath);
            try {
                // The buffer is sized from the file length cast to int, and one read call fills
                // it.
                byte[] imgByte = new byte[(int) file.length()];
                InputStream inputStream = new FileInputStream(file);
                inputStream.read(imgByte);
                inputStream.close();
                return imgByte;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    private static byte[] getThumbByteArray(String imgFilePath) {
        Bitmap orientationBitmap = BitmapFactory.decodeFile(imgFilePath);
        // extractThumbnail scales and center-crops to 96 by 96 and gives null for a null source,
        // so a failed decode yields an empty array.
        Bitmap shareBitMap = ThumbnailUtils.extractThumbnail(orientationBitmap, 96, 96);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (shareBitMap != null) {
            shareBitMap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        }
        return baos.toByteArray();
    }
}
