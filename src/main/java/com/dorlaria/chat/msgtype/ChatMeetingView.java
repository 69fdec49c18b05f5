/*
 * Renders chat rows for MEETINGCALL messages and keeps the local meeting tables in step with the
 * server. On each bind, setContent parses the message content into a meeting and fills the card
 * from it. It also reads locally stored meeting and member rows, and for a non-zero meeting id it
 * sends requests 621 and 601. Their replies, and the 764 reply, come back through EventBus to
 * onEventMainThread, which writes meetings and members through DAOUtils so that a later bind reads
 * fresher status. Replies reach this item only while it is registered, between onCreate and
 * onDestroy.
 */
package com.dorlaria.chat.msgtype;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.xiaoyu.bean.MessageContent;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.chat.util.TimeUtil;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.meeting.activity.MeetingAskForLeaveActivity;
import com.dorlaria.meeting.activity.MeetingDetailActivity;
import com.dorlaria.meeting.util.MessageHandlerUtil;
import com.dorlaria.plugin.beans.gen.MpMeetingMember;
import com.dorlaria.plugin.beans.gen.MpMeetings;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatMeetingView extends AbstractMsgChatItem {

    /**
     * Taken from the "appId" entry of the info map in onCreate; stays 0 when the map is null,
     * empty or lacks that key.
     */
    public long contactId = 0;
    /**
     * Overwritten on every bind and again when the user asks for leave on a row, so it holds the
     * meeting of that row. The 764 handler saves its member row under that id.
     */
    private long meetingId = 0l;

    @Override
    public void onCreate(Context con, Map<String, Object> info) {
        super.onCreate(con, info);
        // Paired with the unregister in onDestroy; without this registration none of the request
        // replies handled below reach this item.
        EventBus.getDefault().register(this);
        // Long.valueOf parses the value's toString, so a non-numeric appId throws
        // NumberFormatException here.
        if (info != null && !info.isEmpty() && info.containsKey("appId")) {
            contactId = Long.valueOf(info.get("appId").toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every posted object on the main thread and acts only on a RequestCompleteEvent
     * whose what is 764, 621 or 601; all other events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object object) {
        MpMeetingMember member;
        if (object instanceof RequestCompleteEvent) {
            RequestCompleteEvent event = (RequestCompleteEvent) object;
            if (event.what == 764) {
                HashMap<String, Object> response = (HashMap<String, Object>) event.response;
                String errCode = (String) response.get("errCode");
                // Only an errCode of "s", in either case, counts as success; a missing or
                // different code saves nothing.
                if (!TextUtils.isEmpty(errCode) && "s".equalsIgnoreCase(errCode)) {
                    member = new MpMeetingMember();
                    member.memberId = VPClient.getUserId();
                    member.meetingId = meetingId;
                    // A zero id means no row has set a meeting yet, so no member row is written.
                    if (member.meetingId != 0l) {
                        DAOUtils.saveEntity(member, 8);
                    }
                }
            } else if (event.what == 621) {
                HashMap<String, Object> response = (HashMap<String, Object>) event.response;
                String status = (String) response.get("meetingStatus");
            } else if (event.what == 601) {
                HashMap<String, Object> response = (HashMap<String, Object>) event.response;
                MpMeetings mpMeetings = (MpMeetings) response.get("meeting");
                String meetingStatus = (String) response.get("meetingStatus");
                // The member list is saved before the meeting. A non-empty meetingStatus from the
                // reply replaces the status inside the meeting object before it is stored, and
                // setContent later reads that status to decide on the leave row.
                List<MpMeetingMember> list = (List<MpMeetingMember>) response.get("members");
                saveMeetingMembers(list);
                if (mpMeetings != null) {
                    if (!TextUtils.isEmpty(meetingStatus)) {
                        mpMeetings.meetingStatus = meetingStatus;
                    }
                    DAOUtils.saveEntity(mpMeetings, 8);
                }
            }
        }
    }

    /**
     * Saves each member from the last to the first; a null or empty list does nothing.
     */
    private void saveMeetingMembers(List<MpMeetingMember> list) {
        if (list != null && list.size() > 0) {
            for (int i = list.size() - 1; i > -1; i--) {
                DAOUtils.saveEntity(list.get(i), 8);
            }
        }
    }

    @Override
    public boolean isSupport(AbstractMsgHis object) {
        // Matches MEETINGCALL exactly and case-sensitively; a null message or an empty type is
        // unsupported.
        if (object != null && !StringUtils.isNullOrEmpty(object.msgType)) {
            return object.msgType.equals("MEETINGCALL");
        }
        return false;
    }

    @Override
    public int getViewType(AbstractMsgHis object) {
        // Every supported message uses the same layout, which isSupport(int) matches back.
        return R.layout.item_meeting_text_info;
    }

    @Override
    public boolean isSupport(int viewType) {
        return viewType == R.layout.item_meeting_text_info;
    }

    @Override
    public void onBindViewHolder(Context con, RecyclerView.ViewHolder holder, int position, AbstractMsgHis chatMsg, IMsgTypeCallBack iMsgTypeCallBack) {
        // mContext must be set before setContent, because the click listeners it installs start
        // activities from it.
        mContext = con;

        setContent(holder, chatMsg, position, iMsgTypeCallBack);

        initLongClickListener(mContext, "MEETINGCALL",
                VPClient.getUserId(), holder,
                holder.itemView, position, chatMsg, iMsgTypeCallBack);

    }

    /**
     * Does nothing when the content string is empty, so the recycled views keep whatever an
     * earlier binding put in them.
     */
    protected void setContent(RecyclerView.ViewHolder holder, final AbstractMsgHis chatBean, int position, IMsgTypeCallBack iMsgTypeCallBack) {
        TextView tvTitle = (TextView) holder.itemView.findViewById(R.id.meeting_notice_info_title);
        TextView tvaddress = (TextView) holder.itemView.findViewById(R.id.meeting_notice_info_address);
        TextView tvperson = (TextView) holder.itemView.findViewById(R.id.meeting_notice_create_person);
        TextView tvBegin = (TextView) holder.itemView.findViewById(R.id.meeting_notice_begin_time);
        TextView tvDur = (TextView) holder.itemView.findViewById(R.id.meeting_notice_dur_time);
        TextView infoTime = (TextView) holder.itemView.findViewById(R.id.meeting_notice_get_info_time);
        TextView msgTime = (TextView) holder.itemView.findViewById(R.id.msg_chat_item_time_meeting);
        TextView not_in_tv = (TextView) holder.itemView.findViewById(R.id.not_in_tv);
        LinearLayout meeting_leave_feed_back_ll = (LinearLayout) holder.itemView.findViewById(R.id.meeting_leave_feed_back_ll);
        TextView meeting_feed_back_tv = (TextView) holder.itemView.findViewById(R.id.meeting_feed_back_tv);

        LinearLayout onclick_meeting_ll = (LinearLayout) holder.itemView.findViewById(R.id.onclick_meeting_ll);
        final String messageContent = chatBean.messageContent;
        if (!TextUtils.isEmpty(messageContent)) {
            // Declared final so the click listeners below can capture the parsed meeting.
            final MessageContent content = MessageHandlerUtil.turnToMessageContent(messageContent);
            tvTitle.setText(content.meetingSubject);
            if (!TextUtils.isEmpty(content.meetingAddress)) {
                tvaddress.setText(content.meetingAddress);
            } else {
                // Without an address, a fixed placeholder text is shown.
                tvaddress.setText("\u65e0");
            }
            meetingId = content.meetingId;
            // The owner's name from the local user table is preferred; an unknown or nameless user
            // falls back to the ownerName carried in the message.
            String name = getUserName(content.meetingOwner);
            if (!TextUtils.isEmpty(name)) {
                tvperson.setText(name);
            } else {
                tvperson.setText(content.ownerName);
            }
            msgTime.setText(TimeUtil.getChatItemDate(chatBean.sendDate));
            tvBegin.setText(TimeUtil.parseTimeNormal(content.beginDate));
            tvDur.setText(TimeUtil.turnToHour(content.duration));


            infoTime.setText(TimeUtil.parseTimeNormal(content.beginDate));
            long endTime = content.beginDate + content.duration * 60 * 1000;
            // Only an APPOINTMENT remark, compared ignoring case, shows the leave and feedback
            // row; any other remark hides it.
            if (!TextUtils.isEmpty(content.meetingRemark) && content.meetingRemark.equalsIgnoreCase("APPOINTMENT")) {
                meeting_leave_feed_back_ll.setVisibility(View.VISIBLE);
                // Looks up the current user's member records for this meeting; only the first
                // match is consulted.
                List<MpMeetingMember> list = DAOUtils.queryDataSimple(MpMeetingMember.class, "MEMBER_SOURCE_ID", VPClient.getUserId(), "MEETING_ID", content.meetingId);
                if (list != null && list.size() > 0) {
                    // An ASK4LEAVE status shows the already-left text and disables the button. Any
                    // other status, or no record at all, shows the not-attending text and wires up
                    // the ask-for-leave screen.
                    if ("ASK4LEAVE".equalsIgnoreCase(list.get(0).acceptStatus)) {
                        not_in_tv.setText(VPClient.getInstance().getApplicationContext().getString(R.string.meeting_aready_leave_str));
                        not_in_tv.setEnabled(false);
                    } else {
                        not_in_tv.setText(VPClient.getInstance().getApplicationContext().getString(R.string.meeting_not_in_chat_view_str));
                        setAsk4Leave(not_in_tv, content);
                    }
                } else {
                    not_in_tv.setText(VPClient.getInstance().getApplicationContext().getString(R.string.meeting_not_in_chat_view_str));
                    setAsk4Leave(not_in_tv, content);
                }

                // The stored meeting status decides the row. COMPLETE and MEETING hide it, and
                // CANCEL hides it and also deletes this chat message from the database. Any other
                // status shows both the row and the tappable card, and with no stored meeting the
                // row stays visible.
                MpMeetings mpMeetings = DbOperationUtils.getMpMeetingsrByMeetingId(content.meetingId);
                if (mpMeetings != null) {
                    if ("COMPLETE".equalsIgnoreCase(mpMeetings.meetingStatus)) {
                        meeting_leave_feed_back_ll.setVisibility(View.GONE);
                    } else if ("CANCEL".equalsIgnoreCase(mpMeetings.meetingStatus)) {
                        meeting_leave_feed_back_ll.setVisibility(View.GONE);
                        DAOUtils.deleteEntity(chatBean);
                    } else if ("MEETING".equalsIgnoreCase(mpMeetings.meetingStatus)) {
                        meeting_leave_feed_back_ll.setVisibility(View.GONE);
                    } else {
                        onclick_meeting_ll.setVisibility(View.VISIBLE);
                        meeting_leave_feed_back_ll.setVisibility(View.VISIBLE);
                    }
                } else {
                    meeting_leave_feed_back_ll.setVisibility(View.VISIBLE);
                }

            } else {
                meeting_leave_feed_back_ll.setVisibility(View.GONE);
            }

            onclick_meeting_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MeetingDetailActivity.class);
                    // Both extras are sent as strings, so a meetingId of 42 arrives as "42".
                    intent.putExtra("meetingId", "" + content.meetingId);
                    intent.putExtra("ownerName", "" + content.ownerName);
                    mContext.startActivity(intent);
                }
            });

            meeting_feed_back_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the activity registered for the GROUP module with the message's group
                    // id and name; the cast requires mContext to be a BaseActivity.
                    Class<?> zClass = VPIMClient.getInstance().getChatMouduleTypeManager().getActivity("GROUP");
                    ((BaseActivity) mContext).toActivity(zClass, 0, "id", content.groupId, "name", content.groupName, "noticeMsgId", 0);
                }
            });

            // Each bind of a row with a real meeting id asks the server for the meeting's status
            // (621) and its details with members (601); onEventMainThread stores the replies.
            if (content.meetingId != 0) {
                VPClient.sendRequest(621, new Object[]{"meetingId", content.meetingId});
                VPClient.sendRequest(601, new Object[]{"meetingId", content.meetingId, "userId", VPClient.getUserId()});
            }

        }


    }

    /**
     * Re-enables the view because a recycled row may have been disabled by the ASK4LEAVE branch.
     * The click it installs opens the ask-for-leave screen, passing the id as a long extra.
     */
    private void setAsk4Leave(TextView not_in_tv, final MessageContent content) {
        not_in_tv.setEnabled(true);
        not_in_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 764 reply that follows a leave request uses this id to save the member row.
                meetingId = content.meetingId;
                Intent intent = new Intent(mContext, MeetingAskForLeaveActivity.class);
                intent.putExtra("meetingId", content.meetingId);
                mContext.startActivity(intent);
            }
        });
    }

    private String getUserName(Long userId) {
        Object object = DAOUtils.getEntity(MpUsers.class, userId);
        // An unknown id yields an empty string, which setContent treats as no name.
        return object == null ? "" : ((MpUsers) object).userName;
    }
}
