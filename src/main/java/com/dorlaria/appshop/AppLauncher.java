package com.dorlaria.appshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.beans.gen.MpDownloadTasks;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.file.DownloadEvent;
import com.dorlaria.file.DownloadMgr;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.FileHandleUtil;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.utils.VAppConfigManager;
import com.dorlaria.widget.h5.FinestWebView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses can fill in the empty hooks dealDownloadFinish, toOpenApp and startPluginApp. With
 * the defaults shown here, non-hybrid downloads, plugin apps and unknown app types do nothing.
 */
public class AppLauncher {
    /** 应用类型：Web应用*/
    public static final String APP_TYPE_WEB = "WEB";
    /** 应用类型：第三方App*/
    public static final String APP_TYPE_THIRD_APP = "APP";
    /** 应用类型：H5混合应用*/
    public static final String APP_TYPE_HYBRID = "HYBRID";
    /** 应用类型：原生应用*/
    public static final String APP_TYPE_NATIVE = "NATIVE";
    /** 应用类型：插件应用*/
    public static final String APP_TYPE_PLUGIN = "PLUGIN";
    /** 应用类型：公众号*/
    public static final String APP_TYPE_PUBLIC_NO = "PUBLICNO";

	
	/** 安装*/
	public static final int DOWN_TYPE_INSTALL = 0;
	/** 更新*/
	public static final int DOWN_TYPE_UPGRADE = 1;
    /** 仅下载*/
    public static final int DOWN_TYPE_DOWNLOAD = 2;

	/**
	 * Filled on the first getInstance call from whatever VPClient returns; this class never
	 * creates it.
	 */
	private static AppLauncher instance;
	/** 启动监听器*/
	protected List<ILauncherListener> listeners = new ArrayList<ILauncherListener>();
	/** 全部任务*/
	private List<AppInstallTask> setupTasks = new ArrayList<AppLauncher.AppInstallTask>();
	
	/**
	 * After the first call, the cached object is returned even if VPClient would later hand out a
	 * different one.
	 */
	public static AppLauncher getInstance() {
		if(instance == null) {
			instance = VPClient.getInstance().getAppLauncher();
		}
		
		return instance;
	}
	
	/**
	 * Registration is what lets onEvent receive request results and download events. This class
	 * never unregisters, so each constructed instance keeps listening.
	 */
	public AppLauncher(){
        EventBus.getDefault().register(this);
	}

	/**
	 * 读取本地保存的应用配置
	 * @param appId
	 */
    public String  getAppConfig(long appId){
        // Keys are "APP_STORE_" plus the id, so appId 42 reads "APP_STORE_42". The result is null
        // when nothing was saved.
        String config = SharedPreferencesUtils.getString("APP_STORE_" + appId, null);
        return config;
    }

    /**
     * An app counts as installed only if both its folder and the marker json inside it exist.
     * unzipHybirdApp deletes that json before unpacking and recreates it only after a full unzip,
     * so a half-unpacked folder still reads as missing.
     */
    public boolean hybirdAppExists(MpAppHisV app){
        // Folders are keyed by appHisId, so each version of an app gets its own directory.
        String appFolderPath = FilePathConstants.HYBRIDROOTPATH + app.appHisId;
        File f = new File(appFolderPath);
        if(!f.exists()){
            return false;
        }else{
            //解压完成后创建的json文件
            String appJsonPath = appFolderPath + File.separator + app.appHisId + ".json";
            File fJson = new File(appJsonPath);
            if(!fJson.exists()){
                return false;
            }
        }
        return true;
    }

    public void downloadHybirdApp(MpAppHisV app){
        // The source code "APP" and the appId are what onEvent later uses to match DownloadEvents
        // back to the install task. The temp folder and the "<appHisId>.zip" name must match the
        // path that unzip4Downloadcomplete rebuilds.
        DownloadMgr.getInstance().addDownloadTask("APP",
                app.appId, null, app.appUrl, FilePathConstants.HYBRIDROOTPATH_TMP, app.appHisId + ".zip", app.appName,false);

    }

    /**
     * EventBus delivers every posted object here on the main thread; unrelated types and request
     * codes fall through untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object object) {
        if (object instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) object;
            switch (evt.what) {
                case 201:// 获取应用升级信息
                    // Assumes the response is a map whose "app" entry is an MpAppHisV.
                    HashMap<String, Object> resData = (HashMap<String, Object>) evt.response;
                    if (resData.containsKey("app") && resData.get("app") != null) {
                        MpAppHisV newAppHis = (MpAppHisV) resData.get("app");
                        AppInstallTask t = findInstallTask(newAppHis.appId);
                        // With no tracked task, onInstallCancel finds nothing to remove and
                        // notifies no listener. The download below still starts.
                        if(t == null){
                            onInstallCancel(newAppHis.appId);
                        }else{
                            // Tasks added by upgradeApp carry no version until this point.
                            // downloadFinish needs appType and appHisId from it.
                            t.newVersion = newAppHis;
                        }
                        toDownloadApp(newAppHis);
                    }
                    break;
            }
        } else if (object instanceof RequestErrorEvent) {
            RequestErrorEvent evt = (RequestErrorEvent) object;
            switch (evt.what) {
                case 201:// 获取应用升级信息
                    if (evt != null && evt.parameters != null) {
                        HashMap<String, Object> parameter = evt.parameters;
                        if (parameter.containsKey("appId")) {
                            // installApp and upgradeApp both put "appId" into the request
                            // parameters, which is how an error response is tied back to its task.
                            // An id of 0 is ignored.
                            long appId = (Long) parameter.get("appId");
                            if (appId != 0) {
                                onInstallError(appId);
                            }
                        }
                    }
                    break;
            }
        } else if (object instanceof DownloadEvent) {
            DownloadEvent event = (DownloadEvent) object;
            //如果是app的任务状态
            if("APP".equalsIgnoreCase(event.task.sourceCode)){
                // The download's sourceId is the appId passed in downloadHybirdApp.
                AppInstallTask t = findInstallTask(event.task.sourceId);
                if(t == null){
                    onInstallCancel(event.task.sourceId);
                }else{

                    // A negative progress value is treated as a failed download, and the task is
                    // removed.
                    if(event.progress < 0){
                        onInstallError(event.task.sourceId);
                    }else if(event.progress < 100){
                        //取得下载进度
                        int newp = Float.valueOf(event.progress * 100).intValue();
                        // Throttles listener updates to rises of more than 1. From a stored 10, a
                        // new 11 is skipped, while 12 is stored and reported. Once progress leaves
                        // 0, the timeout checks no longer apply to the task.
                        if((newp - t.progress) > 1){
                            t.progress = newp;
                            onInstallProgress(event.task.sourceId, t.progress);
                        }
                    }else{
                        // Any value of 100 or more counts as finished.
                        downloadFinish(t);
                    }
                }
            }
        }
    }

    /**
     * Without a version or an appType nothing happens, and the task stays in the list until a
     * timeout check clears it.
     */
    protected void downloadFinish(AppInstallTask t){
        if(t != null && t.newVersion != null && !StringUtils.isNullOrEmpty(t.newVersion.appType)){
            if(APP_TYPE_HYBRID.equalsIgnoreCase(t.newVersion.appType)){
                unzip4Downloadcomplete(t);
            }else{
                dealDownloadFinish(t);
            }

        }
    }

    /**
     * Default hook for non-hybrid downloads. It notifies no listener and leaves the task in place.
     */
    protected void dealDownloadFinish(AppInstallTask task){

    }
	
	/**
	 * 注册应用监听器
	 * @param listener
	 */
	public void registerLifeCycleListener(ILauncherListener listener){
        // Listeners are compared by identity, so the list never holds the same object twice.
        // Registering again moves a listener to the end: it is notified last by the forward loops
        // and first by onInstallCancel's reverse loop.
        if (listeners == null) {
            listeners = new ArrayList<ILauncherListener>();
        }

        int len = listeners.size();

        for (int i = 0; i < len; i++) {
            ILauncherListener l = listeners.get(i);
            if (listener == l) {
                // 监听器已经注册过，移到末尾
                listeners.remove(i);
                listeners.add(listener);
                // Returning right after the move keeps the loop from reading past the shifted list
                // with the stale len.
                return;
            }
        }
        listeners.add(listener); // 到这说明是全新的监听器，直接添加即可
    }
	
	/**
	 * 取消监听器并释放监听器
	 * @param listener ILauncherListener
	 * */
    public void unregisterLifeCycleListener(ILauncherListener listener) {
        // Removes the first identical entry and returns at once, so the cached len is not used
        // after the list shrinks.
        if (listeners != null) {
            int len = listeners.size();

            for (int i = 0; i < len; i++) {
                ILauncherListener l = listeners.get(i);

                if (listener == l) {
                    listeners.remove(i);
                    return;
                }
            }
        }
    }
    
    /**
     * 重置监听器
     * */
    public void resetLifeCycleListener() {
    	if(listeners != null) {
    		listeners.clear();
    	}
    }
	
	/**
	 * 寻找安装任务
	 * @param appId
	 * @return
	 * */
	public AppInstallTask findInstallTask(long appId) {
		// Linear scan returning the first match. addInstallTask refuses duplicates, so tasks added
		// through it give at most one per appId.
		int len = setupTasks == null ? 0 : setupTasks.size();
		
		for(int i=0; i<len; i++) {
			AppInstallTask t = setupTasks.get(i);
			if(t.appId == appId) {
				return t;
			}
		}
		
		return null;
	}
	
	/**
	 * 判断是否正在安装
	 * @param appId
	 * @return
	 * */
	public boolean hasInstallTask(long appId) {
		// Same scan as findInstallTask, reduced to a yes or no answer.
		int len = setupTasks == null ? 0 : setupTasks.size();
		for(int i=0; i<len; i++) {
			AppInstallTask t = setupTasks.get(i);
			if(t.appId == appId) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 判断任务是否超时
	 * @param appId
	 * @return
	 * */
	public boolean hasInstallTaskTimeOut(long appId) {
		// Times out only while progress is still 0 and more than timeOut ms (30000 by default)
		// have passed since stairtTime. Started at T and checked at T+31000, it returns true; at
		// T+20000 it returns false. An unknown appId gives false.
		int len = setupTasks == null ? 0 : setupTasks.size();
		for(int i=0; i<len; i++) {
			AppInstallTask t = setupTasks.get(i);
			if(t.appId == appId && t.progress == 0) {
				if(System.currentTimeMillis() - t.stairtTime > t.timeOut) {
					return true;
				}else {
					return false;
				}
			}
		}
		
		return false;
	}

	/**
	 * 判断任务是否超时
	 * @param task
	 * @return
	 * */
	public boolean hasInstallTaskTimeOut(AppInstallTask task) {
		// Same rule as the appId overload, applied to a task the caller already holds. task must
		// not be null.
		if(task.progress == 0) {
			if(System.currentTimeMillis() - task.stairtTime > task.timeOut) {
				return true;
			}else {
				return false;
			}
		}

		return false;
	}
    /**
     * 删除应用的下载记录
     */
	public void updateAppTask(String sourceCode, long sourceId){
        // Deletes the stored download records whose SOURCE_ID equals the app id, so a restarted
        // install does not pick up the old record.
        DAOUtils.deleteDataSimple(MpDownloadTasks.class, "SOURCE_ID", sourceId);
    }
	
	/**
	 * 添加安装任务
	 * @param newVersion
	 * @param stat
	 * @return AppInstallTask
	 * */
	public AppInstallTask addInstallTask(MpAppHisV newVersion, int taskType, int stat) {
		// If a task already exists, it is returned unchanged and the new version, type and status
		// arguments are dropped. A new task's progress starts at INSTALL_STATUS_BEGIN (0), which
		// is what the timeout checks look for.
		AppInstallTask t = findInstallTask(newVersion.appId);
		
		if(t != null) {
			return t;
		}
		
		t = new AppInstallTask();
		t.appId = newVersion.appId;
		t.newVersion = newVersion;
		t.progress = INSTALL_STATUS_BEGIN;
		t.status = stat;
		t.taskType = taskType;
		t.stairtTime = System.currentTimeMillis();
		setupTasks.add(t);
		return t;
	}
	
	/**
	 * 添加安装任务
	 * @param appId
	 * @param stat
	 * @return AppInstallTask
	 * */
	public AppInstallTask addInstallTask(long appId, int taskType,  int stat) {
		// This overload leaves newVersion null. onEvent fills it when request 201 answers.
		AppInstallTask t = findInstallTask(appId);
		
		if(t != null) {
			return t;
		}
		
		t = new AppInstallTask();
		t.appId = appId;
		t.progress = INSTALL_STATUS_BEGIN;
		t.status = stat;
		t.taskType = taskType;
		t.stairtTime = System.currentTimeMillis();
		setupTasks.add(t);
		return t;
	}
	
	/**
	 * 移除记录
	 * @param appId
	 * */
	public AppInstallTask removeInstallTask(long appId) {
		// Returns the removed task, or null if none was tracked. The cancel and error paths use
		// that null to decide whether to notify.
		int len = setupTasks == null ? 0 : setupTasks.size();
		for(int i=0; i<len; i++) {
			AppInstallTask t = setupTasks.get(i);
			if(t.appId == appId) {
				AppInstallTask t1 = setupTasks.remove(i);
				return t1;
			}
		}

		return null;
	}

    /**
     * Listeners are called in registration order. newVersion is null for tasks created by appId
     * alone.
     */
    private void onInstallBegin(long appId){
        AppInstallTask t = findInstallTask(appId);
        if(listeners != null) {
            int len = listeners.size();
            for(int i=0; i<len; i++) {
                ILauncherListener l = listeners.get(i);
                l.onInstallBegin(appId, t == null ? null : t.newVersion);
            }
        }
    }

	/**
	 * The task is removed before listeners run, so findInstallTask no longer sees it. The stored
	 * row for the appId is replaced by the new version, via a delete by APP_ID followed by a save.
	 * Listeners are notified even when no task was tracked, with a null version.
	 */
	protected void onInstallComplete(long appId) {
        AppInstallTask t = removeInstallTask(appId);
        if(t != null && t.newVersion != null){
            DAOUtils.deleteDataSimple(MpAppHisV.class, "APP_ID", t.newVersion.appId);
            DAOUtils.saveEntity(t.newVersion, 8);
            FileHandleUtil.deleteZie(t.newVersion);
        }
		if(listeners != null) {
			int len = listeners.size();
			for(int i=0; i<len; i++) {
				ILauncherListener l = listeners.get(i);
				l.onInstallComplete(appId, t == null ? null : t.newVersion);
			}
		}

        // Request 803 is sent only when the app config's red-point flag is on.
        boolean b = VAppConfigManager.getInstance().isAppUserRedPoint();
        if(b){
            VPClient.sendRequest(803,
                    new Object[] {"userId",VPClient.getUserId()});
        }
	}
	
	/**
	 * Current time in epoch milliseconds, as a decimal string.
	 */
	private String getCurrentTime(){
		 // 获取当前时间  
        Date currentTime = new Date();  
        return currentTime.getTime()+"";
	}

	/**
	 * Nothing is announced unless a task was actually removed. Listeners run in reverse
	 * registration order, and null entries are skipped.
	 */
	protected void onInstallCancel(long appId) {
		AppInstallTask t = removeInstallTask(appId);
		if(t != null) {
			if(listeners != null) {
				int len = listeners.size();
				//倒序通知监听器
				for(int i=len-1;i>=0;i--) {
					ILauncherListener l = listeners.get(i);
					if(l != null) {
						l.onInstallCancel(appId, t == null ? null : t.newVersion, t.taskType );
					}
				}
			}
		}
	}

	/**
	 * The task is removed first. A toast replaces listener calls when either the task or the
	 * listener list is missing.
	 */
	protected void onInstallError(long appId) {
		AppInstallTask t = removeInstallTask(appId);
        if(t != null) {

            if(listeners != null) {
                int len = listeners.size();
                for(int i=0; i<len; i++) {
                    ILauncherListener l = listeners.get(i);
                    l.onInstallError(appId, t == null ? null : t.newVersion, t.taskType);
                }
            }else {
                Toast.makeText(VPClient.getInstance().getApplicationContext(), VPClient.getInstance().getApplicationContext().getResources().getString(R.string.app_setup_fail), Toast.LENGTH_LONG).show();
            }
        }else {
            Toast.makeText(VPClient.getInstance().getApplicationContext(), VPClient.getInstance().getApplicationContext().getResources().getString(R.string.app_setup_fail), Toast.LENGTH_LONG).show();
        }
	}

	/**
	 * Unknown app ids are ignored. A negative value is turned into an install error instead of
	 * progress.
	 */
	private void onInstallProgress(long appId, int progress) {
        AppInstallTask t = findInstallTask(appId);
        if(t != null){
            if(progress < 0){
                onInstallError(appId);
            }else {

                if (listeners != null) {
                    int len = listeners.size();
                    for (int i = 0; i < len; i++) {
                        ILauncherListener l = listeners.get(i);
                        l.onInstallProgress(appId, t == null ? null : t.newVersion, progress);
                    }
                }
            }
        }
	}

	/**
	 * The task is only looked up, not removed, so the version passed is that of any install still
	 * tracked for the app.
	 */
	protected void onDeleteError(long appId) {
		AppInstallTask t = findInstallTask(appId);
		int len = listeners.size();
		for(int i=0; i<len; i++) {
			ILauncherListener l = listeners.get(i);
			l.onDeleteError(appId, t == null ? null : t.newVersion);
		}
	}

	/**
	 * As with onDeleteError, the task list is left unchanged and the version may be null.
	 */
	protected void onDeleteComplete(long appId) {
		AppInstallTask t = findInstallTask(appId);

		int len = listeners.size();
		for(int i=0; i<len; i++) {
			ILauncherListener l = listeners.get(i);
			l.onDeleteComplete(appId, t == null ? null : t.newVersion);
		}
	}
	
	/**
	 * Loads the stored version by its appHisId key and stops quietly if none exists. The detail
	 * screen is reached through its action string, not a class.
	 */
	public void showAppDetail(Context ctx, long appHisId) {
        MpAppHisV h = (MpAppHisV) DAOUtils.getEntity(MpAppHisV.class, appHisId);
        if (h == null) {
            return;
        }
        Intent it = new Intent().putExtra("appHisId",appHisId);
        it.putExtra("moduleType",h.moduleType);
        it.putExtra("appId",h.appId);
        it.setAction(BaseAppDetailActivity.APP_DETAIL_ACTION);
        ctx.startActivity(it);
	}

    /**
     * No database lookup here, so the detail screen receives only appId, without appHisId or
     * moduleType.
     */
    public void showAppDetailByAppId(Context ctx, long appId){
        Intent it = new Intent().putExtra("appId",appId);
        it.setAction(BaseAppDetailActivity.APP_DETAIL_ACTION);
        ctx.startActivity(it);
    }
	
	/**
	 * 回调应用
	 * @param appHisId
	 * */
	public void callApp(Context context, long appHisId) {
        // Launches the stored version, then calls deleteZie on it.
        MpAppHisV h = (MpAppHisV) DAOUtils.getEntity(MpAppHisV.class, appHisId);
        if(h != null) {
            callApp(context, h);
            FileHandleUtil.deleteZie(h);
        }
	}
	
	/**
	 * 回调应用
	 * @param context Context
	 * @param his MpAppHisV
	 * */
	public void callApp(Context context, MpAppHisV his) {
		// Delegates with no launch parameters.
		callApp(context, his, null);
	}

    /**
     * 调用H5应用
     * @param context
     * @param app
     * @param params
     */
    protected void callHybirdApp(Context context, MpAppHisV app, HashMap<String, String> params){
        // Delegates with no index page.
        callHybirdApp(context, app, params, null);
    }

    /**
     * When the unpacked folder is missing, the app is downloaded instead of opened, and the user
     * has to launch it again after install completes. No request 201 is sent here, so the version
     * is put on the task directly, letting downloadFinish unzip it.
     */
    protected void callHybirdApp(Context context, MpAppHisV app, HashMap<String, String> params, String indexPage){
        //判断文件是否存在
        boolean f = hybirdAppExists(app);
        if(!f){
            AppInstallTask t = findInstallTask(app.appId);
            if (t == null) {
                //安装监听器
                t = addInstallTask(app, DOWN_TYPE_DOWNLOAD, INSTALL_STATUS_BEGIN);
            }
            //hybird app 下载
            downloadHybirdApp(app);
        }else{
            //hybird 打开
            Intent it = new Intent();
            // Opens the shared web view action with the app's ids, name, parameters and optional
            // index page.
            it.setAction(ActionConstans.ACTION_WEBVIEW);
            it.addCategory(Intent.CATEGORY_DEFAULT);
            it.putExtra("appId", app.appId);
            it.putExtra("appHisId", app.appHisId);
            it.putExtra("appName", app.appName);
            it.putExtra("appParams", params);
            it.putExtra("indexPage", indexPage);
            context.startActivity(it);
        }
    }
	
	/**
	 * Uses the default H5 theme and no title.
	 */
	public void openUrl(Context ctx, String url) {
		openUrl(ctx, url, null, R.style.H5WebViewTheme);
	}
	
	/**
	 * Same as the two-argument overload, plus a title.
	 */
	public void openUrl(Context ctx, String url, String title) {
		openUrl(ctx, url, title, R.style.H5WebViewTheme);
	}
	
	/**
	 * An empty title is replaced by a single space, so "" becomes " ", while null is passed on as
	 * is. JavaScript is enabled, and the URL bar, swipe refresh, back and forward icons and every
	 * menu item are hidden.
	 */
	public void openUrl(Context ctx, String url, String title, @StyleRes int theme) {
		new FinestWebView.Builder(ctx)
		.theme(theme)
		.showUrl(false)
		.titleDefault("".equals(title) ? " " : title)
		.toolbarScrollFlags(0)
		.webViewJavaScriptEnabled(true)
		.menuSelector(R.drawable.selector_light_theme)
		.progressBarColorRes(R.color.deepskyblue)
		.menuTextGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT)
		.menuTextPaddingRightRes(R.dimen.h5defaultMenuTextPaddingLeft)
		.dividerHeight(0)
		.showSwipeRefreshLayout(false)
		.showIconBack(false)
		.showIconForward(false)
		.stringResRefresh(R.string.refresh)
		.stringResCopyLink(R.string.copy_link)
		.stringResShareVia(R.string.share_via)
		.stringResOpenWith(R.string.open_with)
		.showMenuFind(false)
		.showMenuCopyLink(false)
		.showMenuOpenWith(false)
		.showMenuRefresh(false)
		.showMenuShareVia(false)
		.gradientDivider(false)
		.setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, 
				R.anim.activity_close_enter, R.anim.activity_close_exit)
		.show(url);
	}
	
	/**
	 * 卸载应用
	 * @param newVersion
	 * */
	public void uninstallApp(MpAppHisV newVersion) {
		// A running install for the app is cancelled first, so listeners get onInstallCancel
		// before any delete callback.
		if(newVersion != null) {
			if(hasInstallTask(newVersion.appId)) {
				onInstallCancel(newVersion.appId);
			}
			try {
				DAOUtils.deleteDataSimple(MpAppHisV.class, "app_id", newVersion.appId);
				// For non-PUBLICNO apps, rows with source_code "APP" and a source_id of this app
				// are also deleted.
				if(! AppLauncher.APP_TYPE_PUBLIC_NO.equalsIgnoreCase(newVersion.appType)){
                    DAOUtils.deleteDataSimple(MpAppHisV.class, "source_code",  "APP", "source_id", newVersion.appId+"");
                }else {
                    // A default PUBLICNO entry is kept in the database; only installStatus on the
                    // passed object changes here.
                    if("Y".equals(newVersion.isDefault)){
                    	newVersion.installStatus = "Y";
					}else {
                        DAOUtils.deleteDataSimple(MpAppHisV.class, "app_type",  AppLauncher.APP_TYPE_PUBLIC_NO, "app_id", newVersion.appId+"");
					}

                }
				// Listeners hear of success only after every delete ran without throwing. Any
				// exception turns into onDeleteError.
				onDeleteComplete(newVersion.appId);
				
			}catch(Exception e) {
				e.printStackTrace();
				onDeleteError(newVersion.appId);
			}
			//通知服务器应用被删除
			if(! AppLauncher.APP_TYPE_PUBLIC_NO.equalsIgnoreCase(newVersion.appType)){
                VPClient.sendRequest(78, new Object[] {"userId",VPClient.getUserId(),"appHisId",newVersion.appHisId});
            }else{
                // PUBLICNO removal uses request 223 with the app id under the key "serivceId",
                // spelled as the receiver expects, and then clears local follow data.
                VPClient.sendRequest(223,
                        new Object[] {"userId",VPClient.getUserId(),"serivceId",newVersion.appId});
                afterUnFollow(newVersion, newVersion.appId);
            }
		}
	}

    /**
     * The app, and its conversation if any, are pushed to DBSyncHandler with code 4. The message
     * list is refreshed only when a conversation existed. Messages, message config, service menu
     * and the app row are then deleted by id.
     */
    protected void afterUnFollow(MpAppHisV app, long appId) {
        if (app != null) {
            DBSyncHandler.push(4, app);
            MpConversationHis his = DbOperationUtils.getMpConversationHisByCId(AppLauncher.APP_TYPE_PUBLIC_NO, app.appId);
            if(his != null){
                DBSyncHandler.push(4, his);
                VPIMClient.getInstance().refreshMessageList();
            }
            DbOperationUtils.deleteSvrNoMsgHisById(appId);
            DbOperationUtils.deleteMsgConfig(appId, AppLauncher.APP_TYPE_PUBLIC_NO);
            DbOperationUtils.deleteServiceMenu(appId);
            DAOUtils.deleteEntity(app);
        }
    }

    /**
	 * 安装应用
	 * @param app
	 * */
	public void installApp(MpAppHisV app) {
		// Reuses an existing task, so a second tap neither duplicates it nor resets its start
		// time.
		AppInstallTask t = findInstallTask(app.appId);
		if(t == null) {
			//安装监听器
			t = addInstallTask(app, DOWN_TYPE_INSTALL, INSTALL_STATUS_BEGIN);
		}

        onInstallBegin(app.appId);
		// Request 201's reply reaches onEvent, which attaches the version and starts the download.
		// Request 77 is sent alongside, and its reply is not handled here.
		VPClient.sendRequest(201,
				new Object[] {"appHisId", app.appHisId, "userId",VPClient.getUserId(),"osName","ANDROID","appId",app.appId});
        //应用安装接口
        VPClient.sendRequest(77,
                new Object[] {"appHisId", app.appHisId, "userId",VPClient.getUserId(),"osName","ANDROID"});
	}

	/**
	 * 升级应用
	 * @param app
	 * */
	public void upgradeApp(MpAppHisV app) {
		// A live task blocks the upgrade with a toast. A task that timed out at progress 0 is
		// dropped, along with its download records, and the upgrade starts again.
		AppInstallTask t = findInstallTask(app.appId);
		
		if(t != null) {
			if(!hasInstallTaskTimeOut(t)) {//超时了就继续，不超时就返回
				Toast.makeText(VPClient.getInstance().getApplicationContext(), VPClient.getInstance().getApplicationContext().getResources().getString(R.string.app_not_ready_tip), Toast.LENGTH_LONG).show();
				return;
			}else {//超时，重新开始
				//移除旧任务
				removeInstallTask(app.appId);
				//更新下载任务
                updateAppTask("APP", app.appId);
			}
		}
		
		// Created by appId only; the new version arrives with the request 201 reply.
		t = addInstallTask(app.appId, DOWN_TYPE_UPGRADE, INSTALL_STATUS_BEGIN);
		onInstallBegin(app.appId);
		
		//更新用最新的历史记录进行
		long updateLastHisId = app.lastHisId;
		// Prefers lastHisId. With lastHisId 0 and appHisId 15, request 201 is sent for 15.
		if(updateLastHisId == 0) {
			updateLastHisId = app.appHisId;
		}
		// 应用更新接口
		VPClient.sendRequest(201, 
				new Object[] {"appHisId", updateLastHisId, "userId",VPClient.getUserId(),"osName","ANDROID", "appId",app.appId});

	}
	
	/**
	 * 回调应用
	 * @param context Context
	 * @param packageName String
	 * */
	public void callApp(Context context, String packageName, HashMap<String, String> params) {
		// Takes the first stored row with this package name. A missing row gives null, which
		// callApp ignores.
		MpAppHisV his = (MpAppHisV) DAOUtils.queryDataSimple4First(MpAppHisV.class, "PACKAGE_NAME", packageName);
		callApp(context, his, params);
	}
	
	/**
	 * 回调应用
	 * @param context Context
	 * @param packageName String
	 * */
	public void callApp(Context context, String packageName, HashMap<String, String> params, String indexPage) {
		DAOUtils.queryForAll(MpAppHisV.class);
		// Looks up the first stored row with this package name, as the three-argument overload
		// does, but passes the index page on.
		MpAppHisV his = (MpAppHisV) DAOUtils.queryDataSimple4First(MpAppHisV.class, "PACKAGE_NAME", packageName);
		callApp(context, his, params, indexPage);
	}
	
	/**
	 * 回调应用
	 * @param context Context
	 * @param app MpAppHisV
	 * */
	public void callApp(Context context, MpAppHisV app, HashMap<String, String> params) {
		// Delegates with no index page.
		callApp(context, app, params, null);
	}


	/**
	 * 回调应用
	 * @param context Context
	 * @param app MpAppHisV
	 * */
	public void callApp(Context context, MpAppHisV app, HashMap<String, String> params, String indexPage) {
		// A null app does nothing. A pending install younger than its timeout blocks the launch
		// with a toast, while a stale one is cleared so the launch proceeds.
		if(app != null) {
			//两次启动同一个应用中间为隔太短：应用尚在准备中，请稍候再打开
			if(hasInstallTask(app.appId)) {
				if(hasInstallTaskTimeOut(app.appId)) {
					//移除旧任务
					removeInstallTask(app.appId);
                    //更新下载任务
                    updateAppTask("APP", app.appId);
				}else {
					Toast.makeText(VPClient.getInstance().getApplicationContext(), VPClient.getInstance().getApplicationContext().getResources().getString(R.string.app_not_ready_tip), Toast.LENGTH_LONG).show();
					return; 
				}
			}
			
			//离线否？不支持离线，且没有网络时
			if("N".equalsIgnoreCase(app.allowOffline) && !NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
				Toast.makeText(VPClient.getInstance().getApplicationContext(), VPClient.getInstance().getApplicationContext().getResources().getString(R.string.no_network_tip), Toast.LENGTH_LONG).show();
				return;
			}
			
			String appType = app.appType;
			// Type matching ignores case. A null appType matches no branch and falls through to
			// toOpenApp.
			if(APP_TYPE_WEB.equalsIgnoreCase(appType)) {
				Intent it = new Intent();
				it.putExtra("url", app.appUrl);
				it.putExtra("appId", app.appId);
				it.putExtra("appHisId", app.appHisId);
				it.putExtra("appName", app.appName);
				it.putExtra("appParams", params);
				it.putExtra("indexPage", indexPage);
				it.setAction(ActionConstans.ACTION_WEBVIEW);
				it.addCategory(Intent.CATEGORY_DEFAULT);
				context.startActivity(it);
				
			} else if(APP_TYPE_HYBRID.equalsIgnoreCase(appType)) {
                // Hybrid apps may download instead of opening; see callHybirdApp.
                callHybirdApp(context, app, params, indexPage);
			} else if(APP_TYPE_NATIVE.equalsIgnoreCase(appType)) {
				try {
					// For NATIVE apps, appUrl holds an activity class name, trimmed of spaces. A
					// missing class or failed start is printed and otherwise ignored.
					Intent it = new Intent(context, Class.forName(app.appUrl.trim()));
					it.putExtra("appId", app.appId);
					it.putExtra("appHisId", app.appHisId);
					it.putExtra("appName", app.appName);
					it.putExtra("appParams", params);
					
					context.startActivity(it);
					
				}catch(Exception e) {
					e.printStackTrace();
				}
			} else if(APP_TYPE_PUBLIC_NO.equalsIgnoreCase(appType)) {
				// context must be an Activity, because the result is requested with code 500. A
				// cast or start failure is printed and swallowed.
				try {
                    Intent it = new Intent();
                    it.setAction(ActionConstans.ACTION_SERVICENO);
                    it.addCategory(Intent.CATEGORY_DEFAULT);
                    it.putExtra("id", app.appId);
                    it.putExtra("appHisId", app.appHisId);
                    it.putExtra("name", app.appName);
                    it.putExtra("appParams", params);

                    ((Activity)context).startActivityForResult(it, 500);
				}catch(Exception e) {
				    e.printStackTrace();
				}
			} else if(APP_TYPE_THIRD_APP.equalsIgnoreCase(appType)) {
				// 第三方App不在此处打开
			} else if(APP_TYPE_PLUGIN.equalsIgnoreCase(appType)) {
				// Plugin launch is left to the overridable hook, which is empty here.
				startPluginApp(context, app, params);
			} else {
			    // Any other type, or none, goes to the subclass hook.
			    toOpenApp(context, app, params);
			}
		}
	}

	/**
	 * Empty by default, so such apps do not open.
	 */
	protected void toOpenApp(Context context, MpAppHisV app, HashMap<String, String> params){

	}
	
	/**
	 * With a stored row for the appId, opens the app's web view screen with its ids and name.
	 * Otherwise it falls back to the plain FinestWebView browser.
	 */
	public void openUrlWithH5Activity(Context ctx, String url, long appId){
        MpAppHisV his = (MpAppHisV) DAOUtils.queryDataSimple4First(MpAppHisV.class,
                "APP_ID", appId);
        if(his != null){
            Intent it = new Intent();
            it.setAction(ActionConstans.ACTION_WEBVIEW);
            it.addCategory(Intent.CATEGORY_DEFAULT);
            it.putExtra("appId", appId);
            it.putExtra("appHisId", his.appHisId);
            it.putExtra("appName", his.appName);
            it.putExtra("url", url);
            ctx.startActivity(it);
        }else{
            openUrl(ctx, url);
        }
    }

    /**
     * Uses a separate web view action and consults no stored app. appHisId is sent as 0L and
     * appName as the int 0.
     */
    public void openCVTEUrlWithH5Activity(Context ctx, String url, long appId){
        Intent it = new Intent();
        it.setAction(ActionConstans.ACTION_WEBVIEW_CVTE);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        it.putExtra("appId", appId);
        it.putExtra("appHisId", 0l);
        it.putExtra("appName", 0);
        it.putExtra("url", url);
        ctx.startActivity(it);
    }

    /**
     * Non-hybrid apps need no file, so they complete at once, which saves the new version and
     * notifies listeners.
     */
    protected void toDownloadApp(MpAppHisV app){
        //HYBRID下载压缩包
       if(APP_TYPE_HYBRID.equalsIgnoreCase(app.appType)){
           //下载apphish zip
           downloadHybirdApp(app);
       }else{
           onInstallComplete(app.appId);
       }
    }

    /**
     * Of these codes, this class itself uses only INSTALL_STATUS_BEGIN, both as a task's starting
     * status and as its starting progress.
     */
    public static final int INSTALL_STATUS_BEGIN = 0;//开始
    public static final int INSTALL_STATUS_DOWNLOAD_BEGIN = 1;//下载安装包已经开始
    public static final int INSTALL_STATUS_DOWNLOAD_PROGRESS = 2;//下载安装包中
    public static final int INSTALL_STATUS_DOWNLOAD_COMPLETE = 3;//下载安装包完毕
    public static final int INSTALL_STATUS_DOWNLOAD_ERROR = 4;//下载安装包出错
    public static final int INSTALL_STATUS_DOWNLOAD_CANCEL = 5;//下载安装包已取消
    public static final int INSTALL_STATUS_DOWNLOAD_UNZIP = 6;//解压中

    /**
     * unzip hybirdapp
     * @param t
     */
    protected void unzip4Downloadcomplete(AppInstallTask t){
        // Must match the temp folder and "<appHisId>.zip" name given to DownloadMgr. The target
        // folder ends in a separator, because unzip joins entry names straight onto it.
        String appZipPath = FilePathConstants.HYBRIDROOTPATH_TMP + t.newVersion.appHisId + ".zip";
        String appFolderPath = FilePathConstants.HYBRIDROOTPATH + t.newVersion.appHisId + File.separator;
        File d = new File(appFolderPath);
        if(!d.exists()){
            // mkdir creates only the last folder level. File entries later create any missing
            // parents themselves.
            d.mkdir();
        }

        File f = new File(appZipPath);
        // A missing zip fails on the calling thread, the main thread when reached from onEvent.
        if(!f.exists()){
            onInstallError(t.newVersion.appId);
        }else{
            // Fields are set before start(), so the worker sees them when run() begins.
            UnzipThread uttask = new UnzipThread();
            uttask.appId = t.newVersion.appId;
            uttask.task = t;
            uttask.srcFile = appZipPath;
            uttask.targetDir = appFolderPath;
            uttask.start();
        }
    }
	
	/*
	 * 启动插件应用
	 */
	protected void startPluginApp(final Context context, final MpAppHisV app, final HashMap<String, String> params){

	}

	/**
	 * Returns the live list, not a copy, so changes to it affect every lookup in this class.
	 */
	public List<AppInstallTask> getSetupTasks() {
		return setupTasks;
	}
	
	/**
	 * 元应用监听器
	 * */
	public interface ILauncherListener {
		/**
		 * newVersion may be null wherever the task or its version is not tracked.
		 */
		public void onInstallBegin(long appId, MpAppHisV newVersion);
		public void onInstallComplete(long appId, MpAppHisV newVersion);
		public void onInstallProgress(long appId, MpAppHisV newVersion, int progress);
		/**
		 * taskType is one of the DOWN_TYPE_* values the task was created with.
		 */
		public void onInstallCancel(long appId, MpAppHisV newVersion, int taskType);
		public void onInstallError(long appId, MpAppHisV newVersion, int taskType );
		
		/**
		 * Called from uninstallApp after the local delete fails.
		 */
		public void onDeleteError(long appId, MpAppHisV newVersion);
		public void onDeleteComplete(long appId, MpAppHisV newVersion);
	}
	
	/**
	 * 应用安装任务类
	 * */
	public static class AppInstallTask {
		/**
		 * Lookup key. addInstallTask keeps it unique in the list.
		 */
		public long appId;
		/**
		 * Null for upgrade tasks until the request 201 reply arrives. Hybrid unpacking relies on
		 * it.
		 */
		public MpAppHisV newVersion;
		/**
		 * Stays 0 until the first throttled download percentage. The timeout rule applies only
		 * while it is 0.
		 */
		public int progress;
		/**
		 * Stored from the stat argument; not read anywhere in this class.
		 */
		public int status;
		/**
		 * callHybirdApp also uses DOWN_TYPE_DOWNLOAD.
		 */
		public int taskType;//任务类型：安装//更新，参考AppLauncher.DOWN_TYPE_INSTALL\DOWN_TYPE_UPGRADE
		/**
		 * 30000 ms before a task stuck at progress 0 may be replaced.
		 */
		public long timeOut = 30 * 1000l;
		/**
		 * Epoch ms when the task was added; the timeout is measured from here.
		 */
		public long stairtTime = 0l;
	}

    /**
     * Inner class, so it can post results back to the enclosing launcher.
     */
    protected class UnzipThread extends Thread{
        private long appId;
        private AppInstallTask task;
        private String srcFile;
        private String targetDir;

        @Override
        public void run() {
            // Does all the unpacking on this background thread; results are posted to the main
            // thread.
            unzipHybirdApp(appId, srcFile, targetDir);
            super.run();
        }

        // 监听器会刷新界面：安装结果在主线程通知
        private void onInstallComplete(final long appId) {
            // The explicit AppLauncher.this is required; a bare call would resolve to this same
            // private method and recurse.
            new Handler(Looper.getMainLooper()).post(() -> AppLauncher.this.onInstallComplete(appId));
        }

        private void onInstallError(final long appId) {
            // Also needs AppLauncher.this, for the same reason as onInstallComplete above.
            new Handler(Looper.getMainLooper()).post(() -> AppLauncher.this.onInstallError(appId));
        }

        private void unzipHybirdApp(long appId, String srcFile, String targetDir){
            // Without a version there is no appHisId to name the marker json, so it fails.
            if(task == null || task.newVersion == null){
                onInstallError(appId);
                return;
            }

            MpAppHisV his = task.newVersion;
            // targetDir already ends in a separator, so appHisId 15 gives ".../15/15.json", the
            // path hybirdAppExists checks.
            String appJsonPath = targetDir + his.appHisId + ".json";
            File fjson = new File(appJsonPath);
            if (fjson.exists()) {
                // Removing the old marker first means a failed unzip leaves the app reported as
                // missing.
                fjson.delete();
            }
            boolean b = unzip(srcFile, targetDir);
            if(b) {
                if (his != null) {
                    // Set before onInstallComplete, which saves task.newVersion to the database.
                    his.installStatus = "COMPLETE";
                    try {
                        //json文件创建
                        File f = new File(appJsonPath);
                        if (!f.exists()) {
                            // The marker is what makes hybirdAppExists return true on the next
                            // launch.
                            f.createNewFile();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        onInstallError(his.appId);
                        return;
                    }
                    // Listeners get onInstallComplete and onInstallError on the main thread (see above).
                    onInstallComplete(his.appId);
                }
            }else{
                // unzip returned false, so no marker is written.
                onInstallError(his.appId);
            }

        }

        // 条目解析后的路径必须位于目标目录内
        private boolean isInsideTarget(File file, String targetDir) throws IOException {
            // Canonical paths resolve "..", so with target "/a/15/" an entry "../x" becomes "/a/x"
            // and is rejected. The trailing separator keeps "/a/15x" from passing as inside
            // "/a/15".
            String base = new File(targetDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }

        private boolean unzip(String zipFile, String targetDir) {
            // 6144-byte buffer, used both for reads and for the output stream.
            int BUFFER = 6 * 1024; //缓冲区大小6KB
            String strEntry; //保存每个zip的条目名称
            boolean isSuccess = false;
            BufferedOutputStream dest = null; //缓冲输出流
            FileInputStream fis = null;
            ZipInputStream zis = null;

            try {
                fis = new FileInputStream(zipFile);
                zis = new ZipInputStream(new BufferedInputStream(fis));
                ZipEntry entry; //每个zip条目的实例

                while ((entry = zis.getNextEntry()) != null) {
                    try {
                        strEntry = entry.getName();

                        if (entry.isDirectory()) {
                            // Directory names end with "/", which is stripped: "img/" becomes
                            // "img".
                            strEntry = strEntry.substring(0, strEntry.length() - 1);
                            File folder = new File(targetDir + strEntry);
                            // Entries outside the target are skipped without failing the whole
                            // unzip.
                            if (!isInsideTarget(folder, targetDir)) {
                                continue;
                            }
                            if(!folder.exists()){
                                // Creates a single level; deeper parents come from file entries'
                                // mkdirs.
                                folder.mkdir();
                            }
                            System.out.println("now create dir:" + targetDir + strEntry);
                        }else{
                            System.out.println(targetDir + strEntry);
                            File entryFile = new File(targetDir + strEntry);
                            if (!isInsideTarget(entryFile, targetDir)) {
                                continue;
                            }
                            if (!entryFile.exists()) {
                                // Parents are created here because a file entry can come before,
                                // or without, its directory entry.
                                entryFile.getParentFile().mkdirs();
                                entryFile.createNewFile();
                            }
                            int count;
                            byte data[] = new byte[BUFFER];
                            //写出实体文件
                            FileOutputStream fos = new FileOutputStream(entryFile);
                            dest = new BufferedOutputStream(fos, BUFFER);
                            // read returns -1 at the end of the current entry, not of the whole
                            // archive.
                            while ((count = zis.read(data, 0, BUFFER)) != -1) {
                                dest.write(data, 0, count);
                            }

                            dest.flush();
                            dest.close();
                            fos.close();
                        }
                    }catch (Exception e){
                        // A failed entry stops the unzip with false. The finally block still
                        // closes the zip stream.
                        if (dest != null) {
                            dest.close();
                        }
                        e.printStackTrace();
                        return false;
                    }
                }
                // The finally block closes the stream again; a second close has no further effect.
                zis.close();

                isSuccess = true;

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }finally{
                try{
                    if(zis != null){
                        zis.close();
                    }
                }catch(IOException e){
                    e.printStackTrace();
                }
            }

            // True only when every entry was read without an exception.
            return isSuccess;

        }
    }

}
