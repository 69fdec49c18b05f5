package com.dorlaria.wallet.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;

/**
 * 充值页（临时）：充值暂未开放，只显示提示
 */
public class RechargeTempActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_record);
        ((TextView) findViewById(R.id.txt_wallet_record)).setText(R.string.wallet_recharge_unavailable);
    }

    @Override
    protected void createCenterTitle() {
        super.createCenterTitle(getString(R.string.recharge));
    }

    @Override
    protected void registerRequestHandler() {
    }
}
