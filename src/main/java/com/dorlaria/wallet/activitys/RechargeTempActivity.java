/*
 * Shows the user's current balance and the exchange rate on a placeholder recharge page. onCreate
 * fires requests 492 and 781 together. Each success handler fills one TextView. Both requests
 * share requestFail for errors.
 */
package com.dorlaria.wallet.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.RequestNetChecker;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 充值页（临时）：显示现有的赛元（请求 492）和兑换比例（请求 781）；充值尚未开放
 */
public class RechargeTempActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_temp);
        // The two requests are independent, and their responses may arrive in either order.
        VPClient.sendRequest(492, "userId", VPClient.getUserId());
        VPClient.sendRequest(781, "userId", VPClient.getUserId());
    }

    @Override
    protected void createCenterTitle() {
        super.createCenterTitle(getString(R.string.recharge));
    }

    @Override
    protected void registerRequestHandler() {
        // The success handler names must match the public methods below exactly.
        requestCompleteListener.put(492, "balanceSuccess");
        requestErrorListener.put(492, "requestFail");
        requestCompleteListener.put(781, "chargeRateSuccess");
        requestErrorListener.put(781, "requestFail");
    }

    /**
     * The balance is shown as the label, two spaces, then availableAmount. A missing value appears
     * as "null".
     */
    public void balanceSuccess(HashMap<String, Object> result) {
        ((TextView) findViewById(R.id.txt_recharge_balance)).setText(getString(R.string.mine_point) + "  " + result.get("availableAmount"));
    }

    public void chargeRateSuccess(HashMap<String, Object> result) {
        // The rate is rendered as sourceRate:destRate. For example, 1 and 10 show "1:10", and
        // missing fields become 0.
        JSONObject rate = (JSONObject) result.get("data");
        ((TextView) findViewById(R.id.txt_charge_rate)).setText(getString(R.string.charge_rate) + "  " + rate.optInt("sourceRate") + ":" + rate.optInt("destRate"));
    }

    public void requestFail(RequestErrorEvent event) {
        RequestNetChecker.checkIsNetError(this, event);
    }
}
