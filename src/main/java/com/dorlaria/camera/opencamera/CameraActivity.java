/*
 * Launches the system camera to take a photo or record a video into a file path chosen here, and
 * hands that file to the camera app through a FileProvider uri. It returns the path only when the
 * camera wrote a non-empty file. The path is kept in the saved state because this activity can be
 * destroyed and rebuilt while the camera app is in front.
 */
package com.dorlaria.camera.opencamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.dorlaria.file.FilePathConstants;
import com.dorlaria.file.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照 / 录像（系统相机）。extra "isVideo" 为 true 时录像，"maxDuration" 为最长毫秒数；
 * 拍好的文件路径以 RESULT_OK 和 extra "filePath" 返回，取消或没有文件时 RESULT_CANCELED。
 */
public class CameraActivity extends Activity {
    private static final int REQ_CAPTURE = 1;
    private static final String KEY_PATH = "filePath";
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // 相机界面返回前本页被回收：沿用原来的文件路径
            filePath = savedInstanceState.getString(KEY_PATH);
            // Returning here stops a second camera from opening when the activity is rebuilt;
            // onActivityResult still arrives and uses the restored path.
            return;
        }
        boolean isVideo = getIntent().getBooleanExtra("isVideo", false);
        Intent intent;
        if (isVideo) {
            filePath = getNewVideoFileName();
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            long maxDuration = getIntent().getLongExtra("maxDuration", 0);
            if (maxDuration > 0) {
                // The extra is in milliseconds but EXTRA_DURATION_LIMIT takes whole seconds, so
                // 90500 becomes 90.
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, (int) (maxDuration / 1000));
            }
        } else {
            filePath = FileUtils.getNewPhotoFileName();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        // The authority has to match the FileProvider declared as the package name plus
        // ".fileprovider". The file must also lie under one of that provider's configured paths,
        // or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) == null) {
            // 没有可用的相机应用
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(intent, REQ_CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PATH, filePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_CAPTURE) {
            return;
        }
        File file = filePath == null ? null : new File(filePath);
        // RESULT_OK counts only if the file also exists with at least one byte. Any other outcome
        // deletes a leftover file and reports RESULT_CANCELED.
        if (resultCode == RESULT_OK && file != null && file.exists() && file.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra("filePath", filePath));
        } else {
            if (file != null && file.exists()) {
                file.delete();
            }
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * 新视频的完整路径（视频目录下 VID_时间.mp4）
     */
    private String getNewVideoFileName() {
        String dir = FilePathConstants.APP_VIDEO_ROOT_PATH != null ? FilePathConstants.APP_VIDEO_ROOT_PATH
                : FileUtils.getSdPath() + "/" + Environment.DIRECTORY_DCIM + "/";
        // Locale.US keeps the digits ASCII in any device language, and the milliseconds part gives
        // different names to videos started within the same second.
        String name = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".mp4";
        return new File(dir, name).getAbsolutePath();
    }
}
