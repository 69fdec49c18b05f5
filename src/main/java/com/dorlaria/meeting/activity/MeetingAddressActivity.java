/*
 * Shows a meeting room's name, address label and description from the "room" extra, and finishes
 * at once when that extra is missing. It sends no requests, so registerRequestHandler registers
 * nothing.
 */
package com.dorlaria.meeting.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.plugin.beans.gen.MpMeetingroom;

/**
 * 会议地点详情：extra "room"（MpMeetingroom）的名称、地址与说明。
 */
public class MeetingAddressActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_address);
        createCenterTitle(getString(R.string.meeting_address_str));
        MpMeetingroom room = (MpMeetingroom) getIntent().getSerializableExtra("room");
        if (room == null) {
            finish();
            // finish() does not stop this method, so the return is what keeps the lines below from
            // reading fields of a null room.
            return;
        }
        ((TextView) findViewById(R.id.meeting_room_name_tv)).setText(room.roomName);
        ((TextView) findViewById(R.id.meeting_room_address_tv)).setText(room.roomAddressLabel);
        ((TextView) findViewById(R.id.meeting_room_desc_tv)).setText(room.roomDesc);
    }

    @Override
    protected void registerRequestHandler() {
    }
}
