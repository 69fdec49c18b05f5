package com.dorlaria.db;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步数据库队列：请求按提交顺序在一个后台线程上执行，操作码与 DBSyncHandler 相同。
 */
public class DBHandlerQueue {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * op 为操作码（1 新增、2 更新、4 删除、8 新增或更新、16 不存在时新增、32 清表后新增），
     * data 为实体、实体列表、SQL 字符串或已包装好的 DBHandleWrapper。
     */
    public void push(int op, Object data) {
        DBHandleRunnable runnable = new DBHandleRunnable();
        if (data instanceof String || data instanceof DBHandleWrapper) {
            runnable.wrapper = data;
        } else {
            runnable.wrapper = new DBHandleWrapper(op, data);
        }
        executor.execute(runnable);
    }
}
