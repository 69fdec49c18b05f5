/*
 * Opens the file picker for a result under the caller's request code.
 */
package com.dorlaria.utils;

import android.app.Activity;
import android.content.Intent;

import com.dorlaria.filepicker.FilePickerActivity;

/**
 * 选择文件，结果路径在 "filePath"
 */
public class FileSelectUtils {

    public static void selectFile(Activity act, int requestCode) {
        act.startActivityForResult(new Intent(act, FilePickerActivity.class), requestCode);
    }
}
