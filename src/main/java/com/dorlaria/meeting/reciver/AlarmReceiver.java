/*
 * Broadcast receiver that checks each incoming intent's action against the app's timer action
 * string.
 */
package com.dorlaria.meeting.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("com.dorlaria.meeting.reciver.timer".equals(intent.getAction())) {

        }
    }
}
