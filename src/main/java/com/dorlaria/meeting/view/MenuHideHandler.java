/*
 * Delivers a hide request to the meeting video activity through the message queue, so
 * hideTopAndRightMenu runs on this handler's thread after the work already queued there.
 */
package com.dorlaria.meeting.view;

import android.os.Handler;
import android.os.Message;

import com.dorlaria.meeting.activity.MeetingVideoActivity;

import java.lang.ref.WeakReference;

/**
 *
 * 菜单隐藏
 *
 */
public class MenuHideHandler extends Handler {

    private final int MSG_HIDE = 1;
    /**
     * The weak reference lets the activity be collected while a message is still queued; once it
     * is cleared, handleMessage does nothing.
     */
    private WeakReference<MeetingVideoActivity> weakRef;

    public MenuHideHandler(MeetingVideoActivity pMainActivity) {
        super();
        weakRef = new WeakReference<>(pMainActivity);
    }

    @Override
    public void handleMessage(Message msg) {
        final MeetingVideoActivity mainActivity = weakRef.get();

        if (mainActivity != null) {
            switch (msg.what) {
                //隐藏toolbar
                case MSG_HIDE:
                    mainActivity.hideTopAndRightMenu();
                    break;
                default:
                    break;
            }
        }
        super.handleMessage(msg);
    }


    /**
     * 添加消息到消息队列中
     */
    public void sendHideControllMessage() {
        obtainMessage(MSG_HIDE).sendToTarget();
    }
}
