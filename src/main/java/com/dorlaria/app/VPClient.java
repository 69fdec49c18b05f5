/*
 * Abstract application-wide hub, kept in one static instance, that owns the per-user database
 * helper, the Volley request queue, the request dispatcher, the behavior batcher and a set of
 * lazily created feature managers. A subclass registers itself with setInstance and then calls
 * init; init builds the shared services in a fixed order, opens the last logged-in user's database
 * and initializes the map and meeting SDKs. The current user's id, account, avatar and name are
 * persisted in SharedPreferences under LAST_USER_* keys, and that id selects the database file
 * vp_<id>.db. Static helpers such as sendRequest, getDao and getUserId go through getInstance, so
 * they depend on an instance having been set.
 */
package com.dorlaria.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.android.xiaoyu.util.MeetingManager;
import com.baidu.mapapi.SDKInitializer;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.keyboard.manager.ITBEmojiManager;
import com.dorlaria.chat.manager.GiftCacheManager;
import com.dorlaria.chat.manager.UploadFileMsgManager;
import com.dorlaria.chat.manager.UserBaseInfoManager;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.NoticeMsgManager;
import com.dorlaria.contact.activity.UserDetailActivity;
import com.dorlaria.contact.utils.SelectContactManager;
import com.dorlaria.db.DAOHelper;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBHandlerQueue;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.file.UploadQueueMgr;
import com.dorlaria.interfaces.IDialog;
import com.dorlaria.manager.AppUpgradeManager;
import com.dorlaria.manager.CallManager;
import com.dorlaria.manager.LoginManager;
import com.dorlaria.manager.MyActivityManager;
import com.dorlaria.manager.WifiAutoConnectManager;
import com.dorlaria.meeting.util.MessageHandlerUtil;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.mine.UpdateUserInfoManager;
import com.dorlaria.request.AbstractJsonObjectRequest;
import com.dorlaria.request.DefaultRequestDispatcher;
import com.dorlaria.request.IReuqestDispater;
import com.dorlaria.request.VolleyJsonObjectRequest;
import com.dorlaria.utils.AppNoticeDialogManager;
import com.dorlaria.utils.ShareManager;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.utils.VAppConfigManager;
import com.dorlaria.utils.VAppManager;
import com.dorlaria.widget.VBaseDialog;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;

public abstract class VPClient {

    /**
     * Only setInstance assigns this; until then getInstance returns null.
     */
    protected static VPClient vpClient;
    //用户管理
    public LoginManager loginManager;
    //数据库管理
    private DAOHelper daoManager;
    //HTTP请求管理
    private RequestQueue httpManager;
    //请求管理
    private IReuqestDispater requestMgr;
    //用户行为管理
    private BehaviorMgr behaviorMgr;
    /**
     * init keeps the passed context here and derives applicationContext from it, which the
     * long-lived services use.
     */
    protected Context mContext;
    protected Context applicationContext;
    protected MpUsers currentUser;
    /**
     * 0 means not yet loaded; getCurrentUserOrgId then reads it from preferences.
     */
    protected long currentUserOrgId;
    protected AbstractJsonObjectRequest jsonObjectRequest;
    //表情管理者
    protected ITBEmojiManager emojiManager;
    //用户信息管理者
    protected UserBaseInfoManager userInfoManager;
    //文件处理管理者
    protected UploadFileMsgManager uploadFileReceiveManager;
    //群成员表更改通知管理者
    protected NoticeMsgManager mNoticeMsgManager;
    //数据库操作队列
    private DBHandlerQueue dbHandlerQueue;
    protected SelectContactManager selectContactManager;
    //更新用户信息管理者
    protected UpdateUserInfoManager updateUserInfoManager;
    protected GiftCacheManager giftCacheManager;
    //app通知弹窗
    protected AppNoticeDialogManager appNoticeDialogManager;

    public VAppManager vAppManager;

    public static VPClient getInstance() {
        if (vpClient == null) {
        }
        return vpClient;
    }

    /**
     * A null argument is ignored and the previous instance kept; the method returns whichever
     * instance is current.
     */
    public static VPClient setInstance(VPClient instance) {

        if (instance != null) {
            vpClient = instance;
        }
        return vpClient;
    }

    public RequestQueue getHttpManager() {
        return httpManager;
    }

    /**
     * Lazily restores the user: with no user in memory it reads LAST_USER_ID, and for an id above
     * 0 opens that user's database through createDAOManager before loading the MpUsers row. A
     * stored id of 0 returns null.
     */
    public MpUsers getCurrentUser() {
        if (currentUser == null) {
            long userId = SharedPreferencesUtils.getLong("LAST_USER_ID", 0);
            if (userId > 0) {
                createDAOManager(userId);
                currentUser = (MpUsers) DAOUtils.getEntity(MpUsers.class, userId);
            }
        }
        return currentUser;
    }

    /**
     * 保存当前用户并记录最近登录的用户信息；传入null时清除最近用户ID
     */
    public void setCurrentUser(MpUsers currentUser) {
        // The in-memory user is replaced before anything is persisted, including when it is null.
        this.currentUser = currentUser;
        if (currentUser != null) {
            SharedPreferencesUtils.setLong("LAST_USER_ID", currentUser.userId);
            // Account code and name overwrite stored values only when non-empty, so earlier stored
            // ones survive a blank field; the avatar is always written.
            if (!StringUtils.isNullOrEmpty(currentUser.userCode)) {
                SharedPreferencesUtils.setString("LAST_USER_ACCOUNT", currentUser.userCode);
            }
            SharedPreferencesUtils.setString("LAST_USER_AVATAR", currentUser.avatar);
            if (!StringUtils.isNullOrEmpty(currentUser.userName)) {
                SharedPreferencesUtils.setString("LAST_USER_NAME", currentUser.userName);
            }
        } else {
            // Clearing the id to 0 makes getCurrentUser and initAppDao treat the app as having no
            // user; the other LAST_USER_* keys are left in place.
            SharedPreferencesUtils.setLong("LAST_USER_ID", 0);
        }
    }

    public long getCurrentUserOrgId() {
        if (currentUserOrgId == 0) {
            // The key is per user, e.g. user 42 reads USER_ORG_ID_42; a stored 0 means this read
            // repeats on every call.
            currentUserOrgId = SharedPreferencesUtils.getLong("USER_ORG_ID_" + getUserId(), 0);
        }
        return currentUserOrgId;
    }

    public void setCurrentUserOrgId(long currentUserOrgId) {
        // Ignored when no user is set; a value of 0 is kept in memory but not written, so the
        // stored id is not cleared.
        if (currentUser != null) {
            this.currentUserOrgId = currentUserOrgId;
            if (this.currentUserOrgId != 0) {
                SharedPreferencesUtils.setLong("USER_ORG_ID_" + getUserId(), this.currentUserOrgId);
            }
        }
    }

    /**
     * Order matters: applicationContext must be set before anything calls getApplicationContext,
     * the dispatcher and behavior manager exist before the subclass's initRequestHandler runs, and
     * the database is opened before getCurrentUser and checkLanguage read user data. A null
     * context initializes nothing.
     */
    public void init(Context context) {
        mContext = context;
        if (mContext != null) {
            applicationContext = mContext.getApplicationContext();
            requestMgr = new DefaultRequestDispatcher();
            behaviorMgr = new BehaviorMgr();
            httpManager = this.createHttpManager();
            initAppDao();
            initRequestHandler();
            initFilePath(null);
            SDKInitializer.initialize(getApplicationContext());
            initAction();
            initActivityLifecycleCallbacks();
            this.getCurrentUser();
            this.checkLanguage();
            this.initXioaYuSDK();
            this.initXiaoYuMeeting();
        }
    }

    /**
     * Implemented by the subclass; init calls it after the dispatcher is created and the user's
     * database is opened.
     */
    public abstract void initRequestHandler();

    public IReuqestDispater getRequestMgr() {
        return requestMgr;
    }

    public void setRequestMgr(IReuqestDispater requestMgr) {
        this.requestMgr = requestMgr;
    }

    public Context getApplicationContext() {
        // Reads through getInstance rather than this, so every caller gets the registered
        // instance's context, which is null until init has run.
        Context applicationContext = getInstance().applicationContext;
        return applicationContext;
    }


    public RequestQueue createHttpManager() {
        return Volley.newRequestQueue(getApplicationContext());
    }

    public DAOHelper createDAOManager(long userId) {
        // One database file per user, e.g. user 42 gives vp_42.db.
        String databaseName = "vp_" + userId + ".db";
        DAOHelper helper = null;
        // When the file differs from DAOHelper's current one (case-insensitive), the old helper is
        // cleared and closed, the static name and id are switched, and a new helper is built; the
        // result is returned but not stored in daoManager here. For the same file the existing
        // helper is reused and created only if absent.
        if (!databaseName.equalsIgnoreCase(DAOHelper.DATABASE_NAME)) {

            if (daoManager != null) {
                getDaoManager().clear();
            }
            // Drops OpenHelperManager's usage count on the old helper before it is replaced.
            OpenHelperManager.releaseHelper();
            if (daoManager != null) {
                daoManager.close();
            }
            DAOHelper.DATABASE_NAME = databaseName;
            DAOHelper.USER_ID = userId;
            // Clearing OpenHelperManager's cached helper makes the next getHelper build one for
            // the new DATABASE_NAME instead of returning the old one.
            OpenHelperManager.setHelper(null);
            helper = OpenHelperManager.getHelper(getApplicationContext(), DAOHelper.class);
        } else {
            if (daoManager == null) {
                DAOHelper.DATABASE_NAME = databaseName;
                DAOHelper.USER_ID = userId;
                daoManager = OpenHelperManager.getHelper(getApplicationContext(), DAOHelper.class);
            }
            helper = daoManager;
        }
        return helper;
    }

    public void initAppDao() {
        // Startup path: with no stored user id nothing is opened and daoManager stays null.
        long userId = SharedPreferencesUtils.getLong("LAST_USER_ID", 0);
        if (userId > 0) {
            // The static name and id are set before getHelper, so the helper is created for that
            // user's file.
            DAOHelper.DATABASE_NAME = "vp_" + userId + ".db";
            DAOHelper.USER_ID = userId;
            daoManager = OpenHelperManager.getHelper(getApplicationContext(), DAOHelper.class);
            this.initDBHandlerQueuer();
            initUploadFileReceiveManager();
            this.currentUser = (MpUsers) DAOUtils.getEntity(MpUsers.class, userId);
        }
    }

    public void initDAOManager(long userId) {
        // Unlike createDAOManager alone, this stores the helper and replaces the DB operation
        // queue and upload-file manager.
        daoManager = createDAOManager(userId);
        this.initDBHandlerQueuer();
        initUploadFileReceiveManager();
    }

    public void initDBHandlerQueuer() {
        dbHandlerQueue = new DBHandlerQueue();
    }

    public BehaviorMgr getBehaviorMgr() {
        return behaviorMgr;
    }

    public DAOHelper getDaoManager() {
        return daoManager;
    }

    public void setDaoManager(DAOHelper daoManager) {
        this.daoManager = daoManager;
    }

    public void setHttpManager(RequestQueue httpManager) {
        this.httpManager = httpManager;
    }

    public void initUploadFileReceiveManager() {
        uploadFileReceiveManager = new UploadFileMsgManager();
    }

    public DBHandlerQueue getDbHandlerQueue() {
        return dbHandlerQueue;
    }

    public void setDbHandlerQueue(DBHandlerQueue dbHandlerQueue) {
        this.dbHandlerQueue = dbHandlerQueue;
    }

    public static void sendRequest(int requestKey, Object... data) {
        sendRequest(null, requestKey, data);
    }

    public static void sendRequest(Object requestFlag, int requestKey, Object... data) {
        VPClient.getInstance().getRequestMgr().sendRequest(requestFlag, requestKey, data);
    }

    public static void sendRequest(int requestKey, HashMap<String, Object> data) {
        // The map is wrapped as a one-element array, so the dispatcher receives it as its single
        // argument.
        VPClient.getInstance().getRequestMgr().sendRequest(requestKey, new Object[]{data});
    }

    public static Dao getDao(Class clazz) throws SQLException {
        // Returns null instead of throwing when no database is open.
        return getInstance().getDaoManager() == null ? null : getInstance().getDaoManager().getDao(clazz);
    }

    public void clearBizTable(String tableName) {
        daoManager.truncateTable(tableName);
    }

    public static long getUserId() {
        // Falls back to the stored LAST_USER_ID, which is 0 when no user is stored; the
        // getCurrentUser call here may open a database as a side effect.
        return getInstance().getCurrentUser() != null ? getInstance().getCurrentUser().userId : SharedPreferencesUtils.getLong("LAST_USER_ID", 0);
    }

    public void clearBizTable(Class clzz) {
        daoManager.truncateTable(clzz);
    }

    /**
     * Created on first use and then reused; the user info, upload-file, contact selection and
     * user-info update managers follow the same pattern.
     */
    public ITBEmojiManager getEmojiManager() {
        if (emojiManager==null) {
            emojiManager = new ITBEmojiManager(getInstance().getApplicationContext());
        }
        return emojiManager;
    }

    public UserBaseInfoManager getUserInfoManager() {
        if (userInfoManager==null) {
            userInfoManager=new UserBaseInfoManager(getInstance().getApplicationContext());
        }
        return userInfoManager;
    }

    public UploadFileMsgManager getUploadFileReceiveManager() {
        if (uploadFileReceiveManager == null) {
            uploadFileReceiveManager = new UploadFileMsgManager();
        }
        return uploadFileReceiveManager;
    }

    public SelectContactManager getSelectContactManager() {
        if (selectContactManager == null) {
            selectContactManager = new SelectContactManager();
        }
        return selectContactManager;
    }

    /**
     * params are read as alternating key/value pairs: even indexes become keys through toString
     * and odd indexes values. For ("userId", 42L, "name", "x") the intent gets userId=42L and
     * name="x". Null values are skipped, values of types other than String, Long, Integer, Float,
     * Boolean and Double are dropped, and a trailing key with no value is ignored.
     */
    public void toUserDetailActivity(Context mContext, Object... params) {
        Intent it = this.getToUserDetailActivityIntent();
        //通过ApplicationContext启动Activity需要新任务栈
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (params != null && params.length > 0) {
            String key = null;
            for (int i = 0; i < params.length; i++) {
                if (i % 2 == 0) {
                    key = params[i].toString();
                } else {
                    //空值保护
                    if (params[i] == null) {
                        continue;
                    }
                    if (params[i] instanceof String) {
                        it.putExtra(key, (String) params[i]);
                    } else if (params[i] instanceof Long) {
                        it.putExtra(key, (Long) params[i]);
                    } else if (params[i] instanceof Integer) {
                        it.putExtra(key, (Integer) params[i]);
                    } else if (params[i] instanceof Float) {
                        it.putExtra(key, (Float) params[i]);
                    } else if (params[i] instanceof Boolean) {
                        it.putExtra(key, (Boolean) params[i]);
                    } else if (params[i] instanceof Double) {
                        it.putExtra(key, (Double) params[i]);
                    }
                }

            }
        }
        getApplicationContext().startActivity(it);
    }

    /**
     * Protected so a subclass can return an intent for a different activity.
     */
    protected Intent getToUserDetailActivityIntent() {
        return new Intent(getApplicationContext(), UserDetailActivity.class);
    }

    public AbstractJsonObjectRequest getJsonObjectRequest() {
        if (jsonObjectRequest == null) {
            jsonObjectRequest = new VolleyJsonObjectRequest();
        }
        return jsonObjectRequest;
    }

    /**
     * Unlike the cached managers, this and the factory getters for the upload queue, share
     * manager, launcher, app manager, upgrade, Wi-Fi, call manager and default dialog build a new
     * object on each call.
     */
    public VPIMClient getVPIMClient() {
        return new VPIMClient();
    }

    public UploadQueueMgr getUploadQueueMgr() {
        return new UploadQueueMgr();
    }

    /**
     * activity生命周期回调
     */
    protected void initActivityLifecycleCallbacks() {
        ((Application) getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Set on both create and resume, so the tracked current activity is the latest one
                // created or resumed; pause, stop and destroy leave it unchanged. The cast above
                // needs the application context to be the Application object.
                MyActivityManager.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                MyActivityManager.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public void initAction() {
        ActionConstans.initAction();
    }

    public void checkLanguage() {
        //判断用户语言
        final String language = SharedPreferencesUtils.getString("LANGUAGE_" + VPClient.getUserId(), "");
        // The value stored under LANGUAGE_<userId> decides the locale: LANGUAGE_ENGLISH forces
        // English, any other non-empty value restores the device default, and an empty value
        // leaves the configuration alone.
        if (!StringUtils.isNullOrEmpty(language)) {
            if (language.equalsIgnoreCase("LANGUAGE_ENGLISH")) {
                //改变语言
                Configuration config = getApplicationContext().getResources().getConfiguration();
                config.locale = Locale.ENGLISH;
                getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
            } else {
                Configuration config = getApplicationContext().getResources().getConfiguration();
                config.locale = Locale.getDefault();
                getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
            }
        }
    }

    public ShareManager getShareManager() {
        return new ShareManager();
    }

    public UpdateUserInfoManager getUpdateUserInfoManager() {
        if (updateUserInfoManager == null) {
            updateUserInfoManager = new UpdateUserInfoManager();
        }
        return updateUserInfoManager;
    }

    public GiftCacheManager getGiftCacheManager() {
        GiftCacheManager giftCacheManager = null;
        // Returns null while the wallet feature is disabled, so callers must handle null;
        // otherwise one manager is created lazily and reused.
        if (!VAppConfigManager.getInstance().isWalletEnable()) {
            return giftCacheManager;
        }
        if (this.giftCacheManager == null) {
            this.giftCacheManager = new GiftCacheManager();
        }
        return this.giftCacheManager;
    }

    //===============生命周期回调========start
    public void onBaseActivtiyCreate(Activity activity) {
    }

    /**
     * Empty here like the other base-activity hooks; subclasses may override them.
     */
    public void onBaseActivtiyStop(Activity activity) {
    }

    public void onBaseActivtiyDestory(Activity activity) {
    }

    public void onBaseActivtiyResume(Activity activity) {
    }

    public void onBaseActivtiyPause(Activity activity) {
    }

    //===============生命周期回调========end

    public AppLauncher getAppLauncher() {
        return new AppLauncher();
    }

    public VAppManager getVAppManager() {
        return new VAppManager();
    }

    //初始化小鱼sdk
    public void initXioaYuSDK() {
        MeetingManager.initNemoSDK(getApplicationContext());
    }

    //初始化小鱼会议
    public void initXiaoYuMeeting(){
        //同步所有会议状态
        MessageHandlerUtil.updateAllMeetingToHttp();
    }

    public LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = new LoginManager();
        }
        return loginManager;
    }

    public void initFilePath(String userCode) {
        // A null or empty code, as init passes, sets the shared root path; a code sets a per-user
        // root path.
        if (StringUtils.isNullOrEmpty(userCode)) {
            FilePathConstants.getInstance().initRootPath(getApplicationContext());
        } else {
            FilePathConstants.getInstance().initRootPath(getApplicationContext(), userCode);
        }
    }
    public AppUpgradeManager getAppUpgradeManager(){
        return new AppUpgradeManager();
    }

    public WifiAutoConnectManager getWifiAutoConnectManager(){
        return new WifiAutoConnectManager();
    }

    public CallManager getCallManager(){
        return new CallManager();
    }

    public IDialog getDefaultDialog(){
        return new VBaseDialog();
    }
}
