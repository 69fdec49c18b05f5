package com.dorlaria.meeting.util;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.xiaoyu.bean.MessageContent;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpSvrMsgHis;
import com.dorlaria.request.RequestCompleteEvent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeetingStatus {

    private MpSvrMsgHis singleMsg;

    /**
     * isfirst ensures one 621 request forwards singleMsg at most once, even if more 621 responses
     * arrive.
     */
    private boolean isfirst = false;

    public MeetingStatus(MpSvrMsgHis singleMsg) {
        this.singleMsg = singleMsg;
        EventBus.getDefault().register(this);
    }


    public void getMeetingStatus(MpSvrMsgHis his) {
        String messageContent = his.messageContent;
        if (!TextUtils.isEmpty(messageContent)) {
            MessageContent content = MessageHandlerUtil.turnToMessageContent(messageContent);
            isfirst = true;
            // The answer to request 621 arrives asynchronously as a RequestCompleteEvent, which
            // onEventMainThread picks up by this instance as its request flag.
            VPClient.sendRequest(this, 621, new Object[]{"meetingId", content.meetingId});
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object object) {
        // The Object parameter means every posted event arrives here, so the type and the request
        // code are filtered first. Every registered MeetingStatus sees every 621 response and
        // takes only the one to its own request.
        if (object instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) object;
            if (evt.what == 621 && evt.requestFlag == this) {
                HashMap<String, String> map = (HashMap<String, String>) evt.response;
                String needToCall =  map.get("needToCall");
                // The message is forwarded only when the server says "Y", compared
                // case-insensitively.
                if ("Y".equalsIgnoreCase(needToCall) && singleMsg != null && isfirst) {
                    isfirst = false;
                    EventBus.getDefault().unregister(this);
                    handlerMeetingMessage(singleMsg);
                }
            }
        }
    }

    /**
     * This always returns true. The broadcast goes out only when moduleType is non-empty, and
     * setPackage restricts delivery to this app.
     */
    public boolean handlerMeetingMessage(MpSvrMsgHis his) {
        if(!TextUtils.isEmpty(his.moduleType)){
            Bundle bundle = new Bundle();
            bundle.putSerializable(MessageHandlerUtil.MESSAGEINTENT,his);
            Intent intent = new Intent(MessageHandlerUtil.MESSAGEERCIVER);
            intent.setPackage(VPClient.getInstance().getApplicationContext().getPackageName());
            intent.putExtras(bundle);
            VPClient.getInstance().getApplicationContext().sendBroadcast(intent);
        }
        return true;
    }
}
