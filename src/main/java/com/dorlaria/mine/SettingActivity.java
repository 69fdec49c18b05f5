/*
 * Runs the settings screen. Its rows open sub-screens, clear the image cache, check for an
 * upgrade, look up feedback info, switch the language, and log out or end the process. onCreate
 * inflates the layout and may request the fingerprint permission before initView finds the views
 * and initData wires listeners and sets visibility from AppConfigConstance flags. The
 * incoming-call hint's visibility is recomputed in initData, onCheckedChanged and
 * onActivityResult. The feedback lookup sends request 362, and its outcome returns through the
 * handler names registered in registerRequestHandler.
 */
package com.dorlaria.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.activity.SafeActivity;
import com.dorlaria.app.AppConfigConstance;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.AppFeedbackActivity;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.chat.bean.LanguageSwitchEvent;
import com.dorlaria.chat.bean.LogoutEvent;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.file.FileUtils;
import com.dorlaria.manager.CallManager;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.AppUpgradeUtils;
import com.dorlaria.utils.FingerprintLockUtil;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.PublicDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置
 *
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Row views found in initView; initData registers this activity as the click listener for each
     * of them, and onClick tells them apart by view id.
     */
    protected RelativeLayout layoutSearchAllow;// 好友添加设置
    protected RelativeLayout layoutMsgNotice;// 消息提醒设置
    protected RelativeLayout layoutMsgBanNotice;// 消息免打扰设置
    protected RelativeLayout layoutGesturePassword;// 手势密码设置
    protected RelativeLayout layoutClearCache;// 清理缓存
    protected RelativeLayout layoutCheckNewVersion;// 检测新版本
    protected RelativeLayout layoutAbout;// 关于
    protected RelativeLayout layoutFeedback;// 意见反馈
    protected RelativeLayout layoutFingerprint;// 指纹锁
    protected LinearLayout layoutLanguage;// 语言切换
    protected TextView tvExit;// 退出
    protected TextView tvAboutAppName;

    /**
     * Switch and hint for incoming-call display; they are wired in initData only when
     * AppConfigConstance.isIncomingToast is set, otherwise the switch has no change listener.
     */
    protected Switch switchIncoming;
    protected TextView tvIncomingHint;
    protected TextView tvSafe;
    protected LinearLayout setting_gesture_password;

    /**
     * Created in initData with toasts enabled and used only by the check-new-version row.
     */
    protected AppUpgradeUtils appUpgradeUtils;

    /**
     * Selected index in the language dialog (0 Chinese, 1 English): reset each time the dialog
     * opens, overwritten by every tap on an item, and read by the confirm button.
     */
    protected int defLanguagePos = 0;//0默认为中文，1为英文
    /**
     * One request code is shared by the phone-state/call-log request and the fingerprint request,
     * so onRequestPermissionsResult handles both in the same case.
     */
    public final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 222;
    /**
     * Request code for the system overlay-permission screen, matched in onActivityResult.
     */
    public final int REQUEST_CODE_OVERLAY_PERMISSION = 223;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because findViewById returns null until
        // then and initData dereferences every view it looks up.
        setContentView();
        if (AppConfigConstance.isFingerprintLock){
            // Requested before the views exist; the answer arrives later in
            // onRequestPermissionsResult, which re-evaluates the fingerprint row once the views
            // are built.
            checkFingerprintPermission();
        }
        initView();
        initData();
    }


    /**
     * Overridable so a subclass can supply another layout; that layout must still contain every id
     * used by initView and initData.
     */
    protected void setContentView(){
        setContentView(R.layout.activity_setting);
    }
    protected void initView() {
        layoutSearchAllow = findViewById(R.id.reallayout_setting_search_allow);
        layoutMsgNotice = findViewById(R.id.reallayout_setting_msg_notice);
        layoutMsgBanNotice = findViewById(R.id.reallayout_setting_msg_bannotice);
        layoutGesturePassword = findViewById(R.id.reallayout_setting_gesture_password);
        layoutClearCache = findViewById(R.id.reallayout_setting_clear_cache);
        layoutCheckNewVersion = findViewById(R.id.reallayout_setting_check_new_version);
        layoutAbout = findViewById(R.id.reallayout_setting_about);
        layoutFeedback = findViewById(R.id.reallayout_setting_feedback);
        tvExit = findViewById(R.id.text_setting_exit);
        tvAboutAppName = findViewById(R.id.tv_about_app_name);
        layoutFingerprint = findViewById(R.id.reallayout_setting_fingerprint);
        layoutLanguage = findViewById(R.id.linearlayout_setting_language);

        switchIncoming = (Switch) this.findViewById(R.id.switch_setting_incoming);
        tvIncomingHint = (TextView) this.findViewById(R.id.text_setting_incoming_permission);
        // Formats the app name into the placeholder of setting_incoming_hint.
        tvIncomingHint.setText(String.format(getString(R.string.setting_incoming_hint), getString(R.string.app_name)));
        tvSafe = findViewById(R.id.tvSafe);
    }

    protected void initData() {
        // 是否启用指纹锁
        if (lockFingerprintEnble()) {
            findViewById(R.id.divider_setting_fingerprint).setVisibility(View.VISIBLE);
            layoutFingerprint.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.divider_setting_fingerprint).setVisibility(View.GONE);
            layoutFingerprint.setVisibility(View.GONE);
        }
        tvAboutAppName.setText(String.format(getString(R.string.setting_about), getString(R.string.app_name)));
        appUpgradeUtils = new AppUpgradeUtils(this);
        appUpgradeUtils.setShowToast(true);
        layoutSearchAllow.setOnClickListener(this);
        layoutMsgNotice.setOnClickListener(this);
        layoutMsgBanNotice.setOnClickListener(this);
        layoutGesturePassword.setOnClickListener(this);
        layoutClearCache.setOnClickListener(this);
        layoutCheckNewVersion.setOnClickListener(this);
        layoutAbout.setOnClickListener(this);
        layoutFeedback.setOnClickListener(this);
        tvExit.setOnClickListener(this);
        layoutFingerprint.setOnClickListener(this);
        layoutLanguage.setOnClickListener(this);
        tvSafe.setOnClickListener(this);

        if(AppConfigConstance.isSafeEnable){
            tvSafe.setVisibility(View.VISIBLE);
        }else {
            tvSafe.setVisibility(View.GONE);
        }

        if(AppConfigConstance.isIncomingToast){
            // The stored state is applied before the listener is attached, so this setChecked does
            // not fire onCheckedChanged and does not trigger permission requests on every screen
            // open.
            switchIncoming.setChecked(CallManager.getInstance().isIncomingDisplay());
            switchIncoming.setOnCheckedChangeListener(this);
            // Hint shows only when display is on but overlays are not allowed; for example,
            // checked with no overlay permission gives VISIBLE, while unchecked always gives GONE.
            if(!checkOverlayPermission() && switchIncoming.isChecked()){
                tvIncomingHint.setVisibility(View.VISIBLE);
            }else {
                tvIncomingHint.setVisibility(View.GONE);
            }
        }


        if(AppConfigConstance.isMutiLanguage){
            layoutLanguage.setVisibility(View.VISIBLE);
        }else {
            layoutLanguage.setVisibility(View.GONE);
        }
    }

    /**
     * 检查读取电话状态和通话记录权限
     */
    protected void checkPermission() {
        // Runtime permission requests exist only from API 23; on lower versions nothing is
        // requested here.
        if(Build.VERSION.SDK_INT>=23){
            int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            int readCallPermission = checkSelfPermission(Manifest.permission.READ_CALL_LOG);
            List<String> permissions = new ArrayList<>();
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (readCallPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_CALL_LOG);
            }
            // Only missing permissions are requested: if READ_PHONE_STATE is granted but
            // READ_CALL_LOG is not, the array holds one entry, and if both are granted no request
            // is made.
            if (!permissions.isEmpty()  ) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }
        }
    }



    @Override
    protected void registerRequestHandler() {
        // The strings match the method names getAppLastHisByPackageFeedBackSuccess and
        // getAppLastHisByPackageFeedBackFail below, so renaming either method requires changing
        // these strings too.
        requestCompleteListener.put(362, "getAppLastHisByPackageFeedBackSuccess"); // feedback search app feedback info
        requestErrorListener.put(362, "getAppLastHisByPackageFeedBackFail"); // feedback search app feedback info fail
    }

    @Override
    public void onClick(View v) {
        // Dispatch compares view ids in order, so each clickable row needs a distinct id in the
        // layout; the first matching branch wins.
        if (v.getId() == layoutMsgNotice.getId()) {
            onMsgNoticeClick();
        } else if (v.getId() == layoutMsgBanNotice.getId()) {
            onMsgBanNoticeClick();
        } else if (v.getId() == layoutGesturePassword.getId()) {
            onGesturePasswordClick();
        } else if (v.getId() == layoutClearCache.getId()) {
            onClearCacheClick();
        } else if (v.getId() == layoutCheckNewVersion.getId()) {
            onCheckNewVersionClick();
        } else if (v.getId() == layoutAbout.getId()) {
            onAboutClick();
        } else if (v.getId() == layoutFeedback.getId()) {
            onFeedbackClick();
        } else if (v.getId() == tvExit.getId()) {
            onExitClick();
        } else if (v.getId() == layoutSearchAllow.getId()) {
            onSearchAllowClick();
        } else if (v.getId() == layoutFingerprint.getId()) {
            onFingerprintSetting();
        } else if(v.getId() == layoutLanguage.getId()){
            showLanguageSwitchDialog();
        } else if(v.getId() == tvSafe.getId()){
            Intent intent = new Intent(this, SafeActivity.class);
            startActivity(intent);
        }
    }


    /**
     * 好友添加设置功能
     */
    protected void onSearchAllowClick() {
        toActivity(SearchAllowActivity.class, 0);
    }

    /**
     * 消息提醒
     */
    protected void onMsgNoticeClick() {
        toActivity(NewMsgNoticeActivity.class, 0);
    }

    /**
     * 消息免打扰
     */
    protected void onMsgBanNoticeClick() {
        toActivity(BanNoticeActivity.class, 0);
    }

    /**
     * 手势密码修改
     */
    protected void onGesturePasswordClick() {
        toActivity(GestureActivity.class, 0);
    }

    /**
     * 清除缓存
     */
    protected void onClearCacheClick() {
        showClearCacheDialog();
    }

    /**
     * 指纹锁设置
     */
    protected void onFingerprintSetting() {
        toActivity(FingerprintSettingActivity.class, 0);
    }

    /**
     * 检查新版本
     */
    protected void onCheckNewVersionClick() {
        // The mask is shown first so the user sees progress while appUpgradeUtils runs the check.
        showMask(null, getString(R.string.dialog_upgrade_checkupdate));
        appUpgradeUtils.checkUpgradeApp();
    }

    /**
     * 关于
     */
    protected void onAboutClick() {
        toActivity(AboutActivity.class, 0);
    }

    /**
     * 意见反馈
     */
    protected void onFeedbackClick() {
        // Nothing is sent and no mask is shown when checkNetAndTip returns false, so a failed
        // network check leaves no mask open.
        if (NetworkUtils.checkNetAndTip(this, null)) {
            showMask(null, getString(R.string.dialog_feedback_checkapp));
            // Client type is fixed to "ANDROID", and the package name comes from the application
            // context, not this activity.
            getAppLastHisByPackageFeedBack(VPClient.getUserId(), "ANDROID",
                    VPClient.getInstance().getApplicationContext().getPackageName());
        }
    }

    /**
     * 退出
     */
    protected void onExitClick() {
        showExitDialog();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the incoming-call switch is handled; changes on any other compound button are
        // ignored.
        if(buttonView.getId() == R.id.switch_setting_incoming){
            // The preference is saved before any permission check, so it stays on even if the user
            // later refuses the permissions.
            CallManager.getInstance().setIncomingDisplay(isChecked);
            if(isChecked){
                // Phone permissions and the overlay permission are handled separately; when
                // overlays are missing the hint is shown and the system settings screen opened,
                // with its outcome read in onActivityResult.
                checkPermission();
                if(!checkOverlayPermission()){
                    tvIncomingHint.setVisibility(View.VISIBLE);
                    requestOverlayPermisssion();
                }else {
                    tvIncomingHint.setVisibility(View.GONE);
                }
            }else {
                tvIncomingHint.setVisibility(View.GONE);
            }
        }
    }


    /** 显示退出提示信息Dialog */
    public void showExitDialog(){
        // 创建退出对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        // Item order fixes the indices used below: 0 leads to the logout confirmation, 1 to the
        // exit-app confirmation.
        String [] items =new String[]{ getString(R.string.dialog_setting_logout),String.format(getString(R.string.dialog_setting_exit),getString(R.string.app_name))};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==0) {
                    showLogoutDialog();
                }else if(which==1){
                    showExitAppDialog();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    /**
     * 退出
     */
    protected void showExitAppDialog() {
        // Left button confirms and calls exit; the right button has no listener attached.
        PublicDialog publicDialog = new PublicDialog(this);
        publicDialog.setTitle(getString(R.string.dialog_title));
        publicDialog.setContent(getString(R.string.dialog_setting_exit_content));
        publicDialog.setLeftButton(getString(R.string.dialog_sure));
        publicDialog.setLeftButtonClick(new PublicDialog.OnClickListener() {

            @Override
            public void onClick(View v) {
                exit();
            }
        });
        publicDialog.setRightButton(getString(R.string.dialog_cancel));
        publicDialog.setRightButtonClick(null);
        publicDialog.showDialog();
    }

    /**
     * 退出登录
     */
    protected void showLogoutDialog() {
        // Same dialog shape as the exit confirmation, but the confirm button calls logout instead.
        PublicDialog publicDialog = new PublicDialog(this);
        publicDialog.setTitle(getString(R.string.dialog_title));
        publicDialog.setContent(getString(R.string.dialog_setting_logout_content));
        publicDialog.setLeftButton(getString(R.string.dialog_sure));
        publicDialog.setLeftButtonClick(new PublicDialog.OnClickListener() {

            @Override
            public void onClick(View v) {
                logout();
            }
        });
        publicDialog.setRightButton(getString(R.string.dialog_cancel));
        publicDialog.setRightButtonClick(null);
        publicDialog.showDialog();
    }

    /**
     * 清理缓存
     */
    protected void showClearCacheDialog() {
        PublicDialog publicDialog = new PublicDialog(this);
        publicDialog.setTitle(getString(R.string.dialog_clear_cache_title));
        publicDialog.setContent(getString(R.string.dialog_clear_cache_content));
        publicDialog.setLeftButton(getString(R.string.dialog_sure));
        publicDialog.setLeftButtonClick(new PublicDialog.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletion runs on this thread between showMask and hideMask; file paths are then
                // re-initialised with initFilePath after the cache directory is removed.
                showMask(null, getString(R.string.dialog_clear_cache_cleaning));
                clearCache();
                hideMask();
                Toast.makeText(SettingActivity.this, getString(R.string.dialog_clear_cache_clean_finish),
                        Toast.LENGTH_SHORT).show();
                VPClient.getInstance().initFilePath(null);
            }
        });
        publicDialog.setRightButton(getString(R.string.dialog_cancel));
        publicDialog.setRightButtonClick(null);
        publicDialog.showDialog();
    }

    /**
     * 清理缓存
     */
    protected void clearCache() {
        // Only the image cache directory is deleted; no other app files are touched here.
        FileUtils.deleteFile(new File(FilePathConstants.APP_IMAGE_CACHE_PATH));
    }

    /**
     * 退出登录
     */
    protected void logout() {
        VPClient.getInstance().getLoginManager().logoutToLogin(this);
    }

    /**
     * 退出app
     */
    protected void exit() {
        // The LogoutEvent is posted and the activity finished before killProcess, since no code in
        // this process runs after that call.
        LogoutEvent logoutEvent = new LogoutEvent();
        EventBus.getDefault().post(logoutEvent);
        this.finish();
        Process.killProcess(Process.myPid());
    }


    /**
     * 功能：调用获取应用详情接口 入参：人员ID、客户端类型、包名
     **/
    protected void getAppLastHisByPackageFeedBack(long userId, String clientType, String packageName) {
        // Arguments are a flat array of alternating keys and values; for user 42 it reads
        // {"osName", "ANDROID", "userId", 42L, "pkgName", <package name>}.
        VPClient.sendRequest(362, new Object[]{"osName", clientType, "userId", Long.valueOf(userId),
                "pkgName", packageName});
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object EventMsg) {
        // Requests with code 340 hide the mask whether they complete or fail; every event, 362
        // included, is then passed to the base class.
        if (EventMsg instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) EventMsg;
            if (evt.what == 340) {
                hideMask();
            }
        } else if (EventMsg instanceof RequestErrorEvent) {
            RequestErrorEvent event = (RequestErrorEvent) EventMsg;
            if (event.what == 340) {
                hideMask();
            }
        }
        super.onEventMainThread(EventMsg);
    }

    /**
     * feedback search appfeedback info success
     *
     * @param params params
     */
    public void getAppLastHisByPackageFeedBackSuccess(HashMap<String, Object> params) {
        // The mask is hidden first on every path, before the result is examined.
        hideMask();
        // A null or empty map gives the generic error toast. With errCode "S" and a non-null
        // "his", the feedback screen opens with its appHisId as appId. "S" without "his" does
        // nothing. "E" toasts errMsg or the fallback text. A missing errCode becomes the string
        // "null" through String.valueOf and matches neither branch.
        if (params != null && params.size() > 0) {
            String errCode = String.valueOf(params.get("errCode"));
            if (!TextUtils.isEmpty(errCode) && "S".equalsIgnoreCase(errCode)) {
                MpAppHisV mpAppHisV = (MpAppHisV) params.get("his");
                if (mpAppHisV != null) {
                    toActivity(AppFeedbackActivity.class, 0, "appId", Long.valueOf(mpAppHisV.appHisId));
                }
            } else if (!TextUtils.isEmpty(errCode) && "E".equalsIgnoreCase(errCode)) {
                String errMsg = (String) params.get("errMsg");
                if(TextUtils.isEmpty(errMsg)){
                    errMsg = getString(R.string.request_error);
                }
                Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.request_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * feedback search appfeedback info error
     */
    public void getAppLastHisByPackageFeedBackFail(RequestErrorEvent event) {
        hideMask();
        // A NoConnectionError replaces the message with the no-network text; any other error left
        // with an empty message falls back to request_error.
        if(event != null && event.exception != null && event.exception instanceof NoConnectionError){
            event.errMsg = VPClient.getInstance().getApplicationContext().
                    getString(R.string.request_nonetwork);
        }
        if(TextUtils.isEmpty(event.errMsg)){
            event.errMsg = getString(R.string.request_error);
        }
        Toast.makeText(this, event.errMsg, Toast.LENGTH_SHORT).show();
    }


    protected void showLanguageSwitchDialog(){
        // The preselection is rebuilt each time: a stored "LANGUAGE_ENGLISH" gives index 1, and
        // anything else, including no stored value, gives 0.
        defLanguagePos = 0;
        final String[] languages = {getString(R.string.language_chinese),getString(R.string.language_english)};
        // The key is per user, so user 42 reads "LANGUAGE_42"; the empty default means nothing has
        // been saved yet.
        final String language = SharedPreferencesUtils.getString("LANGUAGE_" + VPClient.getUserId(),"");
        if(!StringUtils.isNullOrEmpty(language) && language.equalsIgnoreCase("LANGUAGE_ENGLISH")){
            defLanguagePos = 1;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_language_title)).setSingleChoiceItems(languages,defLanguagePos,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                defLanguagePos = which;
            }
        }).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Maps the chosen label back to a stored token by comparing it with the same
                // resource strings used to build the list.
                String languageWhich = languages[defLanguagePos];
                if(languages[defLanguagePos].equalsIgnoreCase(getString(R.string.language_chinese))){
                    languageWhich = "LANGUAGE_CHINESE";
                }else if(languages[defLanguagePos].equalsIgnoreCase(getString(R.string.language_english))){
                    languageWhich = "LANGUAGE_ENGLISH";
                }
                // 未保存时默认为中文，所选语言与当前相同则不切换
                if((StringUtils.isNullOrEmpty(language) && "LANGUAGE_CHINESE".equalsIgnoreCase(languageWhich)) ||
                        (!StringUtils.isNullOrEmpty(language) && languageWhich.equalsIgnoreCase(language))){
                    return;
                }
                Configuration config = getResources().getConfiguration();//获取
                if (languageWhich.equalsIgnoreCase("LANGUAGE_DEFAULT")) {
                    config.locale = Locale.getDefault();//获取系统当前语言
                } else if (languageWhich.equalsIgnoreCase("LANGUAGE_ENGLISH")) {
                    config.locale = Locale.ENGLISH;
                } else if (languageWhich.equalsIgnoreCase("LANGUAGE_CHINESE")) {
                    config.locale = Locale.CHINESE;
                }
                // The locale is applied to this app's resources, then saved under the per-user
                // key. A LanguageSwitchEvent tells subscribers, and this screen closes.
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                SharedPreferencesUtils.setString("LANGUAGE_" + VPClient.getUserId(), languageWhich);
                LanguageSwitchEvent languageSwitchEvent = new LanguageSwitchEvent(languageWhich);
                EventBus.getDefault().post(languageSwitchEvent);
                finish();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }


    @SuppressLint("NewApi")
    protected void checkFingerprintPermission(){
        if(Build.VERSION.SDK_INT>=23){
            // Only USE_FINGERPRINT is checked, and it reuses the shared request code, so the
            // shared result handler refreshes the fingerprint row.
            int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.USE_FINGERPRINT);
            List<String> permissions = new ArrayList<>();
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.USE_FINGERPRINT);
            }

            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Counts granted entries for the shared request code; other request codes leave the count
        // at zero.
        int permissionsCount=0;
        switch (requestCode) {
            case REQUEST_CODE_SOME_FEATURES_PERMISSIONS:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        permissionsCount++;
                    }
                }
                break;
        }
        // An interrupted request delivers empty arrays, so 0 == 0 and this block still runs.
        // Visibility here uses the same flag, permission and hardware checks as initData, through
        // lockFingerprintEnble.
        if(permissionsCount==permissions.length) {
            // 是否启用指纹锁
            if (lockFingerprintEnble()) {
                findViewById(R.id.divider_setting_fingerprint).setVisibility(View.VISIBLE);
                layoutFingerprint.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.divider_setting_fingerprint).setVisibility(View.GONE);
                layoutFingerprint.setVisibility(View.GONE);
            }
        }
    }


    /**
     * All three conditions must hold; the flag is tested first, so the permission and hardware
     * checks are skipped when it is off.
     */
    protected boolean lockFingerprintEnble(){
        if (AppConfigConstance.isFingerprintLock && FingerprintLockUtil.getInstance().
                checkFingerprintPermission(this) && FingerprintLockUtil.getInstance().isSupportFingerprint()){
            return true;
        }else {
            return false;
        }
    }

    @SuppressLint("NewApi")
    public boolean checkOverlayPermission() {
        // Below API 23 no runtime overlay permission exists, so the method reports it as granted.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(SettingActivity.this)) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    protected void requestOverlayPermisssion(){
        // Opens the system overlay screen for this package only; its answer is not in the result
        // code, so onActivityResult queries canDrawOverlays again.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:"+getPackageName()));
        startActivityForResult(intent,REQUEST_CODE_OVERLAY_PERMISSION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay request is handled; the hint stays visible while overlays are still not
        // allowed and is hidden otherwise.
        if(requestCode == REQUEST_CODE_OVERLAY_PERMISSION){
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(SettingActivity.this)) {
                    tvIncomingHint.setVisibility(View.VISIBLE);
                }else {
                    tvIncomingHint.setVisibility(View.GONE);
                }
            }else {
                tvIncomingHint.setVisibility(View.GONE);
            }
        }
    }
}
