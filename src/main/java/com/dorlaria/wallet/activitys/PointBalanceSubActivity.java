/*
 * Shows the user's points on the shared BalanceAcitivity layout, and supplies its texts and the
 * intents for recharge, withdraw and the points record. The cached value appears in onCreate, and
 * request 492 is sent again on every resume. A result that has availableAmount is cached as
 * whole-number text and shown.
 */
package com.dorlaria.wallet.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.RequestNetChecker;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.wallet.WalletConstants;
import com.dorlaria.wallet.activitys.base.BalanceAcitivity;

import java.util.HashMap;

public class PointBalanceSubActivity extends BalanceAcitivity {
    public static final String TAG = "PointBalanceActivity";

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
       // Shows the cached value for the signed-in user at once, or "0" if none is stored.
       String price= SharedPreferencesUtils.getString(WalletConstants.getSpPrice(),"0");
        setPoint(price);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so the value is current after returning from recharge or withdraw.
        sendRequest();
    }

    @Override
    public String getMenuString() {
        return getResources().getString(R.string.point_record);
    }

    @Override
    public String getAlertTextString() {
        return getResources().getString(R.string.mine_point);
    }

    @Override
    public void bindViews(){
        super.bindViews();

    }

    public void setPoint(String point){
        // mBalanceTv comes from the base class's views, which super.onCreate must have set up.
        mBalanceTv.setText(point);
    }
    public void setPoint(int point){
        // Turns the int into decimal text, for example 150 becomes "150".
        setPoint(""+point);
    }

    @Override
    public Intent getRechargeIntent() {
        Intent it = new Intent(this, RechargeTempActivity.class);
        return it;
    }

    @Override
    public Intent getWithDrawIntent() {
        Intent intent = new Intent(this, WithDrawActivity.class);
        return intent;
    }

    @Override
    public Intent enterRecord() {
        Intent intent = new Intent(this, PointRecordActivity.class);
        return intent;
    }




    @Override
    protected void registerRequestHandler() {
        // Same request id and handler names as PointBalanceActivity.
        requestCompleteListener.put(492, "accountPointBalanceResult");
        requestErrorListener.put(492, "accountPointBalanceError");
    }
    /**
     * 查询余额
     */
    public void sendRequest() {
        VPClient.sendRequest(492, new Object[] {"userId", VPClient.getUserId()});
    }

    public void accountPointBalanceResult(HashMap<String, Object> map) {
        // Unlike PointBalanceActivity, the map is read directly here; only the presence of the key
        // is checked.
        if (map.containsKey("availableAmount")) {
            //可用余额
            int apprice=(Integer)map.get("availableAmount");
            //仅仅存到缓存中去，其实手机存储，并不是太安全
            SharedPreferencesUtils.setString(WalletConstants.getSpPrice(), apprice+"");

            setPoint(apprice);
        } else {
            Toast.makeText(this, getString(R.string.error_alert_getuserbalance)+"- empty params", Toast.LENGTH_SHORT).show();
        }
    }

    public void accountPointBalanceError(RequestErrorEvent event) {
        RequestNetChecker.checkIsNetError(this,event);
    }
}
