/*
 * Checks a remote release service for a build newer than the installed one, then offers to
 * download or install it and shows the download's progress. checkUpdateAppForFir and
 * checkUpdateAppForPgy queue a Volley request and report the JSON or an error to a
 * CheckUpdateListener. The toParse methods compare the reported version code with the installed
 * one and look for a cached APK, then open either showUpgradeDialog or
 * showSilenceInstallApkDialog. showUpgradeDialog sets the shared isForceUpdate flag, which
 * downloadApk's listener and downloadCompele read to choose between a blocking progress dialog and
 * status-bar notifications. Every download and lookup uses the same file, APP_ROOT_PATH/apk/<app
 * name>_v_<versionName>.apk, so a file that a download writes is found by the next check.
 */
package com.dorlaria.manager;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorlaria.R;
import com.dorlaria.app.AppConfigConstance;
import com.dorlaria.app.VPClient;
import com.dorlaria.contact.utils.ApkInfoUtil;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.mutildownload.interfaces.TaskListener;
import com.dorlaria.mutildownload.manager.DownloadTask;
import com.dorlaria.mutildownload.manager.DownloadTaskManager;
import com.dorlaria.utils.DeviceUtils;
import com.dorlaria.utils.NotifyUtil;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.VplusDialialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测更新
 */
public class AppUpgradeManager {

    /**
     * Volatile so that the double-checked lock in getInstance can read the field safely outside
     * the synchronized block.
     */
    private static volatile AppUpgradeManager appUpgradeManager = null;
    /**
     * Passed to NotifyUtil each time one is built, in the constructor and again in
     * showUpdateNotifyStart if none exists.
     */
    protected int                notificationId   = 1;
    /**
     * Request code for the PendingIntents of the start, error and install-button notifications.
     * The ignore button in the completion notification uses 0 instead.
     */
    protected int                requestCode      = 2;
    protected NotifyUtil         mNotifyUtil;
    /**
     * Starts as true and is overwritten by each showUpgradeDialog call. Because it defaults to
     * true, a downloadApk call made before any upgrade dialog has been shown, such as a retry from
     * a force-update dialog, runs in force mode with the progress dialog.
     */
    protected boolean            isForceUpdate    = true;

    /**
     * Result callback for the two check methods. A check receives at most one call. If the check
     * method returns early because its arguments are empty, neither method is called.
     */
    public interface CheckUpdateListener {

        /**
         * Receives the whole top-level response object, not an extracted part of it, so it can be
         * passed straight to the matching toParse method.
         */
        void onCheckUpdateSuccess(JSONObject result);

        /**
         * errorMsg is either the server's own message or the localized generic check-error string.
         * The exception may be the VolleyError, a JSONException, or a wrapper built from the
         * message.
         */
        void onCheckUpdateFail(String errorMsg, Exception exception);

    }

    /**
     * The application context comes from VPClient, so VPClient must be initialized before this
     * constructor runs. The notification helper is bound to notificationId from the start.
     */
    public AppUpgradeManager() {
        if (mNotifyUtil == null) {
            mNotifyUtil = new NotifyUtil(
                    VPClient.getInstance().getApplicationContext(),
                    notificationId);
        }
    }

    /**
     * Does not build an instance itself. It caches whatever VPClient.getAppUpgradeManager returns
     * on the first call, and later calls return that cached object without asking VPClient again.
     */
    public static AppUpgradeManager getInstance() {
        if (appUpgradeManager == null) {
            synchronized (AppUpgradeManager.class) {
                if (appUpgradeManager == null) {
                    appUpgradeManager = VPClient.getInstance().getAppUpgradeManager();
                }
            }
        }
        return appUpgradeManager;
    }

    /**
     * 获取App更新情况 (fir.im)
     *
     * @param context
     * @param bundleId
     * @param apiToken
     * @param listener
     */
    public void checkUpdateAppForFir(Context context, String bundleId, String apiToken, final CheckUpdateListener listener) {
        // With a missing bundle id or token the method returns silently and the listener is never
        // called, so callers that wait for a callback get none.
        if (StringUtils.isNullOrEmpty(bundleId) || StringUtils.isNullOrEmpty(apiToken)) {
            return;
        }
        // The bundle id and token are concatenated into the query as given, and type=android
        // selects the Android build.
        String url = "http://api.fir.im/apps/latest/"+bundleId+"?api_token="+apiToken+"&type=android";
        try {
            // Volley delivers both callbacks on the main thread by default, so listeners may touch
            // the UI directly.
            StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String result) {
                    JSONObject jsonObject = null;
                    try {
                        // A body that is not a JSON object throws here and is handled by the outer
                        // JSONException catch with the generic message.
                        jsonObject = new JSONObject(result);
                        if (jsonObject != null) {
                            try {
                                // A top-level "errors" key marks a failed lookup. The first string
                                // of errors.exception becomes the message. If that nested
                                // structure is missing or malformed, the inner catch reports the
                                // generic message instead.
                                if (jsonObject.has("errors")) {
                                    JSONArray exceptions = jsonObject.getJSONObject("errors").getJSONArray("exception");
                                    String errorMsg = exceptions.getString(0);
                                    if (listener != null) {

                                        listener.onCheckUpdateFail(
                                                errorMsg,
                                                new Exception(errorMsg)
                                        );
                                    }
                                } else {
                                    // Any response without "errors" counts as success, even if it
                                    // lacks the fields that toParseFirUpgradeResult later
                                    // requires.
                                    if (listener != null) {
                                        listener.onCheckUpdateSuccess(
                                                jsonObject
                                        );
                                    }
                                }
                            } catch (Exception e) {
                                // Reached when the "errors" structure has an unexpected shape. The
                                // listener still gets exactly one failure call.
                                e.printStackTrace();
                                if (listener != null) {
                                    String errorMsg = VPClient.getInstance().getApplicationContext().getString(R.string.toast_upgrade_check_error);
                                    listener.onCheckUpdateFail(
                                            errorMsg,
                                            e
                                    );
                                }
                            }
                        } else {
                            if (listener != null) {
                                String errorMsg = VPClient.getInstance().getApplicationContext().getString(R.string.toast_upgrade_check_error);
                                listener.onCheckUpdateFail(
                                        errorMsg,
                                        new Exception("jsonObject is null")
                                );
                            }
                        }
                    } catch (JSONException e) {
                        // Non-JSON bodies, for example an HTML error page, end up here.
                        e.printStackTrace();
                        if (listener != null) {
                            String errorMsg = VPClient.getInstance().getApplicationContext().getString(R.string.toast_upgrade_check_error);
                            listener.onCheckUpdateFail(
                                    errorMsg,
                                    e
                            );
                        }
                    }


                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Network failures and non-2xx responses arrive here, and the VolleyError
                    // itself is passed on as the exception.
                    if (listener != null) {
                        String errorMsg = VPClient.getInstance().getApplicationContext().getString(R.string.toast_upgrade_check_error);
                        listener.onCheckUpdateFail(
                                errorMsg,
                                error
                        );
                    }

                }
            }) {
            };

            // Only queues the request. The result arrives later through the callbacks above, so
            // this method returns before the listener is called.
            VPClient.getInstance().getHttpManager().add(stringRequest);
        } catch (Exception e) {
            // Covers exceptions thrown while building or queueing the request. In that case the
            // listener is called synchronously, before this method returns.
            e.printStackTrace();

            if (listener != null) {
                String errorMsg = VPClient.getInstance().getApplicationContext().getString(R.string.toast_upgrade_check_error);
                listener.onCheckUpdateFail(
                        errorMsg,
                        e
                );
            }
        }
    }

    /**
     * 获取App更新情况 (蒲公英)
     *
     * @param context
     * @param appKey
     * @param listener
     */
    public void checkUpdateAppForPgy(Context context, String appKey,final CheckUpdateListener listener) {
        // As with fir.im, an empty key returns without calling the listener.
        if (StringUtils.isNullOrEmpty(appKey)) {
            return;
        }
        // Unlike the fir.im check, the URL is fixed and the app key travels in the POST form body
        // that getParams supplies.
        String url = com.dorlaria.request.UrlConstants.PGY_CHECK_URL;
        try {
            StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String result) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        if (jsonObject != null) {
                            try {
                                // A missing or non-numeric "code" throws and is reported with the
                                // generic message. Any nonzero code is a failure, and its message
                                // comes from the response's "message" field.
                                int code = jsonObject.getInt("code");
                                if (code != 0) {
                                    String errorMsg = jsonObject.getString("message");
                                    if (listener != null) {

                                        listener.onCheckUpdateFail(
                                                errorMsg,
                                                new Exception(errorMsg)
                                        );
                                    }
                                } else {
                                    // Success is passed on without checking that "data" exists.
                                    // toParseUpgradeResult reads it later.
                                    if (listener != null) {
                                        listener.onCheckUpdateSuccess(
                                                jsonObject
                                        );
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    String errorMsg = VPClient.getInstance().getApplicationContext().getString(R.string.toast_upgrade_check_error);
                                    listener.onCheckUpdateFail(
                                            errorMsg,
                                            e
                                    );
                                }
                            }
                        } else {
                            if (listener != null) {
                                String errorMsg = VPClient.getInstance().getApplicationContext().getString(R.string.toast_upgrade_check_error);
                                listener.onCheckUpdateFail(
                                        errorMsg,
                                        new Exception("jsonObject is null")
                                );
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null) {
                            String errorMsg = VPClient.getInstance().getApplicationContext().getString(R.string.toast_upgrade_check_error);
                            listener.onCheckUpdateFail(
                                    errorMsg,
                                    e
                            );
                        }
                    }


                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    if (listener != null) {
                        String errorMsg = VPClient.getInstance().getApplicationContext().getString(R.string.toast_upgrade_check_error);
                        listener.onCheckUpdateFail(
                                errorMsg,
                                error
                        );
                    }

                }
            }) {
                // Volley encodes this map as the form body of the POST. It carries the account key
                // and the app key being checked.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("_api_key", "YOUR_PGY_API_KEY");
                    map.put("appKey", appKey);
                    return map;
                }
            };

            VPClient.getInstance().getHttpManager().add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();

            if (listener != null) {
                String errorMsg = VPClient.getInstance().getApplicationContext().getString(R.string.toast_upgrade_check_error);
                listener.onCheckUpdateFail(
                        errorMsg,
                        e
                );
            }
        }
    }

    /**
     * 解析更新数据 for fir.im
     *
     * @param context
     * @param jsonObject
     * @param isShowToast       是否显示“最新版本”错误提示
     * @param isShowRemind      是否显示下载apk对话框时，是否提醒字样
     * @param isShowInstallRemind 是否显示安装apk对话框时，是否提醒字样
     */
    public void toParseFirUpgradeResult(
            final Context context,
            JSONObject jsonObject,
            final boolean isShowToast,
            final boolean isShowRemind,
            final boolean isShowInstallRemind
    ) {
        // A null object is ignored without a toast, whatever isShowToast says.
        if (jsonObject != null){
            try {
                // Each getString throws if its key is missing, and Integer.valueOf below throws on
                // a non-numeric "version". Both cases land in the catch, which shows the error
                // toast only when isShowToast is set.
                final String downloadURL = jsonObject.getString("install_url");
                String versionName = jsonObject.getString("versionShort");
                String versionNo = jsonObject.getString("version");
                String buildUpdateDescription = jsonObject.getString("changelog");
                // org.json returns a JSON null as the text "null", so it is turned into an empty
                // string here and then replaced by the default description.
                if (buildUpdateDescription.equalsIgnoreCase("null")) {
                    buildUpdateDescription = "";
                }
                // Default text formatted with the version name, e.g. "2.1" is substituted into
                // dialog_upgrade_content.
                if (StringUtils.isNullOrEmpty(buildUpdateDescription)) {
                    buildUpdateDescription = String.format(VPClient.getInstance()
                            .getApplicationContext()
                            .getString(R.string.dialog_upgrade_content), versionName);
                }

                /*versionNo : versionCode*/
                if (Integer.valueOf(versionNo) > ApkInfoUtil.getVersionCode(VPClient.getInstance().getApplicationContext())) {
                    // The server's "version" is compared as a version code, e.g. "15" against an
                    // installed 14 counts as newer. The file name is built exactly as in the
                    // download methods, e.g. app name "Demo" and version "2.1" give
                    // APP_ROOT_PATH/apk/Demo_v_2.1.apk.
                    final File apkFile = new File(
                            FilePathConstants.APP_ROOT_PATH + "/apk/",
                            VPClient.getInstance().getApplicationContext().getString(
                                    R.string.app_name
                            ) + "_v_" + versionName + ".apk"
                    );
                    // With no cached APK the user is offered a download. Otherwise an earlier
                    // download, possibly a silent one, already produced the file and only an
                    // install is offered.
                    if (!apkFile.exists()) {
                        showUpgradeDialog(
                                context,
                                versionName,
                                buildUpdateDescription.trim(),
                                downloadURL,
                                isShowRemind
                        );
                    } else {
                        // The preference key is the version name itself, which the install
                        // dialog's cancel button sets when its box is ticked. For example, with
                        // the flag true and isShowInstallRemind true the dialog is skipped. With
                        // isShowInstallRemind false it is always shown.
                        if (!SharedPreferencesUtils.getBoolean(versionName, false) || !isShowInstallRemind) {
                            showSilenceInstallApkDialog(
                                    context,
                                    apkFile.getAbsolutePath(),
                                    versionName,
                                    isShowInstallRemind
                            );
                        }
                    }
                } else {
                    // Reached when the server build is not newer, including when it equals the
                    // installed version code.
                    if (isShowToast) {
                        String currentUpdate = VPClient.getInstance().getApplicationContext().getString(R.string.toast_upgrade_lastest_current);
                        Toast.makeText(
                                context,
                                currentUpdate,
                                Toast.LENGTH_SHORT
                        )
                                .show();
                    }
                }
            } catch (Exception e) {
                // Parsing errors and errors thrown while building a dialog both end here, with a
                // toast only when isShowToast is set.
                e.printStackTrace();
                if (isShowToast) {
                    String errorMsg = VPClient.getInstance()
                            .getApplicationContext()
                            .getString(R.string.toast_upgrade_check_error);
                    Toast.makeText(
                            context,
                            errorMsg,
                            Toast.LENGTH_SHORT
                    )
                            .show();
                }
            }
        }
    }

    /**
     * 解析更新数据 for pyger
     *
     * @param context
     * @param jsonObject
     * @param isShowToast         是否显示“最新版本”错误提示
     * @param isShowRemind        是否显示下载apk对话框时，是否提醒字样
     */
    public void toParseUpgradeResult(Context context, JSONObject jsonObject, boolean isShowToast, boolean isShowRemind) {
        // Passes true for isShowInstallRemind, so the install dialog shows its opt-out box and
        // respects a stored opt-out.
        toParseUpgradeResult(context, jsonObject, isShowToast, isShowRemind, true);
    }

    /**
     * 解析更新数据 for pyger
     *
     * @param context
     * @param jsonObject
     * @param isShowToast           是否显示“最新版本”错误提示
     * @param isShowRemind          是否显示下载apk对话框时，是否提醒字样
     * @param isShowInstallRemind 是否显示安装apk对话框时，是否提醒字样
     */
    public void toParseUpgradeResult(
            final Context context,
            JSONObject jsonObject,
            final boolean isShowToast,
            final boolean isShowRemind,
            final boolean isShowInstallRemind
    ) {
        if (jsonObject != null) {
            try {
                // A nonzero code leaves this method without any dialog or toast, even when
                // isShowToast is set.
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    // The build fields sit under "data". A missing "data" or a missing field
                    // throws into the catch below.
                    JSONObject jo = jsonObject.getJSONObject("data");
                    final String downloadURL = jo.getString("downloadURL");
                    String versionName = jo.getString("buildVersion");
                    String versionNo = jo.getString("buildVersionNo");
                    String buildUpdateDescription = jo.getString("buildUpdateDescription");
                    jo.getString("buildShortcutUrl");
                    // Unlike the fir.im parser, the literal text "null" is not cleared here, so
                    // only an empty description gets the default text.
                    if (StringUtils.isNullOrEmpty(buildUpdateDescription)) {
                        buildUpdateDescription = String.format(VPClient.getInstance()
                                .getApplicationContext()
                                .getString(R.string.dialog_upgrade_content), versionName);
                    }

                    /*versionNo : versionCode*/
                    if (Integer.valueOf(versionNo) > ApkInfoUtil.getVersionCode(VPClient.getInstance().getApplicationContext())) {
                        // Same version-code comparison and cache path as the fir.im parser, so
                        // both services share one cached file per version name.
                        final File apkFile = new File(
                                FilePathConstants.APP_ROOT_PATH + "/apk/",
                                VPClient.getInstance().getApplicationContext().getString(
                                        R.string.app_name
                                ) + "_v_" + versionName + ".apk"
                        );
                        if (!apkFile.exists()) {
                            showUpgradeDialog(
                                    context,
                                    versionName,
                                    buildUpdateDescription.trim(),
                                    downloadURL,
                                    isShowRemind
                            );
                        } else {
                            // Same opt-out rule as in the fir.im parser, keyed by the version
                            // name.
                            if (!SharedPreferencesUtils.getBoolean(versionName, false) || !isShowInstallRemind) {
                                showSilenceInstallApkDialog(
                                        context,
                                        apkFile.getAbsolutePath(),
                                        versionName,
                                        isShowInstallRemind
                                );
                            }
                        }
                    } else {
                        if (isShowToast) {
                            String currentUpdate = VPClient.getInstance().getApplicationContext().getString(R.string.toast_upgrade_lastest_current);
                            Toast.makeText(
                                    context,
                                    currentUpdate,
                                    Toast.LENGTH_SHORT
                            )
                                    .show();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (isShowToast) {
                    String errorMsg = VPClient.getInstance()
                            .getApplicationContext()
                            .getString(R.string.toast_upgrade_check_error);
                    Toast.makeText(
                            context,
                            errorMsg,
                            Toast.LENGTH_SHORT
                    )
                            .show();
                }
            }
        }
    }

    /**
     * Offers to install an APK that is already on disk. When isShowInstallRemind is set, ticking
     * the box and pressing cancel stores true under the version name, and the toParse methods then
     * skip this dialog for that version.
     */
    public void showSilenceInstallApkDialog(final Context context,final String apkFile, final String version, final boolean isShowInstallRemind) {
        View updateView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_update, null);
        final AppCompatCheckBox checkBox = (AppCompatCheckBox) updateView.findViewById(R.id.checkbox_dialog_update);
        // The box is only offered when reminders are enabled, and the cancel handler below checks
        // the same flag before writing the preference.
        checkBox.setVisibility(isShowInstallRemind?View.VISIBLE:View.GONE);
        VplusDialialog.Builder builder = new VplusDialialog.Builder(
                context
        ).setContentView(updateView);
        builder.setTitle(context.getString(R.string.dialog_install_title));
        builder.setNegativeButton(context.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a cancel with the box ticked records the opt-out. Pressing the confirm
                // button stores nothing, so the dialog can appear again.
                if (isShowInstallRemind) {
                    if (checkBox.isChecked()) {
                        SharedPreferencesUtils.setBoolean(version, true);
                    }
                }
            }
        });
        builder.setPositiveButton(context.getString(R.string.sure),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent installIntent = new Intent();
                // NEW_TASK is required because the installer is started from the application
                // context rather than from an activity.
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setAction(Intent.ACTION_VIEW);
                // getInstallApkUri must receive this same intent, because on API 24 and later it
                // adds the read-permission flag to it.
                installIntent.setDataAndType(getInstallApkUri(installIntent, apkFile), "application/vnd.android.package-archive");
                VPClient.getInstance()
                        .getApplicationContext()
                        .startActivity(installIntent);
            }
        });
        ((TextView) updateView.findViewById(R.id.text_dialog_update_content)).setText(
                R.string.dialog_install_content
        );
        // Relies on the builder's own handling of button clicks. No dismiss listener is attached
        // here.
        builder.create().show();
    }

    /**
     * 显示更新对话框，描述以“*”开头时为强制更新
     * @param context
     * @param versionName
     * @param buildUpdateDescription
     * @param downloadURL
     * @param isShowRemind
     */
    public void showUpgradeDialog(
            final Context context,
            final String versionName,
            String buildUpdateDescription,
            final String downloadURL,
            final boolean isShowRemind
    ) {
        // Offers a download of the new build. A description that starts with "*" marks a forced
        // update, and the "*" is removed before display.
        View updateView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_update, null);
        final AppCompatCheckBox checkBox = (AppCompatCheckBox) updateView.findViewById(R.id.checkbox_dialog_update);
        // Without reminders the box is hidden, so isChecked stays false and the button handlers
        // store nothing.
        if (!isShowRemind) {
            checkBox.setVisibility(View.GONE);
        }
        VplusDialialog.Builder builder = new VplusDialialog.Builder(
                context
        ).setContentView(updateView);
        builder.setTitle(context.getString(R.string.dialog_upgrade_title));
        // indexOf("*") == 0 holds only when "*" is the first character. The callers trim the text
        // first, so leading spaces do not hide it, e.g. "*Fix login" is forced and shows "Fix
        // login". The value is stored in the field because later download callbacks read it.
        isForceUpdate = buildUpdateDescription.indexOf("*") == 0;
        if (isForceUpdate) {
            buildUpdateDescription = buildUpdateDescription.substring(1);
            updateView.findViewById(R.id.checkbox_dialog_update).setVisibility(View.GONE);
            // A forced update gets no cancel button and is not cancelable, so the only way out is
            // the confirm button.
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton(context.getString(R.string.cancel),new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This key is "VERSION" plus the installed version code, which differs from
                    // the version-name key that the install dialog uses.
                    if (checkBox.isChecked()) {
                        SharedPreferencesUtils.setBoolean(
                                "VERSION" + DeviceUtils.getVersionCode(),
                                true
                        );
                    }
                    // When downloading on Wi-Fi is enabled, declining still starts a background
                    // download with no progress UI, so the file is already on disk at the next
                    // check.
                    if (AppConfigConstance.isWifiLoadApp) {
                        silenceDownloadApk(downloadURL, versionName);
                    }

                }
            });
        }
        // Confirming starts a tracked download. Whether the progress dialog or notifications
        // follow depends on isForceUpdate, which was set above.
        builder.setPositiveButton(context.getString(R.string.sure),new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkBox.isChecked()) {
                            SharedPreferencesUtils.setBoolean(
                                    "VERSION" + DeviceUtils.getVersionCode(),
                                    true
                            );
                        }
                        downloadApk(downloadURL, versionName);

                    }
                });
        ((TextView) updateView.findViewById(R.id.text_dialog_update_content)).setText(
                buildUpdateDescription
        );
        // The dialog is built after every button and the text are set, because the dismiss
        // listener is attached to the built Dialog and not to the builder.
        final Dialog dialog = builder.create();

        // Non-forced dialogs also start a silent download on dismissal when the Wi-Fi flag is set.
        // Whether a second task for the same URL is merged depends on DownloadTaskManager.
        if (!isForceUpdate) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (AppConfigConstance.isWifiLoadApp) {
                        silenceDownloadApk(downloadURL, versionName);
                    }
                }
            });
        }
        // Only shows the dialog. The download begins from a button handler or the dismiss
        // listener.
        dialog.show();
    }

    /**
     * 静默下载apk
     *
     * @param url
     * @param versionName
     */
    public void silenceDownloadApk(final String url, final String versionName) {
        // Registers no listener, so no notification, progress or install prompt follows. The APK
        // simply appears at the cache path that the toParse methods look for.
        DownloadTask taskBean = DownloadTaskManager.getInstance()
                .addTask(
                        url,
                        FilePathConstants.APP_ROOT_PATH + "/apk/",
                        VPClient.getInstance().getApplicationContext().getString(
                                R.string.app_name
                        ) + "_v_" + versionName + ".apk",
                        url
                );
        // The task is created by addTask and must then be started explicitly.
        DownloadTaskManager.getInstance().start(taskBean);
    }

    /**
     * 下载apk
     *
     * @param url
     * @param versionName
     */
    public void downloadApk(final String url, final String versionName) {
        // Writes to the same cache path as silenceDownloadApk, so a finished file also satisfies
        // the existence check in the toParse methods.
        DownloadTask taskBean = DownloadTaskManager.getInstance().addTask(
                url,
                FilePathConstants.APP_ROOT_PATH + "/apk/",
                VPClient.getInstance().getApplicationContext().getString(
                        R.string.app_name
                ) + "_v_" + versionName + ".apk",
                url
        );
        // Each callback reads isForceUpdate when it runs, not when the listener was made, so a
        // later showUpgradeDialog call changes the behaviour of a download already in progress.
        TaskListener taskListener = new TaskListener() {

            @Override
            public void notifyProgress(
                    String uniqueTaskName,
                    int progress,
                    long downloadedLength,
                    long fileLength
            ) {
                // In force mode progress updates the blocking dialog. In normal mode progress goes
                // to the notification through notifyProgressInBackThread instead.
                if (isForceUpdate) {
                    notifyForceDialogProgress(versionName,progress);
                }
            }

            @Override
            public void notifyFinish(
                    String uniqueTaskName,
                    String filePath,
                    String fileName,
                    long size
            ) {
                // Hands the directory and file name on, and downloadCompele joins them into the
                // full path of the APK.
                downloadCompele(versionName,filePath,fileName,url);
            }

            @Override
            public void notifyError(String uniqueTaskName, Exception ex) {
                // A forced update must not end silently, so it gets a retry dialog. A normal
                // update gets an error notification instead.
                if (isForceUpdate) {
                    showForceDownloadErrorDialog(versionName, url);
                } else {
                    showUpdateNotifyError(versionName);
                }
            }

            @Override
            public void notifyStart(
                    String uniqueTaskName,
                    String filePath,
                    String fileName,
                    long fileSize,
                    long downLoadedSize,
                    int pro
            ) {
                // Force mode creates the progress dialog at 0 so it is already visible before the
                // first progress callback.
                if (isForceUpdate) {
                    notifyForceDialogProgress(versionName,0);
                } else {
                    showUpdateNotifyStart(versionName);
                }
            }

            @Override
            public void notifyProgressInBackThread(
                    String uniqueTaskName,
                    int pro,
                    long downloadedLength,
                    long fileLength
            ) {
                // The notification bar has a fixed maximum of 100, so pro is treated as a
                // percentage, e.g. 40 fills two fifths of the bar.
                if (!isForceUpdate) {
                    if (mNotifyUtil != null) {
                        mNotifyUtil.setBuilderProgress(100, pro, false);
                    }
                }
            }

        };
        // The listener is registered before start so the start and progress callbacks cannot fire
        // before it is attached.
        taskBean.registerTaskListener(taskListener);
        DownloadTaskManager.getInstance().start(taskBean);
    }

    /**
     * Posts the ongoing progress notification that notifyProgressInBackThread later updates. Its
     * title is the app name followed by " v" and the version, e.g. "Demo v2.1".
     */
    private void showUpdateNotifyStart(String versionName) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(
                VPClient.getInstance().getApplicationContext(),
                requestCode,
                new Intent(),
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        int smallIcon = R.drawable.ic_launcher;
        String ticker = VPClient.getInstance().getApplicationContext().getString(
                R.string.upgrade_notification_ticker_start
        );
        // The helper is rebuilt if it is missing, because the progress callbacks and
        // downloadCompele call into it after this method.
        if (mNotifyUtil == null) {
            mNotifyUtil = new NotifyUtil(
                    VPClient.getInstance().getApplicationContext(),
                    notificationId
            );
        }
        String contentTitle = VPClient.getInstance().getApplicationContext().getString(
                R.string.app_name
        ) + " v" + versionName;
        String contentText = VPClient.getInstance().getApplicationContext().getString(
                R.string.upgrade_notification_content_text
        );
        // The three false flags are passed on as given. Their meaning is defined by NotifyUtil.
        mNotifyUtil.notify_progress(
                pIntent,
                smallIcon,
                ticker,
                contentTitle,
                contentText,
                false,
                false,
                false
        );
    }

    /**
     * 显示更新完成通知
     *
     * @param versionName
     */
    private void showUpdateNotifyComplete(String versionName, String filePath) {
        // Posts a two-button notification for the finished APK and also starts the installer at
        // once, so the notification remains for a user who leaves the installer.
        VPClient client = VPClient.getInstance();

        String ticker = client.getApplicationContext().getString(
                R.string.upgrade_notification_ticker_finish
        );
        int smallIcon = R.drawable.ic_launcher;
        int lefticon = R.drawable.upgrade_notify_left;
        String lefttext = client.getApplicationContext().getString(
                R.string.upgrade_notification_finish_ignore
        );
        Intent leftIntent = new Intent();
        // The ignore button wraps an empty Intent under request code 0, so it does not replace the
        // install button's PendingIntent, which uses requestCode.
        PendingIntent leftPendIntent = PendingIntent.getActivity(
                client.getApplicationContext(),
                0,
                leftIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        int righticon = R.drawable.upgrade_notify_right;
        String righttext = client.getApplicationContext().getString(
                R.string.upgrade_notification_finish_install
        );
        Intent rightIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed for any activity started through the application context. The URI
        // flags are added by getInstallApkUri below.
        rightIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        rightIntent.setDataAndType(
                getInstallApkUri(rightIntent, filePath),
                "application/vnd.android.package-archive"
        );
        // FLAG_UPDATE_CURRENT makes a later completion with the same request code replace the data
        // of this PendingIntent, so the button opens the newest file.
        PendingIntent rightPendIntent = PendingIntent.getActivity(
                client.getApplicationContext(),
                requestCode,
                rightIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        String contentTitle = client.getApplicationContext().getString(
                R.string.app_name
        ) + " v" + versionName;
        String contentText = client.getApplicationContext().getString(
                R.string.upgrade_notification_finish_content_title
        );

        mNotifyUtil.notify_button(
                smallIcon,
                lefticon,
                lefttext,
                leftPendIntent,
                righticon,
                righttext,
                rightPendIntent,
                ticker,
                contentTitle,
                contentText,
                true,
                true,
                false
        );

        // A separate intent starts the installer immediately. It is not sent through the
        // PendingIntent above.
        Intent installIntent = new Intent();
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setAction(Intent.ACTION_VIEW);
        installIntent.setDataAndType(
                getInstallApkUri(installIntent, filePath),
                "application/vnd.android.package-archive"
        );
        VPClient.getInstance().getApplicationContext().startActivity(installIntent);
    }

    /**
     * 显示更新失败通知
     *
     * @param versionName
     */
    private void showUpdateNotifyError(String versionName) {
        // Shows a single-line failure notification whose ticker text and body text are the same
        // error string.
        VPClient client = VPClient.getInstance();
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(
                client.getApplicationContext(),
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        int smallIcon = R.drawable.ic_launcher;
        String ticker = client.getApplicationContext().getString(
                R.string.upgrade_notification_ticker_error
        );
        String contentTitle = client.getApplicationContext().getString(
                R.string.app_name
        ) + " v" + versionName;
        String contentText = client.getApplicationContext().getString(
                R.string.upgrade_notification_ticker_error
        );
        mNotifyUtil.notify_normal_singline(
                pIntent,
                smallIcon,
                ticker,
                contentTitle,
                contentText,
                true,
                true,
                false
        );
    }

    /**
     * 下载完成后调用
     */
    protected void downloadCompele(String versionName, String filePath, String fileName, String downloadURL) {
        // Runs once a download finishes. The saved directory and file name are joined into one
        // absolute path before the installer is offered.
        if (isForceUpdate) {
            showForceInstallDialog(versionName, new File(filePath, fileName).getAbsolutePath(), downloadURL);
        } else {
            if (mNotifyUtil != null) {
                // The progress notification is cleared before the completion notification is
                // posted.
                mNotifyUtil.clear();
            }
            showUpdateNotifyComplete(versionName, new File(filePath, fileName).getAbsolutePath());
        }

    }

    /** Android 7.0（API 24）及以上通过FileProvider提供Uri，并对目标应用临时授权该Uri所代表的文件 */
    private Uri getInstallApkUri(Intent intent, String filePath) {
        Context context = VPClient.getInstance().getApplicationContext();
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
        }
        return Uri.parse("file://" + filePath);
    }

    /**
     * The progress dialog shared by the force-mode methods. It is created lazily by
     * notifyForceDialogProgress and dismissed and cleared by the error and install dialogs, so
     * null means no progress dialog is showing.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Closes the progress dialog and then offers a retry in a dialog without a cancel button. The
     * retry calls downloadApk again, and isForceUpdate is still true.
     */
    protected void showForceDownloadErrorDialog(final String versionName,final String downloadURL) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The version is passed with a "v_" prefix, e.g. "v_2.1", into the formatted error string.
        String message = String.format(
                VPClient.getInstance().getApplicationContext().getString(R.string.dialog_upgrade_download_error_force),
                "v_" + versionName
        );

        // isForce true makes the dialog non-cancelable. isDimiss true attaches the retry through
        // setPositiveButton. No negative listener is given.
        showDiolog(
                MyActivityManager.getInstance().getCurrentActivity(),
                message,
                true,
                true,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        downloadApk(downloadURL, versionName);
                    }
                },
                null
        );
    }

    /**
     * Creates the progress dialog on the first call, attached to the current activity. Later calls
     * only move the bar. The maximum is 100, so progress is expected to run from 0 to 100.
     */
    private void notifyForceDialogProgress(String versionName,int progress) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(
                    MyActivityManager.getInstance().getCurrentActivity()
            );
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置风格为长进度条
            progressDialog.setMessage(
                    VPClient.getInstance().getApplicationContext().getString(
                            R.string.app_name
                    ) + " v" + versionName
            );
            progressDialog.setMax(100);
            // An empty format string hides the numeric "progress/max" text, so only the bar and
            // the percentage remain.
            progressDialog.setProgressNumberFormat("");
            progressDialog.setIndeterminate(false);// 设置进度条是否为不明确
            progressDialog.setIcon(R.drawable.ic_launcher);// 设置ProgressDialog 的图标
            progressDialog.setCanceledOnTouchOutside(false);// 设置ProgressDialog 不能通过点击外部取消
            progressDialog.setCancelable(false);// 设置ProgressDialog 不能通过返回键取消进度条
            progressDialog.show();
        }
        progressDialog.setProgress(
                progress
        );
    }

    /**
     * Starts the installer at once and then shows a dialog without a cancel button whose button
     * reopens it. If the APK has been deleted in the meantime, that button offers a new download
     * instead.
     */
    protected void showForceInstallDialog(final String versionName,final String filePath,final String downloadUrl) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The first install attempt is launched before the dialog, so the dialog stays behind the
        // installer in case the user leaves it.
        Intent installIntent = new Intent();
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setAction(Intent.ACTION_VIEW);
        installIntent.setDataAndType(
                getInstallApkUri(installIntent, filePath),
                "application/vnd.android.package-archive"
        );
        VPClient.getInstance().getApplicationContext().startActivity(installIntent);
        String message = VPClient.getInstance().getApplicationContext().getString(
                R.string.dialog_upgrade_install_force
        );
        // isDimiss false takes the branch in showDiolog that sets up the dialog's positive button
        // view directly.
        showDiolog(MyActivityManager.getInstance().getCurrentActivity(),
         message,
         true,
                false,
         new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // The file is checked again when the button is pressed, because it may have been
                 // removed after the download finished.
                 File file = new File(filePath);
                 if (file.exists()) {
                     Intent installIntent1 = new Intent();
                     installIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     installIntent1.setAction(Intent.ACTION_VIEW);
                     installIntent1.setDataAndType(
                             getInstallApkUri(installIntent1, filePath),
                             "application/vnd.android.package-archive"
                     );
                     VPClient.getInstance().getApplicationContext().startActivity(installIntent1);
                 } else {
                     // The re-download offer uses the same non-cancelable setup as the download
                     // error dialog.
                     String errorMsg = VPClient.getInstance().getApplicationContext().getString(
                             R.string.dialog_upgrade_install_error_force
                     );
                     showDiolog(
                             MyActivityManager.getInstance().getCurrentActivity(),
                             errorMsg,
                             true,
                             true,
                             new View.OnClickListener() {

                                 @Override
                                 public void onClick(View v) {
                                     // Calls downloadApk again, so a successful retry comes back
                                     // through downloadCompele to this dialog.
                                     downloadApk(downloadUrl, versionName);
                                 }
                             },
                             null
                     );
                 }
             }
         }, null
     );
    }

    /**
     * 是否弹出dialog
     *
     * @param context
     * @param dialogMessage
     * @param isForce
     * @param isDimiss
     * @param positiveListener
     * @param negativeListener
     * @return
     */
    public Dialog showDiolog(
            Context context,
            String dialogMessage,
            boolean isForce,
            boolean isDimiss,
            View.OnClickListener positiveListener,
            View.OnClickListener negativeListener
    ) {
        // Builds the shared message dialog. The title is read from the current activity, so an
        // activity must be in the foreground when this runs.
        VplusDialialog.Builder builder = new VplusDialialog.Builder(context);
        builder.setTitle(MyActivityManager.getInstance().getCurrentActivity().getString(
                R.string.dialog_upgrade_title
        ));
        builder.setMessage(dialogMessage);
        Dialog dialog = builder.create();
        // Forced dialogs are not cancelable and get no negative button. isDimiss chooses between
        // setPositiveButton and setting up the button view directly.
        if (isForce) {
            builder.setCancelable(false);
            if (isDimiss) {
                builder.setPositiveButton(
                        VPClient.getInstance().getApplicationContext().getString(
                                R.string.sure
                        ),
                        positiveListener
                );
            } else {
                // Works on the underlying positive button view: sets its text and listener and
                // makes it visible, without going through the builder's button method.
                TextView positiveBtn = (TextView) builder.getIDialog().getPositiveButton();
                positiveBtn.setText(VPClient.getInstance().getApplicationContext().getString(
                        R.string.sure
                ));
                positiveBtn.setOnClickListener(positiveListener);
                positiveBtn.setVisibility(View.VISIBLE);
            }

        } else {
            // Non-forced dialogs get both buttons. negativeListener may be null as passed, and
            // what the builder does with a null listener is left to it.
            builder.setPositiveButton(
                    VPClient.getInstance().getApplicationContext().getString(
                            R.string.sure
                    ),
                    positiveListener
            );
            builder.setNegativeButton(
                    VPClient.getInstance().getApplicationContext().getString(
                            R.string.cancel
                    ),
                    negativeListener
            );
        }
        // The returned Dialog is the one produced by builder.show(), so the buttons and cancelable
        // setting applied above take effect.
        dialog = builder.show();
        return dialog;
    }
}
