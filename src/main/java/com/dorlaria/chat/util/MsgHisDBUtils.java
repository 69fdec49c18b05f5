/*
 * Queries a module's message table by SQLite rowid, using a table class that comes from the module
 * type. A page of messages is selected by conversation, a rowid bound and optional type and source
 * filters. Each returned row then gets its own rowid through a second lookup by CLIENT_ID.
 */
package com.dorlaria.chat.util;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.manager.VPIMClient;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 按 SQLite rowid（插入顺序）查询某模块的消息记录
 */
public class MsgHisDBUtils {

    public enum CompareType {
        /**
         * These are the SQL comparison operators inserted into the rowid condition.
         */
        GT(">"), LT("<");

        private final String operator;

        CompareType(String operator) {
            this.operator = operator;
        }
    }

    /**
     * 消息在其模块表中的 rowid，找不到时为 0
     */
    public static long getMsgHisRowId(String moduleType, String clientId) {
        try {
            Class clazz = VPIMClient.getInstance().getChatMouduleTypeManager().getMouduleClass(moduleType);
            Dao dao = VPClient.getDao(clazz);
            // The clientId is bound as a parameter, while the table name comes from the class's
            // table config.
            return dao.queryRawValue("SELECT rowid FROM " + DatabaseTableConfig.extractTableName(clazz) + " WHERE CLIENT_ID = ?", clientId);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 与 contactId 的会话中 rowid 在 rowId 之后（GT）或之前（LT）的 msgType 消息，最多 limit 条，
     * 按 rowid 升序或降序（desc）；sourceCode 非空时只取该来源的。结果的 rowid 已填好，出错时返回 null。
     */
    public static List<AbstractMsgHis> getMsgHisListByRowIdWithMsgType(String moduleType, long contactId, long rowId, long limit,
                                                                       CompareType compareType, boolean desc, String msgType, String sourceCode) {
        try {
            Class clazz = VPIMClient.getInstance().getChatMouduleTypeManager().getMouduleClass(moduleType);
            QueryBuilder builder = VPClient.getDao(clazz).queryBuilder();
            Where where = builder.where();
            // Group chats match on GROUP_ID. Otherwise a one-to-one chat covers messages from
            // contactId to the current user and from the user to contactId.
            if ("GROUP".equalsIgnoreCase(moduleType)) {
                where.eq("GROUP_ID", contactId);
            } else {
                long userId = VPClient.getUserId();
                where.or(where.and(where.eq("FROM_ID", contactId), where.eq("TO_ID", userId)),
                        where.and(where.eq("FROM_ID", userId), where.eq("TO_ID", contactId)));
            }
            where.and().raw("rowid " + compareType.operator + " ?", new SelectArg(SqlType.LONG, rowId));
            if (msgType != null) {
                where.and().eq("MSG_TYPE", msgType);
            }
            if (sourceCode != null) {
                where.and().eq("SOURCE_CODE", sourceCode);
            }
            // Paging example: rowId 100, LT, desc true and limit 20 return up to 20 messages with
            // rowid 99 or below, newest first. GT with desc false returns the ones after 100 in
            // order.
            List<AbstractMsgHis> list = builder.orderByRaw(desc ? "rowid DESC" : "rowid").limit(limit).query();
            List<AbstractMsgHis> result = new ArrayList<>();
            for (AbstractMsgHis his : list) {
                // Each row costs one extra query, and a row whose lookup fails gets 0.
                his.rowid = getMsgHisRowId(moduleType, his.clientId);
                result.add(his);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
