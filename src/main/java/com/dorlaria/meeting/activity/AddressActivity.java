/*
 * Lets the user pick a meeting room. On create it sets up a RecyclerView with
 * MeetingAddressAdapter, masks the screen with loading text and sends 641 with the user id. The
 * reply's "rooms" are filtered to entries whose isLeaf is not "N" and passed to the adapter, and
 * an empty result also shows a toast. Tapping a room returns its id and name with RESULT_OK and
 * finishes. Failure unmasks the screen and shows the server message or a generic one.
 */
package com.dorlaria.meeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.meeting.adapter.MeetingAddressAdapter;
import com.dorlaria.plugin.beans.gen.MpMeetingroom;
import com.dorlaria.request.RequestErrorEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选会议地点：列出可用的会议室（641 中非分组的房间），点选后以 RESULT_OK 返回 "roomId"、"roomName"。
 */
public class AddressActivity extends BaseActivity {
    /**
     * Starts empty and is handed to the adapter; the filtered reply is given to the adapter later
     * through setRoomList.
     */
    private final List<MpMeetingroom> rooms = new ArrayList<>();
    private MeetingAddressAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_address_choice);
        createCenterTitle(getString(R.string.meeting_please_choice_address_str));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.meeting_address_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MeetingAddressAdapter(this, rooms);
        adapter.setmChoiceAddressInterface(new MeetingAddressAdapter.ChoiceAddressInterface() {
            @Override
            public void choiceInterface(MpMeetingroom room) {
                Intent data = new Intent();
                data.putExtra("roomId", room.roomId);
                data.putExtra("roomName", room.roomName);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
        showMask(null, getString(R.string.meeting_address_loading_str));
        VPClient.sendRequest(641, new Object[]{"userId", VPClient.getUserId()});
    }

    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(641, "queryRoomsSuccess");
        requestErrorListener.put(641, "queryRoomsFail");
    }

    public void queryRoomsSuccess(HashMap<String, Object> params) {
        hideMask();
        // A null reply or a missing "rooms" key leaves all null, so leaves stays empty and the
        // empty toast appears.
        List<MpMeetingroom> all = params == null ? null : (List<MpMeetingroom>) params.get("rooms");
        List<MpMeetingroom> leaves = new ArrayList<>();
        if (all != null) {
            for (MpMeetingroom room : all) {
                // "N" 是下面还有房间的分组
                if (!"N".equalsIgnoreCase(room.isLeaf)) {
                    leaves.add(room);
                }
            }
        }
        if (leaves.isEmpty()) {
            toast(getString(R.string.meeting_address_is_empty_str));
        }
        adapter.setRoomList(leaves);
    }

    public void queryRoomsFail(RequestErrorEvent errorEvent) {
        hideMask();
        // Falls back to the request_error string when there is no event or its errMsg is null or
        // empty.
        toast(errorEvent == null || TextUtils.isEmpty(errorEvent.errMsg) ? getString(R.string.request_error) : errorEvent.errMsg);
    }
}
