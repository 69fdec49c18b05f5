/*
 * Immutable cell data for the single-chat info grid; SingleMemberListAdapter reads the id to spot
 * the add button and shows the name and avatar.
 */
package com.dorlaria.chat.bean;

/**
 * 聊天信息页成员格子：id 为 -1 时表示“创建群聊”按钮。
 */
public class MemberBean {
    private long id;
    private String type;
    private String name;
    private String avatar;

    public MemberBean(long id, String type, String name, String avatar) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.avatar = avatar;
    }

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
