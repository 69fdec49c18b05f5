/*
 * Static helpers over the local ORMLite tables of circle messages (MpCircleMsgHis) and their
 * attached files (MpPhysicalFiles). Posts are rows whose MSG_TYPE is not PRAISE or REVIEW. Praises
 * and reviews point at their post either through LINK_CHAT_ID, which holds the post's msgId, or
 * through ATTRIBUTE20, which holds the post's clientId, and each method uses only one of these two
 * links. Database errors are caught inside each method and turned into null, 0, "N" or -1 rather
 * than thrown. deleteChatHisClientRecord removes a row and the rows hanging off it, then posts a
 * RequestCompleteEvent on EventBus whose what code tells listeners which kind of row went away.
 */
package com.dorlaria.circle.util;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpCircleMsgHis;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.keyboard.util.EmojiUtil;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.request.RequestCompleteEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleHisUtils {
    /**
     * 获取赞
     */
    public static MpCircleMsgHis getPraiseItem(long linkChatId, long fromId) {
        // Stays null both when the user has not praised this post and when the query fails, so
        // callers cannot tell the two apart.
        MpCircleMsgHis o = null;
        try {
            Dao<MpCircleMsgHis, String> dao = VPClient.getDao(MpCircleMsgHis.class);
            QueryBuilder<MpCircleMsgHis, String> qb = dao.queryBuilder();
            Where<MpCircleMsgHis, String> w = qb.where();
            // Matches on LINK_CHAT_ID, the post's msgId, unlike the ATTRIBUTE20 methods further
            // down, which key on the post's clientId.
            w.eq("LINK_CHAT_ID", linkChatId).and()
                    .eq("FROM_ID", fromId).and()
                    .eq("MSG_TYPE", "PRAISE");
            o = qb.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * 获取相关的点赞评论
     */
    public static List<MpCircleMsgHis> getMpCircleMsgHissByLinkChatId(long linkChatId) {
        List<MpCircleMsgHis> o = null;
        try {
            Dao<MpCircleMsgHis, String> dao = VPClient.getDao(MpCircleMsgHis.class);
            QueryBuilder<MpCircleMsgHis, String> qb = dao.queryBuilder();
            Where<MpCircleMsgHis, String> w = qb.where();

            w
                    .eq("LINK_CHAT_ID", linkChatId).and()
                    .in("MSG_TYPE", "PRAISE", "REVIEW");
            // Passing false to orderBy sorts descending, so the newest praise or review comes
            // first; the list is null only when the query throws.
            o = qb.orderBy("SEND_DATE", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * 删除会话
     */
    public static void deleteChatHisClientRecord(long userId, String clientId, boolean isRefreshLastMessage) {
        // If no row has this clientId, nothing is deleted and no event is posted.
        MpCircleMsgHis msgHis = (MpCircleMsgHis) DAOUtils.getEntity(MpCircleMsgHis.class, clientId);
        if (msgHis != null) {
            DAOUtils.deleteEntity(msgHis);
            // The row is deleted first, then the rows whose ATTRIBUTE20 points at its clientId,
            // along with one further level below those.
            deleteWorkCircleSubItems(msgHis.clientId);
            //发送删除事件
            RequestCompleteEvent event = new RequestCompleteEvent();
            HashMap<String, Object> map = new HashMap<String, Object>();
            //点赞
            if ("PRAISE".equals(msgHis.msgType)) {
                map.put("msgId", msgHis.linkChatId);
                event.what = -10004;
            } else if ("REVIEW".equals(msgHis.msgType)) {
                map.put("msgId", msgHis.linkChatId);
                event.what = -10005;
            } else {
                map.put("clientId", msgHis.clientId);
                event.what = -10006;
            }
            event.response = map;
            EventBus.getDefault().post(event);
        }
    }


    /**
     * 删除工作圈子项
     */
    public static void deleteWorkCircleSubItems(String clientId) {
        List<MpCircleMsgHis> list = new ArrayList<MpCircleMsgHis>();
        try {
            Dao<MpCircleMsgHis, Integer> mpCircleMsgHisDao = VPClient.getDao(MpCircleMsgHis.class);
            QueryBuilder<MpCircleMsgHis, Integer> queryb = mpCircleMsgHisDao.queryBuilder();
            Where<MpCircleMsgHis, Integer> where = queryb.where();
            where.eq("ATTRIBUTE20", clientId);
            // These are the direct children, the rows whose ATTRIBUTE20 equals the deleted row's
            // clientId.
            List<MpCircleMsgHis> result = where.query();
            List<String> ids = new ArrayList<String>();
            // Collects each child's clientId once, even when several children share one.
            for (int i = 0; i < result.size(); i++) {
                if (!ids.contains(result.get(i).clientId)) {
                    ids.add(result.get(i).clientId);
                }
            }
            DeleteBuilder<MpCircleMsgHis, Integer> deleteb = mpCircleMsgHisDao.deleteBuilder();
            Where<MpCircleMsgHis, Integer> deleteWhere = deleteb.where();
            // Deletes the grandchildren first, the rows linked to a child's clientId. Example:
            // post P has review R (ATTRIBUTE20=P), and R has praise Q (ATTRIBUTE20=R); this delete
            // removes Q, and the next one removes R.
            deleteWhere.in("ATTRIBUTE20", ids);
            deleteb.delete();

            DeleteBuilder<MpCircleMsgHis, Integer> qb = mpCircleMsgHisDao.deleteBuilder();
            Where<MpCircleMsgHis, Integer> cWhere = qb.where();
            cWhere.eq("ATTRIBUTE20", clientId);
            // An SQLException from either delete is swallowed, so the first delete may already
            // have run when the second fails.
            qb.delete();
        } catch (SQLException e) {
        }
    }

    /**
     * 获取点赞的总数相应的用户
     */
    public static int getPraiseItemCount(String linkClientId, String msgType) {
        int result = 0;
        try {
            Dao<MpCircleMsgHis, Integer> mpCircleMsgHisDao = VPClient.getInstance().getDaoManager()
                    .getDao(MpCircleMsgHis.class);
            QueryBuilder<MpCircleMsgHis, Integer> qb = mpCircleMsgHisDao.queryBuilder();
            Where<MpCircleMsgHis, Integer> w = qb.where();
            w.eq("ATTRIBUTE20", linkClientId).and()
                    .eq("MSG_TYPE", msgType).query();
            // Counts distinct senders rather than rows. Example: rows from fromId 5, 5 and 8 give
            // 2. The result is 0 on failure.
            List<MpCircleMsgHis> list = w.query();
            List<Long> temp = new ArrayList<Long>();
            for (int i = 0; i < list.size(); i++) {
                if (!temp.contains(list.get(i).fromId)) {
                    temp.add(list.get(i).fromId);
                    result += 1;
                }
            }
        } catch (SQLException e) {
        }
        return result;
    }

    /**
     * 是否已经点赞
     */
    public static String getIsMePraise(String linkClientId, long uid) {
        String result = "N";
        try {
            Dao<MpCircleMsgHis, Integer> mpCircleMsgHisDao = VPClient.getInstance().getDaoManager()
                    .getDao(MpCircleMsgHis.class);
            QueryBuilder<MpCircleMsgHis, Integer> qb = mpCircleMsgHisDao.queryBuilder();
            Where<MpCircleMsgHis, Integer> w = qb.where();
            w.eq("ATTRIBUTE20", linkClientId).and()
                    .eq("FROM_ID", uid).and()
                    .eq("MSG_TYPE", "PRAISE").query();
            // countOf runs a COUNT with the where clause already set on qb, so no rows are loaded.
            // Any count above zero gives "Y", and zero or a failure leaves "N".
            long c = qb.countOf();
            if (c == 0) {
                result = "N";
            } else {
                result = "Y";
            }
        } catch (SQLException e) {
        }
        return result;
    }

    /**
     * 获取子条目数
     */
    public static int getSubItemCount(String linkClientId, String msgType) {
        int result = 0;
        try {
            Dao<MpCircleMsgHis, Integer> mpCircleMsgHisDao = VPClient.getInstance().getDaoManager()
                    .getDao(MpCircleMsgHis.class);
            QueryBuilder<MpCircleMsgHis, Integer> qb = mpCircleMsgHisDao.queryBuilder();
            Where<MpCircleMsgHis, Integer> w = qb.where();
            w.eq("ATTRIBUTE20", linkClientId).and()
                    .eq("MSG_TYPE", msgType).query();
            // Counts every matching row, so two reviews by one user count as 2, unlike
            // getPraiseItemCount, which counts users.
            result = (int) qb.countOf();
        } catch (SQLException e) {
        }
        return result;
    }

    /**
     * 获取用户赞条目
     */
    public static MpCircleMsgHis getMePraiseItem(String linkChatId, long fromId) {
        MpCircleMsgHis chat = null;
        try {
            Dao<MpCircleMsgHis, Integer> mpCircleMsgHisDao = VPClient.getInstance().getDaoManager()
                    .getDao(MpCircleMsgHis.class);
            QueryBuilder<MpCircleMsgHis, Integer> qb = mpCircleMsgHisDao.queryBuilder();
            Where<MpCircleMsgHis, Integer> w = qb.where();
            w.eq("ATTRIBUTE20", linkChatId).and()
                    .eq("FROM_ID", fromId).and()
                    .eq("MSG_TYPE", "PRAISE").query();
            // Returns the first matching praise, or null if there is none or the query fails.
            chat = qb.queryForFirst();
        } catch (SQLException e) {
        }
        return chat;
    }

    /**
     * 获取未上传朋友圈消息
     */
    public static List<MpCircleMsgHis> getNoUploadCircleMsg() {
        List<MpCircleMsgHis> result = null;
        try {
            Dao<MpCircleMsgHis, Integer> mpChatHisDao = VPClient.getDao(MpCircleMsgHis.class);
            QueryBuilder<MpCircleMsgHis, Integer> queryBuilder = mpChatHisDao.queryBuilder();
            // Only sendable post types still in PENDING or ERROR state are returned, newest first.
            // The result is null if the query throws.
            queryBuilder.where().in("MSG_TYPE", "TEXT", "IMAGE", "VIDEO")
                    .and().in("SEND_STATE", "ERROR", "PENDING");
            result = queryBuilder.orderBy("SEND_DATE", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Builds an unsaved WORKCIRCLE row in PENDING, unread state. getCurrentUser() must be
     * non-null, since the sender's name and avatar are copied from it. A row built with type TEXT,
     * IMAGE or VIDEO matches getNoUploadCircleMsg once it is stored, as long as its state stays
     * PENDING.
     */
    public static MpCircleMsgHis getDefaultMsgBean(String messageContentClientId, long userId, String msgType,
                                                   long specialFlag, long sendType, String messageContent,
                                                   String displayText, long linkChatId) {
        MpCircleMsgHis abstractMsgHis = new MpCircleMsgHis();
        // TextUtils.isEmpty treats both null and "" as missing. In that case a new clientId is
        // generated from the logged-in user's id rather than from the userId argument.
        if (TextUtils.isEmpty(messageContentClientId)) {
            abstractMsgHis.clientId = ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId());
        } else {
            abstractMsgHis.clientId = messageContentClientId;
        }
        abstractMsgHis.createdBy = userId;
        abstractMsgHis.fromId = userId;
        abstractMsgHis.sendType = sendType;
        abstractMsgHis.sendState = "PENDING";
        abstractMsgHis.sendDate = new Date();
        abstractMsgHis.isRead = "N"; // 初始状态为：N.未查看
        abstractMsgHis.specialFlag = specialFlag;
        abstractMsgHis.msgType = msgType;
        abstractMsgHis.moduleType = "WORKCIRCLE";
        abstractMsgHis.displayText = displayText;
        abstractMsgHis.messageContent = messageContent;
        abstractMsgHis.fromName = VPClient.getInstance().getCurrentUser().userName;
        abstractMsgHis.fromAvatar = VPClient.getInstance().getCurrentUser().avatar;
        abstractMsgHis.fromType = "WORKCIRCLE";
        abstractMsgHis.toType = "WORKCIRCLE";
        abstractMsgHis.linkChatId = linkChatId;
        return abstractMsgHis;
    }

    /**
     * 通过MSG_ID删除圈子消息
     *
     * @param msgId 圈子消息MSG_ID
     */
    public static void deleteCircleMsgByMsgId(long msgId) {
        try {
            // When getDao returns null, the method returns without deleting anything.
            Dao<MpCircleMsgHis, Integer> dao = VPClient.getDao(MpCircleMsgHis.class);
            if (dao != null) {
                DeleteBuilder<MpCircleMsgHis, Integer> qb = dao.deleteBuilder();
                qb.where().eq("MSG_ID", msgId);
                qb.delete();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过MSG_ID获取点赞评论记录的主动朋友圈记录MSG_ID
     */
    public static long getLinkChatIdByMsgId(long MSG_ID) {
        // -1 means not found: no row with that MSG_ID, a row with linkChatId of 0 or less, or an
        // SQLException. Only the first matching row is examined.
        long linkChatId = -1;
        try {
            Dao<MpCircleMsgHis, Integer> dao = VPClient.getDao(MpCircleMsgHis.class);
            if (dao != null) {
                List<MpCircleMsgHis> list = dao.queryForEq("MSG_ID", MSG_ID);
                if (list != null && list.size() > 0) {
                    MpCircleMsgHis entity = list.get(0);
                    if (entity != null && entity.linkChatId > 0) {
                        linkChatId = entity.linkChatId;
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return linkChatId;
    }

    /**
     * 删除圈子消息及其相关
     *
     * @param msgHis 圈子消息
     */
    public static void deleteWorkCircleAndSubItems(MpCircleMsgHis msgHis) {
        if (msgHis != null) {
            //删除圈子记录本身
            DAOUtils.deleteEntity(msgHis);
            //删除LINK_CHAT_ID为圈子记录ID的所有点赞评论记录
            try {
                Dao<MpCircleMsgHis, Integer> dao = VPClient.getDao(MpCircleMsgHis.class);
                DeleteBuilder<MpCircleMsgHis, Integer> qb = dao.deleteBuilder();
                qb.where().eq("LINK_CHAT_ID", msgHis.msgId)
                        .and().eq("MODULE_TYPE", "WORKCIRCLE");
                qb.delete();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


    public static BitmapFactory.Options getBitmapOptions(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile reads only the image header and fills outWidth,
        // outHeight and outMimeType without allocating pixel memory.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return opts;
    }


    /**
     * 获取上传没有完成数据
     */
    public static List<MpPhysicalFiles> getNoUploadMpPhysicalFilesByMsgClientId(String sourceId) {
        // Returns the files with this SOURCE_ID whose UPLOAD_STATUS is anything other than
        // COMPLETE. By SQL comparison rules, rows whose UPLOAD_STATUS is NULL match neither this
        // method nor the COMPLETE query below. Any exception gives null.
        List<MpPhysicalFiles> files = null;
        try {
            Dao<MpPhysicalFiles, String> dao = VPClient.getDao(MpPhysicalFiles.class);
            QueryBuilder<MpPhysicalFiles, String> qb = dao.queryBuilder();
            Where<MpPhysicalFiles, String> eq = qb.where().eq("SOURCE_ID", sourceId);
            eq.and().ne("UPLOAD_STATUS", "COMPLETE");
            files = qb.query();
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
        return files;
    }


    /**
     * 获取上传完数据
     */
    public static List<MpPhysicalFiles> getUploadMpPhysicalFilesByMsgClientId(String sourceId) {
        // The complement of the method above: only rows explicitly marked COMPLETE, or null on any
        // exception.
        List<MpPhysicalFiles> files = null;
        try {
            Dao<MpPhysicalFiles, String> dao = VPClient.getDao(MpPhysicalFiles.class);
            QueryBuilder<MpPhysicalFiles, String> qb = dao.queryBuilder();
            Where<MpPhysicalFiles, String> eq = qb.where().eq("SOURCE_ID", sourceId);
            eq.and().eq("UPLOAD_STATUS", "COMPLETE");
            files = qb.query();
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * Inserts "!100x100" just before the last dot, e.g. "a/b.jpg" becomes "a/b!100x100.jpg". A
     * null or empty URL gives "". The URL must contain a '.', because lastIndexOf would otherwise
     * return -1 and substring would throw.
     */
    public static String getThumbnailImgUrl(String imgUrl) {
        String thumbnailImgUrl = "";
        if (!TextUtils.isEmpty(imgUrl)) {
            //图片指定最大尺寸
            int lastindex = imgUrl.lastIndexOf(".");
            thumbnailImgUrl = imgUrl.substring(0, lastindex) + "!100x100" + imgUrl.substring(lastindex);
        }
        return thumbnailImgUrl;
    }

    /**
     * 获取历史记录
     *
     * @param pageIndex 页码
     * @param pageSize  每页条数
     */
    public static List<MpCircleMsgHis> getNewMsgList(int pageIndex, int pageSize) {
        // Works in two phases. First it gathers the msgIds of the current user's own posts,
        // skipping msgId 0 or less. Then it pages through praises and reviews by other users that
        // point at those posts, newest first. The result is null if the user has no such posts or
        // a query fails.
        List<MpCircleMsgHis> list = null;
        try {
            Dao<MpCircleMsgHis, String> dao = VPClient.getDao(MpCircleMsgHis.class);
            QueryBuilder<MpCircleMsgHis, String> qb = dao.queryBuilder();
            Where<MpCircleMsgHis, String> where = qb.where();
            where.eq("MODULE_TYPE", "WORKCIRCLE")
                    .and().eq("CREATED_BY", VPClient.getUserId());
            where.and().notIn("MSG_TYPE", "PRAISE", "REVIEW");
            List<MpCircleMsgHis> msgHises = qb.query();
            List<Long> msgIdList = new ArrayList<>();
            if (msgHises != null && msgHises.size() != 0) {
                for (MpCircleMsgHis his :
                        msgHises) {
                    if (his != null && his.msgId > 0) {
                        msgIdList.add(his.msgId);
                    }
                }
                // where.reset() reuses the same builder, so offset, limit and order apply only to
                // the second query. Example: pageIndex 2 and pageSize 20 give offset 40, which
                // returns rows 41 to 60.
                if (msgIdList.size() > 0) {
                    where.reset();
                    where.eq("MODULE_TYPE", "WORKCIRCLE")
                            .and().in("MSG_TYPE", "PRAISE", "REVIEW");
                    where.and().in("LINK_CHAT_ID", msgIdList);
                    where.and().ne("CREATED_BY", VPClient.getUserId());
                    long offset = pageIndex * pageSize;
                    list = qb.offset(offset).limit(pageSize).orderBy("SEND_DATE", false).query();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取历史记录
     */
    public static List<MpCircleMsgHis> getNewUnReadMsgList() {
        // Uses the same two-phase lookup as getNewMsgList, limited to IS_READ = 'N' and without
        // paging, so it returns every unread praise and review from others.
        List<MpCircleMsgHis> list = null;
        try {
            Dao<MpCircleMsgHis, String> dao = VPClient.getDao(MpCircleMsgHis.class);
            QueryBuilder<MpCircleMsgHis, String> qb = dao.queryBuilder();
            Where<MpCircleMsgHis, String> where = qb.where();
            where.eq("MODULE_TYPE", "WORKCIRCLE")
                    .and().eq("CREATED_BY", VPClient.getUserId());
            where.and().notIn("MSG_TYPE", "PRAISE", "REVIEW");
            List<MpCircleMsgHis> msgHises = qb.query();
            List<Long> msgIdList = new ArrayList<>();
            if (msgHises != null && msgHises.size() != 0) {
                for (MpCircleMsgHis his :
                        msgHises) {
                    if (his != null && his.msgId > 0) {
                        msgIdList.add(his.msgId);
                    }
                }
                if (msgIdList.size() > 0) {
                    where.reset();
                    where.eq("MODULE_TYPE", "WORKCIRCLE")
                            .and().in("MSG_TYPE", "PRAISE", "REVIEW")
                            .and().eq("IS_READ", "N");
                    where.and().in("LINK_CHAT_ID", msgIdList);
                    where.and().ne("CREATED_BY", VPClient.getUserId());
                    list = qb.orderBy("SEND_DATE", false).query();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据MSG_ID获取MpCircleMsgHis
     */
    public static MpCircleMsgHis getMpCircleMsgHisByMsgId(long msgId) {
        MpCircleMsgHis msgHis = null;
        try {
            Dao<MpCircleMsgHis, String> dao = VPClient.getDao(MpCircleMsgHis.class);
            QueryBuilder<MpCircleMsgHis, String> qb = dao.queryBuilder();
            Where<MpCircleMsgHis, String> where = qb.where();
            where.eq("MSG_ID", msgId);
            // Returns the first row with this MSG_ID, or null if there is none or the query fails.
            msgHis = where.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return msgHis;
    }

    public static void setMsgTextView(TextView msgcontent, String content) {
        // A null view is ignored. Empty or null content sets "" so earlier text does not remain.
        // Emoji rendering is sized with the view's own Paint.
        if (msgcontent != null) {
            if (!TextUtils.isEmpty(content)) {
                CharSequence msgContent = EmojiUtil.getEmojiText(content, msgcontent.getPaint());
                msgcontent.setText(msgContent);
            } else {
                msgcontent.setText("");
            }
        }
    }

    /**
     * Expects messageContent shaped like {"files":[{"webPath":...}]}, read only for IMAGE rows
     * (case-insensitive). Example: two files p1 and p2 give "p1". Any other type, a missing key or
     * malformed JSON gives "". A "files" value that is not an array makes getJSONArray throw,
     * which is also caught.
     */
    public static String getFirstImgUrlFromCircleMsg(MpCircleMsgHis entity) {
        String webPath = "";
        if (entity != null) {
            try {
                if ("IMAGE".equalsIgnoreCase(entity.msgType)) {
                    String messageContent = entity.messageContent;
                    if (!TextUtils.isEmpty(messageContent)) {
                        JSONObject object = new JSONObject(messageContent);
                        if (object.has("files") && !object.isNull("files") && object.get("files") != null) {
                            JSONArray files = object.getJSONArray("files");
                            if (files != null && files.length() > 0) {
                                JSONObject jsonObject = files.getJSONObject(0);
                                if (jsonObject != null && jsonObject.has("webPath") && !jsonObject.isNull("webPath")) {
                                    webPath = jsonObject.getString("webPath");
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return webPath;
    }

    /**
     * 获取圈子赞
     */
    public static List<MpCircleMsgHis> getWorkCirclePraiseMsg(long linkChatId) {
        // No order is set, so the praises come in whatever order the database returns. The result
        // is null if the DAO is null or any exception occurs.
        List<MpCircleMsgHis> msgHisList = null;
        try {
            Dao<MpCircleMsgHis, Integer> dao = VPClient.getDao(MpCircleMsgHis.class);
            if (dao != null) {
                QueryBuilder<MpCircleMsgHis, Integer> qb = dao.queryBuilder();
                Where<MpCircleMsgHis, Integer> where = qb.where();
                where.eq("MODULE_TYPE", "WORKCIRCLE")
                        .and().eq("LINK_CHAT_ID", linkChatId)
                        .and().eq("MSG_TYPE", "PRAISE");
                msgHisList = where.query();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgHisList;
    }


    /**
     * 获取圈子评论
     */
    public static List<MpCircleMsgHis> getWorkCircleCommentMsg(long linkChatId) {
        List<MpCircleMsgHis> msgHisList = null;
        try {
            Dao<MpCircleMsgHis, Integer> dao = VPClient.getDao(MpCircleMsgHis.class);
            if (dao != null) {
                QueryBuilder<MpCircleMsgHis, Integer> qb = dao.queryBuilder();
                Where<MpCircleMsgHis, Integer> where = qb.where();
                where.eq("MODULE_TYPE", "WORKCIRCLE")
                        .and().eq("LINK_CHAT_ID", linkChatId)
                        .and().eq("MSG_TYPE", "REVIEW");
                // Ascending order puts the oldest review first, the reverse of the other lists in
                // this class.
                qb.orderBy("SEND_DATE", true);
                msgHisList = qb.query();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgHisList;
    }
}
