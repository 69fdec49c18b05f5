/*
 * Handles audio/video call signalling inside the chat layer. handleVideoAudioMsg picks
 * APC_PHONE_CALL messages out of the single-chat and server message lists and passes each to
 * dealVideoAudioMsg. That method either auto-replies "busy" when a phone call or call screen is
 * already in front, or opens the answer screen if the message is recent enough against a fetched
 * time. Receipts of type APC_PHONE_RESPOND are built by handleRespondMsg, which sends them to the
 * server and broadcasts them locally, while sendMsgToLocal and sendTextMsgToLocal only broadcast
 * and store them on the device. Shared static state is the busy-reply throttle lastTime, the
 * channelName compared against, and a lazily created UserBaseInfoManager.
 */
package com.dorlaria.agora;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorlaria.R;
import com.dorlaria.app.AppConfigConstance;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.beans.gen.MpSvrMsgHis;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.manager.UserBaseInfoManager;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.mine.ActionConstans;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AgoraUtils {

    /**
     * Time in ms of the last automatic busy reply. It starts at 0, so the first reply is never
     * throttled.
     */
    private static long lastTime = 0;
    /**
     * Created on first use with whichever context reaches getName or getAvatar first, then reused
     * for all later lookups.
     */
    public static UserBaseInfoManager infoManager;
    /**
     * Compared with the channel built for an incoming single call. A match means the call belongs
     * to the conversation already in progress, so no busy reply is sent.
     */
    public static String channelName;
    /**
     * Resolves a display name: the signed-in user's name comes from VPClient's current user, and
     * anyone else goes through infoManager. A missing current user or an empty name yields "".
     */
    public static String getName(Context context, long userId) {
        if (infoManager == null) {
            infoManager = new UserBaseInfoManager(context);
        }
        String name = "";
        if (userId == VPClient.getUserId()) {
            MpUsers contact = VPClient.getInstance().getCurrentUser();
            if (contact != null) {
                name = TextUtils.isEmpty(contact.userName) ? "" : contact.userName;
            }

        } else {
            name = infoManager.getName(userId);
        }
        return name;
    }

    /**
     * Same lookup as getName, but for the avatar URL.
     */
    public static String getAvatar(Context context, long userId) {
        if (infoManager == null) {
            infoManager = new UserBaseInfoManager(context);
        }
        String avatar = "";
        if (userId == VPClient.getUserId()) {
            MpUsers contact = VPClient.getInstance().getCurrentUser();
            if (contact != null) {
                avatar = TextUtils.isEmpty(contact.avatar) ? "" : contact.avatar;
            }

        } else {
            avatar = infoManager.getAvatar(userId);
        }
        return avatar;
    }

    /**
     * Starts the call screen by implicit action, only if ActionConstans reports the action as
     * supported. No NEW_TASK flag is added here, unlike the answer screen, so the context passed
     * in should be an Activity.
     */
    public static void toForwardVideoChatActivity(Context context, String agoraChatType, String channelName, long id, String moduleType, boolean isInitiative, String chatName) {
        if (ActionConstans.isActionSupport(context, ActionConstans.ACTION_VIDEO_AUDIO_CHAT)) {
            Intent intent = new Intent();
            intent.putExtra(AGConstants.ACTION_KEY_AGORA_CHAT_TYPE, agoraChatType);
            intent.putExtra(AGConstants.ACTION_KEY_CHANNEL_NAME, channelName);
            intent.putExtra(AGConstants.ACTION_KEY_ID, id);
            intent.putExtra(AGConstants.ACTION_KEY_MODULE_TYPE, moduleType);
            intent.putExtra(AGConstants.ACTION_KEY_INITIATIVE, isInitiative);
            intent.putExtra(AGConstants.ACTION_KEY_CHAT_NAME, chatName);
            intent.setAction(ActionConstans.ACTION_VIDEO_AUDIO_CHAT);
            context.startActivity(intent);
        }
    }


    /**
     * Opens the incoming-call screen. NEW_TASK is added because the caller may pass the
     * application context. Group calls use a separate action and carry the full server message in
     * a bundle, while other module types send only the chat type, module type and id.
     */
    public static void toPhoneCallRespondActivity(Context context, String agoraChatType, long id, String moduleType, MpSvrMsgHis msg) {
        // 自己发起的呼叫不弹出接听界面
        if (VPClient.getUserId() == id) {
            return;
        }
        if (ActionConstans.isActionSupport(context, ActionConstans.ACTION_PHONE_CALL_RESPOND)) {
            Intent intent = new Intent();
            intent.putExtra(AGConstants.ACTION_KEY_AGORA_CHAT_TYPE, agoraChatType);
            intent.putExtra(AGConstants.ACTION_KEY_MODULE_TYPE, moduleType);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(AGConstants.ACTION_KEY_ID, id);
            if ("GROUP".equals(moduleType)) {
                intent.setAction(ActionConstans.ACTION_PHONE_CALL_RESPOND_GROUP);
                Bundle bundle = new Bundle();
                bundle.putSerializable(AGConstants.ACTION_KEY_MPSVRMSGHIS, msg);
                intent.putExtras(bundle);
            } else {
                intent.setAction(ActionConstans.ACTION_PHONE_CALL_RESPOND);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Compares the class name of the top activity in the first running task with activityName.
     * With no task info the name stays "", so the result is false. getRunningTasks only reports
     * the app's own tasks on newer Android releases.
     */
    public static boolean isTopActivityByName(Context context, String activityName) {
        boolean result = false;
        if (context != null && !TextUtils.isEmpty(activityName)) {
            String nameTemp = "";
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
            if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
                nameTemp = runningTaskInfos.get(0).topActivity.getClassName();
            }
            result =  nameTemp.equals(activityName);
        }
        return result;
    }

    /**
     * 判断当前栈顶的Activity是否为响应该Action的Activity
     */
    public static boolean isToActivityBaAction(Context context, String action) {
        // Finds every activity that resolves the action with MATCH_DEFAULT_ONLY and returns true
        // as soon as one of them has the class name of the current top activity. This answers
        // whether a screen for that action is already in front.
        boolean result = false;
        if (context != null && !TextUtils.isEmpty(action)) {
            String nameTemp = "";
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
            if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
                nameTemp = runningTaskInfos.get(0).topActivity.getClassName();
            }
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(action);
            List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                for (ResolveInfo info : resolveInfo) {
                    if (info != null && info.activityInfo != null && nameTemp.equals(info.activityInfo.name)) {
                        result = true;
                        break;
                    }

                }
            }
        }
        return result;
    }

    /**
     * 判断手机当前是否在响铃或通话中
     */
    public static boolean isTelephonyCalling(Context context) {
        boolean mResult = false;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // OFFHOOK (a call is active or being dialled) and RINGING both count as busy. IDLE is the
        // only state that gives false.
        if ((TelephonyManager.CALL_STATE_OFFHOOK == tm.getCallState()) || (TelephonyManager.CALL_STATE_RINGING == tm.getCallState())) {
            mResult = true;
        }
        return mResult;
    }

    /**
     * Does nothing unless AppConfigConstance.isOpenAgora is set. Null lists and null entries are
     * skipped, and only messages whose msgType is exactly APC_PHONE_CALL are handled.
     */
    public static void handleVideoAudioMsg(List<MpMsgHis> singleMsgList, List<MpSvrMsgHis> svrMsgHis) {
        if (AppConfigConstance.isOpenAgora) {
            if (singleMsgList != null) {
                for (MpMsgHis msg : singleMsgList) {
                    if (msg != null && "APC_PHONE_CALL".equals(msg.msgType)) {
                        dealVideoAudioMsg(msg);
                    }
                }
            }
            if (svrMsgHis != null) {
                for (MpSvrMsgHis msg : svrMsgHis) {
                    if (msg != null && "APC_PHONE_CALL".equals(msg.msgType)) {
                        dealVideoAudioMsg(msg);
                    }
                }
            }
        }

    }

    /**
     * 收到音视频呼叫消息后进行的处理
     */
    private static void dealVideoAudioMsg(final AbstractMsgHis msg) {
        // 仅处理客服公众号消息或单聊消息
        if (((!TextUtils.isEmpty(msg.attribute1) && msg.attribute1.startsWith("cus")) && "PUBLICNO".equalsIgnoreCase(msg.moduleType))
                || "SINGLE".equalsIgnoreCase(msg.moduleType)) {
            Context context = VPClient.getInstance().getApplicationContext();
            if (context != null && msg != null) {
                // Treated as busy if the phone is ringing or in a call, or if a video/audio chat
                // or answer screen is on top. Only in the idle case is the answer screen
                // considered.
                if (isTelephonyCalling(context) || isToActivityBaAction(context, ActionConstans.ACTION_VIDEO_AUDIO_CHAT) || isToActivityBaAction(context, ActionConstans.ACTION_PHONE_CALL_RESPOND)) {
                    // 通话进行中
                    if ("SINGLE".equals(msg.moduleType)) {
                        long fromId = msg.fromId;
                        long currentId = VPClient.getUserId();
                        String channelName = "";
                        // The larger id always goes first, so both sides build the same channel.
                        // Example: user 42 called by 7 gives "single_42_7", and user 7 called by
                        // 42 gives the same string.
                        if (currentId > fromId) {
                            channelName =  "single_" + currentId + "_" + fromId;
                        } else {
                            channelName =  "single_" + fromId + "_" + currentId;
                        }
                        if (!channelName.equals(AgoraUtils.channelName)) {
                            long currentTime = System.currentTimeMillis();
                            // Busy replies are throttled to at most one every 5000 ms across all
                            // callers. A repeat call within that window gets no reply, and
                            // lastTime is not updated for it.
                            if ((currentTime - lastTime) > (5 * 1000)) {
                                lastTime = currentTime;
                                handleRespondMsg(VPClient.getInstance().getApplicationContext(), AGConstants.APC_PHONE_RESPOND_2, msg.moduleType, fromId, msg.sourceCode);
                            }
                        }
                    }
                } else {
                    // 消息是否超时
                    final String finalChatType = (!AGConstants.AGORA_CHAT_TYPE_AUDIO.equals(msg.sourceCode) && !AGConstants.AGORA_CHAT_TYPE_VIDEO.equals(msg.sourceCode)) ? AGConstants.AGORA_CHAT_TYPE_VIDEO : msg.sourceCode;
                    // The time check runs in a callback. context and msg are captured for use
                    // after this method has returned, and nothing happens on failure or when the
                    // result is empty.
                    RequestUtil.getJVMDate(new RequestUtil.RequestCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                if (!TextUtils.isEmpty(result)) {
                                    SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date date = sd.parse(result);
                                    if (msg.sendDate != null) {
                                        // Example: fetched time 10:00:45 and send date 10:00:00
                                        // give d = 45000, which is within 60000, so the answer
                                        // screen opens. If the send date is later than the fetched
                                        // time, d is negative and also passes.
                                        long d = date.getTime() - msg.sendDate.getTime();
                                        if (d <= AGConstants.VALID_TIME) {
                                            // 收到消息，这段时间内，未进行音视频通话，那么这个时候需要弹出通话进行接听的界面
                                            if (msg instanceof MpSvrMsgHis) {
                                                toPhoneCallRespondActivity(context, finalChatType, msg.fromId, "GROUP", (MpSvrMsgHis) msg);
                                            } else {
                                                toPhoneCallRespondActivity(context, finalChatType, msg.fromId, msg.moduleType, null);
                                            }

                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(String errMessage, Exception exception) {

                        }
                    });
                }
            }
        }
    }


    /**
     * 发送音视频回执消息,1\发送消息到服务器,进行群的广播。其余人都能够看到,2\本地也进行接收到APC_PHONE_RESPOND 回执的消息
     */
    public static void handleRespondMsg(final Context context, final String sourceId, final String moduleType, final long id, final String chatType) {

        // Any missing argument or a non-positive id makes this a no-op, so no receipt is built or
        // sent.
        if (context == null || TextUtils.isEmpty(sourceId) || TextUtils.isEmpty(moduleType) || (id <= 0) || TextUtils.isEmpty(chatType)) {
            return;
        }
        MpGroups group = null;
        if ("GROUP".equals(moduleType)) {
            // Only group receipts look up the stored MpGroups. For other module types the group
            // passed on stays null.
            group = (MpGroups) DAOUtils.getEntity(MpGroups.class, id);
        }
        // The display text is always built with isSelf = true, so any code other than 5 is shown
        // with the no-answer text.
        String msgContent = getDisplayPhoneRespondContent(context, sourceId, true);
        final AbstractMsgHis msgHis = VPIMClient.getInstance().getDefaultMsgBean("", id, VPClient.getUserId(), moduleType, "APC_PHONE_RESPOND", 0L, 3L, msgContent, msgContent, group);
        msgHis.sourceCode = AGConstants.APC_PHONE_RESPOND_SOURCE_CODE;
        msgHis.sourceId = sourceId;
        // First sent to the server, then delivered locally as already read, so the local chat
        // shows it without an unread mark. Unlike sendMsgToLocal, it is not saved with saveEntity
        // here.
        VPIMClient.getInstance().getMsgRequestManager().sendMessage(msgHis, VPClient.getUserId(), "");
        List<AbstractMsgHis> list = new ArrayList<AbstractMsgHis>();
        msgHis.isRead = "Y";
        list.add(msgHis);
        VPIMClient.getInstance().getPushMessageDispatcher().broadcastMessage(list);
    }

    /**
     * 获取音视频回执消息的显示内容
     */
    public static String getDisplayPhoneRespondContent(Context context, String sourceId, boolean isSelf) {
        String msgContent = "";
        // Codes 1 to 4 each pick their own string, and other codes leave the text empty.
        if (AGConstants.APC_PHONE_RESPOND_1.equals(sourceId)) {
            msgContent = context.getString(R.string.audio_video_rejected);
        } else if (AGConstants.APC_PHONE_RESPOND_2.equals(sourceId)) {
            msgContent =  context.getString(R.string.audio_video_chat_busy);
        } else if (AGConstants.APC_PHONE_RESPOND_3.equals(sourceId)) {
            msgContent =  context.getString(R.string.audio_video_in_call);
        } else if (AGConstants.APC_PHONE_RESPOND_4.equals(sourceId)) {
            msgContent = context.getString(R.string.audio_video_cancled);
        }
        // When isSelf is true, every code except 5 replaces the text chosen above with the
        // no-answer string. For example, code 2 ends as the no-answer text and code 5 stays empty.
        // With isSelf false, the mapping above is kept.
        if (isSelf && !AGConstants.APC_PHONE_RESPOND_5.equals(sourceId)) {
            msgContent = context.getString(R.string.no_anwser_call_back);
        }
        return msgContent;
    }


    /**
     * 收到消息不处理，只是把消息显示在聊天界面,如未接来电、已取消、已拒绝 这个消息自己可以看到，其余人看不到。
     */
    public static void sendMsgToLocal(Context context, final String sourceId, final String moduleType, final long id, final String chatType, final String msgContent, String sourceCode) {
        // Same guard as handleRespondMsg. Nothing goes to the server: the receipt is broadcast as
        // read and then saved with saveEntity and the value 8.
        if (context == null || TextUtils.isEmpty(sourceId) || TextUtils.isEmpty(moduleType) || (id <= 0) || TextUtils.isEmpty(chatType)) {
            return;
        }
        MpGroups group = null;
        if ("GROUP".equals(moduleType)) {
            group = (MpGroups) DAOUtils.getEntity(MpGroups.class, id);
        }
        final AbstractMsgHis msgHis = VPIMClient.getInstance().getDefaultMsgBean("", id, VPClient.getUserId(), moduleType, "APC_PHONE_RESPOND", 0L, 3L, msgContent, msgContent, group);
        msgHis.sourceCode = sourceCode;
        msgHis.sourceId = sourceId;

        List<AbstractMsgHis> list = new ArrayList<AbstractMsgHis>();
        msgHis.isRead = "Y";
        list.add(msgHis);
        VPIMClient.getInstance().getPushMessageDispatcher().broadcastMessage(list);
        DAOUtils.saveEntity(msgHis, 8);

    }

    /**
     * Builds a plain TEXT message with no group and no argument checks. It is saved before being
     * broadcast as read, the reverse of the order in sendMsgToLocal.
     */
    public static void sendTextMsgToLocal(long uid, String sendContent, String moduleType) {
        final MpGroups group = null;
        final AbstractMsgHis msgHis = VPIMClient.getInstance().getDefaultMsgBean("", uid, VPClient.getUserId(), moduleType, "TEXT", 0L, 3L, sendContent, sendContent, group);

        List<AbstractMsgHis> list = new ArrayList<AbstractMsgHis>();
        msgHis.isRead = "Y";
        list.add(msgHis);
        DAOUtils.saveEntity(msgHis, 8);
        VPIMClient.getInstance().getPushMessageDispatcher().broadcastMessage(list);
    }
}
