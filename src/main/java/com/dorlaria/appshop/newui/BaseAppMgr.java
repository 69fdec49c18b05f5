/*
 * Loads this module's app records from the local database and groups them under their tags into a
 * flat list of rows. A title row (type 2) is followed by one row (type 3) for each app carrying
 * that tag. getCount counts these grouped rows, not the raw apps. Any install or uninstall clears
 * the titles and rows and reloads everything from the database. On the first successful load with
 * network, it also starts the default, installed-app and optional message syncs.
 */
package com.dorlaria.appshop.newui;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.ISetupAppObserver;
import com.dorlaria.appshop.SetupAppMgr;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpTagAppHisV;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.VAppConfigManager;

import java.util.Iterator;

/**
 * 延用旧版标签管理
 */
public class BaseAppMgr extends SetupAppMgr {

    public BaseAppMgr(ISetupAppObserver observer) {
        super(observer);
    }

    protected void clearTitle(MpAppHisV h) {

    }

    @Override
    public void loadApps() {
        // Orders by SEQ_NO only when the service-order setting is on; otherwise the database's own
        // order is used. Errors are printed and swallowed, so the observer may never hear
        // onAppLoaded.
        try {
            Dao dao = VPClient.getDao(MpAppHisV.class);
            QueryBuilder qb = dao.queryBuilder();

            qb.where().eq("MODULE_TYPE", this.moduleType);
            if(VAppConfigManager.getInstance().isAppUseServiceOrder()) {
                qb.orderBy("SEQ_NO", true);
            }
            PreparedQuery pq = qb.prepare();
            apps = dao.query(pq);
            apps = clearMoreData(apps);
            setTagTitle();

            // The sync runs once per manager instance, and only when the network check passes. A
            // failed check leaves isFirstRun set, so the next load tries again.
            if (isFirstRun && NetworkUtils.checkNetAndTip(VPClient.getInstance().getApplicationContext(), "")) {
                isFirstRun = false;
                stampSync = this.moduleType + sync;
                //若列表为空，则只同步默认应用
                if (apps != null && apps.size() > 0) {
                    // With no local apps only the default apps are synced. The installed-app and
                    // message syncs need an existing list.
                    this.syncDefaultApps();
                    this.syncSetupApps();
                    if(useAppMessage) {
                        this.syncAppMessage();
                    }
                } else {
                    this.syncDefaultApps();
                }
            }
            getRedPoint();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return tagAppHisVs == null ? 0 : tagAppHisVs.size();
    }


    /**
     * 往titleSet添加数据
     */
    private void setTagTitle() {
        // Titles are appended to the existing titleSet. Callers that reload, such as addToTagHisV,
        // clear it and tagAppHisVs first.
        if (apps != null) {
            for (int i = 0; i < apps.size(); i++) {
                MpAppHisV mMpAppHisV = apps.get(i);
                if (!TextUtils.isEmpty(mMpAppHisV.itemTags)) {
                    if (mMpAppHisV.itemTags.contains(",")) {
                        String[] tag = splitTags(mMpAppHisV.itemTags, ",");
                        if (tag != null && tag.length > 0) {
                            for (String str : tag) {
                                titleSet.add(str);
                            }
                        }
                    } else if (mMpAppHisV.itemTags.contains(";")) {
                        // For a semicolon list only the first part becomes a title. For "a;b", "a"
                        // is added here, while isContaitTitle still places the app under "b" if
                        // another app supplies that title.
                        titleSet.add(splitTags(mMpAppHisV.itemTags, ";")[0]);
                    } else {
                        titleSet.add(mMpAppHisV.itemTags);
                    }
                }
            }
            // Rows are built and the observer notified only when apps is non-null, so a null
            // result leaves the previous rows in place.
            toAdapterDatas();

            if (observer != null && apps != null) {
                observer.onAppLoaded();
            }
        }
    }

    /**
     * 按照需要传入需要分割的分隔符
     */
    private String[] splitTags(String tags, String splitStr) {
        return tags.split(splitStr);
    }

    /**
     * 将整理好的数据传入adapter，供adapter调用
     * 思路：先存入Title，再存入属于该Title的应用
     */
    private void toAdapterDatas() {
        // The app list is scanned once per title, so apps appear under titles in the iteration
        // order of titleSet.
        if (apps != null && titleSet != null) {
            Iterator it = titleSet.iterator();
            //一级遍历，若存在列表中，调用下级遍历
            while (it.hasNext()) {
                String title = (String) it.next();
                MpTagAppHisV hisV = new MpTagAppHisV();
                hisV.title = title;
                // A type 2 row has a title but no app. deleteAppOnTag relies on its null mpAppHisV
                // to skip it.
                hisV.type = 2;
                tagAppHisVs.add(hisV);
                for (int i = 0; i < apps.size(); i++) {
                    MpAppHisV mMpAppHisV = apps.get(i);
                    isContaitTitle(title, mMpAppHisV);
                }
            }
        }
    }

    /**
     * 判断itemTages是否多个标签
     * 在判断tag内容是否与title一致，若相同，将其加入到adapter中；否则跳下一个tag
     *
     * @param typeName
     * @param mMpAppHisV
     */
    private void isContaitTitle(String typeName, MpAppHisV mMpAppHisV) {
        // A comma takes priority when the tags contain both separators. Empty parts between
        // separators are skipped.
        if (!TextUtils.isEmpty(mMpAppHisV.itemTags) && !TextUtils.isEmpty(typeName)) {
            if (mMpAppHisV.itemTags.contains(",")) {
                splitStrTitle(typeName, mMpAppHisV, ",");
            } else if (mMpAppHisV.itemTags.contains(";")) {
                splitStrTitle(typeName, mMpAppHisV, ";");
            } else {
                compareAllTitle(typeName, mMpAppHisV.itemTags, mMpAppHisV);
            }
        }
    }

    /**
     * 按分隔符拆分标签，逐个与title比较
     *
     * @param typeName
     * @param mMpAppHisV
     * @param splitStr
     */
    private void splitStrTitle(String typeName, MpAppHisV mMpAppHisV, String splitStr) {
        String[] titles = mMpAppHisV.itemTags.split(splitStr);
        for (int i = 0; i < titles.length; i++) {
            if (!TextUtils.isEmpty(titles[i])) {
                compareAllTitle(typeName, titles[i], mMpAppHisV);
            }
        }
    }

    /**
     * 比较title，存在则添加进列表中
     *
     * @param typeName
     * @param title
     * @param mMpAppHisV
     */
    private void compareAllTitle(String typeName, String title, MpAppHisV mMpAppHisV) {
        // Matching ignores case, and the row stores the app's own spelling of the tag rather than
        // the title's.
        if (typeName.equalsIgnoreCase(title)) {
            MpTagAppHisV hisV = new MpTagAppHisV();
            hisV.title = title;
            hisV.mpAppHisV = mMpAppHisV;
            hisV.type = 3;
            tagAppHisVs.add(hisV);
        }
    }

    @Override
    public void uninstallApp(long appHisId) {
        super.uninstallApp(appHisId);

        // Runs after the base uninstall so that the reload reads the database without the removed
        // app.
        deleteAppOnTag(appHisId);
    }

    /**
     * 删除标签中相关应用
     *
     * @param appHisId
     */
    private void deleteAppOnTag(long appHisId) {
        // Walks backwards so that removing a row does not shift the indexes still to be visited.
        for (int i = tagAppHisVs.size() - 1; i > -1; i--) {
            MpTagAppHisV mpTagAppHisV = tagAppHisVs.get(i);
            MpAppHisV mpAppHisV = mpTagAppHisV.mpAppHisV;
            if (mpAppHisV != null && appHisId == mpAppHisV.appHisId) {
                tagAppHisVs.remove(i);
            }
        }

        // The whole grouping is then rebuilt from the database, so the result does not depend on
        // the removals above.
        titleSet.clear();
        tagAppHisVs.clear();
        this.loadApps();
    }

    @Override
    protected void addToTagHisV(long appId, MpAppHisV app) {
        // Ignores its arguments and rebuilds all titles and rows, so a new app appears under every
        // tag it carries.
        titleSet.clear();
        tagAppHisVs.clear();
        this.loadApps();
    }

    private void addAppHisToTheTag(String typeName, MpAppHisV mMpAppHisV) {
    }

    /**
     * 判断titleSet有是否有相应的typeName,来判断是否插入到指定位置
     *
     * @param mMpAppHisV
     * @return
     */
    private boolean isHaveTheTagName(MpAppHisV mMpAppHisV) {
        if (titleSet != null) {
            Iterator it = titleSet.iterator();
            while (it.hasNext()) {
                String typeName = (String) it.next();
                if (mMpAppHisV.itemTags.contains(",")) {
                    String[] titles = mMpAppHisV.itemTags.split(",");
                    for (int i = 0; i < titles.length; i++) {
                        if (!TextUtils.isEmpty(titles[i]) && typeName.equalsIgnoreCase(titles[i])) {
                            return true;
                        }
                    }
                } else if (mMpAppHisV.itemTags.contains(";")) {
                    String[] titles = mMpAppHisV.itemTags.split(";");
                    if (!TextUtils.isEmpty(titles[0]) && !TextUtils.isEmpty(titles[0])
                            && typeName.equalsIgnoreCase(titles[0])) {
                        return true;
                    }
                } else {
                    if (!TextUtils.isEmpty(mMpAppHisV.itemTags) && typeName.equalsIgnoreCase(mMpAppHisV.itemTags)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void loadSeqNoApps() {
        // Reloads only the flat app list in the same order as loadApps. Tags, grouped rows and
        // sync are left untouched.
        try {
            Dao dao = VPClient.getDao(MpAppHisV.class);
            QueryBuilder qb = dao.queryBuilder();

            qb.where().eq("MODULE_TYPE", this.moduleType);
            if(VAppConfigManager.getInstance().isAppUseServiceOrder()) {
                qb.orderBy("SEQ_NO", true);
            }
            PreparedQuery pq = qb.prepare();
            apps = dao.query(pq);
            apps = clearMoreData(apps);

            if (observer != null && apps != null) {
                observer.onAppLoaded();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(VAppConfigManager.getInstance().isAppUserRedPoint()){
            setRedPointHuayi(todoNumList);
        }


    }
}
