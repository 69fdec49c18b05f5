package com.dorlaria.appshop;

import android.content.Context;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.beans.gen.MpTagAppHisV;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.VAppConfigManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The apps a user has set up for one module type (MpAppHisV rows with MODULE_TYPE), kept in
 * apps. Install, upgrade and uninstall go through AppLauncher, whose life-cycle events update
 * the list; every change is reported to the observer (usually the adapter showing the list).
 * The first load syncs the list with the server (request 101) and the to-do counts (721).
 */
public class SetupAppMgr implements AppLauncher.ILauncherListener {
    protected List<MpAppHisV> apps = new ArrayList<MpAppHisV>();
    protected String moduleType = "SHOP";
    protected ISetupAppObserver observer;
    protected boolean isFirstRun = true;
    /** suffix of the preference key that keeps the last sync stamp */
    protected String sync = "_SETUP_APP_SYNC";
    protected String stampSync;
    protected boolean useAppMessage;
    protected Set<String> titleSet = new LinkedHashSet<String>();
    protected List<MpTagAppHisV> tagAppHisVs = new ArrayList<MpTagAppHisV>();
    protected List<MpAppHisV> todoNumList = new ArrayList<MpAppHisV>();
    /** unread app messages by appId, filled by syncAppMessage */
    protected HashMap<Long, Long> unreadCounts = new HashMap<Long, Long>();

    public SetupAppMgr(ISetupAppObserver appObserver) {
        this.observer = appObserver;
        if (observer != null) {
            observer.injectAppMgr(this);
        }
        AppLauncher.getInstance().registerLifeCycleListener(this);
        EventBus.getDefault().register(this);
    }

    public String getModuleType() {
        return moduleType;
    }

    /** null (a screen opened without one) keeps the current module type. */
    public void setModuleType(String moduleType) {
        if (moduleType != null) {
            this.moduleType = moduleType;
        }
    }

    public void setUseAppMessage(boolean useAppMessage) {
        this.useAppMessage = useAppMessage;
    }

    protected List<MpAppHisV> queryApps() throws Exception {
        Dao dao = VPClient.getDao(MpAppHisV.class);
        QueryBuilder qb = dao.queryBuilder();
        qb.where().eq("MODULE_TYPE", this.moduleType);
        if (VAppConfigManager.getInstance().isAppUseServiceOrder()) {
            qb.orderBy("SEQ_NO", true);
        }
        List<MpAppHisV> list = dao.query(qb.prepare());
        return clearMoreData(list == null ? new ArrayList<MpAppHisV>() : list);
    }

    /**
     * Loads the local apps; the first load (when online) also syncs them with the server.
     */
    public void loadApps() {
        try {
            apps = queryApps();
            if (useAppMessage) {
                syncAppMessage();
            }
            if (observer != null) {
                observer.onAppLoaded();
            }
            if (isFirstRun && NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
                isFirstRun = false;
                stampSync = this.moduleType + sync;
                if (apps.size() > 0) {
                    syncDefaultApps();
                    syncSetupApps();
                } else {
                    syncDefaultApps();
                }
            }
            getRedPoint();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the local apps in their stored order, without a server sync.
     */
    public void loadSeqNoApps() {
        try {
            apps = queryApps();
            if (observer != null) {
                observer.onAppLoaded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (VAppConfigManager.getInstance().isAppUserRedPoint()) {
            setRedPointHuayi(todoNumList);
        }
    }

    /**
     * Hook for subclasses that drop or regroup rows; the base keeps them all.
     */
    protected List<MpAppHisV> clearMoreData(List<MpAppHisV> app) {
        return app;
    }

    /**
     * Hook for tag-grouped managers when an app is added.
     */
    protected void addToTagHisV(long appId, MpAppHisV app) {
    }

    /**
     * Asks for the module's default apps (no ids of our own).
     */
    protected void syncDefaultApps() {
        VPClient.sendRequest(this, 101, new Object[]{"userId", VPClient.getUserId(), "appHisIds", "",
                "module", moduleType, "osName", "ANDROID", "sync", SharedPreferencesUtils.getLong(stampSync, 0)});
    }

    /**
     * Sends the ids of the apps set up here; the answer is the user's current list.
     */
    protected void syncSetupApps() {
        StringBuilder ids = new StringBuilder();
        for (MpAppHisV h : apps) {
            if (ids.length() > 0) ids.append(',');
            ids.append(h.appHisId);
        }
        VPClient.sendRequest(this, 101, new Object[]{"userId", VPClient.getUserId(), "appHisIds", ids.toString(),
                "module", moduleType, "osName", "ANDROID", "sync", SharedPreferencesUtils.getLong(stampSync, 0)});
    }

    /**
     * Unread message counts of the apps, from their conversations.
     */
    protected void syncAppMessage() {
        unreadCounts.clear();
        for (MpAppHisV h : apps) {
            String type = AppLauncher.APP_TYPE_PUBLIC_NO.equalsIgnoreCase(h.appType) ? AppLauncher.APP_TYPE_PUBLIC_NO : "APP";
            MpConversationHis his = DbOperationUtils.getMpConversationHisByCId(type, h.appId);
            if (his != null && his.newmsgCount > 0) {
                unreadCounts.put(h.appId, his.newmsgCount);
            }
        }
    }

    public long getAppUnreadMsgCount(long appId) {
        Long c = unreadCounts.get(appId);
        return c == null ? 0 : c;
    }

    public void getRedPoint() {
        if (VAppConfigManager.getInstance().isAppUserRedPoint()) {
            VPClient.sendRequest(this, 721, new Object[]{"userId", VPClient.getUserId()});
        }
    }

    /**
     * Copies the to-do counts onto the apps with the same appId.
     */
    public void setRedPointHuayi(List<MpAppHisV> list) {
        if (list == null || apps == null) {
            return;
        }
        for (MpAppHisV app : apps) {
            for (MpAppHisV t : list) {
                if (t != null && t.appId == app.appId) {
                    app.todoNum = t.todoNum;
                }
            }
        }
        if (observer != null) {
            observer.onAppLoaded();
        }
    }

    @SuppressWarnings("unchecked")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RequestCompleteEvent evt) {
        if (evt.requestFlag != this || !(evt.response instanceof HashMap)) {
            return;
        }
        HashMap<String, Object> resp = (HashMap<String, Object>) evt.response;
        if (evt.what == 101 && resp.get("apps") != null) {
            // The answer is the module's whole list: the local rows are replaced by it.
            List<MpAppHisV> list = (List<MpAppHisV>) resp.get("apps");
            DAOUtils.deleteDataSimple(MpAppHisV.class, "MODULE_TYPE", moduleType);
            for (MpAppHisV h : list) {
                if (h.moduleType == null) h.moduleType = moduleType;
                DAOUtils.saveEntity(h, 8);
            }
            SharedPreferencesUtils.setLong(stampSync, System.currentTimeMillis());
            titleSet.clear();
            tagAppHisVs.clear();
            loadSeqNoApps();
        } else if (evt.what == 721 && resp.get("list") != null) {
            todoNumList = (List<MpAppHisV>) resp.get("list");
            setRedPointHuayi(todoNumList);
        }
    }

    public int getCount() {
        return apps == null ? 0 : apps.size();
    }

    public int appCount() {
        return apps == null ? 0 : apps.size();
    }

    public List<MpAppHisV> getApps() {
        return apps;
    }

    public List<MpTagAppHisV> getTagAppHisVs() {
        return tagAppHisVs;
    }

    public MpTagAppHisV getAppTagByIndex(int index) {
        return tagAppHisVs.get(index);
    }

    public MpAppHisV getAppByIndex(int index) {
        return apps.get(index);
    }

    public MpAppHisV getAppByHisId(long appHisId) {
        if (apps != null) {
            for (MpAppHisV h : apps) {
                if (h.appHisId == appHisId) return h;
            }
        }
        return null;
    }

    public MpAppHisV getAppByAppId(long appId) {
        if (apps != null) {
            for (MpAppHisV h : apps) {
                if (h.appId == appId) return h;
            }
        }
        return null;
    }

    protected int indexOfApp(long appId) {
        for (int i = 0; apps != null && i < apps.size(); i++) {
            if (apps.get(i).appId == appId) return i;
        }
        return -1;
    }

    public void installApp(MpAppHisV app) {
        AppLauncher.getInstance().installApp(app);
    }

    public void upgradeApp(long appHisId) {
        MpAppHisV h = getAppByHisId(appHisId);
        if (h != null) {
            AppLauncher.getInstance().upgradeApp(h);
        }
    }

    public void uninstallApp(long appHisId) {
        MpAppHisV h = getAppByHisId(appHisId);
        if (h != null) {
            AppLauncher.getInstance().uninstallApp(h);
        }
    }

    public void launchAppByHisId(Context context, long appHisId) {
        MpAppHisV h = getAppByHisId(appHisId);
        if (h != null) {
            AppLauncher.getInstance().callApp(context, h);
        }
    }

    /**
     * Moves an app in the list (drag in edit mode); saveIndexChanges stores the order.
     */
    public void swapItem(int from, int to) {
        if (apps == null || from < 0 || to < 0 || from >= apps.size() || to >= apps.size()) {
            return;
        }
        MpAppHisV h = apps.remove(from);
        apps.add(to, h);
    }

    /**
     * Stores the current order as each app's seqNo.
     */
    public void saveIndexChanges() {
        for (int i = 0; apps != null && i < apps.size(); i++) {
            MpAppHisV h = apps.get(i);
            if (h.seqNo != i) {
                h.seqNo = i;
                DAOUtils.saveEntity(h, 8);
            }
        }
    }

    public void destroy() {
        AppLauncher.getInstance().unregisterLifeCycleListener(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        observer = null;
    }

    @Override
    public void onInstallBegin(long appId, MpAppHisV newVersion) {
        int idx = indexOfApp(appId);
        if (idx >= 0 && observer != null) observer.onAppChanged(appId, apps.get(idx).appHisId, idx);
    }

    /**
     * AppLauncher has saved the new version: it replaces the old row or is added at the end.
     */
    @Override
    public void onInstallComplete(long appId, MpAppHisV newVersion) {
        if (newVersion == null || (newVersion.moduleType != null && !newVersion.moduleType.equalsIgnoreCase(moduleType))) {
            return;
        }
        int idx = indexOfApp(appId);
        if (idx >= 0) {
            apps.set(idx, newVersion);
            if (observer != null) observer.onAppChanged(appId, newVersion.appHisId, idx);
        } else {
            apps.add(newVersion);
            addToTagHisV(appId, newVersion);
            if (observer != null) observer.onAppAdd(appId, newVersion.appHisId, apps.size() - 1);
        }
    }

    @Override
    public void onInstallProgress(long appId, MpAppHisV newVersion, int progress) {
        int idx = indexOfApp(appId);
        if (idx >= 0 && observer != null) observer.onAppChanged(appId, apps.get(idx).appHisId, idx);
    }

    @Override
    public void onInstallCancel(long appId, MpAppHisV newVersion, int taskType) {
        onInstallProgress(appId, newVersion, 0);
    }

    @Override
    public void onInstallError(long appId, MpAppHisV newVersion, int taskType) {
        onInstallProgress(appId, newVersion, 0);
    }

    @Override
    public void onDeleteError(long appId, MpAppHisV newVersion) {
    }

    @Override
    public void onDeleteComplete(long appId, MpAppHisV newVersion) {
        int idx = indexOfApp(appId);
        if (idx >= 0) {
            MpAppHisV h = apps.remove(idx);
            if (observer != null) observer.onAppRemove(appId, h.appHisId, idx);
        }
    }
}
