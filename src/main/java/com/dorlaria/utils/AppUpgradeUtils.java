/*
 * Checks whether a newer build of the app exists and walks the user through downloading and
 * installing it. One path sends request 340 through VPClient and waits for the reply as an
 * EventBus event on the main thread. It then compares the server version code with the installed
 * one, and either offers to install an APK already in the APK folder or shows the upgrade dialog.
 * Accepting starts a DownloadManager download whose callbacks drive a progress notification and,
 * for forced updates, a blocking progress dialog, then hand the finished file to the package
 * installer; a failure shows an error notification and a retry dialog, and a forced update reopens
 * the upgrade dialog. The dialogs and one NotifyUtil are created lazily, kept in fields and reused
 * by later calls, while separate static methods run a similar prompt through the Pgyer update SDK.
 */
package com.dorlaria.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.mutildownload.CallBack;
import com.dorlaria.mutildownload.DownloadException;
import com.dorlaria.mutildownload.DownloadManager;
import com.dorlaria.mutildownload.DownloadRequest;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.widget.PublicDialog;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each instance registers itself as an EventBus subscriber only between checkUpgradeApp and the
 * matching 340 reply, and keeps its own dialogs, so reusing one instance reshows the same dialog
 * objects.
 */
public class AppUpgradeUtils {

    /**
     * Used to build dialogs and format their strings, so it must be a context that can host
     * windows; toasts, notifications and installer launches use VPClient's application context
     * instead.
     */
    Context mContext;
    /**
     * Built on the first showUpgradeDialog call from that call's version record; later calls only
     * reshow it, so its text and buttons keep the first record's data.
     */
    public AlertDialog upgradeDialog;
    /**
     * Created once by showUpgradFailDialog and reshown on each later failure, with the title,
     * content and buttons from the first failing version.
     */
    public PublicDialog upgradFailDialog;
    /**
     * Non-cancelable progress dialog shown only for forced updates; forceUpgradeFail and
     * showForceUpgradeSuccessDialog dismiss it.
     */
    Dialog forceUpgradeUpgradeDialog;

    // 重试当前状态
    final int retryCount = 3;
    final long retryTimeOut = 3000;
    /**
     * Reset to retryCount by the constructor and by retryDownload.
     */
    int retryCountCurrent = retryCount;
    /**
     * Request code shared by the progress, install-button and error PendingIntents; with
     * FLAG_UPDATE_CURRENT, a later PendingIntent with the same code and matching intent updates
     * the earlier one's extras.
     */
    int requestCode;
    /**
     * Created lazily by showUpdateNotifyStart with the version's appId as notification id;
     * showUpdateNotifyFinish and showUpdateNotifyError use it without a null check, so a start
     * notification must have been posted first.
     */
    NotifyUtil mNotifyUtil;
    /**
     * Only controls the "already latest" toast in onEventMainThread; set it through setShowToast
     * before calling checkUpgradeApp.
     */
    public boolean isShowToast=false;
    /**
     * Inflated on the first forced-update dialog and kept, so updateForceUpgradeProgress does
     * nothing while it is still null.
     */
    View forceUpgradeView=null;

    /**
     *检查当前版本软件是否是可更新版本，如果需要升级，下载程序成功。则直接弹出安装界面。
     */

    public AppUpgradeUtils(Context con) {
        this.mContext = con;
        retryCountCurrent = retryCount;
    }

    public void checkUpgradeApp(){
        // EventBus throws if the same subscriber is registered twice, so repeated checks test
        // first.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // Parameters are alternating key and value pairs: OS name, current user id and this app's
        // package name.
        Object[] sendParms = new Object[] { "osName", "ANDROID", "userId", VPClient.getUserId(),"pkgName",VPClient.getInstance().getApplicationContext().getPackageName() };
        // The reply comes back as an event whose what field is 340, which is how onEventMainThread
        // tells it apart from other requests.
        VPClient.sendRequest(340, sendParms);
    }

    /**
     * Subscribes to Object, so every posted event arrives here; anything that is not a completion
     * or error event for request 340 is ignored and leaves the registration in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object getResponse) {
        if (getResponse instanceof RequestCompleteEvent) {// 请求成功
            RequestCompleteEvent event = (RequestCompleteEvent) getResponse;
            if(event.what == 340) {
                HashMap<String, Object> map = (HashMap<String, Object>) event.response;
                if(map != null && map.size() > 0) {
                    // A missing errCode becomes the text "null", which is not empty, so only "S"
                    // in any letter case counts as success.
                    String errCode = String.valueOf(map.get("errCode"));
                    if(!TextUtils.isEmpty(errCode) && "S".equalsIgnoreCase(errCode)) {
                        MpAppHisV his = (MpAppHisV) map.get("his");
                        if(his != null && !TextUtils.isEmpty(his.versionCode)) {
                            // Integer.parseInt throws NumberFormatException if the server sends a
                            // non-numeric version code.
                            int cerverVersionCode = Integer.parseInt(his.versionCode);
                            // For example, server code 12 against installed 11 takes the update
                            // path; 11 against 11 only shows the toast, and only when isShowToast
                            // is set.
                            if (cerverVersionCode > DeviceUtils.getVersionCode()) { // APP存在更新版本
                                // The file name is everything after the last "/", so
                                // ".../app-release.apk" gives "app-release.apk"; a URL with no
                                // slash makes lastIndexOf return -1 and the whole string is used.
                                String apkName = his.appUrl.substring(his.appUrl.lastIndexOf("/") + 1);
                                File f = new File(FilePathConstants.APKROOTPATH, apkName);
                                // Only the presence of a file with that name in the APK folder is
                                // tested before offering the install prompt.
                                if (f.exists()) { // 文件已下载，直接提示安装
                                    showDefaultLoadAppDialog(f.getAbsolutePath());
                                } else {
                                    showUpgradeDialog(mContext, his);
                                }

                            } else if (cerverVersionCode <= DeviceUtils.getVersionCode() && isShowToast){
                                Toast.makeText(mContext, mContext.getString(R.string.toast_upgrade_lastest_current), Toast.LENGTH_SHORT).show();
                            }
                            // The success path returns early, skipping the unregister below, so it
                            // unregisters here itself.
                            if(EventBus.getDefault().isRegistered(this)){
                                EventBus.getDefault().unregister(this);
                            }
                            return;
                        }
                    }
                    // Reached when errCode is not "S", the version record is missing or its
                    // versionCode is empty; the message falls back to the generic request error
                    // string and is only logged.
                    String errMsg = (String)map.get("errMsg");
                    if(TextUtils.isEmpty(errMsg)) {
                        errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_error);
                    }
                    LogUtils.e(errMsg);
                }
                // Also covers a null or empty response map, so every 340 completion ends the
                // subscription.
                if(EventBus.getDefault().isRegistered(this)){
                    EventBus.getDefault().unregister(this);
                }
            }

        }else if (getResponse instanceof RequestErrorEvent) {// 请求失败
            RequestErrorEvent event = (RequestErrorEvent) getResponse;
            // A failed 340 request shows nothing to the user and just ends the subscription.
            if(event.what == 340) {
                if(EventBus.getDefault().isRegistered(this)){
                    EventBus.getDefault().unregister(this);
                }
            }
        }

    }


    /**
     * 更新升级
     */
    public void showUpgradeDialog(Context con, final MpAppHisV his) {

        // The dialog is built once; reopening it after a failure reuses the same buttons and
        // message.
        if(upgradeDialog==null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(VPClient.getInstance().getApplicationContext().getString(R.string.dialog_upgrade_title));
            // The server's distribution text is preferred; if empty, the version name is formatted
            // into the default upgrade message.
            String content = his.distributeDesc;
            if(StringUtils.isNullOrEmpty(content)) {
                content = String.format(VPClient.getInstance().getApplicationContext().getString(R.string.dialog_upgrade_content),his.versionName);
            }
            builder.setMessage(content);
            // A non-forced update gets a cancel button that still calls downloadApp, fetching the
            // APK in the background with no progress UI; a forced one has no cancel button and
            // cannot be dismissed with back.
            if(!"Y".equalsIgnoreCase(his.forceUpdate)) {
                builder.setNegativeButton(VPClient.getInstance().getApplicationContext().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApp(his);
                    }
                });
            }else{
                builder.setCancelable(false);
            }
            builder.setPositiveButton(VPClient.getInstance().getApplicationContext().getString(R.string.dialog_update), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The progress dialog is shown before upgradeApp so its view is already
                    // inflated when the download callbacks update the percentage.
                    if("Y".equalsIgnoreCase(his.forceUpdate)) { // 如果强制更新，那么显示下载中对话框
                        showForceUpgradeDialog(his);
                    }
                    upgradeApp(his);
                }
            });
            upgradeDialog = builder.create();
        }

        // Guards against showing an already visible dialog a second time.
        if (!upgradeDialog.isShowing()) {
            upgradeDialog.show();
        }

    }

    /**
     * 下载APK
     */
    public void downloadApp(final MpAppHisV his) {
        // Returns silently when there is no version or download URL.
        if(his==null||StringUtils.isNullOrEmpty(his.appUrl)) {
            return;
        }
        // Same file name and folder as upgradeApp and onEventMainThread, so a finished background
        // download is found by the next check and offered for install.
        final String apkName = his.appUrl.substring(his.appUrl.lastIndexOf("/") + 1);
        DownloadRequest request = new DownloadRequest.Builder().setFileName(apkName).setUrl(his.appUrl).setFolder(new File(FilePathConstants.APKROOTPATH)).build();
        // The manager is initialised with the application context on every call, before the
        // download is submitted.
        DownloadManager.getInstance().init(VPClient.getInstance().getApplicationContext());
        // All callbacks are empty, so this download posts no notification, progress or install
        // prompt; its only effect is the file left in the APK folder.
        DownloadManager.getInstance().sieDownload(request,his.appUrl,new CallBack() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onConnecting() {

            }

            @Override
            public void onConnected(long total, boolean isRangeSupport) {

            }

            @Override
            public void onProgress(long finished, long total, int progress) {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onDownloadPaused() {

            }

            @Override
            public void onDownloadCanceled() {

            }

            @Override
            public void onFailed(DownloadException e) {

            }
        });
    }

    /**
     * 开始从下载页面下载APK升级
     */
    public void upgradeApp(final MpAppHisV his) {
        // With no version record a failure toast is shown; forceUpgradeFail ignores a null record,
        // so no dialog is reopened.
        if(his==null) {
            Toast.makeText(VPClient.getInstance().getApplicationContext(), VPClient.getInstance().getApplicationContext().getString(R.string.toast_upgrade_download_fail), Toast.LENGTH_SHORT).show();
            forceUpgradeFail(his);
            return;
        }
        // An empty URL shows a different failure toast and, for a forced update, reopens the
        // upgrade dialog.
        if(StringUtils.isNullOrEmpty(his.appUrl)) {
            Toast.makeText(VPClient.getInstance().getApplicationContext(), VPClient.getInstance().getApplicationContext().getString(R.string.toast_upgrade_download_fail_url), Toast.LENGTH_SHORT).show();
            forceUpgradeFail(his);
            return;
        }
        final String apkName = his.appUrl.substring(his.appUrl.lastIndexOf("/") + 1);
        DownloadRequest request = new DownloadRequest.Builder().setFileName(apkName).setUrl(his.appUrl).setFolder(new File(FilePathConstants.APKROOTPATH)).build();
        DownloadManager.getInstance().init(VPClient.getInstance().getApplicationContext());
        DownloadManager.getInstance().sieDownload(request,his.appUrl,new CallBack() {
            @Override
            public void onStarted() {
                // Posts the progress notification and resets the forced dialog text to 0% when the
                // download begins.
                showUpdateNotifyStart(his);
                updateForceUpgradeProgress(0);
            }

            @Override
            public void onConnecting() {

            }

            @Override
            public void onConnected(long total, boolean isRangeSupport) {

            }

            @Override
            public void onProgress(long finished, long total, int progress) {
                // The notification bar uses a fixed maximum of 100 with the callback's percentage
                // as a determinate value.
                if(mNotifyUtil != null) {
                    mNotifyUtil.setBuilderProgress(100, progress, false);
                }
                updateForceUpgradeProgress(progress);
            }

            @Override
            public void onCompleted() {
                // The progress notification is cleared before the finish notification is posted
                // through the same NotifyUtil.
                if(mNotifyUtil != null){
                    mNotifyUtil.clear();
                }
                // Rebuilds the path from the same folder and file name given to the request.
                File f = new File(FilePathConstants.APKROOTPATH,apkName);
                // Posts the install notification and also launches the installer straight away.
                showUpdateNotifyFinish(his,f.getAbsolutePath());
                // Only acts for forced updates, replacing the progress dialog with a
                // non-cancelable install prompt.
                showForceUpgradeSuccessDialog(his,f.getAbsolutePath());
            }

            @Override
            public void onDownloadPaused() {

            }

            @Override
            public void onDownloadCanceled() {

            }

            @Override
            public void onFailed(DownloadException e) {
                if (mNotifyUtil != null) {
                    mNotifyUtil.clear();
                }
                // Shows the error notification and the retry dialog; for a forced update
                // forceUpgradeFail then dismisses the progress dialog and reopens the upgrade
                // dialog 100 ms later, so both prompts can be on screen.
                retryDownload(mContext, his);
                forceUpgradeFail(his);
            }
        });
    }


    /**
     * Does nothing for a null record; otherwise creates the shared NotifyUtil on first use and
     * posts an ongoing progress notification.
     */
    private void showUpdateNotifyStart(MpAppHisV his) {
        if(his == null){
            return ;
        }
        Intent leftIntent = new Intent();
        leftIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent rightPendIntent = PendingIntent.getActivity(VPClient.getInstance().getApplicationContext(),requestCode, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

        int smallIcon = R.drawable.ic_launcher;
        String ticker = VPClient.getInstance().getApplicationContext().getString(R.string.upgrade_notification_ticker_start);
        if (mNotifyUtil == null) {
            // The appId goes through its string form into an Integer used as the notification id;
            // a non-numeric or out-of-range value throws NumberFormatException. Later calls reuse
            // this NotifyUtil even for a different version.
            mNotifyUtil = new NotifyUtil(VPClient.getInstance().getApplicationContext(), Integer.valueOf(String.valueOf(his.appId)));
        }
        // Title is the app name plus " v" and the version name, for example "App v2.1.0".
        String contentTitle = VPClient.getInstance().getApplicationContext().getString(R.string.app_name) + " v" + his.versionName;
        String contentText = VPClient.getInstance().getApplicationContext().getString(R.string.upgrade_notification_content_text);
        mNotifyUtil.notify_progress(rightPendIntent, smallIcon, ticker, contentTitle, contentText, false, false, false);
    }

    /**
     * Replaces the progress notification with one carrying two buttons: the left opens an activity
     * with SINGLE_TOP, the right opens the installer for the downloaded file.
     */
    private void showUpdateNotifyFinish(MpAppHisV his,String path) {
        VPClient app = VPClient.getInstance();

        String ticker = app.getApplicationContext().getString(R.string.upgrade_notification_ticker_finish);
        int smallIcon = R.drawable.ic_launcher;

        int lefticon = R.drawable.upgrade_notify_left;
        String lefttext = app.getApplicationContext().getString(R.string.upgrade_notification_finish_ignore);
        Intent leftIntent = new Intent();
        leftIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent leftPendIntent = PendingIntent.getActivity(app.getApplicationContext(),0, leftIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        int righticon = R.drawable.upgrade_notify_right;
        String righttext = app.getApplicationContext().getString(R.string.upgrade_notification_finish_install);

        Intent rightIntent = new Intent(Intent.ACTION_VIEW);
        rightIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        rightIntent.setDataAndType(Uri.parse("file://" + path),"application/vnd.android.package-archive");
        PendingIntent rightPendIntent = PendingIntent.getActivity(app.getApplicationContext(), requestCode, rightIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String contentTitle = app.getApplicationContext().getString(R.string.app_name) + " v" + his.versionName;
        String contentText = app.getApplicationContext().getString(R.string.upgrade_notification_finish_content_title);
        mNotifyUtil.notify_button(smallIcon, lefticon, lefttext, leftPendIntent, righticon, righttext, rightPendIntent,
                ticker, contentTitle, contentText, true, true, false);

        // The installer is started directly as well, without waiting for a tap on the
        // notification.
        Intent installIntent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an Activity.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setAction(Intent.ACTION_VIEW);
        installIntent.setDataAndType(Uri.parse("file://" + path),"application/vnd.android.package-archive");
        VPClient.getInstance().getApplicationContext().startActivity(installIntent);
    }

    /**
     * Posts a single-line error notification through the existing NotifyUtil, reusing the error
     * ticker text as the body; the path argument is not read.
     */
    private void showUpdateNotifyError(MpAppHisV his,String path) {
        VPClient app = VPClient.getInstance();
        Intent leftIntent = new Intent();
        leftIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(app.getApplicationContext(),requestCode, leftIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        int smallIcon = R.drawable.ic_launcher;
        String ticker = app.getApplicationContext().getString(R.string.upgrade_notification_ticker_error);
        String contentTitle = app.getApplicationContext().getString(R.string.app_name) + " v" + his.versionName;
        String contentText = app.getApplicationContext().getString(R.string.upgrade_notification_ticker_error);
        mNotifyUtil.notify_normal_singline(pIntent, smallIcon, ticker, contentTitle,
                contentText, true, true, false);
    }


    /**
     * Called from the download failure callback after upgradeApp has checked the URL, so appUrl is
     * non-empty here.
     */
    protected void retryDownload(final Context con, final MpAppHisV his) {
        String apkName = his.appUrl.substring(his.appUrl.lastIndexOf("/") + 1);
        File f = new File(FilePathConstants.APKROOTPATH,apkName);
        showUpdateNotifyError(his,f.getAbsolutePath());
        // Resets the counter before the retry dialog is shown.
        retryCountCurrent = retryCount;
        showUpgradFailDialog(con,his);

    }

    /**
     * Built once from the first failing version; its confirm button restarts the notification and
     * the whole download through upgradeApp.
     */
    public void showUpgradFailDialog(Context con, final MpAppHisV his){
        if(upgradFailDialog == null) {
            upgradFailDialog = new PublicDialog(con);
            upgradFailDialog.setTitle(con.getString(R.string.dialog_upgrade_downlaod_fail_title));
            upgradFailDialog.setContent(String.format(con.getString(R.string.dialog_upgrade_downlaod_fail_context), con.getString(R.string.app_name) + " v" + his.versionName));
            upgradFailDialog.setLeftButton(con.getString(R.string.dialog_sure));
            upgradFailDialog.setLeftButtonClick(new PublicDialog.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The notification is posted here and again by onStarted; both calls reuse the
                    // same NotifyUtil.
                    showUpdateNotifyStart(his);
                    upgradeApp(his);
                }
            });
            // Only non-forced updates get a cancel button and can be dismissed; a forced failure
            // leaves retry as the only choice.
            if (!"Y".equalsIgnoreCase(his.forceUpdate)) {
                upgradFailDialog.setRightButton(con.getString(R.string.dialog_cancel));
                upgradFailDialog.setCancelable(true);
            }else{
                upgradFailDialog.setCancelable(false);
            }
        }

        if(!upgradFailDialog.isShowing()){
            upgradFailDialog.showDialog();
        }
    }

    /**
     * Returns this so it can be chained with checkUpgradeApp.
     */
    public AppUpgradeUtils setShowToast(boolean isShowToast) {
        this.isShowToast = isShowToast;
        return this;
    }

    public void showForceUpgradeDialog(MpAppHisV his) {

        // The dialog and its view are created once and reused, so each call only shows the same
        // dialog again.
        if(forceUpgradeUpgradeDialog == null) {
            forceUpgradeUpgradeDialog = new Dialog(mContext);
            // requestWindowFeature has to be called before setContentView, or Android throws.
            forceUpgradeUpgradeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if(forceUpgradeView==null) {
                forceUpgradeView = LayoutInflater.from(mContext).inflate(R.layout.layout_forceupgrade, null);
            }
            forceUpgradeUpgradeDialog.setContentView(forceUpgradeView);
            forceUpgradeUpgradeDialog.setCanceledOnTouchOutside(false);
            forceUpgradeUpgradeDialog.setCancelable(false);
        }
        forceUpgradeUpgradeDialog.show();
    }

    /**
     * 更新forceupgradeDialog 进度
     */
    private void updateForceUpgradeProgress( int pro ){
        // Rewrites the dialog text, for example progress 42 becomes "42%" formatted into the
        // downloading string.
        if(forceUpgradeView != null) {
            TextView tv = (TextView) forceUpgradeView.findViewById(R.id.text_forceupgrade);
            tv.setText(String.format(mContext.getString(R.string.dialog_upgrade_downloading), pro + "%"));
        }
    }

    private void forceUpgradeFail(final MpAppHisV his){
        // Non-forced failures do nothing here; forced ones dismiss both dialogs and reopen the
        // upgrade dialog so the user cannot skip the update.
        if(his != null && "Y".equalsIgnoreCase(his.forceUpdate)){
            if(upgradeDialog!=null&&upgradeDialog.isShowing()){
                upgradeDialog.dismiss();
            }
            if(forceUpgradeUpgradeDialog != null){
                forceUpgradeUpgradeDialog.dismiss();
            }
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one; the reopen is posted after a 100 ms delay, behind the dismissals.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showUpgradeDialog( mContext,his);
                }
            }, 100);
        }
    }
    /**
     * 显示默认实例，可以安装已经下载的apk
     */
    private void showDefaultLoadAppDialog(final String filePath){
        // Built fresh on every call and not kept in a field; it cannot be dismissed with back,
        // only by its two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(VPClient.getInstance().getApplicationContext().getString(R.string.dialog_upgrade_title));
        final View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_default_load_app,null);
        final CheckBox cbNotice = (CheckBox) view.findViewById(R.id.cbNotice);
        builder.setView(view);
        // The message gets the app name followed by "v" with no version number appended.
        builder.setMessage(String.format(mContext.getString(R.string.dialog_upgrade_install),mContext.getString(R.string.app_name)+"v"));
        builder.setCancelable(false);
        builder.setPositiveButton(VPClient.getInstance().getApplicationContext().getString(R.string.dialog_update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent installIntent = new Intent();
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setAction(Intent.ACTION_VIEW);
                installIntent.setDataAndType(Uri.parse("file://" + filePath),"application/vnd.android.package-archive");
                VPClient.getInstance().getApplicationContext().startActivity(installIntent);

            }
        });

        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When "don't remind" is ticked, true is stored under the installed version code
                // as its key, for example "11"; nothing in this class reads that key.
                if(cbNotice.isChecked()){ //下次不在提醒
                    SharedPreferencesUtils.setBoolean(""+DeviceUtils.getVersionCode(),true);
                }
            }
        });
        AlertDialog dialog=builder.create();
        dialog.show();
    }

    /**
     * Only forced updates get this prompt; non-forced ones rely on the install notification and
     * the installer already started.
     */
    private void showForceUpgradeSuccessDialog(final MpAppHisV his,final String filePath){
        if(his != null && "Y".equalsIgnoreCase(his.forceUpdate)){
            // An empty path reopens the retry dialog after 100 ms instead of prompting for
            // install.
            if(StringUtils.isNullOrEmpty(filePath)){ //文件路径为空
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showUpgradFailDialog(mContext,his);
                    }
                }, 100);
                return;
            }
            // Both the upgrade dialog and the progress dialog are dismissed so the install prompt
            // is the only one left.
            if(upgradeDialog!=null&&upgradeDialog.isShowing()){
                upgradeDialog.dismiss();
            }
            if(forceUpgradeUpgradeDialog != null){
                forceUpgradeUpgradeDialog.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(VPClient.getInstance().getApplicationContext().getString(R.string.dialog_upgrade_title));
            builder.setMessage(String.format(mContext.getString(R.string.dialog_upgrade_install),mContext.getString(R.string.app_name)+"v"));
            // Not cancelable and without a negative button, so installing is the only way out.
            builder.setCancelable(false);
            builder.setPositiveButton(VPClient.getInstance().getApplicationContext().getString(R.string.dialog_update), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent installIntent = new Intent();
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installIntent.setAction(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(Uri.parse("file://" + filePath),"application/vnd.android.package-archive");
                    VPClient.getInstance().getApplicationContext().startActivity(installIntent);

                }
            });
            AlertDialog dialog=builder.create();
            dialog.show();

        }
    }

    /**
     * 检查蒲公英网站上当前最新版本。需要网络
     */
    public static void checkNewVersionByPgy(final Activity activity){
        // A null activity makes this a no-op; otherwise the Pgyer SDK checks for an update and
        // calls back one of the two listener methods.
        if(activity!=null){
            PgyUpdateManager.register(activity,new UpdateManagerListener() {
                @Override
                public void onUpdateAvailable(String result) {
                    // The SDK result string is turned into an AppBean holding the release note,
                    // version name and download URL.
                    final AppBean appBean = getAppBeanFromString(result);
                    AlertDialog.Builder builder=new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.dialog_upgrade_title);

                    boolean isForceUpdate=false;
                    // An empty release note falls back to the default message with the version
                    // name.
                    if(TextUtils.isEmpty(appBean.getReleaseNote())){
                        builder.setMessage(activity.getString(R.string.dialog_upgrade_content,appBean.getVersionName()));
                    } else {
                        String s=appBean.getReleaseNote();
                        // A leading "*" marks a forced update and is removed from the shown text,
                        // so "*Fix login" shows "Fix login" with no cancel button.
                        if(s.indexOf("*")==0){ // 如果第一个字符为*号 ，那么强制升级
                            isForceUpdate=true;
                            s=s.substring(1);
                        }
                        builder.setMessage(s);
                    }

                    builder.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both buttons store true under "VERSION" plus the installed code, for
                            // example "VERSION11"; the positive button then starts the SDK's
                            // download task.
                            SharedPreferencesUtils.setBoolean( "VERSION"+DeviceUtils.getVersionCode(),true);
                            UpdateManagerListener.startDownloadTask(activity,appBean.getDownloadURL());
                        }
                    });

                    if(!isForceUpdate){
                        builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferencesUtils.setBoolean( "VERSION"+DeviceUtils.getVersionCode(),true);
                            }
                        });
                    }
                    AlertDialog dialog = builder.create();
                    // Forced updates are blocked from back and outside taps; others can be
                    // dismissed either way.
                    if(isForceUpdate){
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                    } else {
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                    }
                    dialog.show();
                }

                @Override
                public void onNoUpdateAvailable() {
                    // This overload always shows the "already latest" toast when no update is
                    // found.
                    Toast.makeText(activity, R.string.toast_upgrade_lastest_current, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 检查蒲公英网站上当前最新版本。需要网络
     * @param isShowToast true会显示没有更新版本
     */
    public static void checkNewVersionByPgy(final Activity activity, final boolean isShowToast){
        // Same flow as the single-argument overload; only the no-update toast depends on
        // isShowToast.
        if(activity!=null){
            PgyUpdateManager.register(activity,new UpdateManagerListener() {
                @Override
                public void onUpdateAvailable(String result) {
                    final AppBean appBean = getAppBeanFromString(result);
                    AlertDialog.Builder builder=new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.dialog_upgrade_title);

                    boolean isForceUpdate=false;
                    if(TextUtils.isEmpty(appBean.getReleaseNote())){
                        builder.setMessage(activity.getString(R.string.dialog_upgrade_content,appBean.getVersionName()));
                    } else {
                        String s=appBean.getReleaseNote();
                        // Same "*" prefix rule: it forces the update and is stripped from the
                        // message.
                        if(s.indexOf("*")==0){ // 如果第一个字符为*号 ，那么强制升级
                            isForceUpdate=true;
                            s=s.substring(1);
                        }
                        builder.setMessage(s);
                    }

                    builder.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Records "VERSION" plus the installed version code as true before the
                            // SDK download starts, as the cancel button also does.
                            SharedPreferencesUtils.setBoolean( "VERSION"+DeviceUtils.getVersionCode(),true);
                            UpdateManagerListener.startDownloadTask(activity,appBean.getDownloadURL());
                        }
                    });

                    if(!isForceUpdate){
                        builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferencesUtils.setBoolean( "VERSION"+DeviceUtils.getVersionCode(),true);
                            }
                        });
                    }
                    AlertDialog dialog = builder.create();
                    if(isForceUpdate){
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                    } else {
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                    }
                    dialog.show();
                }

                @Override
                public void onNoUpdateAvailable() {
                    // With isShowToast false, a check that finds nothing produces no visible
                    // result.
                    if(isShowToast) {
                        Toast.makeText(activity, R.string.toast_upgrade_lastest_current, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

}
