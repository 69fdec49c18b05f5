/*
 * Safety settings screen with a single action: after the user confirms, it sends request 1281 with
 * the push channel id and user id, then shows a toast for the result. registerRequestHandler maps
 * that request code to the success and error handler names. The success path looks only at the
 * errCode value.
 */
package com.dorlaria.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.widget.PublicDialog;

import java.util.HashMap;

public class SafeActivity extends BaseActivity {
    private TextView tvClearData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe);
        createCenterTitle(getString(R.string.safe));
        tvClearData = (TextView) findViewById(R.id.tvClearData);
        tvClearData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    @Override
    protected void registerRequestHandler() {
        // The handlers are registered by name as strings, so these must match the public method
        // names below exactly.
        requestCompleteListener.put(1281, "clearUserDataSuccess");
        requestErrorListener.put(1281, "clearUserDataError");
    }

    public void clearUserDataError(RequestErrorEvent errorEvent) {
        // An error only clears the mask and shows no message.
        hideMask();
    }

    public void clearUserDataSuccess(HashMap<String, Object> params) {
        hideMask();
        // Only the exact string "S" counts as success; a missing key or any other value shows the
        // failure toast.
        Object isSuccess = params.get("errCode");
        if ("S".equals(isSuccess)){
            Toast.makeText(this,R.string.send_clear_data_success,Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(this,R.string.send_clear_data_failed,Toast.LENGTH_SHORT).show();
        }
    }

    private void clearUserData(){
        // 获取pushChannelId
        String pushChannelId = SharedPreferencesUtils.getString("pushClientId", "");
        long userId = VPClient.getUserId();
        // Parameters are passed as alternating key and value entries.
        VPClient.sendRequest(1281, new Object[]{"pushChannelId", pushChannelId, "userId", Long.valueOf(userId)});
    }

    private void showDialog(){
        PublicDialog publicDialog = new PublicDialog(this);
        publicDialog.setTitle(getString(R.string.dialog_clear_data_title));
        publicDialog.setContent(getString(R.string.dialog_clear_data_content));
        publicDialog.setLeftButton(getString(R.string.dialog_sure));
        // The left button confirms and sends the request; the right button has no listener
        // attached.
        publicDialog.setLeftButtonClick(new PublicDialog.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearUserData();
            }
        });
        publicDialog.setRightButton(getString(R.string.dialog_cancel));
        publicDialog.setRightButtonClick(null);
        publicDialog.showDialog();
    }
}
