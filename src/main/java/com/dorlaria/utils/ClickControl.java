/*
 * Process-wide flag that callers clear and restore around a click to block repeat taps.
 */
package com.dorlaria.utils;

/**
 * 全局点击开关，防止重复点击
 */
public class ClickControl {

    private static ClickControl instance;
    /**
     * Nothing here resets the flag, so any caller that sets it false must set it back to true.
     */
    private boolean clickable = true;

    public static synchronized ClickControl getInstance() {
        if (instance == null) {
            instance = new ClickControl();
        }
        return instance;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
