// Stand-in for the Pgyer update SDK's listener, for local runs and tests.
package com.pgyersdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONObject;

public abstract class UpdateManagerListener {
    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    /** Reads a release JSON object: versionName, releaseNote, downloadURL. */
    public static AppBean getAppBeanFromString(String result) {
        JSONObject json;
        try {
            json = new JSONObject(result);
        } catch (Exception e) {
            json = new JSONObject();
        }
        return new AppBean(json.optString("versionName"), json.optString("releaseNote"), json.optString("downloadURL"));
    }

    /** Hands the download link to the browser. */
    public static void startDownloadTask(Activity activity, String downloadURL) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL)));
    }
}
