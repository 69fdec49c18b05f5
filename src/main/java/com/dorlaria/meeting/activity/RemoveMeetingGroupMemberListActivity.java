/*
 * Replaces the parent's member loading. members is filled from the "contact" extra instead of a
 * server query, leaving out the current user unless isShowCurrentUser is set, and the adapter is
 * then notified.
 */
package com.dorlaria.meeting.activity;

import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.chat.activity.GroupMemberListActivity;

import java.util.List;

/**
 * 从已选的会议成员（extra "contact"，List&lt;MpGroupMembers&gt;）里选要去掉的人；
 * 返回与群成员删除相同：20006 + "userIds"、"deptIds"。
 */
public class RemoveMeetingGroupMemberListActivity extends GroupMemberListActivity {

    @Override
    protected void loadMembers() {
        List<MpGroupMembers> chosen = (List<MpGroupMembers>) getIntent().getSerializableExtra("contact");
        // Clearing first stops a repeated load from adding the same members twice.
        members.clear();
        if (chosen != null) {
            for (MpGroupMembers m : chosen) {
                if (isShowCurrentUser || !isCurrentUser(m)) {
                    members.add(m);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
