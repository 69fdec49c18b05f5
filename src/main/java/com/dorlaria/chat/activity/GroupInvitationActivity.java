package com.dorlaria.chat.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpGroupInvitation;
import com.dorlaria.chat.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 入群申请 / 邀请记录：本地 MP_GROUP_INVITATION 中的记录，新的在前
 */
public class GroupInvitationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView lv = new ListView(this);
        setContentView(lv);
        createCenterTitle(getString(R.string.group_invitation));
        List<String> rows = new ArrayList<>();
        try {
            List<MpGroupInvitation> list = VPClient.getDao(MpGroupInvitation.class).queryBuilder()
                    .orderBy("INVITATION_DATE", false).query();
            for (MpGroupInvitation invitation : list) {
                rows.add(invitation.invitationId + "  " + (invitation.invitationDate == null ? "" : TimeUtil.getChatItemDate(invitation.invitationDate)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void registerRequestHandler() {
    }
}
