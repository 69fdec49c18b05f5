/*
 * Starts activities for a photo, a picked image or a recorded video. Each uses
 * startActivityForResult, so the caller's onActivityResult receives the outcome under the given
 * request code.
 */
package com.dorlaria.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.dorlaria.activity.ImageSelectorActivity;
import com.dorlaria.camera.opencamera.CameraActivity;
import com.dorlaria.file.FileUtils;

import java.io.File;

/**
 * 拍照、录像、选图
 */
public class CameraUtils {

    /**
     * 系统相机拍照，照片写到 FileUtils.getNewPhotoFileName 刚给出的路径（没有时新取一个）
     */
    public static void takePhoto(int requestCode, Activity act) {
        // A pending photo path is reused only while no file exists there yet. Once a photo has
        // been written, a new name is taken so the earlier photo is not overwritten.
        String path = FileUtils.lastNewPhotoFile;
        if (path == null || new File(path).exists()) {
            path = FileUtils.getNewPhotoFileName();
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        // The authority must match a FileProvider declared as package name plus ".fileprovider",
        // or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // These grants let the camera app write to and read this content URI, which it could not
        // reach otherwise.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * 从相册选图，结果在 "images"（ArrayList&lt;String&gt;）
     */
    public static void selectPhoto(int requestCode, Activity act, int maxNum) {
        Intent it = new Intent(act, ImageSelectorActivity.class);
        it.putExtra("MaxSelectNum", maxNum);
        // The mode follows the limit: maxNum 1 or less gives single select, and for example 9
        // gives multiple select.
        it.putExtra("SelectMode", maxNum <= 1 ? ImageSelectorActivity.MODE_SINGLE : ImageSelectorActivity.MODE_MULTIPLE);
        it.putExtra("ShowCamera", true);
        it.putExtra("EnablePreview", true);
        act.startActivityForResult(it, requestCode);
    }

    /**
     * 录像，maxDuration 毫秒；结果文件在 "filePath"
     */
    public static void takeVideo(int requestCode, Activity act, long maxDuration) {
        Intent it = new Intent(act, CameraActivity.class);
        it.putExtra("isVideo", true);
        it.putExtra("maxDuration", maxDuration);
        act.startActivityForResult(it, requestCode);
    }
}
