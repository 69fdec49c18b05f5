/*
 * Single-method callback reporting that a new message of a given type exists.
 */
package com.dorlaria.interfaces;

public interface PushMessageOffLine {
    void hasNewMessage(String type);
}
