/*
 * Sends chat messages, revocations, forwards and read marks as server requests, and handles the
 * replies on the main thread. For a send, the message and the caller's flag are kept under the
 * message clientId, which is also the request flag. The reply or request error looks up that entry
 * and sets the send state, then finish saves the message, updates the conversation, refreshes the
 * list and posts the result event. Revoke and forward replies only trigger a sync, and read-mark
 * replies are not handled.
 */
package com.dorlaria.chat.util;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.bean.MsgCallBackEvent;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息的发送、撤回、转发和已读标记。发送结果以 MsgCallBackEvent（"S" 成功 / "E" 失败）广播，flag 为调用方给的标记。
 */
public class MsgRequestManager {

    /** 发送消息：msg, userId, clientType */
    public static final int REQUEST_SEND_MSG = 407;
    /** 撤回消息：msgId, userId, moduleType */
    public static final int REQUEST_REVOKE_MSG = 408;
    /** 转发消息：msgId, userId, moduleType, contacts */
    public static final int REQUEST_FORWARD_MSG = 409;
    /** 已读标记：msgStamp, userId, clientType, moduleType, contactId */
    public static final int REQUEST_READ_FLAG = 410;

    /**
     * 发送中的消息：clientId -> {消息, flag}
     */
    protected Map<String, Object[]> sendingMsg = new HashMap<>();

    public MsgRequestManager() {
        EventBus.getDefault().register(this);
    }

    public void sendMessage(AbstractMsgHis his, long userId, String flag) {
        if (his == null) {
            return;
        }
        // The pending mark is set before the request, and finish removes it on both success and
        // failure.
        VPIMClient.getInstance().addPendingMsg(his.clientId);
        sendingMsg.put(his.clientId, new Object[]{his, flag});
        VPClient.sendRequest(his.clientId, REQUEST_SEND_MSG, "msg", his, "userId", userId, "clientType", "MOBILE");
    }

    public void revokeMessage(long msgId, long userId, String moduleType) {
        VPClient.sendRequest(REQUEST_REVOKE_MSG, "msgId", msgId, "userId", userId, "moduleType", moduleType);
    }

    public void forwardMsg(long msgId, long userId, String moduleType, List<SelectedModel> contacts) {
        VPClient.sendRequest(REQUEST_FORWARD_MSG, "msgId", msgId, "userId", userId, "moduleType", moduleType, "contacts", contacts);
    }

    public void setReadFlag(long msgStamp, long userId, String clientType, String moduleType, long contactId) {
        VPClient.sendRequest(REQUEST_READ_FLAG, "msgStamp", msgStamp, "userId", userId, "clientType", clientType,
                "moduleType", moduleType, "contactId", contactId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RequestCompleteEvent event) {
        if (event.what == REQUEST_SEND_MSG) {
            JSONObject json = toJson(event.response);
            // Success needs errCode "S", in any case. A non-JSON reply or any other code goes to
            // onSendError with the reply's errMsg, if there is one.
            if (json != null && "S".equalsIgnoreCase(json.optString("errCode"))) {
                Object[] sending = sendingMsg.remove(String.valueOf(event.requestFlag));
                if (sending == null) {
                    return;
                }
                AbstractMsgHis his = (AbstractMsgHis) sending[0];
                // 服务器保存后的消息带回 msgId、msgStamp
                JSONObject msg = json.optJSONObject("msg");
                if (msg != null) {
                    // Fields missing from the reply keep the message's current values.
                    his.msgId = msg.optLong("msgId", his.msgId);
                    his.msgStamp = msg.optLong("msgStamp", his.msgStamp);
                }
                his.sendState = "NORMAL";
                finish(his, "S", (String) sending[1], null);
            } else {
                onSendError(String.valueOf(event.requestFlag), json == null ? null : json.optString("errMsg"));
            }
        } else if (event.what == REQUEST_REVOKE_MSG || event.what == REQUEST_FORWARD_MSG) {
            // 撤回通知和转发出的消息由同步带回
            VPIMClient.getInstance().syncUnreadMessage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RequestErrorEvent event) {
        if (event.what == REQUEST_SEND_MSG) {
            onSendError(String.valueOf(event.requestFlag), event.errMsg);
        }
    }

    /**
     * This is the failure path for both a bad reply and a request error, and removing the entry
     * first makes it run only once per send.
     */
    protected void onSendError(String clientId, String errMsg) {
        Object[] sending = sendingMsg.remove(clientId);
        if (sending == null) {
            return;
        }
        AbstractMsgHis his = (AbstractMsgHis) sending[0];
        his.sendState = "ERROR";
        finish(his, "E", (String) sending[1], errMsg);
    }

    /**
     * This is the shared ending for success and failure. Every send therefore ends with its
     * pending mark removed, the message saved and a MsgCallBackEvent posted, and listeners see the
     * already updated sendState.
     */
    protected void finish(AbstractMsgHis his, String result, String flag, String errMsg) {
        VPIMClient.getInstance().removePendingMsg(his.clientId);
        DBSyncHandler.push(8, his);
        VPIMClient.getInstance().getConversationManager().updateConversionDate(his);
        VPIMClient.getInstance().refreshMessageList();
        EventBus.getDefault().post(new MsgCallBackEvent(result, flag, errMsg, his));
    }

    /**
     * Replies may arrive as a JSONObject or a Map. Anything else yields null, which the send
     * handler treats as a failure.
     */
    protected JSONObject toJson(Object response) {
        if (response instanceof JSONObject) {
            return (JSONObject) response;
        } else if (response instanceof Map) {
            return new JSONObject((Map) response);
        }
        return null;
    }
}
