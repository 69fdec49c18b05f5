package com.dorlaria.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.widget.PublicDialog;

/**
 * 公众号信息（extra id 为公众号 appId）：名称、简介，置顶 / 免打扰，清空消息记录（清空后 RESULT_OK）
 */
public class ServiceNoChatInfoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    protected long appId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_no_chat_info);
        appId = getIntent().getLongExtra("id", 0);
        createCenterTitle(getString(R.string.chat_info_title));

        MpAppHisV app = DbOperationUtils.getMpAppHisV(appId);
        if (app != null) {
            ImageLoaderUtils.loadAvatar(this, (ImageView) findViewById(R.id.img_service_no_avatar), app.appLogo, R.drawable.default_avatar_publicno);
            ((TextView) findViewById(R.id.tv_service_no_name)).setText(app.appName);
            ((TextView) findViewById(R.id.tv_service_no_desc)).setText(app.appDesc);
        }
        Switch switchTop = (Switch) findViewById(R.id.switch_chat_info_top);
        Switch switchReceive = (Switch) findViewById(R.id.switch_chat_info_receive);
        switchTop.setChecked(VPIMClient.getInstance().getIsMsgTop(appId, "PUBLICNO"));
        switchReceive.setChecked(VPIMClient.getInstance().getMsgBanNotice(appId, "PUBLICNO"));
        switchTop.setOnCheckedChangeListener(this);
        switchReceive.setOnCheckedChangeListener(this);
        findViewById(R.id.reallayout_chat_info_clearhis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearAllHisDialog();
            }
        });
    }

    private void showClearAllHisDialog() {
        PublicDialog dialog = new PublicDialog(this);
        dialog.setTitle(getString(R.string.dialog_title));
        dialog.setContent(getString(R.string.dialog_clearhis_content));
        dialog.setLeftButton(getString(R.string.dialog_sure));
        dialog.setLeftButtonClick(new PublicDialog.OnClickListener() {
            @Override
            public void onClick(View v) {
                DbOperationUtils.deleteSvrNoMsgHisById(appId);
                MpConversationHis his = DbOperationUtils.getMpConversationHisByCId("PUBLICNO", appId);
                if (his != null) {
                    his.displayText = "";
                    DBSyncHandler.push(8, his);
                    VPIMClient.getInstance().refreshMessageList();
                }
                Toast.makeText(ServiceNoChatInfoActivity.this, getString(R.string.chat_info_clearhis_success_toast), Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
            }
        });
        dialog.setRightButton(getString(R.string.dialog_cancel));
        dialog.setRightButtonClick(new PublicDialog.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.showDialog();
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        if (view.getId() == R.id.switch_chat_info_top) {
            VPIMClient.getInstance().updateContactTop(appId, "PUBLICNO", isChecked);
        } else {
            VPIMClient.getInstance().updateContactReceive(appId, "PUBLICNO", isChecked);
        }
        VPIMClient.getInstance().refreshMessageList();
    }

    @Override
    protected void registerRequestHandler() {
    }
}
