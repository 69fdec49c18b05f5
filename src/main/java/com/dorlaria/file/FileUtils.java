/*
 * Static helpers for device storage. They pick the storage root and name new camera photos. They
 * delete file trees and write bitmaps as JPEG. They copy remote or local images into a folder on a
 * background thread and report the result with a toast on the main thread.
 */
package com.dorlaria.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorlaria.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件读写工具
 */
public class FileUtils {

    /** 最近一次 getNewPhotoFileName 给出的路径，系统相机拍照写到这里 */
    public static String lastNewPhotoFile;

    /**
     * SD 卡根目录；未挂载时用应用数据目录的上级
     */
    public static String getSdPath() {
        // Falls back to the data directory when external storage is not mounted, for example when
        // it is removed or shared.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return Environment.getDataDirectory().getAbsolutePath();
    }

    /**
     * 新照片的完整路径（图片目录下 IMG_时间.jpg）
     */
    public static String getNewPhotoFileName() {
        // APP_IMAGE_ROOT_PATH wins when set. Otherwise the photo goes under the DCIM folder of the
        // storage root.
        String dir = FilePathConstants.APP_IMAGE_ROOT_PATH != null ? FilePathConstants.APP_IMAGE_ROOT_PATH
                : getSdPath() + "/" + Environment.DIRECTORY_DCIM + "/";
        new File(dir).mkdirs();
        // The millisecond part keeps two photos taken in the same second from getting the same
        // name.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        // Stored before it is returned, so code that handles the camera result can read the path
        // back after the camera app writes to it.
        lastNewPhotoFile = new File(dir, name).getAbsolutePath();
        return lastNewPhotoFile;
    }

    /**
     * 删除文件或整个目录
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles returns null for a plain file, so only directories recurse. Children are
        // deleted first because File.delete fails on a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * 位图存为 JPEG，fileName 为空时按时间生成；返回路径，失败为 null
     */
    public static String saveBitmapToFile(String dir, Bitmap bm, String fileName) {
        if (bm == null || dir == null) {
            return null;
        }
        new File(dir).mkdirs();
        if (fileName == null || fileName.length() == 0) {
            // Names made from the current time in milliseconds can collide if two saves happen in
            // the same millisecond, and the later one overwrites the earlier.
            fileName = System.currentTimeMillis() + ".jpg";
        }
        File file = new File(dir, fileName);
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // JPEG at quality 90. The path is returned even if compress reports false.
            bm.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on both success and failure paths, so the stream is not left open.
            close(os);
        }
    }

    /**
     * 保存图片到图片目录
     */
    public static void savePicAsync(Context context, String url) {
        // Same directory choice as getNewPhotoFileName, but with Pictures instead of DCIM.
        String dir = FilePathConstants.APP_IMAGE_ROOT_PATH != null ? FilePathConstants.APP_IMAGE_ROOT_PATH
                : getSdPath() + "/" + Environment.DIRECTORY_PICTURES + "/";
        savePicAsync(context, url, dir, System.currentTimeMillis() + ".jpg");
    }

    /**
     * 后台保存图片（网络地址经 Glide 缓存，或本地路径），完成后提示
     */
    public static void savePicAsync(Context context, final String url, final String dir, final String fileName) {
        // The application context is kept because the thread and the toast may outlive the calling
        // screen.
        final Context con = context.getApplicationContext();
        // Bad input is reported at once on the calling thread, which must be able to show a toast.
        if (url == null || url.length() == 0 || dir == null) {
            Toast.makeText(con, R.string.save_pic_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    // url is first tried as a local path. Only when no such file exists is it
                    // loaded through Glide.
                    File src = new File(url);
                    if (!src.exists()) {
                        // get() blocks until Glide has the full-size file in its cache, which is
                        // why this runs on its own thread.
                        src = Glide.with(con).load(url).downloadOnly(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL,
                                com.bumptech.glide.request.target.Target.SIZE_ORIGINAL).get();
                    }
                    new File(dir).mkdirs();
                    ok = copy(src, new File(dir, fileName));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean saved = ok;
                // Toasts are shown from the main looper, since this worker thread has none.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(con, saved ? con.getString(R.string.save_pic_success, new File(dir, fileName).getAbsolutePath())
                                : con.getString(R.string.save_pic_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    private static boolean copy(File src, File dest) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(src);
            os = new FileOutputStream(dest);
            // Copies in 8 KB chunks until read returns -1 at end of file.
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(is);
            close(os);
        }
    }

    /**
     * Errors on close are swallowed, so cleanup never hides the result already decided.
     */
    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception ignored) {
        }
    }
}
