/*
 * SQLite open helper for OrmLite over one database file, named by the static DATABASE_NAME. On
 * first open it creates a table for every class in TABLES. On a version change it drops all of
 * them and rebuilds, so all local data is lost. It also exposes clearing of OrmLite's DAO cache
 * and two ways to empty a table.
 */
package com.dorlaria.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dorlaria.beans.gen.MpAppConfig;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpCircleMsgHis;
import com.dorlaria.beans.gen.MpCollectionBean;
import com.dorlaria.beans.gen.MpContactTags;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.beans.gen.MpDownloadTasks;
import com.dorlaria.beans.gen.MpEmployeePositionV;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpGifts;
import com.dorlaria.beans.gen.MpGroupInvitation;
import com.dorlaria.beans.gen.MpGroupMsgHis;
import com.dorlaria.beans.gen.MpGroupPreference;
import com.dorlaria.beans.gen.MpGroupTopicMsgHis;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.beans.gen.MpMails;
import com.dorlaria.beans.gen.MpMsgConfig;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.beans.gen.MpNewFriendRequest;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.beans.gen.MpReadMediaMsg;
import com.dorlaria.beans.gen.MpServiceMenus;
import com.dorlaria.beans.gen.MpShopCover;
import com.dorlaria.beans.gen.MpSvrMsgHis;
import com.dorlaria.beans.gen.MpUserBaseIinfo;
import com.dorlaria.beans.gen.MpUserBehavior;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.beans.gen.UserPrivacySet;
import com.dorlaria.plugin.beans.gen.MpMeetingMember;
import com.dorlaria.plugin.beans.gen.MpMeetingPresentHis;
import com.dorlaria.plugin.beans.gen.MpMeetings;
import com.dorlaria.plugin.beans.gen.MpTelContactsV;
import com.dorlaria.sie.bean.MpPluginV;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 每个用户一个数据库文件（VPClient 在打开前设置 DATABASE_NAME = "vp_&lt;userId&gt;.db" 与 USER_ID），
 * 创建应用用到的全部表；版本升级时删表重建。
 */
public class DAOHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Read only in the constructor, so it must be set before a DAOHelper is built. Changing it
     * afterwards does not affect an open helper.
     */
    public static String DATABASE_NAME = "";
    public static long USER_ID;
    /**
     * SQLiteOpenHelper compares this to the version stored in the file. A higher value triggers
     * onUpgrade.
     */
    public static int DATABASE_VERSION = 1;

    /** 本地存储的全部实体 */
    private static final Class[] TABLES = {
            MpUsers.class, MpOrgs.class, MpEmployeeUserV.class, MpEmployeePositionV.class,
            MpContactsV.class, MpContactTags.class, MpGroups.class, MpGroupPreference.class,
            MpGroupInvitation.class, MpConversationHis.class, MpMsgHis.class, MpGroupMsgHis.class,
            MpGroupTopicMsgHis.class, MpSvrMsgHis.class, MpCircleMsgHis.class, MpMsgConfig.class,
            MpReadMediaMsg.class, MpNewFriendRequest.class, MpCollectionBean.class,
            MpPhysicalFiles.class, MpDownloadTasks.class, MpAppHisV.class, MpAppConfig.class,
            MpShopCover.class, MpServiceMenus.class, MpMails.class, MpGifts.class,
            MpUserBaseIinfo.class, MpUserBehavior.class, UserPrivacySet.class, MpPluginV.class,
            MpMeetings.class, MpMeetingMember.class, MpMeetingPresentHis.class,
            MpTelContactsV.class, DummyTable.class};

    public DAOHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists lets onCreate run again safely after onUpgrade, or on a file
            // that already has some of the tables.
            for (Class clzz : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, clzz);
            }
        } catch (SQLException e) {
            // A failed create is rethrown unchecked, which aborts opening the database instead of
            // leaving a partial schema unnoticed.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class clzz : TABLES) {
                // The true flag ignores errors, so a table missing from the old schema does not
                // stop the loop.
                TableUtils.dropTable(connectionSource, clzz, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Recreates every table after the drop, regardless of oldVersion and newVersion.
        onCreate(database, connectionSource);
    }

    /**
     * 切换数据库文件前清掉缓存的 DAO，下一个库重新创建。
     */
    public void clear() {
        // DaoManager's cache is static, so this clears the cached DAOs of every helper, not only
        // this one.
        DaoManager.clearCache();
    }

    /**
     * 清空指定表的全部数据。
     */
    public void truncateTable(String tableName) {
        // tableName is placed in the statement exactly as given, so it must be the real table
        // name. This runs on the writable database directly, outside OrmLite.
        getWritableDatabase().execSQL("DELETE FROM " + tableName);
    }

    public void truncateTable(Class clzz) {
        try {
            // Failures are only printed, so the caller gets no signal when the table was not
            // cleared.
            TableUtils.clearTable(getConnectionSource(), clzz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
