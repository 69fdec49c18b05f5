/*
 * Base for price-entry screens that need a point-to-money rate. onCreate requests the rate (781),
 * and queryChargeRateSuccess turns the sourceRate:destRate pair into chargeScale and displays the
 * ratio. Subclasses read chargeScale to convert and validate amounts.
 */
package com.dorlaria.wallet.activitys.base;

import android.os.Bundle;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.RequestNetChecker;

import java.util.HashMap;

import org.json.JSONObject;

public class PriceInputWithChargeActivity extends BasePriceInputActivity {
    /**
     * Stays 0 until a rate response parses; subclasses divide by it and use it as the minimum
     * amount.
     */
    public float chargeScale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queryChargeRate();
    }

    @Override
    protected void registerRequestHandler() {
        super.registerRequestHandler();
        requestCompleteListener.put(781, "queryChargeRateSuccess");
        // Rate errors are routed to getBalanceFail by name, so a subclass override of that method
        // handles them too.
        requestErrorListener.put(781, "getBalanceFail");
    }

    public void queryChargeRateSuccess(HashMap<String, Object> map) {
        // A response without data leaves chargeScale and the label unchanged, with no message.
        if (map.containsKey("data") && map.get("data") != null) {
            String point = map.get("data").toString();
            // Each field that is absent stays 0.
            int sourceRate = 0, destRate = 0;
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(point);
                if (jsonObject.has("sourceRate")) {
                    sourceRate = Integer.parseInt((jsonObject.getString("sourceRate")));
                }
                if (jsonObject.has("destRate")) {
                    destRate = Integer.parseInt((jsonObject.getString("destRate")));
                }
                // The int quotient and the remainder are combined so the fraction is kept: 1:100
                // gives 100, 3:10 gives about 3.33. A missing sourceRate stays 0, throws
                // ArithmeticException, and falls into the toast below with chargeScale unchanged.
                chargeScale = destRate / sourceRate + (float) (destRate % sourceRate) / sourceRate;
                // Shows the ratio as received, e.g. "1:100".
                mChargeRateTv.setText(getString(R.string.charge_rate) + "  " + sourceRate + ":" + destRate);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.alert_charge_rate_parse_error, Toast.LENGTH_SHORT).show();
            }
        }
    }


    public void getBalanceFail(RequestErrorEvent errorEvent) {
        RequestNetChecker.checkIsNetError(this, errorEvent);
    }

    public void queryChargeRate() {
        VPClient.sendRequest(781, new Object[] {
                "userId", VPClient.getUserId() });
    }
}
