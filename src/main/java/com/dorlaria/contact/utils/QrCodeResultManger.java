/*
 * Acts on scanned QR text. A user prefix followed by a numeric id sends a user-info request, and
 * the EventBus reply opens that user's detail page. A group prefix followed by an id opens the
 * group chat if the group is stored locally. Any other text is shown as a toast. Only one user
 * lookup is tracked at a time, through pendingUserId, which both event handlers check and reset to
 * 0. The constructor registers with EventBus, so unregisterEventBus must be called when the owner
 * is destroyed.
 */
package com.dorlaria.contact.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.contact.activity.QRCodeCardActivity;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;

/**
 * 处理识别出的二维码："USER:用户id" 查到用户（67）后打开其详情；"GROUP:群id" 已在群里则打开群聊；
 * 其它内容原样提示。创建时注册 EventBus，页面销毁时调 unregisterEventBus。
 */
public class QrCodeResultManger {
    /** 查询用户详情 */
    private static final int REQUEST_USER_INFO = 67;

    private final Activity activity;
    /**
     * Id of the user whose info request is in flight; 0 means none, so replies that arrive when
     * nothing is pending are ignored. A new user scan overwrites it.
     */
    private long pendingUserId;

    public QrCodeResultManger(Activity activity) {
        this.activity = activity;
        EventBus.getDefault().register(this);
    }

    /** type 为二维码来源（0 为图片识别）。 */
    public void doReuslt(String result, int type) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            if (result.startsWith(QRCodeCardActivity.QR_PREFIX_USER)) {
                // The text after the prefix is trimmed and then parsed, so surrounding spaces are
                // allowed; a non-numeric remainder throws and falls through to the plain-text
                // toast.
                pendingUserId = Long.parseLong(result.substring(QRCodeCardActivity.QR_PREFIX_USER.length()).trim());
                VPClient.sendRequest(REQUEST_USER_INFO, new Object[]{"targetUserId", pendingUserId, "userId", VPClient.getUserId()});
                return;
            }
            if (result.startsWith(QRCodeCardActivity.QR_PREFIX_GROUP)) {
                long groupId = Long.parseLong(result.substring(QRCodeCardActivity.QR_PREFIX_GROUP.length()).trim());
                // Membership is judged only by the local database; a group that is not stored
                // there shows the not-joined message.
                MpGroups group = DbOperationUtils.getGroupsByGroupId(groupId);
                if (group == null) {
                    Toast.makeText(activity, R.string.qrcode_group_not_joined, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The chat screen class for group chats comes from the chat module's type registry
                // under the "GROUP" key.
                Class<?> clz = VPIMClient.getInstance().getChatMouduleTypeManager().getActivity("GROUP");
                Intent intent = new Intent(activity, clz);
                BaseActivity.putExtras(intent, "id", groupId, "name", group.groupName);
                activity.startActivity(intent);
                return;
            }
        } catch (NumberFormatException e) {
            // 前缀对但 id 不是数字：当作普通文字
        }
        Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestComplete(RequestCompleteEvent event) {
        // Skips replies to other request codes, replies that arrive when no lookup is pending, and
        // responses that are not a map.
        if (event.what != REQUEST_USER_INFO || pendingUserId == 0 || !(event.response instanceof HashMap)) {
            return;
        }
        MpUsers user = (MpUsers) ((HashMap<String, Object>) event.response).get("userInfo");
        // A reply for an earlier scanned user is dropped by comparing ids before the pending state
        // is cleared.
        if (user == null || user.userId != pendingUserId) {
            return;
        }
        pendingUserId = 0;
        VPClient.getInstance().toUserDetailActivity(activity, "targetUserId", user.userId, "name", user.userName, "avatar", user.avatar);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(RequestErrorEvent event) {
        // Any error for request 67 while a lookup is pending ends that lookup and shows the server
        // message, or a generic fallback when the message is empty.
        if (event.what != REQUEST_USER_INFO || pendingUserId == 0) {
            return;
        }
        pendingUserId = 0;
        Toast.makeText(activity, TextUtils.isEmpty(event.errMsg) ? activity.getString(R.string.request_error) : event.errMsg, Toast.LENGTH_SHORT).show();
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }
}
