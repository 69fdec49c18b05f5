package com.dorlaria.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.manager.MsgNoticeUtil;

public class BanNoticeActivity extends BaseActivity {
    protected View dividerInfo;
    protected RelativeLayout rlInfo;
    protected TextView tvInfo, tvstatus;
    /**
     * Stays N until initData replaces it with the stored value.
     */
    protected String status = "N";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bannotice);
        initView();
        initData();
    }

    private void initView() {
        createCenterTitle(getString(R.string.setting_msg_bannotice));
        dividerInfo = findViewById(R.id.divider_bannotice_info);
        rlInfo = (RelativeLayout) findViewById(R.id.reallayout_bannotice_info);
        tvInfo = (TextView) findViewById(R.id.text_bannotice_info);
        tvstatus = (TextView) findViewById(R.id.text_bannotice_status);
        findViewById(R.id.reallayout_bannotice_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingDialog();
            }
        });
    }

    protected void initData() {
        status = MsgNoticeUtil.getInstance().getStatusBanNotice();
        checkstatus(status);
    }

    protected void checkstatus(String status) {
        if (TextUtils.isEmpty(status)) {
            status = "N";
        }
        if (status.equalsIgnoreCase("Y")) {
            tvstatus.setText(getString(R.string.setting_bannotice_status_open));
            rlInfo.setVisibility(View.GONE);
            dividerInfo.setVisibility(View.GONE);
        } else if (status.equalsIgnoreCase("I")) {
            tvstatus.setText(getString(R.string.setting_bannotice_status_open));
            rlInfo.setVisibility(View.VISIBLE);
            dividerInfo.setVisibility(View.VISIBLE);
            tvInfo.setText(getString(R.string.setting_bannotice_info_interval));
        } else if (status.equalsIgnoreCase("N")) {
            tvstatus.setText(getString(R.string.setting_bannotice_status_close));
            rlInfo.setVisibility(View.GONE);
            dividerInfo.setVisibility(View.GONE);
        }
        savestatus(status);
    }

    protected void showSettingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_bannotice_info_title));
        String[] items = getResources().getStringArray(R.array.setting_bannotice);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                disposeReslut(which);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    protected void disposeReslut(int which) {
        // An index outside 0 to 2 keeps the previous status, which is then shown and saved again.
        switch (which) {
            case 0:
                status = "Y";
                break;
            case 1:
                status = "I";
                break;
            case 2:
                status = "N";
                break;
        }
        checkstatus(status);
    }

    protected void savestatus(String status) {
        if (TextUtils.isEmpty(status)) {
            status = "N";
        }
        // Writes the code through MsgNoticeUtil, which is also where initData reads it from.
        MsgNoticeUtil.getInstance().changeBanNoticeStatus(status);
    }

    @Override
    protected void registerRequestHandler() {

    }


}
