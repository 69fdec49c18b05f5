/*
 * Static helpers that run ORMLite queries, counts, deletes and updates against the DAO that
 * VPClient.getDao returns for an entity class. Conditions come in as flat varargs: the Simple
 * methods take name/value pairs that are ANDed as equality tests, and the WithOperator methods
 * take name/value/operator-code triplets. Those codes are mapped onto ORMLite Where calls. Most
 * methods catch every exception, print it and return null, 0, -1 or nothing, so callers see
 * failure only as those values. saveTopicMsg chains a query, a delete and a create to keep one
 * topic row per user and group.
 */
package com.dorlaria.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpGroupMsgHis;
import com.dorlaria.beans.gen.MpGroupTopicMsgHis;

import java.sql.SQLException;
import java.util.List;

public class DAOUtils {

    /**
     * Operator codes read from the third slot of each triplet by the WithOperator methods. A code
     * outside 0–9 falls through to the equality branch, the same as DAO_OPERATOR_EQ.
     */
    public static final int DAO_OPERATOR_LE = 5;
    public static final int DAO_OPERATOR_GE = 3;
    public static final int DAO_OPERATOR_GT = 2;
    public static final int DAO_OPERATOR_LT = 4;
    public static final int DAO_OPERATOR_EQ = 0;
    public static final int DAO_OPERATOR_NE = 1;
    public static final int DAO_OPERATOR_LIKE = 6;
    public static final int DAO_OPERATOR_IN = 7;
    public static final int DAO_OPERATOR_NULL = 8;
    public static final int DAO_OPERATOR_NOT_NULL = 9;

    /**
     * Picks the ORMLite in overload by runtime type. An Iterable or an Object array supplies the
     * IN list, and any other value is passed as a single varargs element, so a scalar 5 yields
     * "key IN (5)". The returned Where is ignored by the callers here, and SQLException propagates
     * to them.
     */
    private static Where whereIn(Where where, String key, Object value) throws SQLException {
        if (value instanceof Iterable) {
            return where.in(key, (Iterable) value);
        }
        if (value instanceof Object[]) {
            return where.in(key, (Object[]) value);
        }
        return where.in(key, value);
    }

    /**
     * 查询第一条数据 根据指定字段
     */
    public static Object queryDataSimple4First(Class clzz, Object... params) {
        // Delegates to queryDataSimple, so null comes back both when no row matches and when the
        // query failed (queryDataSimple then returns null); the caller cannot tell these apart.
        List list = queryDataSimple(clzz, params);
        if (list != null && list.size() != 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Same first-row rule as queryDataSimple4First, but over operator triplets. A malformed
     * triplet list makes queryDataWithOperator fail, which also ends here as null.
     */
    public static Object queryDataWithOperator4First(Class clzz, Object... params) {
        List list = queryDataWithOperator(clzz, params);
        if (list != null && list.size() != 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * 统计数据条数
     * 根据指定字段
     */
    public static long countDataSimple(Class clzz, Object... params) {
        // Stays 0 when anything below throws, so a result of 0 means either no matching rows or a
        // failed count.
        long count = 0;
        try {
            Dao dao = VPClient.getDao(clzz);
            // With no conditions the whole table is counted.
            if (params != null && params.length > 0) {
                QueryBuilder queryBuilder = dao.queryBuilder();
                Where where = queryBuilder.where();
                String key = null;
                // Walks name/value pairs: even indexes hold column names, odd indexes hold values.
                // For example ("groupId","g1","read",0) gives groupId = 'g1' AND read = 0. A
                // trailing name without a value is stored in key but never added to the clause.
                for (int i = 0; i < params.length; i++) {
                    int yu = i % 2;
                    if (yu == 0) {
                        key = params[i].toString();
                    } else {
                        // Only index 1 is an odd index below 2, so the first pair opens the clause
                        // directly. Every later pair is prefixed with and(), which is what joins
                        // it to the clauses already built.
                        if (i < 2) {
                            where.eq(key, params[i]);
                        } else {
                            where.and().eq(key, params[i]);
                        }
                    }
                }
                // Turns the select into a COUNT(*) statement, which is the form
                // dao.countOf(PreparedQuery) runs.
                queryBuilder.setCountOf(true);
                PreparedQuery preparedQuery = queryBuilder.prepare();
                count = dao.countOf(preparedQuery);
            } else {
                count = dao.countOf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public static long countDataWithOperator(Class clzz, Object... params) {
        long count = 0;
        try {
            Dao dao = VPClient.getDao(clzz);
            if (params != null && params.length > 0) {
                QueryBuilder queryBuilder = dao.queryBuilder();
                Where where = queryBuilder.where();
                for (int i = 0; i < params.length; i++) {
                    // Triplets sit at indexes 0, 3, 6, and so on; only those key slots do work,
                    // and the value and operator slots are read relative to them.
                    int yu = i % 3;
                    if (yu == 0) {
                        String key = params[i].toString();
                        int operator;
                        // The operator may arrive boxed as Integer or Long. Any other type fails
                        // the Long cast, and a null fails at intValue. A params length that is not
                        // a multiple of 3 makes params[i + 2] go out of bounds. Each of these is
                        // caught below and the count returns 0.
                        if (params[i + 2] instanceof Integer) {
                            operator = (int) params[i + 2];
                        } else {
                            Long temp = (Long) params[i + 2];
                            operator = temp.intValue();
                        }
                        // Moves i to the value slot. The loop's own increment then lands on the
                        // operator slot (i % 3 == 2), which is skipped, so the next pass starts at
                        // the following key.
                        i++;
                        // After the increment i equals 1 only for the first triplet, so only that
                        // one is added without and().
                        if (i < 3) {
                            switch (operator) {
                                case DAO_OPERATOR_NE:
                                    where.ne(key, params[i]);
                                    break;
                                case DAO_OPERATOR_GT:
                                    where.gt(key, params[i]);
                                    break;
                                case DAO_OPERATOR_GE:
                                    where.ge(key, params[i]);
                                    break;
                                case DAO_OPERATOR_LT:
                                    where.lt(key, params[i]);
                                    break;
                                case DAO_OPERATOR_LE:
                                    where.le(key, params[i]);
                                    break;
                                case DAO_OPERATOR_LIKE:
                                    where.like(key, params[i]);
                                    break;
                                case DAO_OPERATOR_IN:
                                    whereIn(where, key, params[i]);
                                    break;
                                // NULL and NOT_NULL ignore the value, but the slot must still be
                                // present so the triplet stays aligned, e.g. ("deletedAt", null,
                                // 8).
                                case DAO_OPERATOR_NULL:
                                    where.isNull(key);
                                    break;
                                case DAO_OPERATOR_NOT_NULL:
                                    where.isNotNull(key);
                                    break;
                                // Any unrecognised operator code lands here and becomes an
                                // equality test.
                                case DAO_OPERATOR_EQ:
                                default:
                                    where.eq(key, params[i]);
                                    break;
                            }
                        } else {
                            switch (operator) {
                                case DAO_OPERATOR_NE:
                                    where.and().ne(key, params[i]);
                                    break;
                                case DAO_OPERATOR_GT:
                                    where.and().gt(key, params[i]);
                                    break;
                                case DAO_OPERATOR_GE:
                                    where.and().ge(key, params[i]);
                                    break;
                                case DAO_OPERATOR_LT:
                                    where.and().lt(key, params[i]);
                                    break;
                                case DAO_OPERATOR_LE:
                                    where.and().le(key, params[i]);
                                    break;
                                case DAO_OPERATOR_LIKE:
                                    where.and().like(key, params[i]);
                                    break;
                                case DAO_OPERATOR_IN:
                                    // and() is called before whereIn adds the IN clause, so the IN
                                    // clause becomes the right-hand side of the conjunction.
                                    whereIn(where.and(), key, params[i]);
                                    break;
                                case DAO_OPERATOR_NULL:
                                    where.and().isNull(key);
                                    break;
                                case DAO_OPERATOR_NOT_NULL:
                                    where.and().isNotNull(key);
                                    break;
                                case DAO_OPERATOR_EQ:
                                default:
                                    where.and().eq(key, params[i]);
                                    break;
                            }
                        }
                    }
                }
                // Count-of must be set before prepare, because the prepared statement is fixed at
                // that point.
                queryBuilder.setCountOf(true);
                PreparedQuery preparedQuery = queryBuilder.prepare();
                count = dao.countOf(preparedQuery);
            } else {
                count = dao.countOf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 查询数据
     * 根据指定Field
     *
     * @param clzz   类名
     * @param params 条件值，字段名与值交替排列，如 id 123
     */
    public static List queryDataSimple(Class clzz, Object... params) {
        // Null is returned only when an exception was caught; a query that matches nothing gives
        // an empty list.
        List result = null;
        try {
            Dao dao = VPClient.getDao(clzz);
            if (params != null && params.length > 0) {
                QueryBuilder queryBuilder = dao.queryBuilder();
                Where where = queryBuilder.where();
                String key = null;
                for (int i = 0; i < params.length; i++) {
                    int yu = i % 2;
                    if (yu == 0) {
                        key = params[i].toString();
                    } else {
                        if (i < 2) {
                            where.eq(key, params[i]);
                        } else {
                            where.and().eq(key, params[i]);
                        }
                    }
                }
                PreparedQuery preparedQuery = queryBuilder.prepare();
                result = dao.query(preparedQuery);
            } else {
                // No conditions means every row of the table is returned.
                result = dao.queryForAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询数据
     * 根据指定Field 或指定查询操作符
     *
     * @param clzz   类名
     * @param params 条件值，字段名、值、操作符依次排列
     */
    public static List queryDataWithOperatorAndPager(Class clzz, int offset, int limit, String orderField, boolean ascending, Object... params) {
        List result = null;
        try {
            Dao dao = VPClient.getDao(clzz);
            // Builds the same triplet clause as queryDataWithOperator. The empty-params branch
            // below still applies offset, limit and order.
            if (params != null && params.length > 0) {
                QueryBuilder queryBuilder = dao.queryBuilder();
                Where where = queryBuilder.where();
                for (int i = 0; i < params.length; i++) {
                    int yu = i % 3;
                    if (yu == 0) {
                        String key = params[i].toString();
                        int operator;
                        // Same Integer-or-Long operator rule and same length requirement as
                        // countDataWithOperator; a bad triplet list makes the method return null.
                        if (params[i + 2] instanceof Integer) {
                            operator = (int) params[i + 2];
                        } else {
                            Long temp = (Long) params[i + 2];
                            operator = temp.intValue();
                        }
                        i++;
                        // True only for the first triplet (i == 1), which opens the clause without
                        // and().
                        if (i < 3) {
                            switch (operator) {
                                case DAO_OPERATOR_NE:
                                    where.ne(key, params[i]);
                                    break;
                                case DAO_OPERATOR_GT:
                                    where.gt(key, params[i]);
                                    break;
                                case DAO_OPERATOR_GE:
                                    where.ge(key, params[i]);
                                    break;
                                case DAO_OPERATOR_LT:
                                    where.lt(key, params[i]);
                                    break;
                                case DAO_OPERATOR_LE:
                                    where.le(key, params[i]);
                                    break;
                                case DAO_OPERATOR_LIKE:
                                    where.like(key, params[i]);
                                    break;
                                case DAO_OPERATOR_IN:
                                    whereIn(where, key, params[i]);
                                    break;
                                case DAO_OPERATOR_NULL:
                                    where.isNull(key);
                                    break;
                                case DAO_OPERATOR_NOT_NULL:
                                    where.isNotNull(key);
                                    break;
                                case DAO_OPERATOR_EQ:
                                default:
                                    where.eq(key, params[i]);
                                    break;

                            }
                        } else {
                            switch (operator) {
                                case DAO_OPERATOR_NE:
                                    where.and().ne(key, params[i]);
                                    break;
                                case DAO_OPERATOR_GT:
                                    where.and().gt(key, params[i]);
                                    break;
                                case DAO_OPERATOR_GE:
                                    where.and().ge(key, params[i]);
                                    break;
                                case DAO_OPERATOR_LT:
                                    where.and().lt(key, params[i]);
                                    break;
                                case DAO_OPERATOR_LE:
                                    where.and().le(key, params[i]);
                                    break;
                                case DAO_OPERATOR_LIKE:
                                    where.and().like(key, params[i]);
                                    break;
                                case DAO_OPERATOR_IN:
                                    // and() is evaluated before whereIn so the IN test is joined
                                    // to the earlier clauses.
                                    whereIn(where.and(), key, params[i]);
                                    break;
                                case DAO_OPERATOR_NULL:
                                    where.and().isNull(key);
                                    break;
                                case DAO_OPERATOR_NOT_NULL:
                                    where.and().isNotNull(key);
                                    break;
                                case DAO_OPERATOR_EQ:
                                default:
                                    where.and().eq(key, params[i]);
                                    break;
                            }
                        }
                    }
                }
                // Paging and ordering are applied with or without conditions.
                queryBuilder.offset(offset).limit(limit).orderBy(orderField, ascending);
                PreparedQuery preparedQuery = queryBuilder.prepare();
                result = dao.query(preparedQuery);
            } else {
                // Paging without conditions: offset 20 and limit 10 return the 21st to 30th rows
                // in orderField order, ascending or descending by the flag.
                result = dao.query(dao.queryBuilder().offset(offset).limit(limit).orderBy(orderField, ascending).prepare());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除实体
     */
    public static void deleteEntity(Object t) {
        try {
            // The DAO is chosen by the entity's runtime class. A null entity fails at getClass,
            // and the exception is only printed.
            Dao dao = VPClient.getDao(t.getClass());
            dao.delete(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除数据
     * 根据指定Field
     *
     * @param clzz   类名
     * @param params 条件值，字段名与值交替排列，如 id 123
     */
    public static void deleteDataSimple(Class clzz, Object... params) {
        try {
            Dao dao = VPClient.getDao(clzz);
            // With no conditions nothing is deleted. An empty params list does not clear the
            // table; clearAllData does that.
            if (params != null && params.length > 0) {
                DeleteBuilder deleteBuilder = dao.deleteBuilder();
                Where where = deleteBuilder.where();
                String key = null;
                for (int i = 0; i < params.length; i++) {
                    int yu = i % 2;
                    if (yu == 0) {
                        key = params[i].toString();
                    } else {
                        if (i < 2) {
                            where.eq(key, params[i]);
                        } else {
                            where.and().eq(key, params[i]);
                        }
                    }
                }
                // The prepared delete removes every row matching the ANDed pairs, not just the
                // first.
                PreparedDelete preparedQuery = deleteBuilder.prepare();
                dao.delete(preparedQuery);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询数据
     * 根据指定Field 或指定查询操作符
     *
     * @param clzz   类名
     * @param params 条件值，字段名、值、操作符依次排列
     */
    public static List queryDataWithOperator(Class clzz, Object... params) {
        List result = null;
        try {
            Dao dao = VPClient.getDao(clzz);
            if (params != null && params.length > 0) {
                QueryBuilder queryBuilder = dao.queryBuilder();
                Where where = queryBuilder.where();
                // Example: ("age", 18, 3, "name", "A%", 6) gives age >= 18 AND name LIKE 'A%'. At
                // i = 0 the operator is read from params[2], and i becomes 1 for the ge call. At i
                // = 3 it is read from params[5], and i becomes 4 for and().like.
                for (int i = 0; i < params.length; i++) {
                    int yu = i % 3;
                    if (yu == 0) {
                        String key = params[i].toString();
                        int operator;
                        // A non-Integer operator must be a Long, and the length must be a multiple
                        // of 3. Otherwise the exception is caught and null is returned.
                        if (params[i + 2] instanceof Integer) {
                            operator = (int) params[i + 2];
                        } else {
                            Long temp = (Long) params[i + 2];
                            operator = temp.intValue();
                        }
                        i++;
                        // True only for the first triplet; later ones are chained with and().
                        if (i < 3) {
                            switch (operator) {
                                case DAO_OPERATOR_NE:
                                    where.ne(key, params[i]);
                                    break;
                                case DAO_OPERATOR_GT:
                                    where.gt(key, params[i]);
                                    break;
                                case DAO_OPERATOR_GE:
                                    where.ge(key, params[i]);
                                    break;
                                case DAO_OPERATOR_LT:
                                    where.lt(key, params[i]);
                                    break;
                                case DAO_OPERATOR_LE:
                                    where.le(key, params[i]);
                                    break;
                                case DAO_OPERATOR_LIKE:
                                    where.like(key, params[i]);
                                    break;
                                case DAO_OPERATOR_IN:
                                    whereIn(where, key, params[i]);
                                    break;
                                case DAO_OPERATOR_NULL:
                                    where.isNull(key);
                                    break;
                                case DAO_OPERATOR_NOT_NULL:
                                    where.isNotNull(key);
                                    break;
                                case DAO_OPERATOR_EQ:
                                default:
                                    where.eq(key, params[i]);
                                    break;

                            }
                        } else {
                            switch (operator) {
                                case DAO_OPERATOR_NE:
                                    where.and().ne(key, params[i]);
                                    break;
                                case DAO_OPERATOR_GT:
                                    where.and().gt(key, params[i]);
                                    break;
                                case DAO_OPERATOR_GE:
                                    where.and().ge(key, params[i]);
                                    break;
                                case DAO_OPERATOR_LT:
                                    where.and().lt(key, params[i]);
                                    break;
                                case DAO_OPERATOR_LE:
                                    where.and().le(key, params[i]);
                                    break;
                                case DAO_OPERATOR_LIKE:
                                    where.and().like(key, params[i]);
                                    break;
                                case DAO_OPERATOR_IN:
                                    whereIn(where.and(), key, params[i]);
                                    break;
                                case DAO_OPERATOR_NULL:
                                    where.and().isNull(key);
                                    break;
                                case DAO_OPERATOR_NOT_NULL:
                                    where.and().isNotNull(key);
                                    break;
                                case DAO_OPERATOR_EQ:
                                default:
                                    where.and().eq(key, params[i]);
                                    break;
                            }
                        }
                    }
                }
                PreparedQuery preparedQuery = queryBuilder.prepare();
                result = dao.query(preparedQuery);
            } else {
                result = dao.queryForAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 执行原生sql
     */
    public static void executeRawSQL(String sql) {
        try {
            // DummyTable's DAO serves only as the route to the database connection. The SQL text
            // runs as given and may touch any table. Errors are printed, and no row count or
            // result is returned.
            Dao dao = VPClient.getDao(DummyTable.class);
            dao.executeRaw(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储实体
     * 操作类型：
     *   1  创建
     *   16 不存在时创建
     *   8  创建或更新
     *   2  更新
     *   4  删除
     *   32 清空表后创建
     */
    public static void saveEntity(Object t, int entityOperatorType) {
        try {
            Dao dao = VPClient.getDao(t.getClass());
            // Codes are compared one by one. A code not in the list matches no branch, so nothing
            // is written and no error is reported. A null entity fails earlier, at getClass.
            if (entityOperatorType == 1) {
                dao.create(t);
            } else if (entityOperatorType == 16) {
                dao.createIfNotExists(t);
            } else if (entityOperatorType == 8) {
                dao.createOrUpdate(t);
            } else if (entityOperatorType == 4) {
                dao.delete(t);
            } else if (entityOperatorType == 2) {
                dao.update(t);
            } else if (entityOperatorType == 32) {
                // The table for the entity's class is cleared through VPClient before create, so
                // the clear cannot remove the row just inserted.
                if (t != null) {
                    VPClient.getInstance().clearBizTable(t.getClass());
                    dao.create(t);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询单个
    public static Object getEntity(Class clzz, long id) {
        Object obj = null;
        try {
            Dao dao = VPClient.getDao(clzz);
            // The long id is boxed before lookup. The result is null when no row has that id or
            // when the lookup throws.
            obj = dao.queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static Object getEntity(Class clzz, String id) {
        Object obj = null;
        try {
            Dao dao = VPClient.getDao(clzz);
            // Same lookup for tables whose id is a string; null covers both a missing row and a
            // failure.
            obj = dao.queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    //查询
    public static List queryForEQ(Class clzz, String column, Object value) {
        List list = null;
        try {
            Dao dao = VPClient.getDao(clzz);
            // Returns rows whose column equals value, or null if the query threw.
            list = dao.queryForEq(column, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //查询所有
    public static List queryForAll(Class clzz) {
        List list = null;
        try {
            Dao dao = VPClient.getDao(clzz);
            list = dao.queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //查询
    public static List queryColumnIn(Class clzz, String column, Object[] objs) {
        List list = null;
        try {
            Dao dao = VPClient.getDao(clzz);
            QueryBuilder queryBuilder = dao.queryBuilder();
            // Each element of objs becomes one IN value, so {1, 2} matches column IN (1, 2).
            PreparedQuery preparedQuery = queryBuilder.where().in(column, objs).prepare();
            list = dao.query(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //更新字段
    public static void uploadColoumns(Class clzz, String whereName, Object whereValue, Object... updateValues) {
        try {
            Dao dao = VPClient.getDao(clzz);
            UpdateBuilder builder = dao.updateBuilder();
            // Only rows where whereName equals whereValue are changed. For example ("id", 5,
            // "name", "A", "age", 3) sets name = 'A' and age = 3 where id = 5.
            builder.where().eq(whereName, whereValue);
            String columnName = null;
            // updateValues alternates column name and new value, like the Simple pairs. A trailing
            // name without a value is never applied.
            for (int i = 0; i < updateValues.length; i++) {
                if (i % 2 == 0) {
                    columnName = updateValues[i].toString();
                } else {
                    builder.updateColumnValue(columnName, updateValues[i]);
                }
            }
            // The number of updated rows is discarded, so callers cannot see how many rows
            // changed.
            builder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*****消息的特殊处理*******/
    /**
     * 添加Topic消息
     * 新插入一条topic消息前，要把以前的同一个Topic消息删除
     */
    public static void saveTopicMsg(MpGroupMsgHis mpGroupMsgHis) {
        // Only messages whose type is "TOPIC", in any letter case, are stored. There is no try
        // here, so a null msgType throws NullPointerException to the caller.
        if (mpGroupMsgHis != null && mpGroupMsgHis.msgType.equalsIgnoreCase("TOPIC")) {
            Class entity = MpGroupTopicMsgHis.class;
            String topicFlagName = "TOPICID";
            //一个Topic只保留一条记录，所以在添加的时候，把以前的删除
            String topicFlagValue = VPClient.getUserId() + "_" + mpGroupMsgHis.groupId;
            // Only the first row with this key is fetched and deleted, so a single call removes at
            // most one earlier row.
            MpGroupTopicMsgHis mpGroupTopicMsgHis = (MpGroupTopicMsgHis) DAOUtils.queryDataSimple4First(entity, topicFlagName, topicFlagValue);
            if (mpGroupTopicMsgHis != null) {
                DAOUtils.deleteEntity(mpGroupTopicMsgHis);
            }
            // Deletion runs before creation. If create then fails, the error is only printed, and
            // the old row is already gone.
            MpGroupTopicMsgHis newTopic = MpGroupTopicMsgHis.cast2MpGroupTopicMsgHis(mpGroupMsgHis);
            DAOUtils.saveEntity(newTopic, 1);
        }
    }

    /**
     * Deletes only rows whose CONTENT column is not null and keeps rows where it is null. A class
     * without that column makes the delete throw, which returns -1.
     */
    public static int deleteAllData(Class clazz){
        try{
            Dao dao = VPClient.getDao(clazz);
            DeleteBuilder deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().isNotNull("CONTENT");
            // Returns the number of rows deleted; -1 below means an exception, not an empty table.
            return deleteBuilder.delete();
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * No where clause is set, so every row of the table is deleted. The count is returned, or -1
     * if the delete threw.
     */
    public static int clearAllData(Class clazz){
        try{
            Dao dao = VPClient.getDao(clazz);
            DeleteBuilder deleteBuilder = dao.deleteBuilder();
            return deleteBuilder.delete();
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }
}
