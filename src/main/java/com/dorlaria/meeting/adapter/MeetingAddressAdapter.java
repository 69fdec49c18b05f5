/*
 * Shows meeting rooms as a RecyclerView list of names and reports a tapped room through an
 * optional choice callback. setRoomList appends to the held list and refreshes. setMenu switches
 * rows to white text and a white divider from their next bind.
 */
package com.dorlaria.meeting.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.plugin.beans.gen.MpMeetingroom;

import java.util.List;

public class MeetingAddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * The same list object given to the constructor. setRoomList appends into it, so it must be
     * non-null and mutable.
     */
    private List<MpMeetingroom> rooms;
    private LayoutInflater inflater;

    public MeetingAddressAdapter(Context mContext, List<MpMeetingroom> rooms) {
        this.mContext = mContext;
        this.rooms = rooms;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.meeting_address_room_item, parent, false);
        MeetingAddressHolder holder = new MeetingAddressHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((MeetingAddressHolder)holder).end_meeting_address_tv.setText(rooms.get(position).roomName);
        ((MeetingAddressHolder)holder).item_rl_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChoiceAddressInterface != null) {
                    // The room is looked up when the click happens, by the position captured at
                    // bind time.
                    mChoiceAddressInterface.choiceInterface(rooms.get(position));
                }
            }
        });

        // Only sets the white colors; when isMenu is false, no colors are set here.
        if (isMenu) {
            ((MeetingAddressHolder)holder).end_meeting_address_tv.setTextColor(Color.WHITE);
            ((MeetingAddressHolder)holder).line_view_address.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    public class MeetingAddressHolder extends RecyclerView.ViewHolder{
        TextView end_meeting_address_tv;
        View line_view_address;
        RelativeLayout item_rl_end;

        public MeetingAddressHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            end_meeting_address_tv = (TextView) itemView.findViewById(R.id.end_meeting_address_tv);
            item_rl_end = (RelativeLayout) itemView.findViewById(R.id.item_rl_end);
            line_view_address = itemView.findViewById(R.id.line_view_address);
        }
    }

    public void setRoomList(List<MpMeetingroom> rooms) {
        // Appends rather than replaces, so calling it twice with the same rooms lists them twice.
        this.rooms.addAll(rooms);
        notifyDataSetChanged();
    }

    public interface ChoiceAddressInterface{
        void choiceInterface(MpMeetingroom mpMeetingroom);
    }

    private ChoiceAddressInterface mChoiceAddressInterface;

    public void setmChoiceAddressInterface(ChoiceAddressInterface mChoiceAddressInterface) {
        this.mChoiceAddressInterface = mChoiceAddressInterface;
    }

    private boolean isMenu = false;

    public void setMenu(boolean menu) {
        // Does not refresh rows; the colors apply from the next bind.
        isMenu = menu;
    }
}
