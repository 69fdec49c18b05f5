package com.dorlaria.beans;

import java.util.Map;

/**
 * 积分页的一个入口：图标、名称（资源 id）、要打开的 Activity 类名及其 Intent 参数。
 */
public class PointItem {
    public int icon;
    public int name;
    public String activity;
    public Map<String, Object> params;
}
