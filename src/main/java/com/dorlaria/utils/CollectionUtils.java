/*
 * Saves chat messages as per-user favourites in the local MpCollectionBean table, and reads,
 * updates and deletes them. collectMsg copies fields from the message and fills the sender's
 * avatar and name according to the module type. It then calls checkDate to reuse an existing
 * collection id, so collecting the same message twice updates one row. For image items it starts a
 * download before writing with createOrUpdate. Every query and delete filters on CREATED_BY, so
 * each user sees only their own rows.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpCollectionBean;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.file.FileUtils;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class CollectionUtils {

    public final static String TYPE_MESSAGE = "TEXT";
    public final static String TYPE_IMAGE = "IMAGE";
    public final static String STATUS_SINGLE = "SINGLE";
    public final static String STATUS_GROUP = "GROUP";

    /**
     * 収藏消息
     */
    public static void collectMsg(AbstractMsgHis msgChatBean, Context con) {
        MpCollectionBean collectionBean = new MpCollectionBean();
        collectionBean.sourceId = msgChatBean.msgId;
        // Default source type from the chat module; the GROUP branch below replaces it with USER.
        collectionBean.fromStatus = VPIMClient.getInstance().getChatMouduleTypeManager().getContactType(msgChatBean);
        collectionBean.fromId = msgChatBean.fromId;
        collectionBean.fromCreationDate = msgChatBean.creationDate;
        collectionBean.creationDate = Calendar.getInstance().getTime();
        collectionBean.createdBy = VPClient.getUserId();
        collectionBean.itemType = msgChatBean.msgType;
        collectionBean.messageContent = msgChatBean.messageContent;

        // In group messages the avatar and name belong to the sending member, and they are looked
        // up only when the group exists locally; otherwise both stay null and getCollectionList
        // will hide the row.
        if ("GROUP".equalsIgnoreCase(msgChatBean.moduleType)) {
            MpGroups mpGroups = DbOperationUtils.getGroupsByGroupId(msgChatBean.groupId);
            collectionBean.fromStatus = "USER";

            if (mpGroups != null) {
                collectionBean.fromAvatar = VPClient.getInstance().getUserInfoManager().getAvatar(collectionBean.fromId);
                collectionBean.fromName = VPClient.getInstance().getUserInfoManager().getName(collectionBean.fromId);
            }
        } else if ("SINGLE".equalsIgnoreCase(msgChatBean.moduleType)) {
            collectionBean.fromAvatar = VPClient.getInstance().getUserInfoManager().getAvatar(msgChatBean.fromId);
            collectionBean.fromName = VPClient.getInstance().getUserInfoManager().getName(msgChatBean.fromId);
        } else if (msgChatBean.moduleType.equalsIgnoreCase("PUBLICNO")) {
            MpAppHisV mpapp = DbOperationUtils.getMpAppHisV(msgChatBean.fromId);
            if (mpapp != null) {
                collectionBean.fromAvatar = mpapp.appLogo;
                collectionBean.fromName = mpapp.appName;
            }
        }

        //如果已经收藏了这条消息，就修改
        long colletId = checkDate(msgChatBean, VPClient.getUserId());
        // A non-negative id makes createOrUpdate overwrite the earlier favourite instead of
        // inserting a second row; -1 means the message was not yet collected.
        if (colletId >= 0) {
            collectionBean.collectionId = colletId;
        }

        if (collectionBean.itemType.equals(CollectionUtils.TYPE_IMAGE)) {
            // The local file name is the current time in milliseconds, so a time of 123456789 ms
            // gives 123456789.jpg; localPath is stored before the asynchronous download finishes,
            // so the file may not exist yet when the row is read.
            String fileName = String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".jpg";
            collectionBean.localPath = FilePathConstants.APP_COLLECTION_ROOT_PATH + fileName;
            FileUtils.savePicAsync(con, CollectionUtils.getHisWebPath(msgChatBean), FilePathConstants.APP_COLLECTION_ROOT_PATH, fileName);
        }

        try {
            Dao itemDao = VPClient.getDao(MpCollectionBean.class);

            itemDao.createOrUpdate(collectionBean);

            // The toast is shown only when the write succeeds; a SQLException is printed and the
            // user gets no feedback.
            Toast.makeText(con, R.string.collect_success, Toast.LENGTH_SHORT).show();
        } catch (SQLException t) {
            t.printStackTrace();
        }
    }

    /**
     * 删除 收藏
     */
    public static void delectCollection(long userId, long id) {
        // Deletes by collection id ANDed with the owner, so an id belonging to another user
        // removes nothing; failures are only printed.
        try {
            Dao collectionDao = VPClient.getDao(MpCollectionBean.class);

            DeleteBuilder<MpCollectionBean, String> deleteBuilder = collectionDao.deleteBuilder();
            Where<MpCollectionBean, String> where = deleteBuilder.where();
            where.and(where.eq("CREATED_BY", userId), where.eq("COLLECTION_ID", id));

            deleteBuilder.delete();
        } catch (SQLException t) {
            t.printStackTrace();
        }
    }

    public static void delectCollectionBySoureId(long userId, long id) {
        try {
            // Same as delectCollection, but it matches SOURCE_ID, the message id copied in
            // collectMsg, so it removes the favourite of a given message.
            Dao collectionDao = VPClient.getDao(MpCollectionBean.class);

            DeleteBuilder<MpCollectionBean, String> deleteBuilder = collectionDao.deleteBuilder();
            Where<MpCollectionBean, String> where = deleteBuilder.where();
            where.and(where.eq("CREATED_BY", userId), where.eq("SOURCE_ID", id));

            deleteBuilder.delete();
        } catch (SQLException t) {
            t.printStackTrace();
        }
    }


    /**
     * 查找该消息已有的收藏ID
     *
     * @return 收藏ID，未收藏时返回 -1
     */
    public static long checkDate(AbstractMsgHis msgChatBean, long userId) {
        // Returns -1 when the list is null or empty, the message is null or userId is 0. Otherwise
        // it loads every row of the user, scans them in order, and the first row whose sourceId
        // equals the message id wins.
        long colletId = -1;
        List<MpCollectionBean> list = getCollectionListNotNameOrAvatar(userId);
        if (null != list && !list.isEmpty() && null != msgChatBean && userId != 0) {
            for (MpCollectionBean mp : list) {
                if (mp.sourceId == msgChatBean.msgId) {
                    colletId = mp.collectionId;
                    break;
                }
            }
        }

        return colletId;
    }

    /**
     * 获取收藏列表（不过滤昵称和头像）
     *
     * @param userId 用户ID
     * @return 所有的数据
     */
    public static List<MpCollectionBean> getCollectionListNotNameOrAvatar(long userId) {
        // Rows are filtered only by owner, so entries with a null avatar or name are included;
        // returns null if the query throws.
        Dao collectionDao = null;
        List<MpCollectionBean> list = null;
        try {
            collectionDao = VPClient.getDao(MpCollectionBean.class);
            QueryBuilder<MpCollectionBean, String> qb = collectionDao.queryBuilder();
            Where<MpCollectionBean, String> where = qb.where();
            where.eq("CREATED_BY", userId);
            list = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取收藏的列表
     */
    public static List<MpCollectionBean> getCollectionList(long userId) {
        List<MpCollectionBean> list = null;
        try {
            Dao collectionDao = VPClient.getDao(MpCollectionBean.class);
            QueryBuilder<MpCollectionBean, String> qb = collectionDao.queryBuilder();
            // Both isNotNull conditions drop favourites whose avatar or name were never filled,
            // such as those from a group missing in the local database.
            list = qb.where().eq("CREATED_BY", userId).and().isNotNull("FROM_AVATAR").and().isNotNull("FROM_NAME").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取服务器上面的图片路径
     */
    public static String getHisWebPath(AbstractMsgHis msgChatBean) {
        String path = null;
        try {
            // messageContent must be a JSON object holding a webPath string; invalid JSON, a
            // missing key or any other exception yields null.
            JSONObject content = new JSONObject(msgChatBean.messageContent);

            path = content.getString("webPath");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * 更新用户收藏的信息
     */
    public static void updateCollectionInfo(MpCollectionBean bean){
        try {
            Dao collectionDao = VPClient.getDao(MpCollectionBean.class);
            // createOrUpdate inserts when the bean's id is not yet stored and updates the existing
            // row otherwise.
            collectionDao.createOrUpdate(bean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
