/*
 * Mutable holder of the current conversation's contact id and module type; ITBLayout uses the
 * module type to choose which plugins load.
 */
package com.dorlaria.chat.keyboard.bean;

/**
 * 输入栏所在会话：会话对方 id 和模块类型（SINGLE / GROUP / PUBLICNO）
 */
public class ITBActivityInfo {
    private long id;
    private String moduleType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }
}
