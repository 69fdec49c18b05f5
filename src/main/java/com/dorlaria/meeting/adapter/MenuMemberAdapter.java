/*
 * Shows the members of a meeting in a menu, each with an avatar, a name styled by the online flag
 * OL, and an action button whose click and visibility depend on menuType. setViewHolderBinder does
 * all the binding in a fixed order: the avatar, then the name, then the click listener, then the
 * visibility rules. In those visibility rules, later steps can hide the button but never show it
 * again. A click calls remove on the listener in the remove menu and warnAnyBody in any other
 * menu. menuType is set once in the constructor, so every row of one adapter follows the same menu
 * rules.
 */
package com.dorlaria.meeting.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.xiaoyu.bean.MeetingMessageType;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.plugin.beans.gen.MpMeetingMember;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 菜单里面的成员
 */

public class MenuMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MpMeetingMember> meetingMembers;
    private LayoutInflater mInflater;
    private LinearLayout.LayoutParams params;
    private Context context;
    private MemberAdapterClickListner memberClickListner;
    private String menuType;

    public MenuMemberAdapter(List<MpMeetingMember> meetingMembers, Context context, String menuType) {
        this.meetingMembers = meetingMembers;
        this.context = context;
        this.menuType = menuType;
        mInflater = LayoutInflater.from(context);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = mInflater.inflate(R.layout.menu_member_item_layout, parent, false);
        return new MemberViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        setViewHolderBinder((MemberViewHolder) holder, position);
    }

    /**
     * The menu type decides the button first; the later steps only hide it. The creator's own row
     * never shows it, and an online member shows it only in the remove menu. The background set
     * per menu type still applies.
     */
    private void setViewHolderBinder(MemberViewHolder holder, final int position) {
        // 第一步设置头像
        String avatar = meetingMembers.get(position).memberAvatar;
        // A null or empty avatar goes straight to the default drawable; otherwise the loader is
        // given the URL with the default drawable as its image resource argument.
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoaderUtils.loadImage(context, holder.img_avatar, avatar, R.drawable.default_avatar);
        } else {
            holder.img_avatar.setImageResource(R.drawable.default_avatar);
        }

        // 第二步设置名称
        String userName = meetingMembers.get(position).memberName;
        // A member counts as online only when OL equals "Y", ignoring case; null, empty and any
        // other value mean offline.
        String OL = meetingMembers.get(position).OL;
        // When the name is empty, the text is cleared and the colour and alpha follow the online state.
        if (!TextUtils.isEmpty(userName)) {
            if (!TextUtils.isEmpty(OL) && OL.equalsIgnoreCase("Y")) {
                holder.user_tv.setText(userName);
                holder.user_tv.setTextColor(Color.WHITE);
                holder.img_avatar.setAlpha(1.0f);
            } else {
                // An offline member gets the offline suffix string, light gray text and a
                // half-transparent avatar. Every branch sets text, colour and alpha, so a recycled
                // row never keeps the previous member's style.
                holder.user_tv.setText(userName + context.getString(R.string.meeting_member_ofline_str));
                holder.user_tv.setTextColor(context.getResources().getColor(R.color.light_gray));
                holder.img_avatar.setAlpha(0.5f);
            }
        } else {
            boolean online = !TextUtils.isEmpty(OL) && OL.equalsIgnoreCase("Y");
            holder.user_tv.setText("");
            holder.user_tv.setTextColor(online ? Color.WHITE : context.getResources().getColor(R.color.light_gray));
            holder.img_avatar.setAlpha(online ? 1.0f : 0.5f);
        }

        // A new listener is built on each bind and captures this row's position, replacing the one
        // left by any earlier member shown in the recycled row.
        holder.remove_item_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberClickListner != null) {
                    // An empty or null menuType is not the remove menu, so the click falls through
                    // to warnAnyBody.
                    if (!TextUtils.isEmpty(menuType) && MeetingMessageType.MEETING_VIDEO_REMOVE_MEMBER_MENU.equalsIgnoreCase(menuType)) {
                        memberClickListner.remove(position, meetingMembers.get(position));
                    } else {
                        memberClickListner.warnAnyBody(position, meetingMembers.get(position));
                    }
                }
            }
        });

        // 第三步设置删除按钮的显示状态
        if (!TextUtils.isEmpty(menuType) && MeetingMessageType.MEETING_VIDEO_MEMBER_MENU.equalsIgnoreCase(menuType)) {
            // In the plain member menu the button is hidden for every member.
            holder.remove_item_img.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(menuType) && MeetingMessageType.MEETING_VIDEO_WARN_MEMBER_MENU.equalsIgnoreCase(menuType)) {
            holder.remove_item_img.setBackgroundResource(R.drawable.meeting_warn_select_bg);
            // Example: with createdBy 10 and current user id 10 the button shows; with createdBy
            // 12 it is hidden.
            if(meetingMembers.get(position).createdBy != VPClient.getUserId()){
                holder.remove_item_img.setVisibility(View.GONE);
            }else{
                holder.remove_item_img.setVisibility(View.VISIBLE);
            }
        } else if (!TextUtils.isEmpty(menuType) && MeetingMessageType.MEETING_VIDEO_REMOVE_MEMBER_MENU.equalsIgnoreCase(menuType)) {
            holder.remove_item_img.setBackgroundResource(R.drawable.remove_member_item_bg);
            if(meetingMembers.get(position).createdBy != VPClient.getUserId()){
                holder.remove_item_img.setVisibility(View.GONE);
            }else{
                holder.remove_item_img.setVisibility(View.VISIBLE);
            }
        } else {
            // An empty, null or unrecognised menuType leaves the button visible with the
            // background it already has.
            holder.remove_item_img.setVisibility(View.VISIBLE);
        }

        // Example: createdBy 10 and memberSourceId 10 hide the button even if the menu step above
        // made it visible.
        if(meetingMembers.get(position).createdBy == meetingMembers.get(position).memberSourceId){
            holder.remove_item_img.setVisibility(View.GONE);
        }

        // An online member keeps the button only in the remove menu; an offline member keeps what
        // the steps above decided.
        if (!TextUtils.isEmpty(OL) && OL.equalsIgnoreCase("Y")) {
            // The comparison is called on the constant, so a null menuType counts as not the
            // remove menu and the button is hidden.
            if(!MeetingMessageType.MEETING_VIDEO_REMOVE_MEMBER_MENU.equalsIgnoreCase(menuType)) {
                holder.remove_item_img.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per member, with no header or footer rows.
        return meetingMembers.size();
    }


    public class MemberViewHolder extends RecyclerView.ViewHolder {

        public ImageView img_avatar;
        public TextView user_tv;
        /**
         * The action button, whose background and visibility are reset on each bind by menuType
         * and the member's fields.
         */
        private ImageView remove_item_img;

        public MemberViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            img_avatar = (ImageView) itemView.findViewById(R.id.img_avatar);
            user_tv = (TextView) itemView.findViewById(R.id.user_tv);
            remove_item_img = (ImageView) itemView.findViewById(R.id.remove_item_img);
        }
    }

    public void setMemberClickListner(MemberAdapterClickListner memberClickListner) {
        this.memberClickListner = memberClickListner;
    }

    public interface MemberAdapterClickListner {
        /**
         * warnAnyBody and remove are the two methods called by the action button's click, chosen
         * by menuType.
         */
        void warnAnyBody(int position, MpMeetingMember meetingMember);

        void remove(int position, MpMeetingMember meetingMember);

        void invite(int position, MpMeetingMember meetingMember);
    }

}
