/*
 * Reuses the point record page with request 493 limited to RECHARGE and WITHDRAW types and shows
 * its own title.
 */
package com.dorlaria.wallet.activitys;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;

/**
 * 充值记录页：赛元记录中与微信之间的进出（充值、提现）
 */
public class RechargeRecordActivity extends PointRecordActivity {

    @Override
    protected void queryRecords() {
        // The parsing and error handlers registered in PointRecordActivity handle this response
        // unchanged.
        VPClient.sendRequest(493, "userId", VPClient.getUserId(), "recordTypes", new String[]{"RECHARGE", "WITHDRAW"});
    }

    @Override
    protected void createCenterTitle() {
        super.createCenterTitle(getString(R.string.recharge_record));
    }
}
