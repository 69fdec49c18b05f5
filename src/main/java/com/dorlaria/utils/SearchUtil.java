/*
 * Local search over contacts, chat history, groups and public accounts. Each search method catches
 * any exception from its query, prints it, and returns what it has collected so far, which is an
 * empty list when nothing was read. Contact and group searches build ORMLite queries from builder
 * conditions. Message searches concatenate raw SQL and read each row's string columns by position
 * into SearchMsgBean. The first searchMsgs lists one summary per conversation, and the overload
 * taking a SearchMsgBean lists the matching messages inside one conversation, using its
 * moduleType, fromId, toId and groupId.
 */
package com.dorlaria.utils;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.SearchMsgBean;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.contact.utils.CharacterParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索工具
 */
public class SearchUtil {

    /**
     * Keeps only the last two slash-separated segments, so "Head/Sales/East" becomes "Sales/East".
     * split drops trailing empty strings, so "Sales/" has one segment and is returned unchanged. A
     * null name throws.
     */
    public static String getTwoDepName(String depName) {
        if (depName.contains("/")) {
            String[] _depName = depName.split("/");
            if (_depName.length > 1) {
                depName = _depName[_depName.length - 2] + "/" + _depName[_depName.length - 1];
            }
        }
        return depName;
    }

    /**
     * 搜索联系人信息
     * <p>
     * 按拼音、简称或名称匹配
     */
    public static List<MpContactsV> searchColleages(String search, long limits) {
        List<MpContactsV> list = new ArrayList<MpContactsV>();
        try {
            if (!TextUtils.isEmpty(search)) {
                search = search.replaceAll("'", "''");
                QueryBuilder<MpContactsV, String> qb = VPClient.getDao(MpContactsV.class).queryBuilder();
                // The eq calls run first as arguments, and and/or then combine them into
                // CONTACT_TYPE = 'USER' AND (pinyin = s OR short name = s OR name = s). Matching
                // is whole-value equality, not substring. orderBy with false sorts CONTACT_NAME
                // descending.
                Where<MpContactsV, String> where = qb.limit(limits).orderBy("CONTACT_NAME", false).where();
                where.and(where.eq("CONTACT_TYPE", "USER"), where.or(
                        where.eq("CONTACT_PY_NAME", search)
                        , where.eq("CONTACT_SHORT_NAME", search)
                        , where.eq("CONTACT_NAME", search)));
                list = where.query();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 分页搜索联系人信息
     * <p>
     * 按拼音、简称或名称匹配
     */
    public static List<MpContactsV> searchColleages(String search, int pageCount, long pageSize) {
        List<MpContactsV> list = new ArrayList<MpContactsV>();
        try {
            if (!TextUtils.isEmpty(search)) {
                search = search.replaceAll("'", "''");
                QueryBuilder<MpContactsV, String> qb = VPClient.getDao(MpContactsV.class).queryBuilder();
                // pageCount starts at 1, so page 3 with pageSize 20 skips the first 40 rows and
                // reads the next 20. The product is computed as a long because pageSize is a long.
                Where<MpContactsV, String> where = qb.limit(pageSize).offset((pageCount - 1) * pageSize).orderBy("CONTACT_NAME", false).where();
                where.and(where.eq("CONTACT_TYPE","USER"), where.or(
                        where.eq("CONTACT_PY_NAME", search)
                        , where.eq("CONTACT_SHORT_NAME", search)
                        , where.eq("CONTACT_NAME", search)));

                // Uses the same conditions and descending name order as the single-limit overload,
                // so pages follow that list's order.
                list = where.query();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns one summary per conversation whose text messages contain serchstr, newest first,
     * merged by dealMsgData. The result is cut to the first pageSize entries when pageSize is
     * above zero; zero or a negative value returns all of them.
     */
    public static List<SearchMsgBean> searchMsgs(String serchstr, int pageSize) {
        List<SearchMsgBean> list = new ArrayList<SearchMsgBean>();
        try {
            if (!TextUtils.isEmpty(serchstr)) {
                serchstr = serchstr.replaceAll("'", "''");
                // The first subquery takes one-to-one rows not sent by the current user, grouped
                // by from_id. The second takes rows not addressed to the user, grouped by to_id.
                // The third takes group-chat rows, grouped by group_id. Each carries the newest
                // msg_stamp and the match count. UNION drops identical rows, and the outer query
                // sorts everything by stamp, newest first. The select order fixes the column
                // indexes read below.
                String querySql = "select * from" +
                        " (select max(msg_stamp) as msg_stamp,from_id,to_id,group_id,module_type,count(*) as messageCount from MP_MSG_HIS " +
                        " where msg_type = 'TEXT' and DISPLAY_TEXT like '%" + serchstr + "%' and from_id != " + VPClient.getInstance().getUserId() +
                        " group by from_id union " +
                        "select max(msg_stamp) as msg_stamp,from_id,to_id,group_id,module_type,count(*) as messageCount from MP_MSG_HIS " +
                        " where msg_type = 'TEXT' and DISPLAY_TEXT like '%" + serchstr + "%' and to_id != " + VPClient.getInstance().getUserId() +
                        " group by to_id union " +
                        "select max(msg_stamp) as msg_stamp,from_id,to_id,group_id,module_type,count(*) as messageCount from MP_GROUP_MSG_HIS "
                        + " where msg_type = 'TEXT' and DISPLAY_TEXT like '%" + serchstr + "%'"
                        + " group by group_id) order by msg_stamp desc";
                GenericRawResults<String[]> lis = VPClient.getInstance().getDao(MpMsgHis.class).queryRaw(querySql);
                List<String[]> strList = lis.getResults();
                if (strList != null && strList.size() > 0) {
                    for (String[] sl : strList) {
                        if (sl != null && sl.length > 0) {
                            SearchMsgBean bean = new SearchMsgBean();
                            // Columns 0-5 are stamp, from, to, group, module type and count. A
                            // null or empty value leaves that bean field at its default.
                            if (!TextUtils.isEmpty(sl[0])) {
                                // A value that fails to parse jumps to the catch below and ends
                                // the loop. Beans added before it are still merged and returned.
                                bean.msgStamp = Long.parseLong(sl[0]);
                            }
                            if (!TextUtils.isEmpty(sl[1])) {
                                bean.fromId = Long.parseLong(sl[1]);
                            }
                            if (!TextUtils.isEmpty(sl[2])) {
                                bean.toId = Long.parseLong(sl[2]);
                            }
                            if (!TextUtils.isEmpty(sl[3])) {
                                bean.groupId = Long.parseLong(sl[3]);
                            }
                            bean.moduleType = sl[4];
                            if (!TextUtils.isEmpty(sl[5])) {
                                bean.msgCount = Integer.parseInt(sl[5]);
                            }
                            list.add(bean);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<SearchMsgBean> resultList = dealMsgData(list);
        if (pageSize > 0 && resultList.size() > pageSize) {
            // subList is only a view of resultList, so it is copied into a standalone list.
            // Example: 12 summaries with pageSize 5 return the first five.
            return new ArrayList<SearchMsgBean>(resultList.subList(0, pageSize));
        }
        return resultList;
    }

    /**
     * 修改搜索的数据，同一个聊天的放到一个里面
     */
    private static List<SearchMsgBean> dealMsgData(List<SearchMsgBean> list){
        // Walks rows in query order and folds each row into the first kept row with swapped ends
        // (kept fromId equals its toId and kept toId equals its fromId), adding its msgCount.
        // Otherwise the row is kept. Example: a kept row from 5 to 9 with 3 matches and a later
        // row from 9 to 5 with 2 become one row with 5. It keeps the earlier row's stamp, which
        // the query order makes the newer.
        List<SearchMsgBean> resultList=new ArrayList<SearchMsgBean>();
        if(list!=null&&list.size()>0){
            for(SearchMsgBean bean:list){
                if(resultList.size()==0){
                    resultList.add(bean);
                }else{
                    boolean isGroup=false;
                    for(SearchMsgBean result:resultList){
                        if(result!=null&&bean!=null&&result.fromId==bean.toId&&result.toId==bean.fromId){
                            isGroup=true;
                            result.msgCount=result.msgCount+bean.msgCount;
                            break;
                        }
                    }
                    if(!isGroup){
                        resultList.add(bean);
                    }
                }
            }
        }
        return  resultList;
    }

    /**
     * Lists the text messages containing serchstr within the conversation messageInfo describes.
     * For "SINGLE" it reads both directions between fromId and toId; for "GROUP" it reads that
     * group's history; both names are compared case-insensitively. Null info or an empty string
     * returns an empty list.
     */
    public static List<SearchMsgBean> searchMsgs(String serchstr, SearchMsgBean messageInfo) {
        List<SearchMsgBean> list = new ArrayList<SearchMsgBean>();
        if (TextUtils.isEmpty(serchstr) || messageInfo == null) {
            return list;
        }
        try {
            if (!TextUtils.isEmpty(serchstr)) {
                serchstr = serchstr.replaceAll("'", "''");
                String querySql = "";
                Dao<MpMsgHis, Integer> msgDao = VPClient.getInstance().getDao(MpMsgHis.class);
                if ("SINGLE".equalsIgnoreCase(messageInfo.moduleType)) {
                    // UNION merges both directions of the pair and drops exact duplicates. No
                    // ORDER BY is applied, so row order is left to the database.
                    querySql = "select * from (select msg_stamp,from_id,to_id,group_id,module_type,display_text,client_id from MP_MSG_HIS " +
                            " where msg_type = 'TEXT' and display_text like '%" + serchstr + "%' and from_id = " + messageInfo.fromId + " and to_id = " + messageInfo.toId +
                            " union select msg_stamp,from_id,to_id,group_id,module_type,display_text,client_id from MP_MSG_HIS " +
                            " where msg_type = 'TEXT' and display_text like '%" + serchstr + "%' and from_id = " + messageInfo.toId + " and to_id = " + messageInfo.fromId +
                            ")";
                } else if ("GROUP".equalsIgnoreCase(messageInfo.moduleType)) {
                    querySql = "select msg_stamp,from_id,to_id,group_id,module_type,display_text,client_id from MP_GROUP_MSG_HIS " +
                            " where msg_type = 'TEXT' and display_text like '%" + serchstr + "%' and group_id = " + messageInfo.groupId;
                }
                // When moduleType is neither value, querySql is still the empty string here. Any
                // exception from running it is caught below.
                GenericRawResults<String[]> lis = msgDao.queryRaw(querySql);
                List<String[]> strList = lis.getResults();
                if (strList != null && strList.size() > 0) {
                    for (String[] sl : strList) {
                        if (sl != null && sl.length > 0) {
                            SearchMsgBean bean = new SearchMsgBean();
                            // Columns 0-6 follow the select list, ending with display text and
                            // client id. Empty numeric columns keep the bean defaults.
                            if (!TextUtils.isEmpty(sl[0])) {
                                bean.msgStamp = Long.parseLong(sl[0]);
                            }
                            if (!TextUtils.isEmpty(sl[1])) {
                                bean.fromId = Long.parseLong(sl[1]);
                            }
                            if (!TextUtils.isEmpty(sl[2])) {
                                bean.toId = Long.parseLong(sl[2]);
                            }
                            if (!TextUtils.isEmpty(sl[3])) {
                                bean.groupId = Long.parseLong(sl[3]);
                            }
                            bean.moduleType = sl[4];
                            bean.messageContent=sl[5];
                            bean.clientId=sl[6];
                            list.add(bean);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns groups with GROUP_STATUS "A" whose name contains token, newest CREATION_DATE first.
     * At most num are returned when num is above zero.
     */
    public static List<MpGroups> searchGroupsByToken(String token, int num) {
        List<MpGroups> serachGroups = new ArrayList<MpGroups>();
        try {
            Dao<MpGroups, Integer> dao = VPClient.getInstance().getDao(MpGroups.class);
            if (dao != null) {
                QueryBuilder<MpGroups, Integer> qb = dao.queryBuilder();
                if (qb != null) {
                    if (num > 0) {
                        qb.limit(num);
                    }
                    qb.orderBy("CREATION_DATE", false);
                    // eq(...).and() chains the next condition into GROUP_STATUS = 'A' AND
                    // GROUP_NAME LIKE ?, with SelectArg binding the pattern as an argument. An
                    // empty token gives "%%", which matches every group with a non-null name.
                    Where<MpGroups, Integer> where = qb.where().eq("GROUP_STATUS", "A").and();
                    where.like("GROUP_NAME", new SelectArg("%" + token + "%"));
                    serachGroups = where.query();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serachGroups;
    }

    /**
     * Loads every PUBLICNO row in descending APP_HIS_ID order, then filters in Java with
     * String.contains, so matching is case-sensitive. A row matches on its name or on the spelling
     * getSelling returns for it.
     */
    public static List<MpAppHisV> searchPublicNoByToken(String token, int num) {
        List<MpAppHisV> publicNos = new ArrayList<MpAppHisV>();
        if (TextUtils.isEmpty(token)) {
            return publicNos;
        }
        try {
            Dao<MpAppHisV, Integer> dao = VPClient.getInstance().getDao(MpAppHisV.class);
            if (dao != null) {
                QueryBuilder<MpAppHisV, Integer> qb = dao.queryBuilder();
                if (qb != null) {
                    qb.orderBy("APP_HIS_ID", false);
                    Where<MpAppHisV, Integer> where = qb.where().eq("APP_TYPE", "PUBLICNO").and().eq("MODULE_TYPE", "PUBLICNO");
                    List<MpAppHisV> mpAppHisVList = where.query();
                    if (mpAppHisVList != null && mpAppHisVList.size() > 0) {
                        CharacterParser characterParser = new CharacterParser();
                        for (MpAppHisV mpAppHisVBean : mpAppHisVList) {
                            if (mpAppHisVBean == null || TextUtils.isEmpty(mpAppHisVBean.appName)) {
                                continue;
                            }
                            // Only rows whose allowExecute is empty or "Y" (in any case) are
                            // considered.
                            if (TextUtils.isEmpty(mpAppHisVBean.allowExecute) || mpAppHisVBean.allowExecute.equalsIgnoreCase("Y")) {
                                String spell = characterParser.getSelling(mpAppHisVBean.appName);
                                if (!TextUtils.isEmpty(spell)) {
                                    // Example: with num 2 the method returns as soon as the second
                                    // match is added, leaving later rows unchecked.
                                    if (mpAppHisVBean.appName.contains(token) || spell.contains(token)) {
                                        publicNos.add(mpAppHisVBean);
                                        if (num > 0 && publicNos.size() == num) {
                                            return publicNos;
                                        }
                                    } else {
                                        continue;
                                    }
                                } else {
                                    // When no spelling is produced, only the name itself is
                                    // matched.
                                    if (mpAppHisVBean.appName.contains(token)) {
                                        publicNos.add(mpAppHisVBean);
                                        if (num > 0 && publicNos.size() == num) {
                                            return publicNos;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return publicNos;
    }

}
