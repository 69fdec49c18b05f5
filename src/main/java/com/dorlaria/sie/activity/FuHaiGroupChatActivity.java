/*
 * Adds a watermark to the group chat screen: after the parent's onCreate, mITBLayout gets a
 * background that draws "@" followed by the current user's name.
 */
package com.dorlaria.sie.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.activity.GroupChatActivity;
import com.dorlaria.contact.widget.WaterMarkBg;

public class FuHaiGroupChatActivity extends GroupChatActivity {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MpUsers user = VPClient.getInstance().getCurrentUser();
        // With no signed-in user, an empty user name or no mITBLayout, the screen keeps its
        // default background.
        if (user != null && !TextUtils.isEmpty(user.userName) && mITBLayout != null) {//添加群聊背景的水印
            WaterMarkBg waterMarkBg = new WaterMarkBg("@" + user.userName);
            waterMarkBg.setWaterTextColor("#21000000");
            mITBLayout.setBackground(waterMarkBg);
        }
    }


}
