package com.dorlaria.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.db.DBSyncHandler;

/**
 * 群公告（extra groupId）：公告存于 MpGroups.attribute15，群主可编辑，保存后以结果码 20005 + "notice" 返回
 */
public class GroupNoticeActivity extends BaseActivity {
    protected final int RESULT_CODE_NOTICE = 20005;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice);
        createCenterTitle(getString(R.string.group_notice));
        final MpGroups group = DbOperationUtils.getGroupsByGroupId(getIntent().getLongExtra("groupId", 0));
        final EditText etNotice = (EditText) findViewById(R.id.et_group_notice);
        Button btnSave = (Button) findViewById(R.id.btn_group_notice_save);
        etNotice.setText(group == null || group.attribute15 == null ? "" : group.attribute15);
        boolean isMaster = group != null && group.groupMaster == VPClient.getUserId();
        etNotice.setEnabled(isMaster);
        btnSave.setVisibility(isMaster ? View.VISIBLE : View.GONE);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String notice = etNotice.getText().toString().trim();
                group.attribute15 = notice;
                DBSyncHandler.push(8, group);
                setResult(RESULT_CODE_NOTICE, new Intent().putExtra("notice", notice));
                finish();
            }
        });
    }

    @Override
    protected void registerRequestHandler() {
    }
}
