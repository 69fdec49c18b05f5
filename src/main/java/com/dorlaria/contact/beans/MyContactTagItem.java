/*
 * Plain public-field holder; LocalGroupAdapter reads tagName and num for display.
 */
package com.dorlaria.contact.beans;

/**
 * 本地分组（联系人标签）列表的一行：标签名与成员数。
 */
public class MyContactTagItem {
    public String tagName;
    public int num;
    public String clientId;
    public long ownerUserId;
    public long tagId;
}
