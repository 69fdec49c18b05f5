/*
 * Routes meeting messages from the server to the rest of the app and provides helpers for video
 * meetings. dealWithMeetingMessage filters incoming messages and passes each one either to
 * MeetingStatus for a server check or to handlerMeetingMessage. That method updates local meeting
 * data, posts EventBus callbacks and broadcasts the message inside the app. Other methods join
 * calls through NemoSDK, record join and exit times in MpMeetingPresentHis, sync them to the
 * server, parse message bodies and send busy replies.
 */
package com.dorlaria.meeting.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ainemo.sdk.otf.ConnectNemoCallback;
import com.ainemo.sdk.otf.NemoSDK;
import com.android.xiaoyu.bean.MessageContent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpSvrMsgHis;
import com.dorlaria.chat.bean.MsgCallBackEvent;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.chat.util.MsgRequestManager;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.plugin.beans.gen.MpMeetingMember;
import com.dorlaria.plugin.beans.gen.MpMeetingPresentHis;
import com.dorlaria.plugin.beans.gen.MpMeetings;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理每个消息，根据不同模块的消息做不同的分发和处理
 */
public class MessageHandlerUtil {





    //单条消息开启会议
    private static List<MpSvrMsgHis> singleMeetingMsg;
    /**
     * Set by callXiaoyuToMeeting to the content of the meeting most recently dialed.
     */
    private static MessageContent messageEntity;

    /**
     * Extra key for the message in the broadcast bundle; MeetingBroadCastReciver reads the same
     * key.
     */
    public static final String MESSAGEINTENT = "meetingbean";
    /**
     * Broadcast action, sent together with setPackage so that only receivers in this app get it.
     */
    public static final String MESSAGEERCIVER = "messagereceiver";

    public static final String MEETING_PWD = "meeting_pwd";
    public static final String MEETING_NUMBER = "meeting_number";

    /**
     * Fetched from VPIMClient on the first sendMessage call and reused after that.
     */
    private static MsgRequestManager mMsgRequestManager;

    public static void connectNemo(String displayName,String pwd){
        // An empty password falls back to a fixed default, and an empty display name then takes
        // the password, so two empty arguments log in with the default for both. Both callbacks
        // only log the result.
        if(TextUtils.isEmpty(pwd)){
            pwd = "123456";
        }

        if(TextUtils.isEmpty(displayName)){
            displayName = pwd;
        }

        NemoSDK.getInstance().loginExternalAccount(displayName, pwd, new ConnectNemoCallback() {
            @Override
            public void onFailed(int i) {
                Log.e("kecai","-onFailed--kecai-" + i);
            }

            @Override
            public void onSuccess(String s) {
                Log.e("kecai", "-onSuccess--kecai-" + s);
            }
        });
    }

    /**
     * MEETINGCALL messages are not broadcast directly. MeetingStatus first asks the server
     * (request 621) whether the call is still needed. Messages without a moduleType, and those
     * not about a meeting, are skipped; each other message is broadcast once.
     */
    public static void dealWithMeetingMessage(List<MpSvrMsgHis> singleMsg) {
        // Returns before the static field is touched, so an empty batch keeps the previous list.
        if (singleMsg == null || singleMsg.size() == 0) return;

        singleMeetingMsg = singleMsg;
        for (MpSvrMsgHis his : singleMsg) {

            // msgType must be non-null once moduleType is set, because startsWith is called on it.
            if (TextUtils.isEmpty(his.moduleType) || !his.msgType.startsWith("MEETING")) {
                continue;
            }

            if (his.msgType.equalsIgnoreCase("MEETINGCALL")) {
                // Each call message gets its own MeetingStatus, which registers itself on EventBus
                // and broadcasts the message only after the 621 answer says needToCall is Y.
                MeetingStatus meetingStatus = new MeetingStatus(his);
                meetingStatus.getMeetingStatus(his);
            } else {
                // Wrapping the message in a single-item list lets it reuse the batch path.
                handlerMeetingMessage(Collections.singletonList(his));
            }
        }
    }

    public static boolean handlerMeetingMessage(List<MpSvrMsgHis> singleMsg) {

        // Returns false only for a null or empty list; a list whose messages are all skipped still
        // returns true.
        if (singleMsg == null || singleMsg.size() == 0) return false;
        for (MpSvrMsgHis his : singleMsg) {

            if (TextUtils.isEmpty(his.moduleType)) {
                continue;
            }

            String messageContent = his.messageContent;

            // Messages without a body skip the local updates but are still broadcast below.
            if (!TextUtils.isEmpty(messageContent)) {
                MessageContent content = turnToMessageContent(messageContent);
                notifyInfo(his, content);
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable(MESSAGEINTENT, his);
            Intent intent = new Intent(MESSAGEERCIVER);
            intent.setPackage(VPClient.getInstance().getApplicationContext().getPackageName());
            intent.putExtras(bundle);
            VPClient.getInstance().getApplicationContext().sendBroadcast(intent);
        }
        return true;
    }

    /**
     * Requests the participant list (601) and updates the stored meeting status. Only when
     * sourceCode is set does it post a MEETING callback. A DELECTMEMBER source code also deletes
     * the meeting's stored members before a DELECTMEMBERVIDEO event is posted, so subscribers to
     * that event see the cleared data.
     */
    public static void notifyInfo(MpSvrMsgHis his, MessageContent content) {
        //获取参会人员信息
        VPClient.sendRequest(601, new Object[]{"meetingId", content.meetingId, "userId", VPClient.getUserId()});
        saveMeetingInfo(his, content);
        if (his.sourceCode != null) {
            MsgCallBackEvent evnet = new MsgCallBackEvent();
            evnet.setCallBackResult("MEETING");
            evnet.setHis(his);
            EventBus.getDefault().post(evnet);
            //踢除成员
            if (his.sourceCode.equalsIgnoreCase("DELECTMEMBER")) {
               //清除该会议的参会人员
                DAOUtils.deleteDataSimple(MpMeetingMember.class,"MEETING_ID",content.meetingId);

                MsgCallBackEvent evnet2 = new MsgCallBackEvent();
                evnet2.setCallBackResult("DELECTMEMBERVIDEO");
                evnet2.setHis(his);
                EventBus.getDefault().post(evnet2);
            }
        }
    }

    /**
     * Delegates to VPIMClient with the last argument fixed to null.
     */
    public static AbstractMsgHis getDefaultMsgBean(String messageContentClientId, long contactId, long userId, String moduleType, String msgType, long specialFlag, long sendType, String messageContent, String displayText) {
       return  VPIMClient.getInstance().getDefaultMsgBean(messageContentClientId,
                contactId,
                userId,
                moduleType,
                msgType,
                specialFlag,
                sendType,
                messageContent,
                displayText,
                null);
    }

    /**
     * The clientId is marked as pending before the message is sent.
     */
    public static void sendMessage(AbstractMsgHis mpMsgHis) {
        VPIMClient.getInstance().addPendingMsg(mpMsgHis.clientId);
        if(mMsgRequestManager == null){
            mMsgRequestManager = VPIMClient.getInstance().getMsgRequestManager();
        }
        mMsgRequestManager.sendMessage(mpMsgHis, VPClient.getUserId(), mpMsgHis.clientId);
    }

    //会议的回执是点击之后入会
    public static void HandlerCallRespond(Context context, MpSvrMsgHis mpMsgHis) {
        // Accepting a call means joining it right away.
        callXiaoyuToMeeting(mpMsgHis);
    }

    /**
     * presentId is set to meetingId, which gives one presence record per meeting and lets
     * updateMeetingEntity find it by meetingId. A null date leaves its field unset.
     */
    private static void saveMeetingDB(long meetingId, Date joinDate, Date exitDate) {
        MpMeetingPresentHis mpHis = new MpMeetingPresentHis();
        mpHis.userId = VPClient.getUserId();
        mpHis.meetingId = meetingId;
        if (joinDate != null) {
            mpHis.joinDate = joinDate;
        }
        mpHis.presentId = meetingId;
        if (exitDate != null) {
            mpHis.exitDate = exitDate;
        }
        DAOUtils.saveEntity(mpHis, 8);
    }

    private static void callXiaoyuToMeeting(MpSvrMsgHis mpMsgHis) {

        if (mpMsgHis != null) {
            String messageContent = mpMsgHis.messageContent;
            if (!TextUtils.isEmpty(messageContent)) {
                MessageContent content = turnToMessageContent(messageContent);
                messageEntity = content;
                // The join time is stored before dialing, with no exit date yet.
                saveMeetingDB(content.meetingId, new Date(), null);
                // The call uses the external meeting number and password from the message, not the
                // local meetingId.
                NemoSDK.getInstance().makeCall(content.sourceMeetingId, content.sourceMeetingPwd);
            }
        }
    }

    public static void makeCallMeeting(String meetingId,String meetingPwd){
        NemoSDK.getInstance().makeCall(meetingId, meetingPwd);
    }


    /**
     * Never returns null. Keys read with getString or getLong are required. A missing key stops
     * parsing at that point and the method returns the object filled so far. For example, a body
     * without members also lacks ownerName, roomId and the other optional fields read after it.
     */
    public static MessageContent turnToMessageContent(String json) {
        MessageContent content = new MessageContent();

        try {
            JSONObject object = new JSONObject(json);
            content.sourceMeetingId = object.getString("sourceMeetingId");
            content.sourceMeetingPwd = object.getString("sourceMeetingPwd");
            content.meetingAddress = object.getString("meetingAddress");
            content.meetingSubject = object.getString("meetingSubject");
            content.beginDate = object.getLong("beginDate");
            content.meetingOwner = object.getLong("meetingOwner");
            content.sourceMeetingId = object.getString("sourceMeetingId");
            content.creationType = object.getString("creationType");
            content.info = object.getString("info");
            content.creationDate = object.getString("creationDate");
            content.duration = object.getLong("duration");
            content.meetingTags = object.getString("meetingTags");
            // optString with a null fallback stops a missing remark from ending the parse.
            content.meetingRemark = object.optString("meetingRemark", null);
            content.meetingStatus = object.getString("meetingStatus");
            content.meetingId = object.getLong("meetingId");
            content.members = object.getString("members");

            if (object.has("ownerName")) {
                content.ownerName = object.getString("ownerName");
            }
            if (object.has("meetingRemark")) {
                content.meetingRemark = object.getString("meetingRemark");
            }
            if (object.has("responseUserId")) {
                content.responeUserId = object.getLong("responseUserId");
            }
            if (object.has("response")) {
                content.response = object.getString("response");
            }
            if (object.has("roomId")) {
                content.roomId = object.getLong("roomId");
            }
            if (object.has("ownerAvatar")) {
                content.ownerAvatar = object.getString("ownerAvatar");
            }
            if (object.has("groupId")) {
                content.groupId = object.getLong("groupId");
            }
            if (object.has("groupName")) {
                content.groupName = object.getString("groupName");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Formats epoch milliseconds in the device's default time zone; 0 gives 1970-01-01 00:00:00
     * under UTC.
     */
    public static String turnToTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = sdf.format(date);
        return dateStr;
    }

    /**
     * Turns an incoming call into a busy reply. The body is parsed again, marked BUSY with a
     * refusal text and written back with Gson into the caller's message, whose msgType becomes
     * MEETINGRESPOND. Any exception, such as a missing current user, is caught with no further
     * action.
     */
    public static void sendBuyPush(MpSvrMsgHis his) {
        try {
            String messageContent = his.messageContent;
            if (!TextUtils.isEmpty(messageContent)) {
                MessageContent content = turnToMessageContent(messageContent);
                content.response = "BUSY";
                content.info = VPClient.getInstance().getCurrentUser().userName + "拒绝参加"+ content.meetingSubject;
                GsonBuilder builder = new GsonBuilder();

                Gson gson = builder.create();

                String json = gson.toJson(content, MessageContent.class);

                his.messageContent = json;
                his.msgType = "MEETINGRESPOND";
                createPushMessage(his, content);
            }
        } catch (Exception e) {
        }
    }

    private static void createPushMessage(MpSvrMsgHis his, MessageContent content) {
        // Reports the busy status for this meeting and user to the server.
        VPClient.sendRequest(622, new Object[]{"meetingId", content.meetingId, "userId", VPClient.getUserId(), "isBusy", "Y"});
    }

    /**
     * Marks the message as read, saves it and refreshes the conversation list so the change shows;
     * a null message does nothing.
     */
    public static void setConversationIsRead(MpSvrMsgHis mpMsgHis) {
        if (mpMsgHis != null) {
            mpMsgHis.isRead = "Y";
            DAOUtils.saveEntity(mpMsgHis, 8);
            //刷新消息列表
            VPIMClient.getInstance().getConversationManager().refreshConversationList();
        }
    }

    public static void getMeetingState() {
    }

    public static void updateMeetingEntity(long meetingId) {
        // The record is found by meetingId because saveMeetingDB stored it with presentId equal to
        // meetingId. If no record exists, nothing is saved or sent.
        MpMeetingPresentHis  mpHis = (MpMeetingPresentHis) DAOUtils.getEntity(MpMeetingPresentHis.class,meetingId);
        if(mpHis != null){
            mpHis.exitDate = new Date();
            DAOUtils.saveEntity(mpHis,8);
            // Reports the exit (681), then uploads every presence record of the user.
            VPClient.sendRequest(681,new Object[]{"meetingId",meetingId,"userId",VPClient.getUserId()});
            updateAllMeetingToHttp();
        }
    }

    public  static  void  updateAllMeetingToHttp(){
        // A user id of 0 or an empty query result skips the upload.
        if (VPClient.getUserId() != 0) {
            List<MpMeetingPresentHis> present = DAOUtils.queryForEQ(MpMeetingPresentHis.class, "USER_ID", VPClient.getUserId());
            if (present != null && present.size() > 0) {
                VPClient.sendRequest(661, new Object[]{"present", present});
            }
        }
    }

    public  static  void  saveMeetingInfo(AbstractMsgHis msgChatBean, MessageContent content){
        if(msgChatBean != null){
            // Only MEETINGCMD messages change stored data: the message type becomes the meeting's
            // meetingStatus when the meeting exists locally.
            if(msgChatBean.msgType.equals("MEETINGCMD") || msgChatBean.msgType.equals("MEETINGCMD")){
                MpMeetings  meetings = DbOperationUtils.getMpMeetingsrByMeetingId(content.meetingId);
                if(meetings != null){
                    meetings.meetingStatus = msgChatBean.msgType;
                    DAOUtils.saveEntity(meetings,8);
                }

            }
        }
    }


}
