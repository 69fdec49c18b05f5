/*
 * Audio-only variant of the video chat action: it sets chatType to "AUDIO_ONLY", then hands off to
 * the parent click.
 */
package com.dorlaria.itb.apptype;

import android.content.Context;
import android.view.View;

public class ITBAudioChatType extends ITBVideoChatType {

    @Override
    public void onClick(Context con, View v) {
        chatType = "AUDIO_ONLY";
        super.onClick(con,v);
    }
}
