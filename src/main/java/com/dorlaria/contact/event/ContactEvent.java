/*
 * Immutable EventBus message; subscribers switch on code and cast object as that code requires.
 */
package com.dorlaria.contact.event;

/**
 * 通讯录内部事件（EventBus）：code 区分事件，object 为附带的数据。
 */
public class ContactEvent {
    private int code;
    /**
     * Stays null when the one-argument constructor is used.
     */
    private Object object;

    public ContactEvent(int code) {
        this.code = code;
    }

    public ContactEvent(int code, Object object) {
        this.code = code;
        this.object = object;
    }

    public int getCode() {
        return code;
    }

    public Object getObject() {
        return object;
    }
}
