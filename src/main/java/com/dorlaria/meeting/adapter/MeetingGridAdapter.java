/*
 * RecyclerView adapter over MpContactsV that shows each callee's avatar, display name and response
 * state. The state text comes from attribute1: "Y" shows accepted, "N" shows rejected, and any
 * other value, including null, shows waiting. Both texts are set to white once, when each holder
 * is created.
 */
package com.dorlaria.meeting.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 呼叫中的被叫成员：头像、名字与应答状态（attribute1 "Y" 已接受，"N" 已拒绝，空为等待中）。
 */
public class MeetingGridAdapter extends RecyclerView.Adapter<MeetingGridAdapter.MemberHolder> {
    private final List<MpContactsV> contacts;
    private final Context mContext;

    public MeetingGridAdapter(List<MpContactsV> contacts, Context context) {
        this.contacts = contacts;
        this.mContext = context;
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MemberHolder holder = new MemberHolder(LayoutInflater.from(mContext).inflate(R.layout.meeting_member_grid_item, parent, false));
        // white as the ringing screen's other texts on its dark background (the detail screen's grid keeps the theme's dark text)
        holder.name.setTextColor(Color.WHITE);
        holder.state.setTextColor(Color.WHITE);
        return holder;
    }

    @Override
    public void onBindViewHolder(MemberHolder holder, int position) {
        MpContactsV contact = contacts.get(position);
        // Only a null remarkName falls back to contactName, so an empty remark shows an empty
        // name.
        holder.name.setText(contact.remarkName != null ? contact.remarkName : contact.contactName);
        ImageLoaderUtils.loadAvatar(mContext, holder.avatar, contact.contactAvatar);
        // Made visible on every bind so that each bound row shows a state.
        holder.state.setVisibility(View.VISIBLE);
        // Calling equals on the constant means a null attribute1 goes to the waiting branch
        // instead of throwing.
        if ("Y".equals(contact.attribute1)) {
            holder.state.setText(R.string.meeting_member_accept_str);
        } else if ("N".equals(contact.attribute1)) {
            holder.state.setText(R.string.meeting_member_reject_str);
        } else {
            holder.state.setText(R.string.meeting_member_waiting_str);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as having no items.
        return contacts == null ? 0 : contacts.size();
    }

    /**
     * Looks up the three child views once per inflated row, so binding does not search the view
     * tree again.
     */
    static class MemberHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView state;

        MemberHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.meeting_member_avatar);
            name = (TextView) itemView.findViewById(R.id.meeting_member_name);
            state = (TextView) itemView.findViewById(R.id.meeting_member_state);
        }
    }
}
