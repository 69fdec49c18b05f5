package com.dorlaria.chat.bean;

/**
 * 配置文件 search-type 节点，结构与 MsgTypeBean 相同。
 */
public class SearchTypeBean extends MsgTypeBean {
}
