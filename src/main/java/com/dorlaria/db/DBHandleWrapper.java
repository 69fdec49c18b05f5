package com.dorlaria.db;

/**
 * 一次数据库操作请求：opType 为操作码（1 新增、2 更新、4 删除、8 新增或更新、16 不存在时新增、
 * 32 清表后新增），data 为实体、实体列表或 SQL 字符串，callback 在操作执行后回调。
 */
public class DBHandleWrapper {
    public int opType;
    public Object data;
    public DBCallback callback;

    public DBHandleWrapper() {
    }

    public DBHandleWrapper(int opType, Object data) {
        this.opType = opType;
        this.data = data;
    }

    public interface DBCallback {
        void callback(int opType, Object data);
    }
}
