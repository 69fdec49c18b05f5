package com.dorlaria.msg;

import java.util.List;

/**
 * 推送消息接收者，由PushMessageDispatcher按模块类型分发
 */
public interface IPushReceiver {

    /**
     * @param moduleType 模块类型，空串表示仅通知刷新
     * @param msgs       该模块的消息，可为null
     * @return 已处理返回true
     */
    boolean handlePushMsg(String moduleType, List msgs);
}
