/*
 * Public-field holder with no behaviour of its own; callers set and read its fields directly.
 */
package com.dorlaria.lmgift.middlewares;

/**
 * 红包详情头部显示的数据
 */
public class LmDetailHeaderDataWrapper {
    public String avatarUrl;
    public String userName;
    public String leaveMsg;
    public String titleString;
    /**
     * 红包个数
     */
    public int lmNumber;
    /**
     * 从发出到领完的毫秒数
     */
    public long second;
}
