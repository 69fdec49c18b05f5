/*
 * Reuses MeetingGroupActivity's member screen to edit the list of members notified for one
 * meeting, given in the "notify_member" and "meetingId" intent extras. The members are turned into
 * MpGroupMembers for display, and the creator is left out. Every add or remove calls saveMember()
 * straight away, which sends request 763 with the pending deletions, insertions and users. The
 * local notifyMembers list changes only when that request succeeds, through
 * deleteMeetingFileSuccess.
 */
package com.dorlaria.meeting.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.plugin.beans.gen.MpMeetingMember;
import com.dorlaria.request.RequestErrorEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MeetingNotifyMemberActivity extends MeetingGroupActivity {
    /**
     * The local copy of the meeting's members; it is changed only after a successful save.
     */
    private List<MpMeetingMember> notifyMembers;
    private String meetingId;
    /**
     * Builds up across removals and is emptied only on success, so deletions from a failed save
     * are sent again with the next one.
     */
    private Set<MpMeetingMember> delMembers = new HashSet<>();
    /**
     * Emptied at the start of each add, but not on removal.
     */
    private List<MpMeetingMember> insMembers = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createCenterTitle(getString(R.string.meeting_detail_dialog_update_meeting_member));
    }

    @Override
    protected MpGroupMembers getMemberSingleInfo() {
        // Hides the group-only controls, fills the list from the intent extras and returns an
        // empty MpGroupMembers.
        group_linear_wrap.setVisibility(View.GONE);
        call_group_meeting_tv.setText(R.string.meeting_detail_dialog_update_meeting_member);
        call_group_meeting_tv.setVisibility(View.GONE);
        notifyMembers = (List<MpMeetingMember>) getIntent().getSerializableExtra("notify_member");
        meetingId = getIntent().getStringExtra("meetingId");
        turnToMpGroupMembers(notifyMembers);
        loadMemberListView(requestMemberList);
        return new MpGroupMembers();
    }

    private void turnToMpGroupMembers(List<MpMeetingMember> notifyMembers) {
        requestMemberList = new ArrayList<MpGroupMembers>();
        for (int i = 0; i < notifyMembers.size(); i++) {
            MpMeetingMember meetingMember = notifyMembers.get(i);
            // the meeting creator is not listed
            if (meetingMember.memberSourceId == meetingMember.createdBy) {
                continue;
            }
            // sourceId becomes the decimal string of memberSourceId, and every entry is marked as
            // a "USER" source.
            MpGroupMembers member = new MpGroupMembers();
            member.memberAvatar= meetingMember.memberAvatar;
            member.sourceId = meetingMember.memberSourceId+"";
            member.memberId= meetingMember.memberId;
            member.createdBy= meetingMember.createdBy;
            member.creationDate= meetingMember.creationDate;
            member.sourceCode= "USER";
            member.memberName= meetingMember.memberName;
            requestMemberList.add(member);
        }
    }

    @Override
    protected void removeMember(long memberId) {

    }

    @Override
    protected void removerMeetingMember(List<Long> userIds, List<Long> deptIds) {
        // Each user id moves every member with a matching memberSourceId into delMembers. deptIds
        // are not read, and users is emptied so the save inserts no users.
        for (int i = 0; i < userIds.size(); i++) {
            long memberId = userIds.get(i);
            users.clear();
            for (int j = 0; j < notifyMembers.size(); j++) {
                MpMeetingMember member = notifyMembers.get(j);
                if (member.memberSourceId == memberId) {
                    member.memberType= "USER";
                    delMembers.add(member);
                    call_group_meeting_tv.setVisibility(View.GONE);
                }
            }
        }


        // Saves even when no id matched; insMembers still holds whatever an earlier add left
        // pending.
        saveMember();

    }


    @Override
    protected void addMember(long memberId, MpGroupMembers member) {
        // The base class handles the member first; the pending insert lists are then rebuilt with
        // this one member only.
        super.addMember(memberId, member);
        users.clear();
        insMembers.clear();
        if(member!=null){
            MpMeetingMember meetingMember = new MpMeetingMember();
            // sourceId must be a decimal number, or Long.parseLong throws NumberFormatException.
            meetingMember.memberSourceId = Long.parseLong(member.sourceId);
            meetingMember.memberType= "USER";
            insMembers.add(meetingMember);

            MpUsers user = new MpUsers();
            user.userId = meetingMember.memberSourceId;
            users.add(user);
        }


        saveMember();
    }

    @Override
    protected void addMembersModel(List<SelectedModel> list) {
        users.clear();
        insMembers.clear();
        // An empty selection returns without saving, but users and insMembers have already been
        // emptied.
        if (list == null || list.size() == 0) return;
        for (int i = 0; i < list.size(); i++) {
            SelectedModel model = list.get(i);
            MpMeetingMember meetingMember = new MpMeetingMember();
            meetingMember.memberSourceId = model.getContactId();
            meetingMember.memberType= "USER";
            insMembers.add(meetingMember);

            MpUsers user = new MpUsers();
            user.userId = meetingMember.memberSourceId;
            users.add(user);
        }

        saveMember();
    }

    @Override
    protected void addMembers(List<MpGroupMembers> memberList) {
    }

    @Override
    protected void registerRequestHandler() {
        // Keeps the base class handlers and adds 763, whose success and failure go to the two
        // methods below.
        super.registerRequestHandler();
        requestCompleteListener.put(763, "deleteMeetingFileSuccess");
        requestErrorListener.put(763, "accessMeetingFail");
    }

    public void accessMeetingFail(RequestErrorEvent errorEvent) {
        hideMask();
        // A Volley NoConnectionError is shown as the no-network message.
        if (errorEvent != null && errorEvent.exception != null && errorEvent.exception instanceof NoConnectionError) {
            errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
        }

        // Falls back to a generic request error message when the event has no message.
        if (TextUtils.isEmpty(errorEvent.errMsg)) {
            errorEvent.errMsg = getString(R.string.request_error);

        }
        Toast.makeText(this, errorEvent.errMsg, Toast.LENGTH_SHORT).show();
    }


    public void deleteMeetingFileSuccess(HashMap<String, Object> params) {
        hideMask();
        if (params != null && params.size() > 0) {
            String errCode = (String) params.get("errCode");
            String errMsg = (String) params.get("errMsg");
            // errMsg is shown whatever errCode is, and the pending changes are applied whenever
            // params are non-empty.
            Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
            if (insMembers.size() > 0) {
                // Inserts are applied before deletes, and both pending collections are emptied
                // afterwards.
                notifyMembers.addAll(insMembers);
                insMembers.clear();
            }
            if (delMembers.size() > 0) {
                notifyMembers.removeAll(delMembers);
                delMembers.clear();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.call_group_meeting_tv) {
        }
    }

    private void saveMember(){
        showMask(getString(R.string.meeting_notice_title_str), getString(R.string.meeting_detail_dialog_update_meeting_member_ing));
        // An empty delete set is sent as null, while insMembers and users are always sent, even
        // when empty.
        VPClient.sendRequest(763, new Object[]{"meetingId", meetingId, "userId", VPClient.getUserId(), "delMembers", delMembers.size() == 0 ? null : delMembers, "insMembers", insMembers, "insUsers", users});
    }

    @Override
    protected void backOutInfo() {
        // Going back just closes the screen.
        finish();
    }

    @Override
    protected boolean checkIsBigSie(long[] users, long[] depts) {
        boolean isChecked = false ;
        // The creator is not shown, so "all selected" means users plus depts equals the member
        // count minus one. For example, 5 members including the creator, with 3 users and 1 dept
        // selected, gives true.
        if(users.length + depts.length == notifyMembers.size()-1){
            isChecked = true ;
        }
        return isChecked ;
    }
}
