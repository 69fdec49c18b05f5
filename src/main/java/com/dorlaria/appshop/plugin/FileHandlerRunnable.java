/*
 * Runs one upload job that sends files one at a time. run resets the results and the file count,
 * shows the container's dialog when no page function is named, and starts doUpload. Each doUpload
 * posts the first remaining path. The callback stores the server's reply, reports progress and
 * calls doUpload again, so only one request is in flight at once. When the paths run out, the
 * results go to callbackContext as a JSON array. A transport error or a non-1 status ends the
 * chain through fail instead.
 */
package com.dorlaria.appshop.plugin;

import com.google.gson.Gson;
import com.dorlaria.R;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.okhttp.OkHttpUtils;
import com.dorlaria.okhttp.builder.PostFormBuilder;
import com.dorlaria.okhttp.callback.StringCallback;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads the files in filePath one after another (multipart "fileInfo" to MP_UPLOAD_URL) and
 * hands the list of UploadResult to the page. Progress goes to the page function callProgress,
 * or, without one, to the container's download dialog.
 */
public class FileHandlerRunnable implements Runnable {
    /**
     * Consumed from the front by doUpload, so the list the caller assigned is emptied as the job
     * runs.
     */
    public List<String> filePath;
    public CordovaInterface cordova;
    public CordovaWebView webView;
    public CallbackContext callbackContext;
    /** name of the page function told the progress (0-100) */
    public String callProgress;

    /**
     * Filled in upload order; Gson turns it into the array the page receives.
     */
    protected List<UploadResult> uploaded;
    /**
     * The file whose request is in flight; the callback writes the server's fields into it.
     */
    protected UploadResult currentFile;
    /**
     * Fixed in run before any path is removed, so progress is measured against the original count.
     */
    private int total;

    /** the reply of one upload; on success the next file follows */
    protected StringCallback callback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            fail();
        }

        @Override
        public void onResponse(String response, int id) {
            try {
                JSONObject obj = new JSONObject(response);
                // Any status other than 1, including a missing one (optInt gives 0), ends the job
                // as a failure.
                if (obj.optInt("status") != 1) {
                    fail();
                    return;
                }
                if (obj.has("fileId")) {
                    currentFile.fileId = obj.optString("fileId");
                }
                // webPath is preferred, then filePath; if the reply has neither, serverPath
                // becomes an empty string.
                currentFile.serverPath = obj.optString("webPath", obj.optString("filePath"));
            } catch (Exception e) {
                e.printStackTrace();
                fail();
                return;
            }
            uploaded.add(currentFile);
            // Whole-number percent of files done; for example, 2 of 3 files gives 200 / 3 = 66.
            notifyProgress(total == 0 ? 100 : uploaded.size() * 100 / total);
            doUpload();
        }
    };

    @Override
    public void run() {
        uploaded = new ArrayList<UploadResult>();
        total = filePath == null ? 0 : filePath.size();
        if (StringUtils.isNullOrEmpty(callProgress)) {
            ((H5Activity) cordova.getActivity()).showDownloadDlg();
        }
        doUpload();
    }

    /**
     * Uploads the first file left in filePath; when none is left, hands the results to the page.
     */
    protected void doUpload() {
        if (filePath != null && filePath.size() > 0) {
            // The path leaves the list before its request is sent; after a failure, free clears
            // the paths that were never sent.
            String lp = filePath.remove(0);
            File f = new File(lp);
            currentFile = new UploadResult();
            currentFile.filePath = lp;
            currentFile.fileName = f.getName();
            // A placeholder id based on the clock, kept unless the reply carries fileId.
            currentFile.fileId = "F" + System.currentTimeMillis();
            PostFormBuilder builder = (PostFormBuilder) OkHttpUtils.post().addFile("fileInfo", f.getName(), f).url(UrlConstants.MP_UPLOAD_URL);
            builder.headers(null).build().execute(callback);
        } else {
            if (StringUtils.isNullOrEmpty(callProgress)) {
                ((H5Activity) cordova.getActivity()).dissmisDownloadDlg();
            }
            try {
                // Re-parses the Gson text so that the plugin result carries a JSON array rather
                // than a string.
                JSONArray arr = new JSONArray(new Gson().toJson(uploaded));
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, arr));
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error(cordova.getActivity().getString(R.string.upload_fail));
            }
            free();
        }
    }

    protected void notifyProgress(int progress) {
        if (StringUtils.isNullOrEmpty(callProgress)) {
            ((H5Activity) cordova.getActivity()).refreshDownloadProgress(progress);
        } else if (webView != null) {
            // Calls the named page function with the percent; a callProgress of onProg and a
            // progress of 50 runs onProg(50).
            webView.sendJavascript(callProgress + "(" + progress + ")");
        }
    }

    /**
     * Sends one error for the whole job; files that were already uploaded are not reported.
     */
    private void fail() {
        if (StringUtils.isNullOrEmpty(callProgress)) {
            ((H5Activity) cordova.getActivity()).dissmisDownloadDlg();
        }
        callbackContext.error(cordova.getActivity().getString(R.string.upload_fail));
        free();
    }

    /**
     * Drops the references once the job is over.
     */
    protected void free() {
        if (filePath != null) {
            filePath.clear();
        }
        currentFile = null;
        webView = null;
    }
}
