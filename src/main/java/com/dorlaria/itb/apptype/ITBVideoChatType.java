/*
 * Starts a video call, or an audio call when chatType is changed, from a click on an app entry. It
 * first builds a channel name from the current user and the target id. It then does one of three
 * things: opens the call screen at once, asks the user to pick group members, or fetches a token
 * while a loading dialog shows. The picker's result comes back through onActivityResult, and
 * sendChatInvit then sends an invitation; the call screen opens only once that request succeeds.
 * channelName and chatName are fields that carry state from the click to that later result, so a
 * click must come first.
 */
package com.dorlaria.itb.apptype;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.agora.AGConstants;
import com.dorlaria.agora.AgoraUtils;
import com.dorlaria.agora.RequestUtil;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.keyboard.interfaces.IITBAppDetail;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.meeting.activity.AddMeetingGroupMemberListActivity;
import com.dorlaria.utils.NetworkUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * 视频聊天
 */

public class ITBVideoChatType extends ITBBaseAppType implements IITBAppDetail {
    protected MpGroups mpGroups;
    /**
     * Passed to the call screen and the invite request; sendChatInvit picks the audio invitation
     * text only when this equals AUDIO_ONLY.
     */
    protected String chatType = "VIDEO";
    /**
     * Used by toSelectGroupMember when starting the picker and matched again in onActivityResult.
     */
    protected final int REQUEST_CODE_ADD_GROUP_MEMBER = 18;
    /**
     * Rebuilt on every click by toVideoAudioChatActivity and read later by sendChatInvit; while it
     * is still empty no invitation is sent.
     */
    protected String channelName = "";
    /**
     * Stays empty until sendChatInvit builds it, so a single-chat call opened directly passes
     * whatever value this instance last held.
     */
    protected String chatName = "";
    /**
     * Created on the first showMask call and reused afterwards; maskView is its inflated content.
     */
    protected Dialog dlgLoadingMask;
    protected View maskView;

    @Override
    public void onClick(Context context, View view) {
        super.onClick(context, view);
        toVideoAudioChatActivity();
    }

    protected void toVideoAudioChatActivity(){
        // Stops with no call when the network check fails.
        if(!NetworkUtils.checkNetAndTip(mContext, "")){
            return;
        }

        if (mITBActivityInfo == null) {
            return;
        }

        // The same user id feeds the channel name and the token request.
        final long userId = VPClient.getUserId();

        //生成 channelName
        if ("SINGLE".equals(mITBActivityInfo.getModuleType())) {
            if(userId > mITBActivityInfo.getId()){
                channelName = "single_" +  userId + "_" + mITBActivityInfo.getId();
            }else{
                channelName = "single_" + mITBActivityInfo.getId() + "_" + userId;
            }
        } else {
            // Other module types get a per-call name joining target id and user id with no
            // separator, then the time: target 12, user 5 gives "cusm_125_<millis>".
            channelName = "cusm_" + mITBActivityInfo.getId() + userId + "_" + System.currentTimeMillis();
        }

        //生成 token
        if (TextUtils.isEmpty(AGConstants.AGORA_APP_CERTIFICATE)) {//没配置appCertificate
            if ("SINGLE".equals(mITBActivityInfo.getModuleType())) {
                AgoraUtils.toForwardVideoChatActivity(mContext, chatType, channelName, mITBActivityInfo.getId(),
                        mITBActivityInfo.getModuleType(), true,chatName);
            } else {
                //选择要邀请的人
                toSelectGroupMember();
            }
        } else {//已配置appCertificate
            // With a certificate the token arrives asynchronously; the mask shown here is hidden
            // in both callbacks.
            showMask();
            RequestUtil.getChannelKey(userId, channelName, AGConstants.AGORA_APP_CERTIFICATE, AGConstants.AGORA_APP_ID, new RequestUtil.RequestCallBack() {
                @Override
                public void onSuccess(String token) {
                    hideMask();
                    // An empty token ends the flow with nothing opened.
                    if (!TextUtils.isEmpty(token)) {
                        AgoraUtils.toForwardVideoChatActivity(mContext, chatType, token, mITBActivityInfo.getId(), mITBActivityInfo.getModuleType(), true,chatName);
                    }
                }

                @Override
                public void onFail(String e, Exception throwable) {
                    // A failed token request only closes the mask; no message is shown.
                    hideMask();
                }
            });
        }
    }

    /**
     * Does nothing while the dialog is already showing. On first use it builds a cancelable,
     * title-less dialog; after that it only refreshes the two texts.
     */
    public void showMask(final String title, final String content) {
        if (dlgLoadingMask == null || !dlgLoadingMask.isShowing()) {
            if (dlgLoadingMask == null) {
                dlgLoadingMask = new Dialog(mContext);
                dlgLoadingMask.requestWindowFeature(Window.FEATURE_NO_TITLE);
                maskView = View.inflate(mContext, R.layout.dialog_progress_wheel, null);
                dlgLoadingMask.setContentView(maskView);
                dlgLoadingMask.setCancelable(true);
            }
            final TextView tt = (TextView) maskView.findViewById(R.id.txt_title);
            tt.setText(title);
            // A null title hides the title view instead of showing an empty line.
            tt.setVisibility(title == null ? View.GONE : View.VISIBLE);
            TextView tc = (TextView) maskView.findViewById(R.id.txt_content);
            tc.setText(content);
            if (dlgLoadingMask.isShowing())
                dlgLoadingMask.cancel();
            dlgLoadingMask.show();
            // Makes every ancestor of the content view transparent, so only the layout's own
            // background is visible around the wheel.
            clearParentsBackgrounds(maskView);
        }
    }

    /**
     * Walks up getParent until the parent is no longer a View, clearing each ancestor's
     * background; the view passed in keeps its own.
     */
    public void clearParentsBackgrounds(View v) {
        while (v != null) {
            ViewParent p = v.getParent();
            if (p instanceof View) {
                v = (View) p;
                v.setBackgroundResource(android.R.color.transparent);
            } else
                v = null;
        }
    }

    /**
     * Does nothing if the dialog was never built; the instance is kept for the next showMask.
     */
    public void hideMask() {
        if (dlgLoadingMask != null) {
            dlgLoadingMask.dismiss();
        }
    }

    public void showMask() {
        // Uses the app name as title and the loading string as content.
        showMask(mContext.getString(R.string.app_name), mContext.getString(R.string.loading));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply from the member picker continues; a cancelled pick starts no
        // call.
        if (requestCode == REQUEST_CODE_ADD_GROUP_MEMBER && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("contact")) {
                // The picker returns the chosen entries as a serializable list under "contact".
                List<SelectedModel> selectedPersons = (List<SelectedModel>) data.getSerializableExtra("contact");
                sendChatInvit(selectedPersons);
            }
        }
    }

    /**
     * Changes the given list in place, dropping entries before building the request.
     */
    protected void sendChatInvit(final List<SelectedModel> selectedModels) {
        if (selectedModels != null) {
            Iterator<SelectedModel> iterator = selectedModels.iterator();
            while (iterator != null && iterator.hasNext()) {
                SelectedModel model = iterator.next();
                if (model != null) {
                    // Keeps only entries whose type is USER, ignoring case; null entries are
                    // skipped by this check and stay in the list.
                    if (!"USER".equalsIgnoreCase(model.getType())) {
                        iterator.remove();
                    }
                }
            }


            // When no users remain, nothing is sent and no call opens.
            int size = selectedModels.size();
            if (size > 0) {
                final JSONArray targetIdsJsonArray = new JSONArray();
                StringBuffer buffer = new StringBuffer();
                MpUsers mpUsers = VPClient.getInstance().getCurrentUser();
                // The chat name starts with the current user's name and a comma when it is known,
                // followed by the selected names joined by commas.
                if (mpUsers != null && !TextUtils.isEmpty(mpUsers.userName)) {
                    buffer.append(mpUsers.userName);
                    buffer.append(",");
                }
                for (int i = 0; i < size; i++) {
                    SelectedModel selectedModel = selectedModels.get(i);
                    targetIdsJsonArray.put(selectedModel.getContactId());
                    buffer.append(selectedModel.getName());
                    if (i != (size - 1)) {
                        buffer.append(",");
                    }
                }

                this.chatName = buffer.toString();
                // Trimmed to 10 characters: "Ann,Bob,Carol" (13 characters) becomes "Ann,Bob,Ca".
                if (this.chatName.length() > 10) {
                    this.chatName = this.chatName.substring(0, 10);
                }

                String senderAvatar = "";
                // The avatar comes from the locally stored group with the target id and stays
                // empty when no such record exists.
                MpGroups mpGroups = (MpGroups) DAOUtils.getEntity(MpGroups.class, mITBActivityInfo.getId());
                if (mpGroups != null) {
                    senderAvatar = mpGroups.groupAvatar;
                }

                final String senderName = VPClient.getInstance().getCurrentUser() != null ? VPClient.getInstance().getCurrentUser().userName : "";
                final String title = mContext.getString(R.string.invit_chat);
                String content;
                if ("AUDIO_ONLY".equals(chatType)) {
                    content = mContext.getString(R.string.invite_you_join_audio_chat, senderName);
                } else {
                    content = mContext.getString(R.string.invite_you_join_video_chat, senderName);
                }

                // On success the call screen opens with the shared channelName; on failure only a
                // toast appears.
                if(!TextUtils.isEmpty(channelName)){
                    RequestUtil.sendChatInvit(channelName, senderAvatar, targetIdsJsonArray.toString(), title, chatType, content, chatName, mITBActivityInfo.getId(), new RequestUtil.RequestCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            AgoraUtils.toForwardVideoChatActivity(mContext, chatType, channelName, mITBActivityInfo.getId(), mITBActivityInfo.getModuleType(), true,chatName);
                        }

                        @Override
                        public void onFail(String e, Exception throwable) {
                            Toast.makeText(mContext, R.string.invit_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }

    protected void toSelectGroupMember() {
        // The picker is started only when the context is an Activity, because
        // startActivityForResult needs one.
        if (mContext != null && mContext instanceof Activity) {
            Intent intent = new Intent(mContext, AddMeetingGroupMemberListActivity.class);
            intent.putExtra("groupId", mITBActivityInfo.getId());
            intent.putExtra("isSelect", true);
            // Selection mode, with the current user left out of the list.
            intent.putExtra("isShowCurrentUser", false);
            intent.putExtra("type", 1);
            intent.putExtra("title", mContext.getString(R.string.select_chat_member));
            ((Activity) mContext).startActivityForResult(intent, this.REQUEST_CODE_ADD_GROUP_MEMBER);
        }
    }
}
