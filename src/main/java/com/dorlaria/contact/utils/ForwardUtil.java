/*
 * ORMLite queries on the local database through VPClient.getDao, for picking a forward target.
 * They return conversation history, or the contacts and groups that match a filter key. Each
 * method returns null when a query throws, after logging it. The two search methods also return
 * null for an empty key, so callers must handle null as well as empty lists.
 */
package com.dorlaria.contact.utils;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.beans.gen.MpGroups;

import java.sql.SQLException;
import java.util.List;

/**
 * 转发工具
 */
public class ForwardUtil {

    /**
     * 获取会话列表
     *
     * @return
     */
    public static List<MpConversationHis> getConversatoinList() {
        List<MpConversationHis> items = null;
        try {
            Dao<MpConversationHis, Integer> dao = VPClient.getDao(MpConversationHis.class);
            // Pinned rows (IS_TOP = 'Y') come first, then SEQ_NO ascending, then SEND_DATE newest
            // first. Only GROUP and USER conversations are included.
            items = dao.queryBuilder().
                    orderByRaw("IS_TOP is 'Y' desc").
                    orderByRaw("SEQ_NO asc").
                    orderBy("SEND_DATE", false).
                    where().in("CONTACT_TYPE", "GROUP", "USER").
                    query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * 获取联系人
     *
     * @param fitterKey
     * @return
     */
    public static List<MpContactsV> getContactList(String fitterKey, int limit) {
        List<MpContactsV> contacts = null;
        // An empty or null key skips the query and returns null.
        if (!TextUtils.isEmpty(fitterKey)) {
            try {
                Dao<MpContactsV, Integer> dao = VPClient.getDao(MpContactsV.class);
                QueryBuilder<MpContactsV, Integer> builder = dao.queryBuilder();
                // A limit of 0 or below means no row limit.
                if (limit > 0) {
                    builder.limit(limit);
                }
                Where<MpContactsV, Integer> where = builder.where();
                // All four terms must hold: type USER or FLLOW_USER, owned by the current user,
                // status "A", and the key found in the name, pinyin name or short name. The pinyin
                // and short-name fields are also checked with the upper-cased key, so "zs" also
                // matches "ZS". The key goes into LIKE as-is, so % or _ in it act as wildcards.
                contacts = where.and(
                        where.or(where.eq("CONTACT_TYPE", "USER"), where.eq("CONTACT_TYPE", "FLLOW_USER")),
                        where.eq("OWNER_ID", VPClient.getUserId()),
                        where.eq("CONTAT_STATUS", "A"),
                        where.or(where.like("CONTACT_NAME", "%" + fitterKey + "%"),
                                where.like("CONTACT_PY_NAME", "%" + fitterKey + "%"),
                                where.like("CONTACT_SHORT_NAME", "%" + fitterKey + "%"),
                                where.like("CONTACT_PY_NAME", "%" + fitterKey.toUpperCase() + "%"),
                                where.like("CONTACT_SHORT_NAME", "%" + fitterKey.toUpperCase() + "%"))).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return contacts;
    }

    /**
     * 获取群组
     *
     * @param fitterKey
     * @param limit
     * @return
     */
    public static List<MpGroups> getGroupsList(String fitterKey, int limit) {
        List<MpGroups> groups = null;
        if (!TextUtils.isEmpty(fitterKey)) {
            try {
                Dao<MpGroups, Integer> dao = VPClient.getDao(MpGroups.class);
                QueryBuilder<MpGroups, Integer> builder = dao.queryBuilder();
                if (limit > 0) {
                    builder.limit(limit);
                }
                // Newest groups first. Only status "A" groups whose name contains the key are
                // returned.
                builder.orderBy("CREATION_DATE", false);
                groups = builder.where().eq("GROUP_STATUS", "A").and().like("GROUP_NAME", "%" + fitterKey + "%").query();

            } catch (Exception e) {
                // Catches any Exception, not only SQLException, and returns null in that case.
                e.printStackTrace();
            }
        }
        return groups;
    }

}
