package com.dorlaria.wallet.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;

/**
 * 充值记录页：当前没有可显示的记录
 */
public class RechargeRecordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_record);
        ((TextView) findViewById(R.id.txt_wallet_record)).setText(R.string.wallet_record_empty);
    }

    @Override
    protected void createCenterTitle() {
        super.createCenterTitle(getString(R.string.recharge_record));
    }

    @Override
    protected void registerRequestHandler() {
    }
}
