package com.dorlaria.chat.bean;

/**
 * 配置文件 module-type 节点，结构与 MsgTypeBean 相同。
 */
public class ModuleTypeBean extends MsgTypeBean {
}
