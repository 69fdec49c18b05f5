/*
 * Static helpers that read, write and delete chat data through the ORMLite DAOs that VPClient
 * provides. They cover one-to-one, group, service and circle messages, conversations, groups,
 * service menus, meetings and read markers. No fields are kept: each method builds its own query.
 * Most methods catch every exception, print it and fall back to null, 0 or no action, so callers
 * see failures only as empty results. The watermark readers pair a database maximum with a
 * per-user SharedPreferences value that is only ever raised. Conversation and message deletes get
 * the bean class from the module type through VPIMClient's module type manager, and batch writes
 * go through saveListData2DataBase.
 */
package com.dorlaria.chat.util;

import android.text.TextUtils;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpCircleMsgHis;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.beans.gen.MpGroupInvitation;
import com.dorlaria.beans.gen.MpGroupMsgHis;
import com.dorlaria.beans.gen.MpGroupPreference;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.beans.gen.MpMsgConfig;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.beans.gen.MpReadMediaMsg;
import com.dorlaria.beans.gen.MpServiceMenus;
import com.dorlaria.beans.gen.MpSvrMsgHis;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.plugin.beans.gen.MpMeetingMember;
import com.dorlaria.plugin.beans.gen.MpMeetings;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;

import java.util.List;

public class DbOperationUtils {

    /**
     * Returns the newest single-chat message stamp: the larger of the highest non-null MSG_STAMP
     * in MpMsgHis and the value last saved under a per-user preference key. The preference is
     * rewritten whenever the table value is at least as large, so it only grows. Example: a table
     * max of 120 with 100 stored returns 120 and stores 120. An empty table or a failed query
     * leaves 0, so a stored 100 is returned unchanged.
     */
    public static long getMaxMsgStampFromSingleHis() {
        long msgStamp = 0;
        try {
            // Sorting MSG_STAMP in descending order with nulls filtered out makes the first row
            // the one with the largest stamp.
            MpMsgHis msgHis = (MpMsgHis) VPClient.getDao(MpMsgHis.class).queryBuilder().orderBy("MSG_STAMP", false)
                    .where().isNotNull("MSG_STAMP").queryForFirst();
            if (msgHis != null) {
                msgStamp = msgHis.msgStamp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The key includes the current user id, so each account on the device keeps its own
        // watermark.
        long localStamp = SharedPreferencesUtils.getLong("SINGLE_MAX_MSGSTAMP_" + VPClient.getUserId(), 0);
        if (msgStamp >= localStamp) {
            SharedPreferencesUtils.setLong("SINGLE_MAX_MSGSTAMP_" + VPClient.getUserId(), msgStamp);
        } else {
            msgStamp = localStamp;
        }
        return msgStamp;
    }


    /**
     * Uses the same watermark logic as the single-chat version, applied to MpGroupMsgHis with its
     * own GROUP_ prefixed key; the four message kinds never share a stored value.
     */
    public static long getMaxMsgStampFromGroupHis() {
        long msgStamp = 0;
        try {
            MpGroupMsgHis msgHis = (MpGroupMsgHis) VPClient.getDao(MpGroupMsgHis.class).queryBuilder()
                    .orderBy("MSG_STAMP", false).where().isNotNull("MSG_STAMP").queryForFirst();
            if (msgHis != null) {
                msgStamp = msgHis.msgStamp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        long localStamp = SharedPreferencesUtils.getLong("GROUP_MAX_MSGSTAMP_" + VPClient.getUserId(), 0);
        if (msgStamp >= localStamp) {
            SharedPreferencesUtils.setLong("GROUP_MAX_MSGSTAMP_" + VPClient.getUserId(), msgStamp);
        } else {
            msgStamp = localStamp;
        }
        return msgStamp;
    }

    /**
     * Service-message counterpart of the watermark readers, backed by MpSvrMsgHis and the SERVICE_
     * prefixed key.
     */
    public static long getMaxMsgStampFromServiceHis() {
        long msgStamp = 0;
        try {
            MpSvrMsgHis msgHis = (MpSvrMsgHis) VPClient.getDao(MpSvrMsgHis.class).queryBuilder()
                    .orderBy("MSG_STAMP", false).where().isNotNull("MSG_STAMP").queryForFirst();
            if (msgHis != null) {
                msgStamp = msgHis.msgStamp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        long localStamp = SharedPreferencesUtils.getLong("SERVICE_MAX_MSGSTAMP_" + VPClient.getUserId(), 0);
        if (msgStamp >= localStamp) {
            SharedPreferencesUtils.setLong("SERVICE_MAX_MSGSTAMP_" + VPClient.getUserId(), msgStamp);
        } else {
            msgStamp = localStamp;
        }
        return msgStamp;
    }

    /**
     * Circle-message counterpart of the watermark readers, backed by MpCircleMsgHis and the
     * CIRCLE_ prefixed key.
     */
    public static long getMaxMsgStampFromCircleHis() {
        long msgStamp = 0;
        try {
            MpCircleMsgHis msgHis = (MpCircleMsgHis) VPClient.getDao(MpCircleMsgHis.class).queryBuilder()
                    .orderBy("MSG_STAMP", false).where().isNotNull("MSG_STAMP").queryForFirst();
            if (msgHis != null) {
                msgStamp = msgHis.msgStamp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        long localStamp = SharedPreferencesUtils.getLong("CIRCLE_MAX_MSGSTAMP_" + VPClient.getUserId(), 0);
        if (msgStamp >= localStamp) {
            SharedPreferencesUtils.setLong("CIRCLE_MAX_MSGSTAMP_" + VPClient.getUserId(), msgStamp);
        } else {
            msgStamp = localStamp;
        }
        return msgStamp;
    }


    /**
     * Every element is saved through the DAO of the first element's class, so the list must hold
     * one bean type. autoCommit is switched off so all createOrUpdate calls land in one commit. A
     * null or empty list does nothing, and failures roll the batch back and are printed.
     */
    public static void saveListData2DataBase(List listData) {
        if (listData != null && listData.size() > 0) {
            AndroidDatabaseConnection adc = null;
            try {
                // The connection wraps the helper's writable database, and the second argument
                // opens it for read-write use.
                adc = new AndroidDatabaseConnection(VPClient.getInstance().getDaoManager()
                        .getWritableDatabase(), true);
                adc.setAutoCommit(false);
                Dao dao = VPClient.getInstance().getDaoManager().getDao(listData.get(0).getClass());
                for (Object bean : listData) {
                    dao.createOrUpdate(bean);
                }
                // Commit and the autoCommit reset happen only after every bean is written; an
                // exception from any createOrUpdate skips straight to the rollback below.
                adc.commit(null);
                adc.setAutoCommit(true);
            } catch (Exception e) {
                e.printStackTrace();
                if (adc != null) {
                    try {
                        // Rollback and the autoCommit reset have their own try, so a failure there
                        // is printed rather than thrown to the caller.
                        adc.rollback(null);
                        adc.setAutoCommit(true);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * 设置会话是否置顶
     */
    public static void updateConversationTop(MpConversationHis conversation, boolean isTop) {
        // A null conversation is ignored. The flag is stored as the strings "Y" and "N", not as a
        // boolean.
        if (conversation != null) {
            if (isTop) {
                conversation.isTop = "Y";
            } else {
                conversation.isTop = "N";
            }
            // The write does not happen here; the changed bean is handed to DBSyncHandler with
            // code 8.
            DBSyncHandler.push(8, conversation);
        }
    }

    /**
     * 删除会话(同时删除所有聊天记录)
     */
    public static void deleteConversation(MpConversationHis mpConversationHis) {

        // Both the conversation and its module type must be present, because the module type
        // selects which message table to clear.
        if (mpConversationHis != null && mpConversationHis.moduleType != null) {
            try {
                // The chat module type manager maps the module type string to the bean class whose
                // DAO holds this conversation's messages.
                Class clz = VPIMClient.getInstance()
                        .getChatMouduleTypeManager().getMouduleClass(mpConversationHis.moduleType);
                DeleteBuilder builder = VPClient.getDao(clz)
                        .deleteBuilder();
                Where<AbstractMsgHis, String> where = builder
                        .where();
                // One-to-one and public-number messages carry sender and receiver ids, so messages
                // in both directions between the contact and the current user are matched. Group
                // conversations match on GROUP_ID instead.
                if (mpConversationHis.moduleType.equals("SINGLE")
                        || mpConversationHis.moduleType.equals("PUBLICNO")) {
                    where.or(where.and(where.eq("FROM_ID",
                                    mpConversationHis.contactId),
                            where.eq("TO_ID", VPClient.getUserId())), where
                            .and(where.eq("FROM_ID",
                                    VPClient.getUserId()), where.eq("TO_ID",
                                    mpConversationHis.contactId)));
                } else if (mpConversationHis.moduleType.equals("GROUP")) {
                    where.eq("GROUP_ID", mpConversationHis.contactId);
                }
                // Messages are deleted before the conversation row, so if the message delete
                // throws, the conversation itself stays in place.
                builder.delete();
                DAOUtils.deleteEntity(mpConversationHis);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据cId查找会话信息
     */
    public static MpConversationHis getMpConversationHisByCId(String moduleType, long contactId) {
        // Conversations are keyed by a C_ID of the form moduleType_contactId, e.g. "GROUP" and 42
        // give "GROUP_42". A null module type or a zero contact id returns null without a query.
        MpConversationHis mpConversationHis = null;
        if (moduleType != null && contactId != 0) {
            try {
                QueryBuilder<MpConversationHis, String> builder = VPClient.getDao(MpConversationHis.class)
                        .queryBuilder();
                Where<MpConversationHis, String> where = builder.where();
                where.eq("C_ID", moduleType + "_" + contactId);

                mpConversationHis = builder.queryForFirst();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mpConversationHis;
    }

    /**
     * Returns the one-to-one message with the highest rowid exchanged in either direction between
     * the contact and the current user. Returns null when there are none or the query fails.
     */
    public static MpMsgHis getLastestSingleHis(long contactId) {
        MpMsgHis mpMsgHis = null;
        try {
            QueryBuilder<MpMsgHis, String> builder = VPClient.getDao(MpMsgHis.class).queryBuilder();
            Where<MpMsgHis, String> where = builder.where();
            where.or(where.and(where.eq("FROM_ID", contactId), where.eq(
                            "TO_ID", VPClient.getUserId())),
                    where.and(where.eq("FROM_ID", VPClient.getUserId()),
                            where.eq("TO_ID", contactId)));
            /*** 先获取总的条数 ***/
            long count = builder.setCountOf(true).countOf();
            // The count becomes a zero-based offset: with 5 matching rows, offset 4 in rowid order
            // selects the fifth row, the one with the largest rowid.
            if (count > 0) {
                count--;
                /*** 获取最后一条Msg ***/
                builder = VPClient.getDao(MpMsgHis.class).queryBuilder();
                where = builder.where();
                where.or(where.and(where.eq("FROM_ID", contactId), where.eq(
                                "TO_ID", VPClient.getUserId())),
                        where.and(where.eq("FROM_ID", VPClient.getUserId()),
                                where.eq("TO_ID", contactId)));
                // A new builder is used because setCountOf(true) switched the first one to count
                // mode, so the same two-direction filter has to be built again before fetching the
                // row.
                mpMsgHis = builder.offset(count).limit(1L).orderByRaw("rowid")
                        .queryForFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpMsgHis;
    }

    /**
     * Group counterpart of the latest-message lookup, using the same count-then-offset steps but
     * filtering on GROUP_ID only.
     */
    public static MpGroupMsgHis getLastestGroupHis(long groupId) {
        MpGroupMsgHis mpMsgHis = null;
        try {
            QueryBuilder<MpGroupMsgHis, String> builder = VPClient.getDao(MpGroupMsgHis.class).queryBuilder();
            Where<MpGroupMsgHis, String> where = builder.where();
            where.eq("GROUP_ID", groupId);

            /*** 先获取总的条数 ***/
            long count = builder.setCountOf(true).countOf();
            if (count > 0) {
                count--;
                /*** 获取最后一条Msg ***/
                builder = VPClient.getDao(MpGroupMsgHis.class).queryBuilder();
                where = builder.where();
                where.eq("GROUP_ID", groupId);


                // With limit 1 the list holds at most one row, so its last element is that row. If
                // it comes back empty, get(-1) throws inside the try and null is returned.
                List<MpGroupMsgHis> list = builder.offset(count).limit(1L).orderByRaw("rowid").query();
                mpMsgHis = list.get(list.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpMsgHis;
    }


    /**
     * Service-message counterpart of the latest-message lookup, with the same two-step count and
     * offset and the same two-direction filter on FROM_ID and TO_ID.
     */
    public static MpSvrMsgHis getLastestSvgNoHis(long contactId) {
        MpSvrMsgHis mpMsgHis = null;
        try {
            QueryBuilder<MpSvrMsgHis, String> builder = VPClient.getDao(MpSvrMsgHis.class).queryBuilder();
            Where<MpSvrMsgHis, String> where = builder.where();
            where.or(where.and(where.eq("FROM_ID", contactId), where.eq(
                            "TO_ID", VPClient.getUserId())),
                    where.and(where.eq("FROM_ID", VPClient.getUserId()),
                            where.eq("TO_ID", contactId)));

            /*** 先获取总的条数 ***/
            long count = builder.setCountOf(true).countOf();
            if (count > 0) {
                count--;
                /*** 获取最后一条Msg ***/
                builder = VPClient.getDao(MpSvrMsgHis.class).queryBuilder();
                where = builder.where();
                where.or(where.and(where.eq("FROM_ID", contactId), where.eq(
                                "TO_ID", VPClient.getUserId())),
                        where.and(where.eq("FROM_ID", VPClient.getUserId()),
                                where.eq("TO_ID", contactId)));

                mpMsgHis = builder.offset(count).limit(1L).orderByRaw("rowid")
                        .queryForFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpMsgHis;
    }

    /**
     * 根据id序号删除单对单消息
     */
    public static void deleteSingleMsgHisById(long contactId) {
        // Deletes every MpMsgHis row sent from the contact to the current user or back; the
        // argument is matched against FROM_ID and TO_ID. A zero id skips the delete.
        if (contactId != 0) {
            try {
                DeleteBuilder<MpMsgHis, String> builder = VPClient.getDao(MpMsgHis.class).deleteBuilder();
                Where<MpMsgHis, String> where = builder.where();
                where.or(where.and(where.eq("FROM_ID", contactId), where.eq(
                                "TO_ID", VPClient.getUserId())),
                        where.and(where.eq("FROM_ID", VPClient.getUserId()),
                                where.eq("TO_ID", contactId)));
                builder.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first physical file row whose CLIENT_ID matches, or null when none match or the
     * query fails.
     */
    public static MpPhysicalFiles getMpPhysicalFilesByClientId(String clientId) {
        MpPhysicalFiles mpPhysicalFiles = null;
        try {
            QueryBuilder<MpPhysicalFiles, String> builder = VPClient.getDao(MpPhysicalFiles.class).queryBuilder();
            Where<MpPhysicalFiles, String> where = builder.where();
            where.eq("CLIENT_ID", clientId);

            mpPhysicalFiles = builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpPhysicalFiles;
    }

    /**
     * 根据id序号删除群组消息
     */

    public static void deleteGroupMsgHisById(long groupId) {
        // Deletes every message of the group, matched on GROUP_ID; a zero group id skips the
        // delete.
        if (groupId != 0) {
            try {
                DeleteBuilder<MpGroupMsgHis, String> builder = VPClient.getDao(MpGroupMsgHis.class).deleteBuilder();
                Where<MpGroupMsgHis, String> where = builder.where();
                where.eq("GROUP_ID", groupId);
                builder.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first MpGroups row for the group id, or null when there is none or the query
     * fails.
     */
    public static MpGroups getGroupsByGroupId(long groupId) {
        MpGroups mpGroups = null;
        try {
            QueryBuilder<MpGroups, String> builder = VPClient.getDao(MpGroups.class).queryBuilder();
            Where<MpGroups, String> where = builder.where();
            where.eq("GROUP_ID", groupId);

            mpGroups = builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpGroups;
    }


    /**
     * Finds one unread group message that mentions the current user or everyone. GROUP_ID must
     * match, IS_READ must be "N", SPECIAL_FLAG must be 1, 3 or 5, and the content must contain a
     * mention token. Returns null when no row matches.
     */
    public static MpGroupMsgHis getAtGroupMsgByGroupId(long groupId) {
        MpGroupMsgHis mpGroupMsgHis = null;
        try {
            QueryBuilder<MpGroupMsgHis, String> builder = VPClient.getDao(MpGroupMsgHis.class).queryBuilder();
            Where<MpGroupMsgHis, String> where = builder.where();
            where.and(where.eq("GROUP_ID", groupId),
                    where.eq("IS_READ", "N"),
                    where.or(where.eq("SPECIAL_FLAG", 1), where.eq("SPECIAL_FLAG", 3), where.eq("SPECIAL_FLAG", 5)),
                    where.or(where.like("MESSAGE_CONTENT", "%@[" + VPClient.getUserId() + "!" + VPClient.getInstance().getCurrentUser().userName + "] %"), where.like("MESSAGE_CONTENT", "%@[0!" + VPClient.getInstance().getApplicationContext().getString(R.string.message_group_at_all) + "] %")));
            mpGroupMsgHis = builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpGroupMsgHis;
    }

    /**
     * Returns the first MpAppHisV row whose APP_ID matches, or null.
     */
    public static MpAppHisV getMpAppHisV(long appId) {
        MpAppHisV mpAppHisV = null;
        try {
            QueryBuilder<MpAppHisV, String> builder = VPClient.getDao(MpAppHisV.class).queryBuilder();
            Where<MpAppHisV, String> where = builder.where();
            where.eq("APP_ID", appId);

            mpAppHisV = builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpAppHisV;
    }

    /**
     * Same lookup as getMpAppHisV, but matched on APP_HIS_ID.
     */
    public static MpAppHisV getMpAppHisVByHisId(long appHisId) {
        MpAppHisV mpAppHisV = null;
        try {
            QueryBuilder<MpAppHisV, String> builder = VPClient.getDao(MpAppHisV.class).queryBuilder();
            Where<MpAppHisV, String> where = builder.where();
            where.eq("APP_HIS_ID", appHisId);

            mpAppHisV = builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpAppHisV;
    }


    /**
     * Returns every group row. On failure it returns null rather than an empty list, so callers
     * must check for null.
     */
    public static List<MpGroups> getGroupsList() {
        List<MpGroups> list = null;
        try {
            QueryBuilder<MpGroups, String> builder = VPClient.getDao(MpGroups.class).queryBuilder();
            list = builder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Looks up a conversation by its GROUP_ID column rather than by C_ID; a zero id returns null
     * without a query.
     */
    public static MpConversationHis getMpConversationHisByGroupId(long groupId) {
        MpConversationHis mpConversationHis = null;
        if (groupId != 0) {
            try {
                QueryBuilder<MpConversationHis, String> builder = VPClient.getDao(MpConversationHis.class)
                        .queryBuilder();
                Where<MpConversationHis, String> where = builder.where();
                where.eq("GROUP_ID", groupId);

                mpConversationHis = builder.queryForFirst();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mpConversationHis;
    }

    /**
     * 删除会话的消息配置(通过clientId清理)
     */
    public static void deleteMsgConfig(long contactId, String moduleType) {
        // The MpMsgConfig key uses the same moduleType_contactId format as the conversation C_ID,
        // e.g. "SINGLE" and 15 give "SINGLE_15". The early return needs both a zero contact id and
        // an empty module type. With only one of them missing, the delete still runs on the key
        // built from what was passed.
        if (contactId == 0
                && TextUtils.isEmpty(moduleType)) {
            return;
        }
        try {
            DeleteBuilder<MpMsgConfig, String> builder = VPClient.getDao(MpMsgConfig.class)
                    .deleteBuilder();
            Where<MpMsgConfig, String> where = builder.where();
            where.eq("CLIENT_ID", moduleType + "_" + contactId);
            builder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the rows with the given MSG_ID from the message table chosen by msgHis's module type
     * and returns how many were removed. The bean supplies only the module type. Returns 0 for a
     * non-positive id, a null bean, an empty module type or a failure.
     */
    public static int deleteMsgHis(AbstractMsgHis msgHis, long msgId) {
        int count = 0;
        if (msgId <= 0
                || msgHis == null
                || StringUtils.isNullOrEmpty(msgHis.moduleType)) {
            return count;
        }
        try {
            Class clz = VPIMClient.getInstance()
                    .getChatMouduleTypeManager().getMouduleClass(msgHis.moduleType);
            DeleteBuilder builder = VPClient.getDao(clz)
                    .deleteBuilder();
            @SuppressWarnings("rawtypes")
            Where where = builder.where();
            where.eq("MSG_ID", msgId);
            count = builder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Deletes the message that msgHis.sourceId refers to, from the table of msgHis's own module
     * type, and returns the number of rows removed.
     */
    public static int deleteWithRawalMsgHis(AbstractMsgHis msgHis) {
        int count = 0;
        if (msgHis == null
                || StringUtils.isNullOrEmpty(msgHis.moduleType)
                || StringUtils.isNullOrEmpty(msgHis.sourceId)) {
            return count;
        }

        // Parsing happens outside the try, so a sourceId that is not a decimal long throws
        // NumberFormatException to the caller instead of returning 0.
        long msgId = Long.parseLong(msgHis.sourceId);
        try {
            Class clz = VPIMClient.getInstance()
                    .getChatMouduleTypeManager().getMouduleClass(msgHis.moduleType);
            DeleteBuilder builder = VPClient.getDao(clz)
                    .deleteBuilder();
            @SuppressWarnings("rawtypes")
            Where where = builder.where();
            where.eq("MSG_ID", msgId);
            count = builder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Applies the same watermark rule as the message-stamp readers to the newest non-null
     * INVITATION_DATE, as epoch milliseconds, stored under a per-user GROUP_MAX_INVITATION_DATE_
     * key.
     */
    public static long getMaxInvitationDate() {
        long time = 0;
        try {
            MpGroupInvitation groupInvitation = (MpGroupInvitation) VPClient.getDao(MpGroupInvitation.class).queryBuilder()
                    .orderBy("INVITATION_DATE", false)
                    .where().isNotNull("INVITATION_DATE")
                    .queryForFirst();
            if (groupInvitation != null) {
                time = groupInvitation.invitationDate.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        long localTime = SharedPreferencesUtils.getLong("GROUP_MAX_INVITATION_DATE_" + VPClient.getUserId(), 0);
        if (time >= localTime) {
            SharedPreferencesUtils.setLong("GROUP_MAX_INVITATION_DATE_" + VPClient.getUserId(), time);
        } else {
            time = localTime;
        }
        return time;
    }

    /**
     * 根据id序号删除公众号消息
     */
    public static void deleteSvrNoMsgHisById(long contactId) {
        // Service-message counterpart of the one-to-one delete: removes all rows exchanged in
        // either direction between the contact and the current user. A zero id skips it.
        if (contactId != 0) {
            try {
                DeleteBuilder<MpSvrMsgHis, String> builder = VPClient.getDao(MpSvrMsgHis.class).deleteBuilder();
                Where<MpSvrMsgHis, String> where = builder.where();
                where.or(where.and(where.eq("FROM_ID", contactId), where.eq(
                                "TO_ID", VPClient.getUserId())),
                        where.and(where.eq("FROM_ID", VPClient.getUserId()),
                                where.eq("TO_ID", contactId)));
                builder.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Menus are matched by comparing SERVICE_ID with the app id; null is returned on failure.
     */
    public static List<MpServiceMenus> getServiceMenusByAppId(long appId) {
        List<MpServiceMenus> list = null;
        try {
            QueryBuilder<MpServiceMenus, String> builder = VPClient.getDao(MpServiceMenus.class).queryBuilder();
            Where<MpServiceMenus, String> where = builder.where();
            where.eq("SERVICE_ID", appId);
            list = builder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Replaces the stored menus of one service: every row with the first element's serviceId is
     * deleted, then the whole list is saved as one batch. Elements with a different serviceId are
     * saved, but their old menus are not removed.
     */
    public static void saveServiceMenusByAppId(List<MpServiceMenus> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        try {
            DeleteBuilder<MpServiceMenus, String> builder = VPClient.getDao(MpServiceMenus.class).deleteBuilder();
            Where<MpServiceMenus, String> where = builder.where();
            where.eq("SERVICE_ID", list.get(0).serviceId);
            builder.delete();
            // The delete runs before and outside the batch transaction, and saveListData2DataBase
            // catches its own errors, so a failed save leaves that service with no stored menus.
            saveListData2DataBase(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * An id of 0 returns null without a query; otherwise this returns the first MpMsgHis row with
     * that MSG_ID.
     */
    public static MpMsgHis getMpMsgHisByMsgId(long msgId) {
        MpMsgHis mpMsgHis = null;
        if (msgId == 0) {
            return mpMsgHis;
        }
        try {
            QueryBuilder<MpMsgHis, String> builder = VPClient.getDao(MpMsgHis.class).queryBuilder();
            Where<MpMsgHis, String> where = builder.where();
            where.eq("MSG_ID", msgId);

            mpMsgHis = builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpMsgHis;
    }

    /**
     * Group-table counterpart of the MSG_ID lookup, with the same zero guard.
     */
    public static MpGroupMsgHis getMpGroupMsgHisByMsgId(long msgId) {
        MpGroupMsgHis mpGroupMsgHis = null;
        if (msgId == 0) {
            return mpGroupMsgHis;
        }
        try {
            QueryBuilder<MpGroupMsgHis, String> builder = VPClient.getDao(MpGroupMsgHis.class).queryBuilder();
            Where<MpGroupMsgHis, String> where = builder.where();
            where.eq("MSG_ID", msgId);

            mpGroupMsgHis = builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpGroupMsgHis;
    }

    /**
     * Service-table counterpart of the MSG_ID lookup, with the same zero guard.
     */
    public static MpSvrMsgHis getMpSvrMsgHisByMsgId(long msgId) {
        MpSvrMsgHis mpSvrMsgHis = null;
        if (msgId == 0) {
            return mpSvrMsgHis;
        }
        try {
            QueryBuilder<MpSvrMsgHis, String> builder = VPClient.getDao(MpSvrMsgHis.class).queryBuilder();
            Where<MpSvrMsgHis, String> where = builder.where();
            where.eq("MSG_ID", msgId);

            mpSvrMsgHis = builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpSvrMsgHis;
    }

    /**
     * All four conditions are joined with AND, so rows with a null CLIENT_ID are never returned. A
     * zero group or user id, or an empty item, returns null without a query.
     */
    public static MpGroupPreference getMpGroupPreference(long groupId, String item, long userId) {
        MpGroupPreference preference = null;
        if (groupId == 0
                || StringUtils.isNullOrEmpty(item)
                || userId == 0) {
            return preference;
        }
        try {
            QueryBuilder<MpGroupPreference, String> builder = VPClient.getDao(MpGroupPreference.class).queryBuilder();
            Where<MpGroupPreference, String> where = builder.where();
            where.eq("GROUP_ID", groupId).and()
                    .eq("PREFERENCE_ITEM", item).and()
                    .isNotNull("CLIENT_ID").and()
                    .eq("OWNER_USER_ID", userId);

            preference = builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return preference;
    }

    /**
     * Returns true when no MpReadMediaMsg row exists for the client id and false when one does, so
     * after addReadMediaMsg(id) it returns false for that id. Ids accepted by StringUtils.isMobile
     * always give false. A failed query leaves the result null, so it returns true.
     */
    public static boolean isReadMediaMsg(String clientId) {
        if (StringUtils.isMobile(clientId)) {
            return false;
        }
        MpReadMediaMsg readMediaMsg = null;
        try {
            QueryBuilder<MpReadMediaMsg, String> builder = VPClient.getDao(MpReadMediaMsg.class).queryBuilder();
            Where<MpReadMediaMsg, String> where = builder.where();
            where.eq("CLIENT_ID", clientId);
            readMediaMsg = builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return readMediaMsg == null;
    }

    /**
     * Records the client id so that isReadMediaMsg returns false for it afterwards. Ids accepted
     * by StringUtils.isMobile are never recorded, matching the same check in isReadMediaMsg.
     */
    public static void addReadMediaMsg(String clientId) {
        if (StringUtils.isMobile(clientId)) {
            return;
        }
        MpReadMediaMsg readMediaMsg = new MpReadMediaMsg();
        readMediaMsg.clientId = clientId;
        try {
            VPClient.getDao(MpReadMediaMsg.class).createOrUpdate(readMediaMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes all menus of the service. Unlike the other id-based helpers here, it has no zero
     * guard, so 0 is passed to the delete as is.
     */
    public static void deleteServiceMenu(long serviceId) {
        try {
            DeleteBuilder<MpServiceMenus, String> builder = VPClient.getDao(MpServiceMenus.class).deleteBuilder();
            Where<MpServiceMenus, String> where = builder.where();
            where.eq("SERVICE_ID", serviceId);
            builder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first member row with the given MEMBER_SOURCE_ID; a zero id returns null without
     * a query.
     */
    public static MpMeetingMember getMpMeetingMemberBySourceId(long memberSourceId) {
        MpMeetingMember mpMeetingMember = null;
        if (memberSourceId == 0) {
            return mpMeetingMember;
        }
        try {
            QueryBuilder<MpMeetingMember, String> builder = VPClient.getDao(MpMeetingMember.class).queryBuilder();
            Where<MpMeetingMember, String> where = builder.where();
            where.eq("MEMBER_SOURCE_ID", memberSourceId);

            mpMeetingMember = builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpMeetingMember;
    }

    /**
     * Returns only the first member row of the meeting, not all its members; a zero id returns
     * null.
     */
    public static MpMeetingMember getMpMeetingMemberByMeetingId(long meetingId) {
        MpMeetingMember mpMeetingMember = null;
        if (meetingId == 0) {
            return mpMeetingMember;
        }
        try {
            QueryBuilder<MpMeetingMember, String> builder = VPClient.getDao(MpMeetingMember.class).queryBuilder();
            Where<MpMeetingMember, String> where = builder.where();
            where.eq("MEETING_ID", meetingId);

            mpMeetingMember = builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpMeetingMember;
    }

    /**
     * Returns the first MpMeetings row with the meeting id; a zero id returns null without a
     * query.
     */
    public static MpMeetings getMpMeetingsrByMeetingId(long MeetingId) {
        MpMeetings mpMeetings = null;
        if (MeetingId == 0) {
            return mpMeetings;
        }
        try {
            QueryBuilder<MpMeetings, String> builder = VPClient.getDao(MpMeetings.class).queryBuilder();
            Where<MpMeetings, String> where = builder.where();
            where.eq("MEETING_ID", MeetingId);

            mpMeetings = builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpMeetings;
    }

    /**
     * TextUtils.isEmpty covers both null and "", so either one returns null without a query.
     */
    public static MpGroupMsgHis getMpGroupMsgHisByClientId(String clientId) {
        MpGroupMsgHis mpGroupMsgHis = null;
        if (TextUtils.isEmpty(clientId)) {
            return mpGroupMsgHis;
        }
        try {
            QueryBuilder<MpGroupMsgHis, String> builder = VPClient.getDao(MpGroupMsgHis.class).queryBuilder();
            Where<MpGroupMsgHis, String> where = builder.where();
            where.eq("CLIENT_ID", clientId);

            mpGroupMsgHis = builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpGroupMsgHis;
    }


}
