/*
 * Hosts a Cordova web view for one configurable web or hybrid app and builds native chrome around
 * it from an H5AppConfig: status bar, toolbar title and menu, footer or top tabs, progress bar,
 * dialogs, pickers and list choosers that the page drives through the H5ActionContext methods.
 * onCreate layers cfg from the stored app record and then intent extras, and resolves the start
 * URL. It then either loads at once or first requests a web environment (request 403), whose
 * EventBus reply supplies headers and cookies before the web view is built and the config applied.
 * Results return to the page as JavaScript calls, and page visits become behavior records saved on
 * finish.
 */
package com.dorlaria.appshop;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.H5ErrorBean;
import com.dorlaria.beans.QRCodeEvent;
import com.dorlaria.beans.gen.MpAppConfig;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.beans.gen.MpUserBehavior;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.file.DownloadEvent;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.file.UploadNotifyEvent;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.AppLockUtils;
import com.dorlaria.utils.DownloadUtil;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.utils.VAppConfigManager;
import com.dorlaria.widget.AbstractLovWidget;
import com.dorlaria.widget.ActionSheet;
import com.dorlaria.widget.DownloadDialog;
import com.dorlaria.widget.LovWidgets;
import com.dorlaria.widget.MultiLovWidgets;
import com.dorlaria.widget.PublicDialog;
import com.dorlaria.widget.datetimepicker.datetimepicker.DateTimePicker;

import java.io.File;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.engine.VPlusWebViewEngine;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most methods read or change cfg in place, and the toolbar menu and tab views are rebuilt from
 * it, so the model and the on-screen items stay in step only where a method updates both.
 */
public class H5Activity extends CordovaActivity implements Toolbar.OnMenuItemClickListener, H5ActionContext {

    /**
     * Starts null; initializeOptions makes sure a value exists before the rest of onCreate runs,
     * and initFromJSON may replace the whole object.
     */
    protected H5AppConfig cfg;
    /**
     * Record for the page currently shown; it is closed and saved when the next page starts or in
     * saveCloseBehavior.
     */
    private MpUserBehavior userBehavior;
    /**
     * One LAUNCH record per activity, created in saveOpenBehavior and saved only in
     * saveCloseBehavior.
     */
    private MpUserBehavior launcherBehavior;

    public H5AppConfig getCfg() {
        return cfg;
    }

    public void setCfg(H5AppConfig cfg) {
        this.cfg = cfg;
    }

    /**
     * Config is layered: the stored app config first when appHisId names a record, then
     * initConfigUrl turns its index page into url, then initFromIntent lets extras override.
     * srcHisId defaults to appHisId so later code can fall back from one to the other. An appHisId
     * of 0 skips the database and leaves cfg to the default created below.
     */
    protected void initializeOptions() {/*load params from intent extra*/
        Intent it = this.getIntent();
        this.appHisId = it.getLongExtra("appHisId", 0);
        if(it.hasExtra("srcHisId")){
            this.srcHisId = it.getLongExtra("srcHisId",appHisId);
        }else{
            this.srcHisId = appHisId;
        }

        if (this.appHisId != 0) {
            // The lookup may return null; cfg then keeps its current value and initConfigUrl still
            // runs, acting only if cfg has an index page.
            app = (MpAppHisV) DAOUtils.getEntity(MpAppHisV.class, appHisId);
            if (app != null) {
                initParamByAppHis();
            }
            initConfigUrl();
        }
        if (cfg == null) {
            cfg = new H5AppConfig();
        }
        initFromIntent();
    }

    /**
     * Reads the first MpAppConfig row whose APP_ID matches and parses its appConfig JSON into cfg
     * with Gson. A parse failure is printed and cfg keeps its previous value.
     */
    private void initParamByAppHis() {
        MpAppConfig c = (MpAppConfig) DAOUtils.queryDataSimple4First(MpAppConfig.class, "APP_ID", app.appId);
        if (c != null) {
            String token = c.appConfig;
            Gson gson = new GsonBuilder().create();
            try {
                cfg = gson.fromJson(token, H5AppConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void initConfigUrl() {
        if (cfg != null && cfg.indexPage != null) {
            url = cfg.indexPage;
            if (app != null && "HYBRID".equalsIgnoreCase(app.appType)) {
                url = "file://" + FilePathConstants.HYBRIDROOTPATH + appHisId + File.separator + url;
            }
        }
    }

    /**
     * Accepts "#RRGGBB", "#AARRGGBB" and the same with a 0x prefix, in any case. "0x336699"
     * becomes "336699", six characters, so "FF" is prepended and the result is the opaque
     * "#FF336699"; an eight-character value keeps its own alpha. Color names are not accepted
     * because a '#' is always added, and Color.parseColor throws IllegalArgumentException on
     * anything it cannot parse. token must not be null.
     */
    private int getColorValue(String token) {
        String s = token.toUpperCase().replace("0X", "").replace("#", "");
        int c = Color.parseColor("#" + (s.length() == 6 ? "FF" + s : s));
        return c;
    }

    /**
     * The whole JSON object is parsed into a fresh H5AppConfig that replaces cfg, so values loaded
     * from the stored app config are dropped rather than merged. A "url" key also sets the start
     * URL.
     */
    private void initFromJSON(JSONObject json) throws JSONException {
        if (json.has("url")) {
            url = json.getString("url");
        }
        Gson gson = new GsonBuilder().create();
        H5AppConfig newCfg = gson.fromJson(json.toString(), H5AppConfig.class);
        this.cfg = newCfg;
    }

    /**
     * Runs after the stored config is in place: webParams JSON first, then each single extra, so
     * an individual extra wins over the JSON for the field it sets. String colors are trimmed and
     * blank ones ignored. Boolean extras fall back to true when the stored value is not a boolean.
     * cfg must already be non-null.
     */
    protected void initFromIntent() {
        Intent it = this.getIntent();
        /*check webParams*/
        if (it.hasExtra("webParams")) {
            String token = it.getStringExtra("webParams");
            try {
                JSONObject json = new JSONObject(token);
                initFromJSON(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set here, but a non-empty indexPage extra further down recomputes url through
        // initConfigUrl and takes precedence.
        if (it.hasExtra("url")) {
            url = it.getStringExtra("url");
        }
        if (it.hasExtra("theme")) {
            cfg.theme = it.getIntExtra("theme", 0);
        }
        if (it.hasExtra("statusBarColor")) {
            String tk = it.getStringExtra("statusBarColor");
            if (tk != null && tk.trim().length() > 0) {
                cfg.statusBarColor = tk.trim();
            }
        }
        if (it.hasExtra("injectScript")) {
            String tk = it.getStringExtra("injectScript");
            if (tk != null && tk.trim().length() > 0) {
                cfg.injectScript = tk;
            }
        }
        if (it.hasExtra("tabBarColor")) {
            String tk = it.getStringExtra("tabBarColor");
            if (tk != null && tk.trim().length() > 0) {
                cfg.tabBarColor = tk.trim();
            }
        }
        if (it.hasExtra("toolbarColor")) {
            String tk = it.getStringExtra("toolbarColor");
            if (tk != null && tk.trim().length() > 0) {
                cfg.toolbarColor = tk.trim();
            }
        }
        if (it.hasExtra("menuTextColor")) {
            String tk = it.getStringExtra("menuTextColor");
            if (tk != null && tk.trim().length() > 0) {
                cfg.menuTextColor = tk.trim();
            }
        }
        if (it.hasExtra("tabTextColor")) {
            String tk = it.getStringExtra("tabTextColor");
            if (tk != null && tk.trim().length() > 0) {
                cfg.tabTextColor = tk.trim();
            }
        }
        if (it.hasExtra("tabSelectedColor")) {
            String tk = it.getStringExtra("tabSelectedColor");
            if (tk != null && tk.trim().length() > 0) {
                cfg.tabSelectedColor = tk.trim();
            }
        }
        if (it.hasExtra("showToolbar")) {
            cfg.showToolbar = it.getBooleanExtra("showToolbar", true);
        }
        if (it.hasExtra("centerTitle")) {
            cfg.centerTitle = it.getBooleanExtra("centerTitle", true);
        }
        if (it.hasExtra("showMenu")) {
            cfg.showMenu = it.getBooleanExtra("showMenu", true);
        }
        if (it.hasExtra("progressBarColor")) {
            String tk = it.getStringExtra("progressBarColor");
            if (tk != null && tk.trim().length() > 0) {
                cfg.progressBarColor = tk.trim();
            }
        }

        if (it.hasExtra("titleColor")) {
            String tk = it.getStringExtra("titleColor");
            if (tk != null && tk.trim().length() > 0) {
                cfg.titleColor = tk.trim();
            }
        }

        // getIntExtra returns 0 when the extra holds another type.
        if (it.hasExtra("menuTextSize")) {
            cfg.menuTextSize = it.getIntExtra("menuTextSize", 0);
        }
        if (it.hasExtra("menuTextFont")) {
            cfg.menuTextFont = it.getStringExtra("menuTextFont");
        }
        if (it.hasExtra("showRefreshMenu")) {
            cfg.showRefreshMenu = it.getBooleanExtra("showRefreshMenu", true);
        }
        if (it.hasExtra("showShareMenu")) {
            cfg.showShareMenu = it.getBooleanExtra("showShareMenu", true);
        }
        if (it.hasExtra("showCopyLink")) {
            cfg.showCopyLink = it.getBooleanExtra("showCopyLink", true);
        }
        if (it.hasExtra("showOpenWith")) {
            cfg.showOpenWith = it.getBooleanExtra("showOpenWith", true);
        }
        if (it.hasExtra("animationCloseEnter")) {
            cfg.animationCloseEnter = it.getStringExtra("animationCloseEnter");
        }
        if (it.hasExtra("animationCloseExit")) {
            cfg.animationCloseExit = it.getStringExtra("animationCloseExit");
        }
        if (it.hasExtra("title")) {
            cfg.title = it.getStringExtra("title");
        }
        // A non-empty index page recomputes url, using the HYBRID path rule when an app record was
        // loaded.
        if (it.hasExtra("indexPage")) {
            cfg.indexPage = it.getStringExtra("indexPage");
            if (!StringUtils.isNullOrEmpty(cfg.indexPage)) {
                initConfigUrl();
            }
        }
        if (it.hasExtra("onClosePage")) {
            cfg.onClosePage = it.getStringExtra("onClosePage");
        }
        if (it.hasExtra("webEvnCfg")) {
            cfg.webEvnCfg = it.getStringExtra("webEvnCfg");
        }
        if (it.hasExtra("webViewSupportZoom")) {
            cfg.webViewSupportZoom = it.getBooleanExtra("webViewSupportZoom", true);
        }

        // appParams must be a serialized HashMap of strings. Each entry becomes one H5AppParameter
        // appended after any params already in cfg, so a key can appear twice; map iteration order
        // decides their order.
        if (it.hasExtra("appParams")) {
            HashMap<String, String> params = (HashMap<String, String>) it.getSerializableExtra("appParams");
            if (params != null && !params.isEmpty()) {
                List<H5AppParameter> parameterList = new ArrayList<>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    H5AppParameter parameter = new H5AppParameter();
                    parameter.key = entry.getKey();
                    parameter.value = entry.getValue();
                    parameterList.add(parameter);
                }
                if (cfg.params == null) {
                    cfg.params = new ArrayList<>();
                }
                if (parameterList != null || !parameterList.isEmpty()) {
                    cfg.params.addAll(parameterList);
                }
            }
        }

    }

    /**
     * Views from activity_h5_layout, found in initExtraLayout, except h5_tabs, which
     * createWebLayout sets. Any of them may be null if the layout lacks the id, which is why
     * several methods check h5_footers first.
     */
    protected Toolbar headerToolbar;
    protected TextView headerToolbarTitle;
    protected LinearLayout h5_footers;
    protected TabLayout h5_tabs;
    protected ProgressBar progressBar;
    protected Dialog dlgLoadingMask;
    protected View maskView;

    /**
     * Wraps the view passed to setContentView in activity_h5_layout, inserting it at index 0 of
     * webLayout so the frame's other children draw above it. The setting_img lookup searches the
     * activity's current content, not the newly inflated layout.
     */
    protected View createWebLayout(View view) {
        View v = View.inflate(this, R.layout.activity_h5_layout, null);
        FrameLayout lyt = (FrameLayout) v.findViewById(R.id.webLayout);
        ImageView sttingImg = (ImageView) findViewById(R.id.setting_img);
        if (sttingImg != null) sttingImg.setVisibility(View.VISIBLE);
        lyt.addView(view, 0);
        h5_tabs = (TabLayout) v.findViewById(R.id.h5_tabs);
        return v;
    }

    /**
     * The toolbar is configured only when the layout has one. initToolbar reads cfg, so cfg must
     * be built before the content view is set.
     */
    protected void initExtraLayout(View v) {
        if (v.findViewById(R.id.toolbar_actionbar) != null) {
            headerToolbar = (Toolbar) v.findViewById(R.id.toolbar_actionbar);
            headerToolbar.setTitle(" ");
            initToolbar();
        }
        h5_footers = (LinearLayout) v.findViewById(R.id.h5_footers);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
    }

    @Override
    public void setContentView(View view) {
        View v = createWebLayout(view);
        super.setContentView(v);
        initExtraLayout(v);
    }

    protected long stamp = System.currentTimeMillis();
    /**
     * Ids registered through addDownloadTask; DownloadEvent progress is forwarded to the page only
     * for these. It is set to null in onDestroy.
     */
    private List<Long> downloadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        downloadTask = new ArrayList<>();
        initializeOptions();
        if (url == null) {
            if (this.appHisId != 0 && cfg != null && cfg.indexPage != null) {
                String targetDir = FilePathConstants.HYBRIDROOTPATH + appHisId + File.separator + cfg.indexPage;
                File f = new File(targetDir);
                if (f.exists()) {
                    url = "file://" + targetDir;
                } else {
                    Toast.makeText(this, getResources().getString(R.string.h5_config_error_no_main_page), Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                // Fallback path: HYBRIDROOTPATH + appHisId + separator + "index.html", used when
                // there is no app id or no index page in cfg.
                String targetDir = FilePathConstants.HYBRIDROOTPATH + appHisId + File.separator + "index.html";
                File f = new File(targetDir);
                if (f.exists()) {
                    url = "file://" + targetDir;
                } else {
                    Toast.makeText(this, getResources().getString(R.string.h5_config_error_no_main_page), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }

        // With a web environment URL configured, loading waits: loadWebEvn sends request 403, and
        // the RequestCompleteEvent or RequestErrorEvent handler later calls loadUrl and
        // applyConfig. Otherwise the page loads now, with cookies synced first when cfg.evn is
        // already set.
        if (cfg != null && cfg.webEvnCfg != null && cfg.webEvnCfg.trim().length() > 0) {
            loadWebEvn();
        } else {
            if (cfg.evn != null) {
                syncCookie();
            }
            loadUrl(url);
            applyConfig();
        }
        // Builds the LAUNCH record here; it is only saved from finish.
        saveOpenBehavior();
    }

    /**
     * Cleared after injectScript runs once, so the script is injected only into the first finished
     * page.
     */
    private boolean isFirstLoadPage = true;

    @TargetApi(21)
    public void applyConfig() {
        setTheme(cfg.theme);
        if (cfg.statusBarColor != null) {
            setStatusColor(getColorValue(cfg.statusBarColor));
        }
        if (cfg.toolbarColor != null && cfg.toolbarColor.trim().length() > 0) {
            setToolbarColor(getColorValue(cfg.toolbarColor));
        }

        // Requires headerToolbar, which initExtraLayout sets from toolbar_actionbar.
        headerToolbar.setVisibility(cfg.showToolbar ? View.VISIBLE : View.GONE);
        if (cfg != null && cfg.title != null) {
            setToolbarTitle(cfg.title);
        }
        // When no center title view exists yet, createCenterTitle builds one and applies
        // titleColor itself.
        if (cfg.titleColor != null && cfg.titleColor.trim().length() > 0) {
            if (headerToolbarTitle != null) {
                headerToolbarTitle.setTextColor(getColorValue(cfg.titleColor));
            } else {
                createCenterTitle();
            }
        }
        bindToolbarMenu(cfg.menus);
        bindTabs(cfg.tabs);
        initProgressBar();
        WebView w = (WebView) this.appView.getView();

        WebSettings settings = w.getSettings();
        // The user-agent string is written back unchanged, except that null becomes an empty
        // string.
        String uag = settings.getUserAgentString();
        if (uag == null) {
            uag = "";
        } else {
            uag = uag + "";
        }
        settings.setUserAgentString(uag);

        // Zoom gestures follow cfg, while built-in zoom controls are turned on unconditionally;
        // onDestroy waits for the zoom-controls timeout before destroying the view.
        settings.setSupportZoom(cfg.webViewSupportZoom);
        settings.setBuiltInZoomControls(true);

        // Subclasses Cordova's SystemWebViewClient so its own handling still runs through super.
        // The addition captures the cookies of each finished page into urlCookieStr, which the
        // download listener sends with file requests. The cast assumes the Cordova engine is a
        // SystemWebViewEngine.
        w.setWebViewClient(new SystemWebViewClient((SystemWebViewEngine) appView.getEngine()) {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                CookieSyncManager.createInstance(H5Activity.this);
                CookieManager cookieManager = CookieManager.getInstance();
                urlCookieStr = cookieManager.getCookie(url);
            }
        });

        // 判断是否是服务平台应用
        if (VAppConfigManager.getInstance().isAppUseServiceOrder()) {
            // userCode is read when the listener is installed, so it belongs to the user current
            // at applyConfig time.
            userCode = VPClient.getInstance().getCurrentUser().userCode;
            // Each download builds a cookie header from fixed parts, the cookies captured on the
            // last finished page and the lower-cased user code. The file is named user code,
            // underscore, a random number from 0 to 999, then the extension DownloadUtil derives
            // from the MIME type: for example "ab12_537" plus that extension. The loading mask
            // stays up until success or failure.
            w.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimeType,
                                            long contentLength) {
                    if (!TextUtils.isEmpty(userCode)) {
                        // Lower-casing writes back to the field, so it stays lower case for later
                        // downloads.
                        userCode = userCode.toLowerCase();
                    }
                    String cookieStr = "face=auto; " + urlCookieStr + ";" + userCode + "@mail.example" + ";oneKeyConfig=2";
                    String lastName = DownloadUtil.getLastName(mimeType);
                    Log.e("h5log", "----lastName----" + lastName);
                    int index = new Random().nextInt(1000);
                    String fileName = userCode + "_" + index + lastName;
                    Log.e("h5log", "----fileName----" + fileName);
                    showMask(getString(R.string.app_name), getString(R.string.H5_url_down_path_info), false);
                    DownloadUtil.getInstance().download(
                            url,
                            fileName,
                            FilePathConstants.DOC_H5_DOWN_FILE_PATH,
                            userAgent,
                            cookieStr,
                            new DownloadUtil.OnDownloadListener() {
                                @Override
                                public void onDownloadSuccess(String path) {
                                    Log.e("h5log", "onDownloadSuccess-----" + path);
                                    hideMask();
                                    Toast.makeText(H5Activity.this, getString(R.string.H5_url_down_path_sucees), Toast.LENGTH_SHORT).show();
                                    // 下载完成,通知系统MediaStore刷新添加文件
                                    showFileOnAndroidSystemManager(path);
                                    boolean isOpen = DownloadUtil.openFile(H5Activity.this, path);
                                    if (!isOpen) {
                                        Toast.makeText(H5Activity.this, R.string.H5_open_error_info, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onDownloading(int progress) {
                                    Log.e("h5log", "progress-----" + progress);
                                }

                                @Override
                                public void onDownloadFailed() {
                                    hideMask();
                                }
                            });
                }
            });
        }
    }

    /**
     * 通知媒体库扫描下载的文件，并登记到系统下载管理
     */
    private void showFileOnAndroidSystemManager(String path) {
        try {
            File file = new File(path);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            sendBroadcast(intent);
            /**另一种插入到系统管理的方式 **/
            // 文件后缀名
            String fileName = file.getName();
            String prefix = fileName.substring(fileName.lastIndexOf(".") + 1);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(prefix);
            DownloadManager downloadManager = (DownloadManager) (this.getBaseContext().getSystemService(Context.DOWNLOAD_SERVICE));
            downloadManager.addCompletedDownload(file.getName(), file.getName(), true, mime, file.getAbsolutePath(), file.length(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    protected void initProgressBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setProgressTintList(ColorStateList.valueOf(getColorValue(cfg.progressBarColor)));
        } else {
            progressBar.getProgressDrawable().setColorFilter(getColorValue(cfg.progressBarColor), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Only the center title view is updated; without it the call has no effect.
     */
    public void setToolbarTitle(String title) {
        if (headerToolbarTitle != null) {
            headerToolbarTitle.setText(title);
        }
    }

    public void setToolbarColor(int colorValue) {
        headerToolbar.setBackgroundColor(colorValue);
    }

    public void setToolbarColorRes(int colorRes) {
        headerToolbar.setBackgroundColor(getResources().getColor(colorRes));
    }

    @SuppressLint("NewApi")
    public void setStatusColor(int colorValue) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorValue);
        }
    }

    public void setStatusColorRes(int colorRes) {
        setStatusColor(getResources().getColor(colorRes));
    }

    /**
     * Runs from setContentView. The back arrow closes through closeCurrentPage so a page can
     * intercept closing. With centerTitle the native title is blanked and a centered TextView
     * carries the text and color; otherwise the toolbar's own title and title color are used.
     */
    protected void initToolbar() {
        if (headerToolbar != null) {
            if(VAppConfigManager.getInstance().isAppUserRedPoint()){
                headerToolbar.setNavigationIcon(R.drawable.ic_back_vplus);
            }else{
                headerToolbar.setNavigationIcon(R.drawable.ic_back_button);
            }
            headerToolbar.setNavigationOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					closeCurrentPage();
				}
			});
            if (cfg != null && cfg.title != null) {
                setTitle(cfg.title);
            }
            if (cfg.centerTitle) {
                this.createCenterTitle();
                headerToolbar.setTitle("");
                if (headerToolbarTitle != null) {
                    headerToolbarTitle.setTextColor(getColorValue(cfg.titleColor));
                } else {
                    createCenterTitle();
                }
            } else {
                headerToolbar.setTitle(cfg.title);
                headerToolbar.setTitleTextColor(getColorValue(cfg.titleColor));
            }
            headerToolbar.setOnMenuItemClickListener(this);
        }

    }

    /**
     * A configured onClosePage script runs in the page instead of finishing, leaving the page to
     * decide when to close.
     */
    protected void closeCurrentPage() {
        if (cfg != null && cfg.onClosePage != null && cfg.onClosePage.trim().length() > 0) {
            appView.loadUrl("javascript:" + cfg.onClosePage);
        } else {
            finish();
        }
    }

    /**
     * Each call inflates and adds another TextView to toolbae_center_container and points
     * headerToolbarTitle at it. The text comes from the activity title, which initToolbar sets
     * from cfg.title.
     */
    protected void createCenterTitle() {
        headerToolbarTitle = (TextView) View.inflate(this, R.layout.activity_center_title, null);
        headerToolbarTitle.setTextColor(getColorValue(cfg.titleColor));
        LinearLayout grp = (LinearLayout) this.findViewById(R.id.toolbae_center_container);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        headerToolbarTitle.setLayoutParams(params);
        grp.addView(headerToolbarTitle);
        headerToolbarTitle.setText(getTitle());
    }

    /**
     * Rebuilds the toolbar menu from scratch. A null list leaves the current menu untouched; an
     * empty list clears it and adds nothing, so the built-in items disappear too. Otherwise the
     * enabled built-ins (ids 1000 to 1003) come first, then each configured action in list order,
     * with order values counting up from 1. Custom ids in that range would be handled as built-ins
     * by onMenuItemClick.
     */
    public void bindToolbarMenu(List<H5Action> menus) {
        this.cfg.menus = menus;
        if (menus != null) {
            Menu toolbarMenu = headerToolbar.getMenu();
            if (toolbarMenu == null) {
                // Inflated only when the toolbar reports no menu; clear() below removes whatever
                // h5_menu defines.
                headerToolbar.inflateMenu(R.menu.h5_menu);
                headerToolbar.setOnMenuItemClickListener(this);
                toolbarMenu = headerToolbar.getMenu();
            }
            toolbarMenu.clear();
            if (menus == null || menus.size() == 0) return;
            int idx = 1;
            if (cfg.showRefreshMenu) {
                toolbarMenu.add(1, 1000, idx++, getResources().getString(R.string.refresh));
            }

            if (cfg.showCopyLink) {
                toolbarMenu.add(1, 1001, idx++, getResources().getString(R.string.copy_link));
            }
            if (cfg.showShareMenu) {
                toolbarMenu.add(1, 1002, idx++, getResources().getString(R.string.share_via));
            }
            if (cfg.showOpenWith) {
                toolbarMenu.add(1, 1003, idx++, getResources().getString(R.string.open_with));
            }
            int len = menus.size();
            for (int i = 0; i < len; i++) {
                H5Action m = menus.get(i);
                MenuItem item = toolbarMenu.add(1, m.id, idx++, m.title);
                // Only SHOW_AS_ACTION_ALWAYS is kept; any other value becomes
                // COLLAPSE_ACTION_VIEW, which carries no always or if-room flag, so the item goes
                // to the overflow menu.
                if (m.showAsAction != MenuItemCompat.SHOW_AS_ACTION_ALWAYS) {
                    item.setShowAsAction(MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                } else {
                    item.setShowAsAction(m.showAsAction);
                }

                // 仅支持本地drawable图标
                if (m.icon != null && m.icon.indexOf("http:") < 0 && m.icon.indexOf("https:") < 0 && m.icon.indexOf("file://") < 0) {
                    int resId = getResources().getIdentifier(m.icon, "drawable", getPackageName());
                    if (resId != 0) {
                        item.setIcon(resId);
                    }
                }
            }
            // Runs after the items are added, so the overflow button is searched for in the
            // rebuilt toolbar.
            changeOverflowIcon();
        }
    }

    /**
     * Copies the web view's current URL, which may differ from currentUrl after in-page
     * navigation.
     */
    private void copyLink() {
        ClipboardManager myClipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        myClipboard.setText(this.appView.getUrl());
        Toast.makeText(this, getResources().getString(R.string.copy_link_ok), Toast.LENGTH_LONG).show();
    }

    public void refreshPage() {

    }

    public void share() {

    }

    /**
     * Hands the current URL to an app that handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException when none exists.
     */
    public void openWithBrowse() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(appView.getUrl()));
        startActivity(i);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == 1000) {
            this.refreshPage();
        } else if (id == 1001) {
            this.copyLink();
        } else if (id == 1002) {
            this.share();
        } else if (id == 1003) {
            this.openWithBrowse();
        } else {
            if (cfg.menus != null) {
                int len = cfg.menus.size();
                for (int i = 0; i < len; i++) {
                    H5Action m = cfg.menus.get(i);
                    if (m.id == id) {
                        if (m.callback != null) {
                            if (this.appView != null) {
                                this.appView.sendJavascript(m.callback);
                            }
                        } else {
                            if (this.appView != null) {
                                this.appView.sendJavascript("onMenuClick(" + m.id + ")");
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Changes only the enabled flag in cfg.menus; the MenuItem on screen is left as it is, unlike
     * setActionEnable, which updates both.
     */
    public void enableMenu(int actionId, boolean enable) {
        int len = this.cfg.menus == null ? 0 : cfg.menus.size();
        for (int i = 0; i < len; i++) {
            H5Action m = cfg.menus.get(i);
            if (m.id == actionId) {
                m.enabled = enable;
            }
        }
    }

    /**
     * Applies the single-id rule for each id in actionIds; every matching action gets the flag.
     */
    public void enableMenu(int[] actionIds, boolean enable) {
        if (cfg != null && cfg.menus != null) {
            for (int j = 0; j < actionIds.length; j++) {
                int len = this.cfg.menus == null ? 0 : cfg.menus.size();
                for (int i = 0; i < len; i++) {
                    H5Action m = cfg.menus.get(i);
                    if (m.id == actionIds[j]) {
                        m.enabled = enable;
                    }
                }
            }
        }
    }

    /**
     * Model-only, like enableMenu; setActionVisible also hides or shows the MenuItem.
     */
    public void setMenuVisible(int actionId, boolean visible) {
        int len = this.cfg.menus == null ? 0 : cfg.menus.size();
        for (int i = 0; i < len; i++) {
            H5Action m = cfg.menus.get(i);
            if (m.id == actionId) {
                m.visible = visible;
            }
        }
    }

    public void setMenuVisible(int[] actionIds, boolean visible) {
        if (cfg != null && cfg.menus != null) {
            for (int j = 0; j < actionIds.length; j++) {
                int len = this.cfg.menus == null ? 0 : cfg.menus.size();
                for (int i = 0; i < len; i++) {
                    H5Action m = cfg.menus.get(i);
                    if (m.id == actionIds[j]) {
                        m.visible = visible;
                    }
                }
            }
        }
    }

    /**
     * Stores tabs at once on the calling thread, then posts bindTabs to the UI thread, since
     * binding touches views.
     */
    public void bindTabs4Thread(List<H5AppTabConfig> tabs) {
        cfg.tabs = tabs;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindTabs(cfg.tabs);
            }
        });
    }

    /**
     * Normalizes selection, then draws tabs in one of two places. If no tab is selected the first
     * becomes selected; if several are, all keep their flag. tabPosition 0 builds one footer item
     * per tab with equal weight (weightSum equals the count, each item weight 1); any other value
     * fills the TabLayout instead. A null list only hides the footer.
     */
    public void bindTabs(List<H5AppTabConfig> tabs) {
        cfg.tabs = tabs;
        if (tabs != null) {
            /*check selected*/
            int len = tabs == null ? 0 : cfg.tabs.size();
            boolean hasSelected = false;
            int i = 0;
            for (; i < len; i++) {
                if (tabs.get(i).selected) {
                    hasSelected = true;
                    break;
                }
            }
            if (!hasSelected && len > 0) {
                tabs.get(0).selected = true;
            }

            if (cfg.tabPosition == 0) {
                h5_tabs.setVisibility(View.GONE);
                if (h5_footers != null) {
                    h5_footers.removeAllViews();
                }
                if (cfg.tabs == null || cfg.tabs.size() == 0) {
                    if (h5_footers != null) {
                        h5_footers.setVisibility(View.GONE);
                    }
                    return;
                }
                if (cfg.tabBarColor != null && cfg.tabBarColor.trim().length() > 0) {
                    if (h5_footers != null) {
                        h5_footers.setBackgroundColor(getColorValue(cfg.tabBarColor));
                    }

                }
                if (h5_footers != null) {
                    h5_footers.setWeightSum(len);
                    for (i = 0; i < len; i++) {
                        H5AppTabConfig t = cfg.tabs.get(i);
                        View v = View.inflate(this, R.layout.item_h5_tabs, null);
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                        v.setLayoutParams(param);
                        h5_footers.addView(v);
                        bindTabView(t, v);
                        // The tab id stored as the view tag is how onTabClick and findTabViewById
                        // map a view back to its config.
                        v.setTag(t.id);
                        v.setOnClickListener(onTabClick);
                    }
                    h5_footers.setVisibility(View.VISIBLE);

                }
            } else {
                // tabs have been created in layout.
                h5_footers.setVisibility(View.GONE);
                h5_tabs.removeAllTabs();
                if (cfg.tabs == null || cfg.tabs.size() == 0) {
                    h5_tabs.setVisibility(View.GONE);
                    return;
                }
                for (i = 0; i < len; i++) {
                    H5AppTabConfig t = cfg.tabs.get(i);
                    TabLayout.Tab tb = h5_tabs.newTab();
                    tb.setTag(t.id);
                    h5_tabs.addTab(tb.setText(t.title), t.selected);
                    // addTab with selected true can fire onTabSelected, but setCurrentTab ignores
                    // a tab already marked selected, so binding does not send an extra page
                    // callback for it.
                    h5_tabs.setOnTabSelectedListener(onTabSelected);
                }
                h5_tabs.setVisibility(View.VISIBLE);
            }
        } else {
            if (h5_footers != null) {
                h5_footers.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws one footer item from its config. A selected tab shows selectIcon when set, otherwise
     * icon; names containing "http" or "file" are loaded as images and others resolved as
     * drawables. The badge is hidden for 0, shows the count for 1 to 99, "99+" above that (150
     * shows "99+"), and a blank badge for a negative count. Text color comes from tabSelectedColor
     * or tabTextColor, which must parse.
     */
    private void bindTabView(H5AppTabConfig t, View v) {
        ImageView img = (ImageView) v.findViewById(R.id.img_tabs_icon);
        String icName = t.icon;
        if (t.selected) {
            if (t.selectIcon != null) {
                icName = t.selectIcon;
            }
        }
        if (icName != null) {
            if (icName.indexOf("http") >= 0 || icName.indexOf("file") >= 0) {
                ImageLoaderUtils.loadImage(this, img, icName);
            } else {
                int resId = getResources().getIdentifier(icName, "drawable", getPackageName());
                if (resId != 0) {
                    img.setImageResource(resId);
                }
            }
        }
        TextView txt = (TextView) v.findViewById(R.id.txt_tabs_title);
        txt.setText(t.title);
        if (t.selected) {
            txt.setTextColor(getColorValue(cfg.tabSelectedColor));
        } else {
            txt.setTextColor(getColorValue(cfg.tabTextColor));
        }
        TextView txtRemind = (TextView) v.findViewById(R.id.tv_tab_bottom_unread);
        if (t.remindCount != 0) {
            txtRemind.setVisibility(View.VISIBLE);
            if (t.remindCount > 0) {
                txtRemind.setText(t.remindCount > 99 ? "99+" : "" + t.remindCount);
            } else {
                txtRemind.setText(" ");
            }
        } else {
            txtRemind.setVisibility(View.GONE);
        }
    }

    /**
     * Footer clicks select the tab and notify the page; the tag must be the Integer id set in
     * bindTabs.
     */
    private View.OnClickListener onTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = (Integer) v.getTag();
            setCurrentTab(id, true);
        }
    };

    /**
     * Only selection matters; unselect and reselect are ignored, so tapping the current tab sends
     * nothing.
     */
    private TabLayout.OnTabSelectedListener onTabSelected = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabUnselected(TabLayout.Tab arg0) {

        }

        @Override
        public void onTabSelected(TabLayout.Tab arg0) {
            int id = (Integer) arg0.getTag();
            setCurrentTab(id, true);
        }

        @Override
        public void onTabReselected(TabLayout.Tab arg0) {

        }
    };

    @Override
    protected CordovaWebView makeWebView() {
        return super.makeWebView();
    }

    /**
     * Expects every footer child to carry an Integer tag, as bindTabs sets, and h5_footers to be
     * non-null; returns null when no child matches.
     */
    private View findTabViewById(int id) {
        int len = h5_footers.getChildCount();
        for (int i = 0; i < len; i++) {
            View v = h5_footers.getChildAt(i);
            int vid = (Integer) v.getTag();
            if (vid == id) {
                return v;
            }
        }
        return null;
    }

    /**
     * Returns the first config whose id matches, or null when tabs are absent or none match.
     */
    private H5AppTabConfig getTabById(int id) {
        if (cfg.tabs != null && cfg.tabs.size() > 0) {
            int len = cfg.tabs.size();
            for (int i = 0; i < len; i++) {
                H5AppTabConfig config = cfg.tabs.get(i);
                if (config.id == id) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * The count is stored even when no footer view exists, so it appears the next time the tab is
     * bound.
     */
    public void setTabRemind(int id, int count) {
        H5AppTabConfig h = getTabById(id);
        View v = findTabViewById(id);
        if (h != null) {
            h.remindCount = count;
        }
        if (v != null && h != null) {
            bindTabView(h, v);
        }
    }

    /**
     * Does nothing for an unknown id or an already selected tab. Otherwise marks the target
     * selected and clears the others; in footer mode only views whose state changed are redrawn,
     * and the TabLayout strip is not moved here. With fireCallback the tab's callback script runs,
     * or onTabSelected(id) when it has none.
     */
    public void setCurrentTab(int id, boolean fireCallback) {
        H5AppTabConfig h = getTabById(id);
        if (h != null && !h.selected) {
            int len = cfg.tabs.size();
            for (int i = 0; i < len; i++) {
                H5AppTabConfig t = cfg.tabs.get(i);
                if (t.id == id) {
                    if (t.selected) {
                        return;
                    }
                    t.selected = true;
                    if (cfg.tabPosition == 0) {
                        View v = findTabViewById(t.id);
                        bindTabView(t, v);
                    }

                } else {
                    boolean b = t.selected;
                    t.selected = false;
                    if (b) {
                        if (cfg.tabPosition == 0) {
                            View v = findTabViewById(t.id);
                            bindTabView(t, v);
                        }
                    }
                }
            }
            if (fireCallback) {
                if (!StringUtils.isNullOrEmpty(h.callback)) {
                    if (this.appView != null) {
                        this.appView.sendJavascript(h.callback);
                    }
                } else {
                    if (this.appView != null) {
                        this.appView.sendJavascript("onTabSelected(" + h.id + ")");
                    }
                }
            }
        }
    }

    // callback from h5 pageview
    @Override
    public Object onMessage(String id, Object data) {
        if ("onPageFinished".equalsIgnoreCase(id)) {
            if (cfg.title == null || cfg.title.trim().length() == 0) {
                WebView w = (WebView) appView.getView();
                if (isHttpUrl(w.getTitle())) {
                    cfg.title = getString(R.string.hyber_default_title);
                } else {
                    cfg.title = w.getTitle();
                }

                if (cfg.title != null && cfg.title.trim().length() > 0) {
                    if (cfg.centerTitle) {
                        headerToolbarTitle.setText(cfg.title);
                        this.setTitle(" ");
                    } else {
                        this.setTitle(cfg.title);
                    }
                }
            }
            // injectScript runs once, after the first finished page, as a javascript: URL loaded
            // on the UI thread.
            if (this.isFirstLoadPage && cfg.injectScript != null) {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        H5Activity.this.appView.loadUrl("javascript:" + H5Activity.this.cfg.injectScript);
                    }
                });
                this.isFirstLoadPage = false;
            }
        } else if ("onProgressChanged".equalsIgnoreCase(id)) {
            // The bar shows only for progress 1 to 99; 0 and 100 hide it.
            if (progressBar != null) {
                int p = (Integer) data;
                if (p > 0 && p < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(p);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

        } else if ("onPageStarted".equalsIgnoreCase(id)) {
            String vUrl = (String) data;
            if (vUrl != null) {
                // URLs with this prefix are not loaded in the web view; they go to whichever app
                // handles them through ACTION_VIEW, and returning here skips the base handler.
                // Every other started URL opens a new behavior record.
                if (vUrl.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(vUrl));
                    startActivity(intent);
                    return true;
                } else {
                    this.addUrlChangeUrl(vUrl);
                }
            }
        }
        return super.onMessage(id, data);
    }

    @Override
    public List<H5Action> getActions() {
        // Returns the live cfg.menus list, so callers that change it change the model directly.
        return cfg == null ? null : cfg.menus;
    }

    @Override
    public H5Action getActionById(int actionId) {
        int len = cfg != null && cfg.menus != null ? cfg.menus.size() : 0;
        for (int i = 0; i < len; i++) {
            H5Action action = cfg.menus.get(i);
            if (action.id == actionId) return action;
        }
        return null;
    }

    @Override
    public void resetActions(List<H5Action> actions) {
        cfg.menus = actions;
        this.bindToolbarMenu(actions);
    }

    @Override
    public void setActionVisible(List<H5Action> actions) {
        if (actions != null) {
            int len = actions.size();
            for (int i = 0; i < len; i++) {
                this.setActionVisible(actions.get(i).id, actions.get(i).visible);
            }
        }
    }

    @Override
    public void setActionVisible(int actionId, boolean visible) {
        H5Action action = this.getActionById(actionId);
        if (action != null) {
            action.visible = visible;
            Menu menu = headerToolbar.getMenu();
            if (menu == null || menu.size() == 0) return;
            MenuItem item = menu.findItem(actionId);
            if (item != null) {
                item.setVisible(visible);
            }
        }
    }

    @Override
    public void removeActions(List<H5Action> actions) {
        if (actions != null) {
            int len = actions.size();
            for (int i = 0; i < len; i++) {
                this.removeActions(actions.get(i).id);
            }
        }
    }

    @Override
    public void removeActions(int actionId) {
        H5Action action = this.getActionById(actionId);
        if (action != null) {
            cfg.menus.remove(action);
            Menu menu = headerToolbar.getMenu();
            if (menu == null || menu.size() == 0) return;
            menu.removeItem(actionId);
        }
    }

    @Override
    public void appendAction(List<H5Action> actions) {
        if (actions != null) {
            int len = actions.size();
            for (int i = 0; i < len; i++) {
                this.appendAction(actions.get(i));
            }
        }
    }

    @Override
    public void appendAction(H5Action action) {
        H5Action act = this.getActionById(action.id);
        if (act == null) {
            if (cfg.menus == null) {
                cfg.menus = new ArrayList<H5Action>();
            }
            cfg.menus.add(action);
            Menu toolbarMenu = headerToolbar.getMenu();
            if (toolbarMenu == null) {
                // The h5_menu items are cleared right after inflating, so only appended actions
                // appear.
                headerToolbar.inflateMenu(R.menu.h5_menu);
                headerToolbar.setOnMenuItemClickListener(this);
                toolbarMenu = headerToolbar.getMenu();
                toolbarMenu.clear();

            }
            if (toolbarMenu == null) return;
            toolbarMenu.add(1, action.id, toolbarMenu.size(), action.title);
        }
    }

    @Override
    public void setActionEnable(List<H5Action> actions) {
        if (actions != null) {
            int len = actions.size();
            for (int i = 0; i < len; i++) {
                this.setActionEnable(actions.get(i).id, actions.get(i).enabled);
            }
        }

    }

    @Override
    public void setActionEnable(int actionId, boolean enable) {
        H5Action action = this.getActionById(actionId);
        if (action != null) {
            action.enabled = enable;
            Menu menu = headerToolbar.getMenu();
            if (menu == null || menu.size() == 0) return;
            MenuItem item = menu.findItem(actionId);
            if (item != null) {
                item.setEnabled(enable);
            }
        }
    }

    @Override
    public void anchorActions(List<H5Action> actions) {
        if (actions != null) {
            int len = actions.size();
            for (int i = 0; i < len; i++) {
                this.anchorActions(actions.get(i).id, actions.get(i).showAsAction == MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }

    @Override
    public void anchorActions(int actionId, boolean alwaysShow) {
        H5Action action = this.getActionById(actionId);
        if (action != null) {
            action.showAsAction = alwaysShow ? MenuItemCompat.SHOW_AS_ACTION_ALWAYS : MenuItemCompat.SHOW_AS_ACTION_IF_ROOM;
            Menu menu = headerToolbar.getMenu();
            if (menu == null || menu.size() == 0) return;
            MenuItem item = menu.findItem(actionId);
            if (item != null) {
                item.setShowAsAction(action.showAsAction);
            }
        }
    }

    @Override
    public void updateTitle(List<H5Action> actions) {
        if (actions != null) {
            int len = actions.size();
            for (int i = 0; i < len; i++) {
                this.updateTitle(actions.get(i).id, actions.get(i).title);
            }
        }
    }

    @Override
    public void updateTitle(int actionId, String title) {
        H5Action action = this.getActionById(actionId);
        if (action != null) {
            action.title = title;
            Menu menu = headerToolbar.getMenu();
            if (menu == null || menu.size() == 0) return;
            MenuItem item = menu.findItem(actionId);
            if (item != null) {
                item.setTitle(title);
            }
        }
    }

    @Override
    public void updateCallback(List<H5Action> actions) {
        if (actions != null) {
            int len = actions.size();
            for (int i = 0; i < len; i++) {
                this.updateCallback(actions.get(i).id, actions.get(i).callback);
            }
        }
    }

    @Override
    public void updateCallback(int actionId, String callback) {
        H5Action action = this.getActionById(actionId);
        if (action != null) {
            action.callback = callback;
        }
    }

    @Override
    public void updateAction(List<H5Action> actions) {
        // update screen to implement
    }

    @Override
    public void updateAction(H5Action action) {
        H5Action target = this.getActionById(action.id);
        if (target != null) {
            target.callback = action.callback;
            target.icon = action.icon;
            target.checkable = action.checkable;
            target.checked = action.checked;
            target.title = action.title;
            target.disableIcon = action.disableIcon;
            target.enabled = action.enabled;
            target.showAsAction = action.showAsAction;
        }

    }

    @Override
    public void setActionBarTitle(String title) {
        if (headerToolbarTitle == null) {
            this.createCenterTitle();
        }
        headerToolbarTitle.setText(title);
    }

    @Override
    public void setActionBarVisible(boolean visible) {
        headerToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setActionChecked(int actionId, boolean checked) {
        H5Action action = this.getActionById(actionId);
        if (action != null) {
            action.checked = checked;
            Menu menu = headerToolbar.getMenu();
            if (menu == null || menu.size() == 0) return;
            MenuItem item = menu.findItem(actionId);
            if (item != null) {
                if (!item.isCheckable()) {
                    item.setCheckable(true);
                }
                item.setChecked(checked);
            }
        }

    }

    @Override
    public void setActionChecked(List<H5Action> actions) {
        if (actions != null) {
            int len = actions.size();
            for (int i = 0; i < len; i++) {
                this.setActionChecked(actions.get(i).id, actions.get(i).checked);
            }
        }
    }

    @Override
    public void setActionIcon(int actionId, String icon) {
        H5Action action = this.getActionById(actionId);
        if (action != null) {
            action.icon = icon;
            Menu menu = headerToolbar.getMenu();
            if (menu == null || menu.size() == 0) return;
            MenuItem item = menu.findItem(actionId);
            if (item != null) {
                if (icon == null) {
                    item.setIcon(null);
                } else if (icon.indexOf("http:") < 0 && icon.indexOf("https:") < 0 && icon.indexOf("file://") < 0) {
                    int resId = getResources().getIdentifier(icon, "drawable", getPackageName());
                    if (resId != 0) {
                        item.setIcon(resId);
                    }
                }
            }
        }
    }

    @Override
    public void setActionIcon(List<H5Action> actions) {
        if (actions != null) {
            int len = actions.size();
            for (int i = 0; i < len; i++) {
                this.setActionIcon(actions.get(i).id, actions.get(i).icon);
            }
        }
    }

    // input dialog
    private PublicDialog inputDlg;
    /**
     * Only one callback is pending at a time: showing either dialog replaces it, and a button
     * click clears it.
     */
    private DialogCallback dlgCallback;
    private PublicDialog dlg;

    /**
     * which is 0 for the left button and 1 for the right; inputText is the dialog's input text at
     * the click.
     */
    public interface DialogCallback {
        void onDialogButtonClick(int which, String inputText);
    }

    /**
     * Reuses one PublicDialog with the app name as its title. Without rightTitle the right button
     * is hidden. currentDlg is set so the shared button listeners know which dialog to dismiss and
     * read, and the content is made editable after showing.
     */
    public void showInputDialog(String title, String content, String leftTitle, String rightTitle, DialogCallback callback) {
        this.dlgCallback = callback;
        if (this.inputDlg == null) {
            this.inputDlg = new PublicDialog(this);
        }
        inputDlg.setTitle(R.string.app_name);
        inputDlg.setContent(content);
        inputDlg.setLeftButton(leftTitle);
        inputDlg.setLeftButtonClick(onLeftButtonClick);
        if (rightTitle != null) {
            inputDlg.setRightButton(rightTitle);
            inputDlg.setRightButtonClick(onRightButtClick);
        } else {
            inputDlg.setRightButtonVisible(false);
        }
        inputDlg.showDialog();
        currentDlg = inputDlg;
        inputDlg.setContentEnabled(true);
    }

    /**
     * Same flow as showInputDialog on a separate dialog instance, without enabling input.
     */
    public void showTipDialog(String title, String content, String leftTitle, String rightTitle,
                              DialogCallback callback) {
        this.dlgCallback = callback;
        if (this.dlg == null) {
            this.dlg = new PublicDialog(this);
        }
        dlg.setTitle(R.string.app_name);
        dlg.setContent(content);
        dlg.setLeftButton(leftTitle);
        dlg.setLeftButtonClick(onLeftButtonClick);
        if (rightTitle != null) {
            dlg.setRightButton(rightTitle);
            dlg.setRightButtonClick(onRightButtClick);
        } else {
            dlg.setRightButtonVisible(false);
        }
        dlg.showDialog();
        currentDlg = dlg;
    }

    public void showActions(String cancelTitle, String[] actions, ActionSheet.ActionSheetListener listener) {
        // A null cancelTitle falls back to a fixed label, and touching outside cancels the sheet.
        ActionSheet.createBuilder(this, this.getSupportFragmentManager()).
                setCancelButtonTitle(cancelTitle == null ? "取消" : cancelTitle)
                .setOtherButtonTitles(actions)
                .setCancelableOnTouchOutside(true)
                .setListener(listener).show();
    }

    private DatePickerDialog datePickerDialog;

    /**
     * A new dialog is built unless the existing one is currently added, starting from initDate, or
     * today when it is null. Year bounds of 0 mean 1910 and 2028. The listener is reset on each
     * call so the latest caller gets the result.
     */
    public void pickupDate(Date initDate, int minYear, int maxYear,
                           DatePickerDialog.OnDateSetListener onDateSetListener) {
        if (datePickerDialog == null || !datePickerDialog.isAdded()) {
            Calendar calendar = Calendar.getInstance();
            if (initDate == null) {
                datePickerDialog = DatePickerDialog.newInstance(
                        onDateSetListener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
            } else {
                calendar.setTime(initDate);
                datePickerDialog = DatePickerDialog.newInstance(
                        onDateSetListener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
            }
        }
        int minY = minYear == 0 ? 1910 : minYear;
        int maxY = maxYear == 0 ? 2028 : maxYear;
        datePickerDialog.setYearRange(minY, maxY);
        datePickerDialog.setOnDateSetListener(onDateSetListener);
        datePickerDialog.show(this.getSupportFragmentManager(), "H5ActivityDatePicker");
    }

    private TimePickerDialog timePickerDialog;

    /**
     * hour 0 means use the current time, so midnight cannot be requested: pickupTime(0, 30) opens
     * at the current hour and minute, not 00:30.
     */
    public void pickupTime(int hour, int minute,
                           TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        if (timePickerDialog == null || !timePickerDialog.isAdded()) {
            Calendar calendar = Calendar.getInstance();
            if (hour == 0) {
                timePickerDialog = TimePickerDialog.newInstance(onTimeSetListener,
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                        true, true);
            } else {
                timePickerDialog = TimePickerDialog.newInstance(onTimeSetListener,
                        hour, minute, true, true);
            }
        }
        timePickerDialog.show(this.getSupportFragmentManager(), "H5ActivityTimePicker");
    }

    /**
     * Does nothing while the mask is already showing, so text from a second call is not applied.
     * The dialog and its view are built once, and cancelable is set only then. A null title hides
     * the title line.
     */
    public void showMask(String title, String content, boolean cancelable) {
        if (dlgLoadingMask == null || !dlgLoadingMask.isShowing()) {
            if (dlgLoadingMask == null) {
                dlgLoadingMask = new Dialog(this);
                dlgLoadingMask.requestWindowFeature(Window.FEATURE_NO_TITLE);
                maskView = View.inflate(this, R.layout.dialog_progress_wheel, null);
                dlgLoadingMask.setContentView(maskView);
                dlgLoadingMask.setCancelable(cancelable);
            }
            TextView tt = (TextView) maskView.findViewById(R.id.txt_title);
            tt.setText(title);
            tt.setVisibility(title == null ? View.GONE : View.VISIBLE);
            TextView tc = (TextView) maskView.findViewById(R.id.txt_content);
            tc.setText(content);
            dlgLoadingMask.show();
            clearParentsBackgrounds(maskView);
        }
    }

    /**
     * Walks up from the view's parent to the root, making each ancestor transparent so only the
     * inflated dialog content is drawn; the view itself keeps its background.
     */
    public static void clearParentsBackgrounds(View view) {
        while (view != null) {
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
            if (view != null) {
                view.setBackgroundResource(android.R.color.transparent);
            }
        }
    }

    public void hideMask() {
        if (dlgLoadingMask != null) {
            dlgLoadingMask.dismiss();
        }
    }

    public void showMask(boolean cancelable) {
        showMask(getString(R.string.app_name), getString(R.string.loading), cancelable);
    }

    /**
     * The dialog the shared button listeners act on; set each time a dialog is shown.
     */
    private PublicDialog currentDlg;
    private PublicDialog.OnClickListener onLeftButtonClick = new PublicDialog.OnClickListener() {

        // Dismisses the dialog, then reports button 0 with its input text once and clears the
        // callback.
        @Override
        public void onClick(View v) {
            currentDlg.dismissDialog();
            if (dlgCallback != null) {
                dlgCallback.onDialogButtonClick(0, currentDlg.getInputText());
                dlgCallback = null;
            }
        }
    };

    private PublicDialog.OnClickListener onRightButtClick = new PublicDialog.OnClickListener() {

        @Override
        public void onClick(View v) {
            currentDlg.dismissDialog();
            dlgCallback.onDialogButtonClick(1, currentDlg.getInputText());
            dlgCallback = null;
        }
    };

    /**
     * Searches the toolbar's LinearLayoutCompat children, where the toolbar keeps its menu view,
     * and replaces the drawable of every ImageView found there. cfg.overflowIcon names a drawable;
     * an unknown name, or none, falls back to ic_menu_overflow.
     */
    protected void changeOverflowIcon() {
        int len = this.headerToolbar.getChildCount();
        for (int i = 0; i < len; i++) {
            View v = headerToolbar.getChildAt(i);
            if (v instanceof LinearLayoutCompat) {
                int il = ((LinearLayoutCompat) v).getChildCount();
                for (int j = 0; j < il; j++) {
                    View x = ((LinearLayoutCompat) v).getChildAt(j);
                    if (x instanceof ImageView) {
                        ImageView img = (ImageView) x;
                        img.setImageDrawable(null);
                        if (cfg.overflowIcon != null) {
                            int resId = getResources().getIdentifier(cfg.overflowIcon, "drawable", getPackageName());
                            if (resId == 0) {
                                resId = R.drawable.ic_menu_overflow;
                            }
                            img.setImageResource(resId);
                        } else {
                            img.setImageResource(R.drawable.ic_menu_overflow);
                        }
                    }
                }
            }
        }

    }

    /*update tab budget message*/
    public void updateTabBudget(int tabId, int msgCount) {
        // Applies to footer tabs only; in TabLayout mode the call is ignored, unlike setTabRemind,
        // which stores the count in any mode.
        if (this.cfg.tabPosition == 0) {
            H5AppTabConfig tab = this.getTabById(tabId);
            if (tab != null) {
                tab.remindCount = msgCount;
                View v = this.findTabViewById(tabId);
                if (v != null) {
                    this.bindTabView(tab, v);
                }
            }
        }
    }

    /*show snakbar*/
    public void showSnakbar(String title, String button, int interval, String callback) {
        // The snackbar stays until its button is pressed; interval is not read. Only the latest
        // callback is kept, and a click sends it, or onSnakbarClick() when none was given, then
        // clears it.
        currentSnakbarCallback = callback;
        Snackbar.make(h5_footers, title, Snackbar.LENGTH_INDEFINITE)
                .setAction(button, onSnakClick).show();
    }

    private String currentSnakbarCallback;
    private View.OnClickListener onSnakClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (appView != null) {
                if (currentSnakbarCallback != null) {
                    appView.sendJavascript(currentSnakbarCallback);
                } else {
                    appView.sendJavascript("onSnakbarClick()");
                }
            }
            currentSnakbarCallback = null;
        }
    };
    /*lov lists*/
    protected List<H5LovCfg> lovs;

    protected H5LovCfg getLovById(int vid) {
        int len = lovs == null ? 0 : lovs.size();
        for (int i = 0; i < len; i++) {
            if (lovs.get(i).lovId == vid) {
                return lovs.get(i);
            }
        }
        return null;
    }

    protected H5LovCfg getLovByWidget(AbstractLovWidget w) {
        int len = lovs == null ? 0 : lovs.size();
        for (int i = 0; i < len; i++) {
            if (lovs.get(i).widget == w) {
                return lovs.get(i);
            }
        }
        return null;
    }

    private AbstractLovWidget.OnLovSelected onLovSelected = new AbstractLovWidget.OnLovSelected() {
        @Override
        public void onItemSelected(AbstractLovWidget lov, int index) {
            H5LovCfg lc = getLovByWidget(lov);
            if (lc != null) {
                appView.sendJavascript("onLovItemSelected(" + lc.lovId + "," + index + ")");
            }
        }

        @Override
        public void onMultiItemSelected(AbstractLovWidget lov, String tokens,
                                        Integer[] indexes) {
            H5LovCfg lc = getLovByWidget(lov);
            if (lc != null) {
                StringBuffer buff = new StringBuffer();
                buff.append("onMultiLovItemSelected(");
                buff.append(lc.lovId);
                buff.append(",[");
                for (int i = 0; i < indexes.length; i++) {
                    if (i > 0) {
                        buff.append(",");
                    }
                    buff.append(indexes[i]);
                }
                buff.append("])");
                appView.sendJavascript(buff.toString());
            }
        }
    };

    /**
     * An existing chooser for lovId is shown again and lists is ignored, so its texts do not
     * change. For a new id a null or empty list returns false; otherwise a MultiLovWidgets is
     * created, registered in lovs and shown.
     */
    public boolean showMultiLov(int lovId, String[] lists) {
        H5LovCfg lc = this.getLovById(lovId);
        if (lc != null) {
            lc.widget.show();
        } else {
            if (lists == null || lists.length == 0) {
                return false;
            }
            H5LovCfg newLov = new H5LovCfg();
            newLov.lovId = lovId;
            newLov.texts = lists;

            MultiLovWidgets mLovs = new MultiLovWidgets();
            newLov.widget = mLovs;
            if (lovs == null) {
                lovs = new ArrayList<>();
            }
            lovs.add(newLov);
            mLovs.setActivity(this);
            mLovs.setTexts(lists);
            mLovs.setOnLovSelectedListener(onLovSelected);
            mLovs.show();
        }
        return true;
    }

    /**
     * Same flow as showMultiLov, with a single-choice LovWidgets.
     */
    public boolean showSingleLov(int lovId, String[] lists) {
        H5LovCfg lc = this.getLovById(lovId);
        if (lc != null) {
            lc.widget.show();
        } else {
            if (lists == null || lists.length == 0) {
                return false;
            }
            H5LovCfg newLov = new H5LovCfg();
            newLov.lovId = lovId;
            newLov.texts = lists;

            LovWidgets mLovs = new LovWidgets();
            newLov.widget = mLovs;
            if (lovs == null) {
                lovs = new ArrayList<>();
            }
            lovs.add(newLov);
            mLovs.setActivity(this);
            mLovs.setTexts(lists);
            mLovs.setOnLovSelectedListener(onLovSelected);
            mLovs.show();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        this.destroyCookie();
        if (lovs != null) {
            for (int i = 0; i < lovs.size(); i++) {
                H5LovCfg c = lovs.get(i);
                c.widget = null;
            }
            lovs.clear();
        }
        downloadProgressCallback = null;
        scanCallback = null;
        if (this.downloadTask != null) {
            this.downloadTask.clear();
        }
        this.downloadTask = null;

        if (appView != null && appView.getView() != null) {
            WebView wv = (WebView) appView.getView();
            wv.getSettings().setBuiltInZoomControls(true);
            appView.getView().setVisibility(View.GONE);
            //释放WebView
            long timeout = ViewConfiguration.getZoomControlsTimeout();
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                H5Activity.this.appView.handleDestroy();
                                ((WebView) H5Activity.this.appView.getView()).destroy();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
            timer.schedule(task, timeout + 1000);
        }
    }


    private DateTimePicker mDateTimePicker;

    /**
     * dateToken must match yyyy-MM-dd HH:mm:ss; a null or unparsable token opens at the current
     * time. The picker is created once, anchored to h5_footers, and gets the latest listener.
     * Calendar months start at 0, so 1 is added: month index 0 is passed as 1.
     */
    public void pickupDateTime(String dateToken, DateTimePicker.OnDateTimeSetListener listener) {
        if (mDateTimePicker == null) {
            mDateTimePicker = DateTimePicker.newInstance(this, listener, h5_footers);
        }
        mDateTimePicker.setOnDateTiemSetListener(listener);
        Date d = null;
        if (dateToken != null) {
            try {
                d = timeFmt.parse(dateToken);
            } catch (ParseException e) {
                e.printStackTrace();
                d = new Date();
            }
        } else {
            d = new Date();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        mDateTimePicker.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
        mDateTimePicker.setTime(d.getHours(), d.getMinutes());
        mDateTimePicker.show();
    }

    private SimpleDateFormat timeFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    protected String userCode = null;
    /**
     * Cookies of the last finished page, or null before any page finishes.
     */
    private String urlCookieStr;

    /**
     * Requests the web environment for cfg.webEvnCfg; appId is 0 when no app record was loaded.
     * The reply arrives as an EventBus event whose what is 403.
     */
    private void loadWebEvn() {
        VPClient.sendRequest(403, new Object[]{"appId", app != null ? app.appId : 0L, "userId",
                VPClient.getUserId(), "targetUrl", cfg.webEvnCfg});
    }

    protected long appHisId;
    protected MpAppHisV app;
    protected String url;
    protected long srcHisId;
    /**
     * Becomes true once the environment request is answered or fails, or when none is needed;
     * until then loadUrl loads nothing.
     */
    private boolean webEvnInited;

    @Override
    public void loadUrl(String url) {
        if (!webEvnInited) {
            if (cfg != null && cfg.webEvnCfg != null && cfg.webEvnCfg.trim().length() > 0) {
                loadWebEvn();
            } else {
                webEvnInited = true;
            }
        }
        if (webEvnInited) {
            if (url == null || url.length() == 0) {
                Toast.makeText(this, getString(R.string.H5_url_error_null), Toast.LENGTH_SHORT).show();
            } else {
                super.loadUrl(url);
                currentUrl = url;
            }
        }
    }

    /**
     * Closes the previous page's record with an end time and saves it, then opens a new OPEN
     * record for vUrl, with appHisId falling back to srcHisId when it is 0. The open record is
     * saved when the next page starts or in saveCloseBehavior.
     */
    public void addUrlChangeUrl(String vUrl) {
        //log user bahvior.
        if (userBehavior != null) {
            userBehavior.endDate = new Date();
            VPClient.getInstance().getBehaviorMgr().saveUserBehavior(userBehavior);
        }
        userBehavior = new MpUserBehavior();
        userBehavior.clientId = ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId());
        userBehavior.appHisId = this.appHisId == 0 ? srcHisId : appHisId;
        userBehavior.userId = VPClient.getUserId();
        userBehavior.behaviorType = "OPEN";
        userBehavior.behaviorUrl = vUrl;
        userBehavior.networkMode = NetworkUtils.getNetTypeName(this);
        userBehavior.recordDate = new Date();
    }

    /**
     * The last URL passed to loadUrl; navigation inside the web view does not update it.
     */
    private String currentUrl;

    public String getCurrentUrl() {
        return currentUrl;
    }

    @Override
    public void setTabVisible(boolean visible) {
        if (h5_footers != null) {
            h5_footers.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (h5_tabs != null) {
            h5_tabs.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Many task ids can be tracked but only one progress callback name; each call replaces it for
     * all tasks.
     */
    public void addDownloadTask(long taskId, String callback) {
        this.downloadTask.add(taskId);
        downloadProgressCallback = callback;
    }

    private String downloadProgressCallback;
    private String scanCallback;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object prg) {
        if (prg instanceof DownloadEvent) {
            if (this.downloadProgressCallback != null) {
                DownloadEvent evt = (DownloadEvent) prg;
                if ("H5APP".equalsIgnoreCase(evt.task.sourceCode)) {
                    long taskId = evt.task.sourceId;
                    for (int i = 0; i < downloadTask.size(); i++) {
                        if (taskId == downloadTask.get(i)) {
                            // progress is a fraction: 0.456 gives 45, so the page receives
                            // callback(45); the cast truncates.
                            int np = (int) (evt.progress * 100);
                            this.appView.sendJavascript(downloadProgressCallback + "(" + np + ")");
                        }
                    }
                }
            }
        } else if (prg instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) prg;

            // Handled once, since webEvnInited is set first. cfg.evn is set before loadUrl,
            // because loading builds the web view, and makeWebViewEngine and init then read its
            // headers and cookies.
            if (evt.what == 403 && !this.webEvnInited) {
                webEvnInited = true;
                if (evt.response != null) {
                    @SuppressWarnings({"unchecked"})
                    HashMap<String, Object> resp = (HashMap<String, Object>) evt.response;
                    if (cfg != null) {
                        cfg.evn = (AppWebEnvCfg) resp.get("cfg");
                    }
                }
                this.loadUrl(url);
                this.applyConfig();
            }
        } else if (prg instanceof RequestErrorEvent) {
            RequestErrorEvent evt = (RequestErrorEvent) prg;
            // On failure loading continues without an environment.
            if (evt.what == 403 && !this.webEvnInited) {
                webEvnInited = true;
                cfg.evn = null;
                this.loadUrl(url);
                this.applyConfig();
            }
        } else if (prg instanceof UploadNotifyEvent) {
            String action = ((UploadNotifyEvent) prg).eventType;
            // Upload results go to the callbackContext stored by setCallbackContext, as a
            // one-element JSON array whose keys are the UploadResult field names; the context is
            // then dropped so it is answered once. JSON errors are swallowed.
            if ("com.sie.mp.file.upload.complete".equalsIgnoreCase(action) && prg != null) {
                UploadNotifyEvent event = (UploadNotifyEvent) prg;
                if (event == null || TextUtils.isEmpty(event.sourceCode) ||
                        !"com.sie.mp.file.upload.complete".equalsIgnoreCase(event.eventType)) {
                    return;
                }
                MpPhysicalFiles file = DbOperationUtils.getMpPhysicalFilesByClientId(event.clientId);
                if (file != null) {
                    uploaded.clear();
                    UploadResult result = new UploadResult();
                    result.fileId = file.fileId + "";
                    result.fileName = file.fileName;
                    result.filePath = file.filePath;
                    result.serverPath = file.webPath;
                    uploaded.add(result);
                    if (callbackContext != null) {
                        try {
                            Gson gson = new Gson();
                            JSONArray arr = new JSONArray(gson.toJson(uploaded));
                            PluginResult rluginResult = new PluginResult(PluginResult.Status.OK, arr);
                            callbackContext.sendPluginResult(rluginResult);
                            callbackContext.success(arr);
                            callbackContext = null;
                        } catch (Exception e) {
                        }
                        Toast.makeText(this, getString(R.string.jssd_k_file_upload_str), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if ("com.sie.mp.file.upload.exception".equalsIgnoreCase(action) || "ERROR".equalsIgnoreCase(action)) {
                if (callbackContext != null) {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "upload error"));
                    callbackContext = null;
                }
            }
        } else if (prg instanceof QRCodeEvent) {
            // The scan result reaches the page as scanCallback({"qrCode":...,"scanType":...}),
            // built with JSONObject, which quotes and escapes the values.
            String qrCode = ((QRCodeEvent) prg).qrCode;
            QRCodeEvent qrEvt = (QRCodeEvent) prg;
            String scanType = qrEvt.scanType;
            scanCallback = "scanCallback";
            JSONObject object = new JSONObject();
            try {
                object.put("qrCode", qrCode);
                object.put("scanType", scanType);
                this.appView.sendJavascript(scanCallback + "(" + object + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public List<H5AppParameter> getWebParams() {
        // Returns the live cfg.params list, or null when there is none.
        return cfg != null && cfg.params != null ? cfg.params : null;
    }

    @Override
    public void setMenuVisible(boolean visible) {
        if (headerToolbar != null) {
            Menu menu = headerToolbar.getMenu();
            if (!visible) {
                menu.clear();
            } else {
                bindToolbarMenu(cfg.menus);
            }
        }
    }

    @Override
    protected CordovaWebViewEngine makeWebViewEngine() {
        CordovaWebViewEngine engine;
        try {
            engine = super.makeWebViewEngine();
            if (engine instanceof VPlusWebViewEngine) {
                VPlusWebViewEngine ve = (VPlusWebViewEngine) engine;
                AppWebEnvCfg evn = cfg.evn;
                if (evn != null && evn.headers != null && evn.headers.size() > 0) {
                    HashMap<String, String> ps = new HashMap<String, String>();
                    for (AppWebEvnItem item : evn.headers) {
                        String key = item.key;
                        String val = item.value;
                        if (key == null || key.trim().length() == 0 || val == null || val.trim().length() == 0) {
                            continue;
                        }
                        ps.put(key, val);
                    }
                    ve.setExtraHeaders(ps);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            engine = null;
        }
        return engine;
    }

    @SuppressLint("NewApi")
    private void syncCookie() {
        if (cfg.evn != null && cfg.evn.cookies != null && cfg.evn.cookies.size() > 0) {
            StringBuffer buff = new StringBuffer();
            for (AppWebEvnItem item : cfg.evn.cookies) {
                if (item.key == null || item.key.trim().length() == 0 || item.value == null || item.value.trim().length() == 0) {
                    continue;
                }
                buff.append(item.key);
                buff.append("=");
                buff.append(item.value);
                buff.append(";");
            }

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                WebView w = (WebView) this.appView.getView();
                cookieManager.setAcceptThirdPartyCookies(w, true);
            } else {
                cookieManager.setAcceptCookie(true);
            }

            try {
                URL host = new URL(url);
                String p = host.getProtocol();
                String h = host.getHost();
                for (AppWebEvnItem item : cfg.evn.cookies) {
                    if (item.key == null || item.key.trim().length() == 0 || item.value == null || item.value.trim().length() == 0) {
                        continue;
                    }
                    try {
                        HttpCookie cookie = new HttpCookie(item.key, item.value);
                        cookie.setMaxAge(3600 * 24 * 365 * 5);
                        String cookieString = cookie.toString().replace("\"", "");
                        cookieManager.setCookie(p + "://" + h, cookieString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // On API 21 and later flush writes the cookies to storage right away.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.flush();
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                this.finish();
            }

            hasCookies = true;
        }

    }

    private boolean hasCookies;

    private void destroyCookie() {
        if (!hasCookies) {
            return;
        }
    }

    @Override
    protected void init() {
        super.init();
        this.syncCookie();
    }

    /**
     * These methods post to handler, so the dialog is created and changed on the main thread
     * wherever they are called from.
     */
    public void showDownloadDlg() {
        handler.sendEmptyMessage(MSG_UPLOAD_SHOW_DOWNLOAD_DIALOG);
    }

    public void dissmisDownloadDlg() {
        handler.sendEmptyMessage(MSG_UPLOAD_DISMISS_DOWNLOAD_DIALOG);
    }

    /**
     * Progress is posted only while a dialog is showing.
     */
    public void refreshDownloadProgress(int progress) {
        if (this.downloadDlg != null && this.downloadDlg.isShowing()) {
            Message msg = new Message();
            msg.what = MSG_UPLOAD_PROGRESS;
            msg.arg1 = progress;
            handler.sendMessage(msg);
        }
    }

    /**
     * Reads the manifest meta-data of this activity; an unknown component gives null.
     */
    private Bundle getActivityMetaDataBundle(PackageManager packageManager, ComponentName component) {
        Bundle bundle = null;
        try {
            ActivityInfo ai = packageManager.getActivityInfo(component, PackageManager.GET_META_DATA);
            bundle = ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return bundle;
    }

    private String getMetaDataStringFromActivity(String key, String defValue) {
        Bundle bundle = this.getActivityMetaDataBundle(this.getPackageManager(), this.getComponentName());
        return bundle == null || !bundle.containsKey(key) ? defValue : bundle.getString(key);
    }

    /**
     * Skipped only when both ids are 0. appHisId is preferred and srcHisId used when it is 0. url
     * is recorded as resolved in onCreate.
     */
    protected void saveOpenBehavior() {
        if (!(this.appHisId == 0 && this.srcHisId == 0)) {
            launcherBehavior = new MpUserBehavior();
            launcherBehavior = new MpUserBehavior();
            launcherBehavior.clientId = ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId());
            launcherBehavior.appHisId = this.appHisId == 0 ? srcHisId : appHisId;
            launcherBehavior.userId = VPClient.getUserId();
            launcherBehavior.behaviorType = "LAUNCH";
            launcherBehavior.behaviorUrl = url;
            launcherBehavior.networkMode = NetworkUtils.getNetTypeName(this);
            launcherBehavior.recordDate = new Date();
        }
    }

    /**
     * Stamps end times and saves the current page record and the launch record, when they exist.
     */
    protected void saveCloseBehavior() {
        if (userBehavior != null) {
            userBehavior.endDate = new Date();
            VPClient.getInstance().getBehaviorMgr().saveUserBehavior(userBehavior);
        }
        if (launcherBehavior != null) {
            launcherBehavior.endDate = new Date();
            VPClient.getInstance().getBehaviorMgr().saveUserBehavior(launcherBehavior);
        }
    }

    private String saveCloseBehavior;
    private String saveOpenBehavior;

    /**
     * Read lazily from the activity's saveOpenBehavior meta-data and cached; a missing value means
     * "Y", and the comparison ignores case.
     */
    protected boolean needSaveOpenBehavior() {
        if (this.saveOpenBehavior == null) {
            saveOpenBehavior = getMetaDataStringFromActivity("saveOpenBehavior", "Y");
        }
        return "Y".equalsIgnoreCase(saveOpenBehavior);
    }

    /**
     * Same lazy, cached rule for the saveCloseBehavior meta-data.
     */
    protected boolean needSaveCloseBehavior() {
        if (this.saveCloseBehavior == null) {
            saveCloseBehavior = getMetaDataStringFromActivity("saveCloseBehavior", "Y");
        }
        return "Y".equalsIgnoreCase(saveCloseBehavior);
    }

    @Override
    public void finish() {
        if (needSaveCloseBehavior()) {
            this.saveCloseBehavior();
        }
        super.finish();
    }

    public long getSrcHisId() {
        return srcHisId;
    }

    public void setSrcHisId(long srcHisId) {
        this.srcHisId = srcHisId;
    }

    private List<UploadResult> uploaded = new ArrayList<UploadResult>();
    /**
     * Set by setCallbackContext and answered by the upload events; null means no caller is
     * waiting.
     */
    private CallbackContext callbackContext;

    public void setCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    /**
     * Gson turns these field names into the JSON keys sent to the page.
     */
    private class UploadResult {
        String fileId;
        String fileName;
        String filePath;
        String serverPath;
    }

    @Override
    protected void onRestart() {
        AppLockUtils.isRunningForegroun4OnRestart(this);
        super.onRestart();
    }

    @Override
    protected void onStop() {
        AppLockUtils.isRunningForegroun4OnStop(this);
        super.onStop();
        VPClient.getInstance().onBaseActivtiyStop(this);
    }

    // 用于网络异常后，loadUrl到一个标注页面
    @Override
    public void onReceivedError(final int errorCode, final String description, final String failingUrl) {
        boolean exit = true;
        boolean connectError = true;
        final String errorUrl = preferences.getString("errorUrl", null);
        if (errorUrl != null && (!(failingUrl.equals(errorUrl)))
                && appView != null) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    appView.showWebPage(errorUrl, false, true, null);
                }
            });
        } else {
            exit = !(errorCode == -2);
            connectError = !(errorCode == -6);
            if (exit && (this.appHisId != 0)) {
                if (errorCode != -1) {
                    H5ErrorBean bean = new H5ErrorBean();
                    bean.appHisId = this.appHisId;
                    bean.description = description;
                    // finish runs before the post, so behavior is saved first; subscribers receive
                    // appHisId and description.
                    this.finish();
                    EventBus.getDefault().post(bean);
                }
            } else {
                if (connectError) {
                    boolean connectFailed = connectError;
                    this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (connectFailed) {
                                appView.getView().setVisibility(View.GONE);
                                H5Activity.this.displayError(H5Activity.this.getString(R.string.h5_connect_info),
                                        H5Activity.this.getString(R.string.h5_connect_error), "OK", connectFailed);
                            }
                        }
                    });
                } else {
                    boolean exitApp = exit;
                    this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (exitApp) {
                                appView.getView().setVisibility(View.GONE);
                                H5Activity.this.displayError("Application Error", description + " (" + failingUrl + ")", "OK", exitApp);
                            }
                        }
                    });

                }
            }

        }
    }

    /**
     * The whole trimmed text must match the pattern; a match on part of it does not count. Null or
     * empty text returns false. Path segments may not contain commas, semicolons or characters
     * from U+4E00 to U+9FA5. The pattern is compiled on every call.
     */
    public static boolean isHttpUrl(String urls) {
        boolean isurl = false;
        String regex = "(((https|http)?://)?([a-z0-9]+[.])|(www.))"
                + "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)";//设置正则表达式

        Pattern pat = Pattern.compile(regex.trim());//比对
        if (!TextUtils.isEmpty(urls)) {
            Matcher mat = pat.matcher(urls.trim());
            isurl = mat.matches();//判断是否匹配
        }
        return isurl;
    }

    private DownloadDialog downloadDlg;
    /**
     * Message codes for handler; they only need to differ from each other.
     */
    private int MSG_UPLOAD_PROGRESS = 1000;
    private int MSG_UPLOAD_SHOW_DOWNLOAD_DIALOG = 1001;
    private int MSG_UPLOAD_DISMISS_DOWNLOAD_DIALOG = 1002;

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * looper. Show creates a new dialog each time, dismiss calls complete and drops the reference,
     * and progress is applied only when a dialog exists.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPLOAD_PROGRESS) {
                if (downloadDlg != null) downloadDlg.updateProgress(msg.arg1);
            } else if (msg.what == MSG_UPLOAD_SHOW_DOWNLOAD_DIALOG) {
                downloadDlg = new DownloadDialog(H5Activity.this);
                downloadDlg.initView();
                downloadDlg.show();
            } else if (msg.what == MSG_UPLOAD_DISMISS_DOWNLOAD_DIALOG) {
                if (downloadDlg != null) {
                    downloadDlg.complete();
                    downloadDlg = null;
                }
            }
            super.handleMessage(msg);
        }
    };

}
