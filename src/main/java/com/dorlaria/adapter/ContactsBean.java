/*
 * Holds a contact's name and its upper-cased spelling from CharacterParser.getSelling, computed
 * once in the constructor.
 */
package com.dorlaria.adapter;

import com.dorlaria.contact.utils.CharacterParser;

/**
 * 选人列表的联系人：姓名及其拼音（首字母为分组）
 */
public class ContactsBean {
    public String name;
    public String pinyin;

    public ContactsBean(String name) {
        this.name = name;
        this.pinyin = new CharacterParser().getSelling(name).toUpperCase();
    }
}
