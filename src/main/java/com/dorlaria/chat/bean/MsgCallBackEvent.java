/*
 * Event object carrying an outcome code, the sender's flag, an error message and the related
 * message bean.
 */
package com.dorlaria.chat.bean;

import com.dorlaria.beans.gen.AbstractMsgHis;

/**
 * 消息发送等操作的结果事件（EventBus）：callBackResult 如 "S" 成功、"E" 失败，
 * flag 为发送方给的标记，his 为相关消息。
 */
public class MsgCallBackEvent {
    private String callBackResult;
    private String flag;
    private String errMsg;
    private AbstractMsgHis his;

    /**
     * Leaves every field null; afterwards only the result and the message can be set, because flag
     * and errMsg have no setters.
     */
    public MsgCallBackEvent() {
    }

    public MsgCallBackEvent(String callBackResult, String flag, String errMsg, AbstractMsgHis his) {
        this.callBackResult = callBackResult;
        this.flag = flag;
        this.errMsg = errMsg;
        this.his = his;
    }

    public String getCallBackResult() {
        return callBackResult;
    }

    public void setCallBackResult(String callBackResult) {
        this.callBackResult = callBackResult;
    }

    public String getFlag() {
        return flag;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public AbstractMsgHis getMsgHis() {
        return his;
    }

    public void setHis(AbstractMsgHis his) {
        this.his = his;
    }
}
