/*
 * Handles the in-app meeting broadcast by reading the MpSvrMsgHis stored under the "meetingbean"
 * extra, the same key as MessageHandlerUtil.MESSAGEINTENT. Reply messages go to EventBus
 * subscribers as an ACCEPT callback. Incoming calls either open MeetingRespondActivity or, when
 * the shared call state shows a call in progress or connected, get a busy answer through
 * MessageHandlerUtil.sendBuyPush. Messages with an empty moduleType are ignored.
 */
package com.dorlaria.meeting.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.xiaoyu.bean.MeetingMessageType;
import com.android.xiaoyu.bean.MessageContent;
import com.dorlaria.beans.gen.MpSvrMsgHis;
import com.dorlaria.chat.bean.MsgCallBackEvent;
import com.dorlaria.meeting.activity.MeetingRespondActivity;
import com.dorlaria.meeting.util.MessageHandlerUtil;

import org.greenrobot.eventbus.EventBus;

public class MeetingBroadCastReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle b = intent.getExtras();
        // Senders must attach the message under this key, because the bundle and the message are
        // used without null checks.
        MpSvrMsgHis his =  (MpSvrMsgHis) b.getSerializable("meetingbean");

        if (!TextUtils.isEmpty(his.moduleType)) {
            //【回执会议消息单独非常重要】
            if (his.msgType.equalsIgnoreCase("MEETINGRESPOND")) {
                MsgCallBackEvent evnet = new MsgCallBackEvent("MS", "flage", "ACCEPT", his);
                EventBus.getDefault().post(evnet);
            } else if (his.msgType.equalsIgnoreCase("MEETINGCALL")) { //新建会议
                // MEETING_MSG_CALL_STATE is shared static state read here; a new call is shown
                // only when it is neither processing nor connected.
                if (!MeetingMessageType.MEETING_MSG_CALL_STATE.equalsIgnoreCase(MeetingMessageType.MEETING_MSG_CALL_STATE_PROCESSING)
                        && !MeetingMessageType.MEETING_MSG_CALL_STATE.equalsIgnoreCase(MeetingMessageType.MEETING_MSG_CALL_STATE_CONNECTED)) {
                    String messageContent = his.messageContent;
                    if (!TextUtils.isEmpty(messageContent)) {
                        MessageContent bean = MessageHandlerUtil.turnToMessageContent(messageContent);

                        if (bean != null && !TextUtils.isEmpty(bean.meetingRemark) && bean.meetingRemark.equalsIgnoreCase("APPOINTMENT")) {
                            //预约会议不予理睬
                        } else if (bean != null) {
                            // The duration is in minutes. For example, beginDate 1,000,000 and
                            // duration 30 give 1,000,000 + 30·60·1000 = 2,800,000 ms, and after
                            // that moment the dialog is skipped.
                            long endTime = bean.beginDate + bean.duration * 60L * 1000L;
                            if (endTime >= System.currentTimeMillis()) {// 大于当前时间才显示对话框
                                Intent intent1 = new Intent(context, MeetingRespondActivity.class);
                                // NEW_TASK is required to start an activity from a receiver's
                                // context.
                                intent1.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Passing the same bundle on gives the activity the message under
                                // the same key.
                                intent1.putExtras(b);
                                context.startActivity(intent1);
                            }
                        }
                    }
                } else {//如果会议正在进行中就会给发送一条会议正忙的消息
                    MessageHandlerUtil.sendBuyPush(his);
                }
            }
        }
    }
}
