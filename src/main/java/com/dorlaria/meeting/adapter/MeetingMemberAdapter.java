/*
 * Fills the meeting details grid from a list of MpMeetingMember, one cell per member. It reuses
 * MeetingGridAdapter.MemberHolder on the meeting_member_grid_item layout, setting the name,
 * loading the avatar through ImageLoaderUtils and hiding the state view.
 */
package com.dorlaria.meeting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlaria.R;
import com.dorlaria.plugin.beans.gen.MpMeetingMember;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 会议详情里的参会人格子：头像与名字。
 */
public class MeetingMemberAdapter extends RecyclerView.Adapter<MeetingGridAdapter.MemberHolder> {
    /**
     * The list is kept as passed in, so the owner's later edits appear only after a notify call.
     */
    private final List<MpMeetingMember> members;
    private final Context mContext;

    public MeetingMemberAdapter(List<MpMeetingMember> members, Context context) {
        this.members = members;
        this.mContext = context;
    }

    @Override
    public MeetingGridAdapter.MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MeetingGridAdapter.MemberHolder(LayoutInflater.from(mContext).inflate(R.layout.meeting_member_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MeetingGridAdapter.MemberHolder holder, int position) {
        MpMeetingMember member = members.get(position);
        holder.name.setText(member.memberName);
        ImageLoaderUtils.loadAvatar(mContext, holder.avatar, member.memberAvatar);
        // Each bind hides the state view, so this grid never shows a per-member status.
        holder.state.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null member list shows an empty grid.
        return members == null ? 0 : members.size();
    }
}
