/*
 * Group-call variant of the incoming-call screen that replaces only initView. It shows the group
 * image and name from svrMsgHis, the name looked up for chatId, and an audio or video invitation
 * text. For non-SINGLE calls the channel name comes from svrMsgHis.attribute1, while SINGLE calls
 * build it as the parent does; ringing, timeout and answering are inherited.
 */
package com.dorlaria.agora;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.utils.ImageLoaderUtils;

public class PhoneCallRespondGroupActivity extends PhoneCallRespondActivity{

    @Override
    protected void initView() {
        setContentView(R.layout.activity_phone_call_respond_group);
        ImageView imgGroup = (ImageView) findViewById(R.id.img_group);
        TextView tvGroupName = (TextView)findViewById(R.id.tv_group_name);
        // Without svrMsgHis, the group image and name stay as the layout defines them, and
        // chatName keeps its intent value.
        if(svrMsgHis != null){
            ImageLoaderUtils.loadAvatar(this, imgGroup,svrMsgHis.attribute2,R.drawable.default_group);
            tvGroupName.setText(TextUtils.isEmpty(svrMsgHis.attribute3) ? "" : svrMsgHis.attribute3);
            // chatName is passed on to the chat screen when the call is answered.
            chatName = svrMsgHis.attribute3;
        }

        TextView tvName = (TextView)findViewById(R.id.tv_name);
        String name = AgoraUtils.getName(this,chatId);
        tvName.setText(TextUtils.isEmpty(name) ? "" : name);


        TextView tvInvit = (TextView)findViewById(R.id.tv_invit);
        // Only "AUDIO_ONLY" selects the audio text; any other chat type shows the video
        // invitation, with an empty string as the format argument.
        tvInvit.setText("AUDIO_ONLY".equals(chatType) ? getString(R.string.invite_you_join_audio_chat,"")
                : getString(R.string.invite_you_join_video_chat,""));

        long userId = VPClient.getUserId();
        if ("SINGLE".equals(moduleType)) {
            if (userId > chatId) {
                channelName = "single_" + userId + "_" + chatId;
            } else {
                channelName = "single_" + chatId + "_" + userId;
            }
        } else {
            // If svrMsgHis is null, the channel name from the intent is kept.
            if(svrMsgHis != null){
                channelName = svrMsgHis.attribute1;
            }
        }

        AgoraUtils.channelName = channelName;
    }
}
