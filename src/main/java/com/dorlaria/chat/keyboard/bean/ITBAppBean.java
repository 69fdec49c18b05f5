/*
 * Parsed plugin entry: its type, implementing class, grid icon and title, and its config_item
 * list.
 */
package com.dorlaria.chat.keyboard.bean;

import android.graphics.drawable.Drawable;

import com.dorlaria.chat.bean.ChatConfigParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入栏“更多”面板中一个插件的配置（res/xml/itb_app_type 的 app-type）
 */
public class ITBAppBean {
    private String type;
    /**
     * ITBLayout creates this class by reflection with a no-argument constructor and casts it to
     * IITBAppDetail; a failure skips only this plugin.
     */
    private String className;
    private Drawable icon;
    private String title;
    /**
     * Starts empty and is filled in place through the getter.
     */
    private List<ChatConfigParams> configParams = new ArrayList<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ChatConfigParams> getConfigParams() {
        return configParams;
    }
}
