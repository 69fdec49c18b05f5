/*
 * Lets the web page upload files from given paths, or pick a file on the device. uploadFile checks
 * that every path exists, then hands the list, callback, webView and callProgress value to a
 * FileHandlerRunnable on Cordova's thread pool. selectFile opens FilePickerActivity for a result;
 * its request code records whether an upload should follow. It also gives the callback to the
 * hosting H5Activity. onActivityResult acts only on the select-and-upload code, passing the chosen
 * path to FileUploadUtil.
 */
package com.dorlaria.appshop.plugin;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.filepicker.FilePickerActivity;
import com.dorlaria.utils.FileUploadUtil;

import java.io.File;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPlugin extends CordovaPlugin {
    public static final String PLUGIN_ACTION_UPLOAD = "uploadFile";

    public static final String PLUGIN_ACTION_SELECT_FILE = "selectFile";
    public static final String PLUGIN_ACTION_SELECT_FILE_AND_UPLOAD = "selectFileAndUpload";

    /**
     * Replaced by each execute call.
     */
    protected CallbackContext callbackContext = null;

    /**
     * The two request codes let onActivityResult tell the picker modes apart.
     */
    private static final int MODAL_RESULT_SELECT_FILE = 1004;
    private static final int MODAL_RESULT_SELECT_FILE_AND_UPLOAD = 1005;

    /**
     * Reset to null at the start of every execute so a value from an earlier call is not reused.
     */
    protected String callProgress; //进度输出


    /**
     * Returns true for every action, unknown ones included; only a JSONException gives false. The
     * upload action name is case-sensitive, while the select actions ignore case.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        boolean execute = true;
        try {
            callProgress = null;
            this.callbackContext = callbackContext;
            if (action.equals(PLUGIN_ACTION_UPLOAD)) {
                JSONObject json = args.getJSONObject(0);
                if (json != null) {
                    if (json.has("filePaths")) {
                        JSONArray filePaths = json.getJSONArray("filePaths");
                        // getString throws when callProgress is absent, so callers sending
                        // filePaths must send it too, or execute returns false.
                        callProgress = json.getString("callProgress");
                        uploadFile(filePaths, callProgress);
                    }
                }
            } else if (PLUGIN_ACTION_SELECT_FILE.equalsIgnoreCase(action)) {
                selectFile(false);
            } else if (PLUGIN_ACTION_SELECT_FILE_AND_UPLOAD.equalsIgnoreCase(action)) {
                selectFile(true);
            }
        } catch (JSONException e) {
            execute = false;
        }
        return execute;

    }

    /**
     * 选择文件
     *
     * @param upload 选择后是否上传
     */
    private void selectFile(boolean upload) {
        Intent intent = new Intent(cordova.getActivity(), FilePickerActivity.class);
        cordova.startActivityForResult(this, intent, upload ? MODAL_RESULT_SELECT_FILE_AND_UPLOAD : MODAL_RESULT_SELECT_FILE);

        // The cast requires the host activity to be an H5Activity.
        H5Activity h5Activity = (H5Activity) cordova.getActivity();
        h5Activity.setCallbackContext(callbackContext);
    }

    /**
     * Validation runs over all paths before anything is queued. For example, ["a","missing"]
     * reports an error for "missing" and uploads nothing.
     */
    private void uploadFile(JSONArray filePaths, String callProgress) throws JSONException {
        //验证是否所有文件存在
        int len = filePaths.length();
        for (int i = 0; i < len; i++) {
            String path = filePaths.getString(i);
            File f = new File(path);
            if (!f.exists()) {
                PluginResult plgResult = new PluginResult(PluginResult.Status.ERROR, path + " is not exists!");
                callbackContext.sendPluginResult(plgResult);
                callbackContext.error(path + " is not exists!");
                return;
            }
        }

        ArrayList<String> lst = new ArrayList<String>();
        //创建文件上传队列
        for (int i = 0; i < len; i++) {
            String path = filePaths.getString(i);
            lst.add(path);
        }
        //开始收集任务完毕，在子线程中处理。
        FileHandlerRunnable uploadRunnable = new FileHandlerRunnable();
        uploadRunnable.filePath = lst;
        uploadRunnable.callbackContext = callbackContext;
        uploadRunnable.cordova = cordova;
        uploadRunnable.webView = webView;
        uploadRunnable.callProgress = callProgress;
        cordova.getThreadPool().execute(uploadRunnable);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed pick returns without any reply to the page.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Results for MODAL_RESULT_SELECT_FILE are not handled in this method.
        if (requestCode == MODAL_RESULT_SELECT_FILE_AND_UPLOAD) {
            String absolutePath = intent.getStringExtra("filePath");
            // A toast is shown when no path came back or the file no longer exists.
            if (absolutePath != null && new File(absolutePath).exists()) {
                FileUploadUtil.toSendFile(absolutePath, cordova.getActivity());
            } else {
                Toast.makeText(cordova.getActivity(), cordova.getActivity().getString(R.string.itb_file_select_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
