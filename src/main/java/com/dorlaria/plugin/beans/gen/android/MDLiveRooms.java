/*
 * Serializable read-only holder for a live room's id, login, name and creation time. It has no
 * setters or constructor, so the private fields can be set only through deserialization or
 * reflection.
 */
package com.dorlaria.plugin.beans.gen.android;

import java.io.Serializable;
import java.util.Date;

/**
 * 直播间（请求 1041 返回的 onlist/beforlist/oldlist 数组元素）。
 */
public class MDLiveRooms implements Serializable {
    private String liveId;
    private String login;
    private String name;
    private Date createdAt;

    public String getLiveId() {
        return liveId;
    }

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
