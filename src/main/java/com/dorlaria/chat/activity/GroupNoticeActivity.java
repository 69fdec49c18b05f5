package com.dorlaria.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;

/**
 * 群公告（extra groupId）：公告存于 MpGroups.attribute15，群主可编辑，以群配置（324）保存，成功后以结果码 20005 + "notice" 返回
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
                // 公告是群配置项（324），服务端保存后通知群成员
                showMask(null, getString(R.string.privacy_saving));
                VPClient.sendRequest(324, new Object[]{"userId", VPClient.getUserId(), "groupId", group.groupId,
                        "attribute15", etNotice.getText().toString().trim()});
            }
        });
    }

    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(324, "updateGroupConfigSuccess");
        requestErrorListener.put(324, "updateGroupConfigFail");
    }

    public void updateGroupConfigSuccess(HashMap<String, Object> params) {
        hideMask();
        MpGroups group = DbOperationUtils.getGroupsByGroupId(getIntent().getLongExtra("groupId", 0));
        String notice = ((MpGroups) params.get("group")).attribute15;
        group.attribute15 = notice;
        DBSyncHandler.push(8, group);
        setResult(RESULT_CODE_NOTICE, new Intent().putExtra("notice", notice));
        finish();
    }

    public void updateGroupConfigFail(RequestErrorEvent event) {
        hideMask();
        Toast.makeText(this, TextUtils.isEmpty(event.errMsg) ? getString(R.string.request_error) : event.errMsg, Toast.LENGTH_SHORT).show();
    }
}
