/*
 * Decodes an image at a reduced sample size and writes a JPEG copy whose longest side is near
 * 1280px. getThumbnailImage returns the copy's path.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorlaria.file.FilePathConstants;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片压缩
 */
public class ImageUtils {

    /** 压缩后最长边 */
    private static final int MAX_SIDE = 1280;

    /**
     * 读取图片，maxSide 大于 0 时按该最长边采样
     */
    public static Bitmap getScaledBitmap(Context context, String path, int maxSide) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (maxSide > 0) {
            // The first pass reads only the width and height, with no pixel memory.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int side = Math.max(opts.outWidth, opts.outHeight);
            int sample = 1;
            // The sample size doubles while the halved side still reaches maxSide. A 4000px side
            // with 1280 gives 2, so about 2000px is decoded. An unreadable file reports -1, keeps
            // 1, and the decode below returns null.
            while (side / (sample * 2) >= maxSide) {
                sample *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
        }
        // With maxSide 0 or less, opts is untouched and the image decodes at full size.
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * 生成压缩图（JPEG 80），返回其路径；失败返回 null
     */
    public static String getThumbnailImage(Context context, String path) {
        Bitmap bm = getScaledBitmap(context, path, MAX_SIDE);
        if (bm == null) {
            return null;
        }
        // Falls back to the app's cache directory when no image cache path is set.
        File dir = new File(FilePathConstants.APP_IMAGE_CACHE_PATH == null
                ? context.getCacheDir().getAbsolutePath() : FilePathConstants.APP_IMAGE_CACHE_PATH);
        dir.mkdirs();
        // The extension is stripped and ".jpg" added, with a timestamp for uniqueness: "IMG_1.png"
        // becomes "thumb_<millis>_IMG_1.jpg".
        File out = new File(dir, "thumb_" + System.currentTimeMillis() + "_" + new File(path).getName().replaceAll("\\.\\w+$", "") + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            // Quality 80 trades some detail for a much smaller file.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            return out.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The bitmap is recycled in finally, so its memory is freed whether or not the write
            // worked.
            bm.recycle();
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
