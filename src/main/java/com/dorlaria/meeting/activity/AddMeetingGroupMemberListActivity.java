/*
 * Extends the group member list for meeting selection. After the parent fills members from a query
 * reply, it removes anyone whose sourceId appears in the "contact" extra and then refreshes the
 * adapter. The confirm menu item turns the selected members into SelectedModel entries and returns
 * them, and every other item goes to the parent.
 */
package com.dorlaria.meeting.activity;

import android.content.Intent;
import android.view.MenuItem;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.chat.activity.GroupMemberListActivity;
import com.dorlaria.contact.beans.SelectedModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 从群成员里选会议/通话成员。extra "contact"（List&lt;MpGroupMembers&gt;）为已选的人，不再列出；
 * 确定后以 RESULT_OK 返回 "contact"（ArrayList&lt;SelectedModel&gt;）。
 */
public class AddMeetingGroupMemberListActivity extends GroupMemberListActivity {

    @Override
    public void queryGroupMembersSuccess(HashMap<String, Object> params) {
        // Calling the parent first fills members, so the filtering below has something to remove
        // from.
        super.queryGroupMembersSuccess(params);
        List<MpGroupMembers> chosen = (List<MpGroupMembers>) getIntent().getSerializableExtra("contact");
        if (chosen != null && !chosen.isEmpty()) {
            // Collecting the ids into a set gives constant-time lookups while scanning members.
            Set<String> ids = new HashSet<>();
            for (MpGroupMembers m : chosen) {
                ids.add(m.sourceId);
            }
            // Walking backwards means removing index i shifts only items already checked. With [A,
            // B, C], removing B at 1 leaves C, at 2, already done.
            for (int i = members.size() - 1; i >= 0; i--) {
                if (ids.contains(members.get(i).sourceId)) {
                    members.remove(i);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_group_member_confirm) {
            ArrayList<SelectedModel> list = new ArrayList<>();
            for (MpGroupMembers m : members) {
                // Iterating members rather than selected keeps the returned list in display order.
                if (!selected.contains(m)) {
                    continue;
                }
                SelectedModel model = new SelectedModel();
                model.setType(m.sourceCode);
                try {
                    // A sourceId that is null or not a number makes parseLong throw, and that
                    // member is silently left out of the result.
                    model.setContactId(Long.parseLong(m.sourceId));
                } catch (NumberFormatException e) {
                    continue;
                }
                model.setModelId(m.memberId);
                model.setName(m.memberName);
                model.setAvatar(m.memberAvatar);
                list.add(model);
            }
            Intent data = new Intent();
            data.putExtra("contact", list);
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
