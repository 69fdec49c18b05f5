/*
 * Fetches pending chat messages from the server each time a push arrives and spreads them through
 * the app. A push sends request 406 with per-user stamps for single, group, service and circle
 * messages. The answer comes back on the main thread through EventBus. Its messages are stored,
 * handed to registered receivers by module type, and turned into conversation updates,
 * notifications and a badge count; group exits follow, and lists go to AgoraUtils and
 * MessageHandlerUtil. isRequestingUnMessage and hasNextRequest keep one sync in flight, and pushes
 * that arrive during a sync cause one more sync after the last page. Every failed or unsuccessful
 * answer sends receivers ("", null).
 */
package com.dorlaria.msg;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.dorlaria.agora.AgoraUtils;
import com.dorlaria.meeting.util.MessageHandlerUtil;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpCircleMsgHis;
import com.dorlaria.beans.gen.MpGroupMsgHis;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.beans.gen.MpSvrMsgHis;
import com.dorlaria.beans.gen.MpUserBaseIinfo;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.manager.MsgNoticeUtil;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.LauncherBadgeNumberUntil;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PushMessageDispatcher {

    /**
     * Created lazily by getInstance; the constructor is protected, so code outside the package and
     * subclasses obtains the dispatcher through getInstance.
     */
    protected static PushMessageDispatcher instance;

    /**
     * Page length sent with every 406 request; when the server answers hasMore Y the next page is
     * asked for at once.
     */
    protected int requestPageLength = 50;

    /**
     * True from the moment a 406 request is sent until a response chain ends without hasMore Y;
     * while true, new pushes only set hasNextRequest.
     */
    protected boolean isRequestingUnMessage = false;

    /**
     * Set by pushes that arrive during a sync; any number of them collapse into a single follow-up
     * sync in checkNextRequset.
     */
    protected boolean hasNextRequest = false;

    protected List<IPushReceiver> receivers = new ArrayList<IPushReceiver>();

    /**
     * EventBus registration is checked on every call, not only when the instance is created, so
     * 406 answers reach onEventMainThread whenever the dispatcher is obtained here.
     */
    public static synchronized PushMessageDispatcher getInstance() {
        if (instance == null) {
            instance = new PushMessageDispatcher();
        }

        if (!EventBus.getDefault().isRegistered(instance))
            EventBus.getDefault().register(instance);
        return instance;
    }

    protected PushMessageDispatcher() {

    }

    /**
     * Matches by identity (==), not equals, so two distinct receivers that compare equal are both
     * kept.
     */
    private boolean receiverRegisted(Object object) {
        boolean regist = false;
        for (IPushReceiver p : receivers) {
            if (p == object) {
                regist = true;
                break;
            }
        }
        return regist;
    }

    public void registerPushReceiver(IPushReceiver object) {
        if (!receiverRegisted(object)) {
            receivers.add(object);
        }
    }

    /**
     * Removes only the first identical entry; registerPushReceiver never adds the same object
     * twice, so there is at most one.
     */
    public void unregisterPushReceiver(IPushReceiver object) {
        for (int i = 0; i < receivers.size(); i++) {
            IPushReceiver p = receivers.get(i);
            if (p == object) {
                receivers.remove(i);
                break;
            }
        }

    }

    /**
     * Ignored when there is no current user. Example: push A starts a sync; pushes B and C arrive
     * before its answer and only set hasNextRequest, so when that chain ends one more sync runs
     * and covers both.
     */
    public void onReceiveMessage(MessagePlayload msg) {
        if (VPClient.getInstance().getCurrentUser() == null)
            return;
        if (!isRequestingUnMessage) {
            isRequestingUnMessage = true;
            syncMessage();
            // syncMessage only sends the request and the answer comes later as an event, so
            // clearing the flag here does not lose pushes that arrive after this call.
            hasNextRequest = false;
        } else {
            hasNextRequest = true;
        }
    }

    public void syncMessage() {
        // Each of the four message kinds has its own key per user id; 0 is sent when nothing is
        // stored for that key.
        long maxSinglemsgId = SharedPreferencesUtils
                .getLong("SINGLE_MAX_MSGSTAMP_" + VPClient.getUserId(), 0);
        long maxGroupmsgId = SharedPreferencesUtils
                .getLong("GROUP_MAX_MSGSTAMP_" + VPClient.getUserId(), 0);
        long maxSvrMsgId = SharedPreferencesUtils
                .getLong("SERVICE_MAX_MSGSTAMP_" + VPClient.getUserId(), 0);
        long maxCircleMsgId = SharedPreferencesUtils
                .getLong("CIRCLE_MAX_MSGSTAMP_" + VPClient.getUserId(), 0);
        Page page = new Page();
        page.setLength(requestPageLength);
        page.setCount(false);

        // Arguments are alternating name/value pairs; the answer arrives through onEventMainThread
        // as a RequestCompleteEvent or RequestErrorEvent whose what is 406.
        VPClient.sendRequest(406,
                new Object[]{"userId", VPClient.getUserId(),
                        "page", page, "maxSingleMsgId", maxSinglemsgId, "maxGroupMsgId",
                        maxGroupmsgId, "maxSvrMsgId", maxSvrMsgId, "maxCircleMsgId", maxCircleMsgId,});
    }

    /**
     * Subscribed to every event type and run on the main thread; only completes and errors for
     * request 406 are handled, everything else falls through.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object object) {
        if (object instanceof RequestCompleteEvent) {
            RequestCompleteEvent event = (RequestCompleteEvent) object;
            if (event.what == 406) {
                HashMap<String, Object> map = (HashMap<String, Object>) event.response;
                try {
                    if (null != map && map.size() > 0) {
                        // String.valueOf turns a missing errCode into "null", which fails the S
                        // check and takes the failure branch.
                        String errCode = String.valueOf(map.get("errCode"));
                        if (!TextUtils.isEmpty(errCode) && "S".equalsIgnoreCase(errCode)) {
                            List<MpMsgHis> singleMsg = (List<MpMsgHis>) map.get("singleMsg");
                            List<MpGroupMsgHis> groupMsg = (List<MpGroupMsgHis>) map.get("groupMsg");
                            List<MpSvrMsgHis> svrMsg = (List<MpSvrMsgHis>) map.get("svrMsg");
                            List<MpCircleMsgHis> circleMsg = (List<MpCircleMsgHis>) map.get("circleMsg");
                            List<MpUserBaseIinfo> userInfo = (List<MpUserBaseIinfo>) map.get("userInfo");
                            List<MpGroups> groups = (List<MpGroups>) map.get("groups");
                            List<MpAppHisV> apps = (List<MpAppHisV>) map.get("publicNos");
                            // A hasMore value that is not a String throws ClassCastException here,
                            // which the catch below handles like a failed sync.
                            String hasMore = (String) map.get("hasMore");

                            // Runs before broadcastMessage, so user info from this page is updated
                            // before receivers get the messages.
                            VPClient.getInstance().getUserInfoManager().updateUserBaseInfo(userInfo);

                            //收到消息
                            broadcastMessage(singleMsg, groupMsg, svrMsg, circleMsg);
                            saveMsgStamp(); // once they are stored, so the next sync asks past them

                            //查看是否还有未读的消息
                            if (!StringUtils.isNullOrEmpty(hasMore) && hasMore.equalsIgnoreCase("Y")) {
                                // The next page is requested while isRequestingUnMessage stays
                                // true; the rest of this page is still handled below, because the
                                // new answer arrives as a later event.
                                syncMessage();
                            } else {
                                // The chain ends only when the server reports nothing more, and
                                // then a sync marked by pushes in the meantime is started.
                                isRequestingUnMessage = false;
                                checkNextRequset();
                            }
                            //群变更
                            broadcastGroupChange(groups);

                            //有公众号数据时刷新消息列表
                            if (null != apps && apps.size() > 0) {
                                VPIMClient.getInstance().refreshMessageList();
                            }

                            //处理视频通话和语音通话
                            AgoraUtils.handleVideoAudioMsg(singleMsg, svrMsg);
                            // singleMsg and svrMsg are the lists as parsed: broadcastMessage
                            // replaced lists only inside its own varargs array, so module-manager
                            // replacements don't reach these calls, though its sendState and
                            // isRead changes to the items do.
                            MessageHandlerUtil.dealWithMeetingMessage(svrMsg);
                        } else {
                            // A single empty list makes broadcastMessage send ("", null) to every
                            // receiver; the failure paths below use the same signal.
                            broadcastMessage(new ArrayList<MpMsgHis>());
                            isRequestingUnMessage = false;
                            checkNextRequset();
                        }
                    } else {
                        broadcastMessage(new ArrayList<MpMsgHis>());
                        isRequestingUnMessage = false;
                        checkNextRequset();
                    }

                } catch (Exception e) {
                    // Any exception thrown in the success branch, including from receivers, ends
                    // up here and is handled like an unsuccessful response.
                    broadcastMessage(new ArrayList<MpMsgHis>());
                    isRequestingUnMessage = false;
                    checkNextRequset();
                }

            }
        } else if (object instanceof RequestErrorEvent) {
            RequestErrorEvent errorEvent = (RequestErrorEvent) object;
            if (errorEvent.what == 406) {
                // A failed 406 request is handled the same way as an unsuccessful response.
                broadcastMessage(new ArrayList<MpMsgHis>());
                isRequestingUnMessage = false;
                checkNextRequset();
            }
        }
    }

    /**
     * Calls the four history queries in the same single, group, service, circle order in which
     * syncMessage reads its stamps; no value is taken or stored here.
     */
    protected void saveMsgStamp() {
        //获取各类消息的最大时间戳
        DbOperationUtils.getMaxMsgStampFromSingleHis();
        DbOperationUtils.getMaxMsgStampFromGroupHis();
        DbOperationUtils.getMaxMsgStampFromServiceHis();
        DbOperationUtils.getMaxMsgStampFromCircleHis();
    }


    /**
     * Each argument is one list of one message kind. Example: four lists where only the single
     * list has 3 items leave the empty-list counter at 3 of 4, so notifications run; one empty
     * list gives 1 of 1, so every receiver gets ("", null).
     */
    @SuppressWarnings("unchecked")
    public void broadcastMessage(List<? extends AbstractMsgHis>... list) {
        // No lists at all are reported to receivers the same way as all-empty lists.
        if (null == list || list.length == 0) {
            for (IPushReceiver receiver : receivers) {
                receiver.handlePushMsg("", null);
            }
            return;
        }

        // Counts null or empty lists, not messages, and is compared with list.length after the
        // loop.
        int size = 0;
        long userId = VPClient.getUserId();
        for (int i = 0; i < list.length; i++) {
            if (null == list[i] || list[i].size() == 0) {
                size++;
            } else {
                //将消息设置为NORMAL状态
                for (int j = 0; j < list[i].size(); j++) {
                    AbstractMsgHis his = list[i].get(j);
                    // Messages from the current user as USER are also marked read, so
                    // showMsgNoticication's read check skips them unless a later step changes
                    // isRead.
                    his.sendState = "NORMAL";
                    if (his.fromId == userId && "USER".equalsIgnoreCase(his.fromType)) {
                        his.isRead = "Y";
                    }
                }

                // Saved before module handling, so a list is stored even when it has no module
                // type.
                DbOperationUtils.saveListData2DataBase(list[i]);

                //取该组消息的模块类型
                String modeuleType = "";
                try {
                    // The module type comes from the first message only; a null first item leaves
                    // it empty through the caught exception.
                    modeuleType = list[i].get(0).moduleType;
                } catch (Exception e) {
                }
                // Lists without a module type are saved but never handed to receivers.
                if (!TextUtils.isEmpty(modeuleType)) {
                    // The module manager may return a different list; it replaces this slot of the
                    // array, so receivers, the unread reset, the second save and the notification
                    // steps all see it.
                    list[i] = VPIMClient.getInstance().getChatMouduleTypeManager().broadcastMessageList(modeuleType, list[i]);
                    for (IPushReceiver r : receivers) {
                        //分发消息到每个已注册的接收者
                        r.handlePushMsg(modeuleType, list[i]);
                    }
                    //重置未读状态
                    VPIMClient.getInstance().getChatMouduleTypeManager().resetUnReadState(modeuleType, list[i]);

                }
                //再次保存到数据库
                DbOperationUtils.saveListData2DataBase(list[i]);
            }
        }

        // When every list is empty, receivers get the empty signal and no conversation or
        // notification work runs.
        if (size == list.length) {
            for (IPushReceiver receiver : receivers) {
                receiver.handlePushMsg("", null);
            }
        } else {
            //展示通知栏
            LongSparseArray<? extends AbstractMsgHis>[] arrayConversation = VPIMClient.getInstance()
                    .getChatMouduleTypeManager().getConversationLastestMsg(list);
            // Conversation dates are updated from the latest message per conversation, and the
            // same array then narrows the notice messages to the latest ones.
            VPIMClient.getInstance().getConversationManager().updateConversionDate(arrayConversation);
            LongSparseArray<? extends AbstractMsgHis>[] noticeArrays = VPIMClient.getInstance().getChatMouduleTypeManager().getNoticeMsgArrays(list);
            noticeArrays = VPIMClient.getInstance().getChatMouduleTypeManager().getNoticicationLastestMsg(noticeArrays, arrayConversation);
            if (null != noticeArrays && noticeArrays.length > 0) {
                showMsgNoticication(noticeArrays);
            }
        }
    }

    /**
     * The badge count is computed from the full arrays before the per-message filters below, so
     * filtered messages don't change it; null or empty input returns before the badge is touched.
     */
    protected void showMsgNoticication(LongSparseArray<? extends AbstractMsgHis>[] noticeArrays) {
        if (null == noticeArrays || noticeArrays.length == 0) {
            return;
        }

        int unReadmsgCount = LauncherBadgeNumberUntil.getUnReadMessageNum(noticeArrays);
        for (int i = 0; i < noticeArrays.length; i++) {
            if (null == noticeArrays[i] || noticeArrays[i].size() == 0) {
                continue;
            }

            for (int j = 0; j < noticeArrays[i].size(); j++) {
                // Values are fetched by the j-th key, walking each LongSparseArray in ascending
                // key order.
                AbstractMsgHis msgHis = noticeArrays[i].get(noticeArrays[i].keyAt(j));
                // A message is notified only when it is non-null, not APC_PHONE_CALL or
                // APC_PHONE_RESPOND, not read, not silenced and not banned by the user's settings;
                // each one that passes gets its own notification.
                if(null == msgHis){
                    continue;
                }
                //排除音视频消息
                if ("APC_PHONE_RESPOND".equals(msgHis.msgType) || "APC_PHONE_CALL".equals(msgHis.msgType)) {
                    continue;
                }

                //排除已读的消息
                if ((null != msgHis.isRead && "Y".equalsIgnoreCase(msgHis.isRead))) {
                    continue;
                }

                //排除免打扰消息
                if (null != msgHis.isSilence && "Y".equalsIgnoreCase(msgHis.isSilence)) {
                    continue;
                }

                //根据用户设置状态通知消息
                boolean isBanNotice = VPIMClient.getInstance().getMsgBanNotice(msgHis);
                if(isBanNotice){
                    continue;
                }
                MsgNoticeUtil.getInstance().showMsgHisNoticication(VPClient.getInstance().getApplicationContext(), msgHis);
            }

        }

        // Set even when every message was filtered out.
        LauncherBadgeNumberUntil.setBadgeNumberExceptXiaoMi(VPClient.getInstance().getApplicationContext(), unReadmsgCount);
    }

    /**
     * Starts at most one follow-up sync however many pushes were marked, leaving
     * isRequestingUnMessage true while it is in flight.
     */
    protected void checkNextRequset() {
        if (hasNextRequest) {
            isRequestingUnMessage = true;
            syncMessage();
            hasNextRequest = false;
        }
    }

    protected void broadcastGroupChange(List<MpGroups> groups) {
        if (null == groups || groups.size() <= 0) {
            return;
        }
        for (MpGroups group : groups) {
            if (null == group || null == group.groupStatus) {
                continue;
            }
            if (group.groupStatus.equalsIgnoreCase("I") || group.groupStatus.equalsIgnoreCase("N")) {
                VPIMClient.getInstance().getGroupManager().broadcastGroupExit(group);
            }
        }
    }
}
