/*
 * Serializable record of a group's id, name and owner id. It has getters only and no setters or
 * constructor, so its fields can be filled only reflectively, for example by deserialization.
 */
package com.dorlaria.sie.bean;

import java.io.Serializable;

/**
 * 客服问题群（创建客服问题群接口返回的 group）
 */
public class GroupBean implements Serializable {
    private long groupId;//群id
    private String groupName;//群名称
    private long groupMaster;//群主id

    public long getGroupId() {
        return this.groupId;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public long getGroupMaster() {
        return this.groupMaster;
    }
}
