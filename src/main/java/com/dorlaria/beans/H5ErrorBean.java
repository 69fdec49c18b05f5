package com.dorlaria.beans;

/**
 * H5 应用页面加载出错时经 EventBus 发出的事件。
 */
public class H5ErrorBean {
    public long appHisId;
    public String description;
}
