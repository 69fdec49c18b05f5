/*
 * Receives push-SDK callbacks: data messages, the client id, and several events that are ignored
 * here. A data payload is parsed as JSON and checked for three commands: clearing data, read
 * receipts and new friends. Each is handled and ends the call. Any other payload, including one
 * that fails to parse, goes to onMessage. A new client id is stored and, if a user is logged in,
 * sent with the user's id through VPClient.sendRequest.
 */
package com.dorlaria.msg;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.dorlaria.app.VPClient;
import com.dorlaria.chat.manager.ReadMsgManager;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.event.ContactEvent;
import com.dorlaria.contact.utils.CommUtil;
import com.dorlaria.contact.utils.Constant;
import com.dorlaria.interfaces.PushMessageOffLine;
import com.dorlaria.utils.ChatConstance;
import com.dorlaria.utils.ClearDataUtils;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 个推消息服务
 */
public class MyPushMessageService extends GTIntentService {

    /**
     * SharedPreferences key under which the latest push client id is stored.
     */
    public static final String PUSH_CLIENT_ID = "pushClientId";

    public MyPushMessageService() {
    }


    @Override
    public void onReceiveServicePid(Context context, int i) {

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        byte[] payload = gtTransmitMessage.getPayload();
        // Substitutes an empty array for a null payload, so the log line is still written.
        LogUtils.e("tag", "---getuiPush:" + new String(payload == null ? new byte[0] : payload) + "");
        if (payload != null) {
            String data = new String(payload);
            if (data != null) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    //判断是否是需要清数据
                    if ("CLEAN".equalsIgnoreCase(jsonObject.optString("actionId"))
                            && "CLEAN_DATA".equalsIgnoreCase(jsonObject.optString("actionCategory"))) {
                        // A missing actionData object or userId throws JSONException, and the
                        // catch below turns that into a fall-through to onMessage.
                        long userId = jsonObject.getJSONObject("actionData").getLong("userId");
                        ClearDataUtils.clearData(this, userId);
                        return;
                    }

                    if ("MSG".equalsIgnoreCase(jsonObject.optString("actionId"))
                            && "receipt".equalsIgnoreCase(jsonObject.optString("actionCategory"))) {
                        ReadMsgManager.getInstance().onReceiveMessage();
                        return ;
                    }

                    // Matched on actionId alone, with no category check. The flag is saved before
                    // the ContactEvent is posted.
                    if (ChatConstance.ORDER_MSG_NEWFRIEND.equalsIgnoreCase(jsonObject.optString("actionId"))) {
                        CommUtil.saveNewFriendState(true);
                        EventBus.getDefault().post(new ContactEvent(Constant.EVENT_BUS_CODE_NEW_FRIEND));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached for unmatched commands and for payloads that fail JSON parsing.
            onMessage(context, data);
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtils.e("tag", "-----------------------------------clientId:" + clientid + "-----------------------------------");
        if (!StringUtils.isNullOrEmpty(clientid) && VPClient.getInstance().getApplicationContext() != null) {
            SharedPreferencesUtils.setString(PUSH_CLIENT_ID,clientid);
        }
        // Without a logged-in user the id is only stored, and this class does not send it again
        // after a later login.
        if (VPClient.getInstance().getCurrentUser() != null && !StringUtils.isNullOrEmpty(clientid)) {
            long userId = VPClient.getUserId();
            VPClient.sendRequest(48, new Object[]{"userId", userId, "pushChannelId", clientid});
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    private void onMessage(Context context, String message) {
        // The raw message goes to the application only when VPClient has no instance and the
        // application implements PushMessageOffLine. The dispatcher below is notified in every
        // case, but with null rather than the message.
        if(VPClient.getInstance() == null && (getApplication() instanceof PushMessageOffLine)) {
            ((PushMessageOffLine) getApplication()).hasNewMessage(message);
        }
        VPIMClient.getInstance().getPushMessageDispatcher().onReceiveMessage(null);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }
}
