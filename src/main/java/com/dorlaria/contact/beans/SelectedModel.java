/*
 * Plain Serializable bean so a list of selections can travel as an Intent extra; each field is
 * private with a getter and a setter and no checks.
 */
package com.dorlaria.contact.beans;

import java.io.Serializable;

/**
 * 选人页选中的一项（人、部门、群等），以 "contact" 列表经 Intent 返回。
 * type 为类型（如 "USER"），contactId 为对象 id，modelId 为所在数据项的 id。
 */
public class SelectedModel implements Serializable {
    private String type;
    /**
     * contactId and modelId stay 0 until set, so 0 cannot be told apart from an unset id.
     */
    private long contactId;
    private long modelId;
    private String name;
    private String avatar;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public long getModelId() {
        return modelId;
    }

    public void setModelId(long modelId) {
        this.modelId = modelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
