/*
 * Contract that each conversation module implements. It names the module's table, entity class and
 * activity, and resolves the contact a message belongs to. It also builds notification text,
 * unread counts and LongSparseArray maps of the latest message per group.
 */
package com.dorlaria.chat.interfaces;

import android.support.v4.util.LongSparseArray;

import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.bean.ChatConfigParams;

import java.util.List;

/**
 * 一种会话模块（单聊、群聊、服务号……），由 res/xml/module_type 配置
 */
public interface IMsgMouduleTypeDetail {

    /**
     * Receives the config_item entries listed under this module's configuration entry.
     */
    void init(List<ChatConfigParams> configParams);

    /** 模块类型名，如 SINGLE */
    String getMouduleTypeName();

    /** 消息实体类 */
    Class getMouduleTypeClass();

    String getMouduleTypeClassName();

    String getMouduleTypeTableName();

    /** 该模块的一个空消息实体 */
    AbstractMsgHis getMsgHisBeanClass();

    /** 消息所属会话的对方 id */
    long getContactId(AbstractMsgHis bean);

    String getContactType(AbstractMsgHis bean);

    String getNotifyTitle(AbstractMsgHis bean);

    String getNotifyContent(AbstractMsgHis bean);

    /** 打开该模块会话的界面 */
    Class getActivity();

    long getUnReadCount(long contactId);

    String getToType();

    /** 收到消息时调用，返回需要提醒的消息，不提醒返回 null */
    AbstractMsgHis broadcastMessage(AbstractMsgHis bean);

    void resetUnReadState(List<? extends AbstractMsgHis> list);

    /** 按会话分组，每个会话保留最新的一条 */
    LongSparseArray getConversationLastestMsg(List list);

    LongSparseArray getNoticicationLastestMsg(LongSparseArray conversationLastMsg);

    LongSparseArray getNoticeMsgArrays(List<? extends AbstractMsgHis> list);
}
