/*
 * Carries the chosen language code in a final field for EventBus subscribers.
 */
package com.dorlaria.chat.bean;

/**
 * 切换界面语言事件（EventBus），language 如 "LANGUAGE_CHINESE"、"LANGUAGE_ENGLISH"。
 */
public class LanguageSwitchEvent {
    public final String language;

    public LanguageSwitchEvent(String language) {
        this.language = language;
    }
}
