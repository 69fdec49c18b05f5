/*
 * Immutable name-and-value pair read from one config_item; lists of these are passed to the type
 * handlers' init methods.
 */
package com.dorlaria.chat.bean;

/**
 * 消息/模块类型配置文件中的一个 config_item：name 属性与节点文本。
 */
public class ChatConfigParams {
    private String name;
    private String value;

    public ChatConfigParams(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
