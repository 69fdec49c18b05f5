/*
 * A plain holder that pairs a message type string with the IChatItemDetail instance kept for it,
 * read and written through getters and setters.
 */
package com.dorlaria.chat.manager;

import com.dorlaria.chat.interfaces.IChatItemDetail;

/**
 * 一种消息类型和显示它的条目
 */
public class ViewConfigItem {
    protected IChatItemDetail cacheItem;
    protected String msgType;

    public IChatItemDetail getCacheItem() {
        return cacheItem;
    }

    public void setCacheItem(IChatItemDetail cacheItem) {
        this.cacheItem = cacheItem;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
}
