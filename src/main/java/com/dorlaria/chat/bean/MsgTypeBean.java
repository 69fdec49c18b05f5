/*
 * Holds one parsed msg-type entry; the module and search type beans reuse this same shape.
 */
package com.dorlaria.chat.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置文件 msg-type 节点：类型名、处理类的类名及其 config_item 列表。
 */
public class MsgTypeBean {
    private String type;
    private String className;
    /**
     * Starts empty and is never replaced, and the getter returns this same list, so a parser fills
     * it in place.
     */
    private List<ChatConfigParams> configParams = new ArrayList<ChatConfigParams>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public List<ChatConfigParams> getConfigParams() {
        return configParams;
    }
}
