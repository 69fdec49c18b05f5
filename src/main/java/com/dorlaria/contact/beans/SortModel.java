/*
 * Plain bean holding one contact row for ContactAdapter, with no validation in its setters.
 */
package com.dorlaria.contact.beans;

/**
 * 通讯录列表的一行：联系人 id、名称、备注名、头像及拼音首字母（"#" 表示非字母）。
 */
public class SortModel {
    private long id;
    private String name;
    private String remarkName;
    private String avatar;
    /**
     * ContactAdapter uses only the first char, uppercased, as the section; null or empty
     * sortLetters falls into the '#' section, the same as a literal "#".
     */
    private String sortLetters;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
