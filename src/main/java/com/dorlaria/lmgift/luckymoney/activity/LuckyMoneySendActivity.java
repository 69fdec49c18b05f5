/*
 * Collects an amount, a count, a random flag and a leave message, then sends request 533. Type 2
 * shows the count field and the random checkbox, while other types hide both and use a fixed count
 * of "1". send() parses amount and count as longs and toasts on empty or unparsable input. It then
 * fills params with the user, target, type, money type and message (or a default message), masks
 * the screen and sends. Success returns RESULT_OK to the caller and finishes, and failure unmasks
 * and passes the error to RequestNetChecker.
 */
package com.dorlaria.lmgift.luckymoney.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.lmgift.LmGiftConstants;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.RequestNetChecker;

import java.util.HashMap;

/**
 * 发红包：targetId 为单聊对方或群，type 1 单聊（一个红包）、2 群聊（个数、拼手气）。
 * 发出（请求 533）后由服务端把 LUCKYMONEY 消息发到会话里。
 */
public class LuckyMoneySendActivity extends BaseActivity {
    private long targetId;
    private int type;
    private EditText mAmountEt, mCountEt, mLeaveMsgEt;
    private CheckBox mRandomCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_money_send);
        createCenterTitle(getString(R.string.send_lm));
        targetId = getIntent().getLongExtra("targetId", 0);
        // Defaults to 1, and only the value 2 is treated as a group packet anywhere below.
        type = getIntent().getIntExtra("type", 1);
        mAmountEt = (EditText) findViewById(R.id.edit_lm_amount);
        mCountEt = (EditText) findViewById(R.id.edit_lm_count);
        mRandomCb = (CheckBox) findViewById(R.id.check_lm_random);
        mLeaveMsgEt = (EditText) findViewById(R.id.edit_lm_leave_msg);
        if (type != 2) {
            mCountEt.setVisibility(View.GONE);
            mRandomCb.setVisibility(View.GONE);
        }
        findViewById(R.id.txt_lm_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        String amount = mAmountEt.getText().toString().trim();
        // For non-group types the count is fixed at "1". For example, with amount "100" only an
        // empty amount can trigger the empty-input toast.
        String count = type == 2 ? mCountEt.getText().toString().trim() : "1";
        if (TextUtils.isEmpty(amount) || TextUtils.isEmpty(count)) {
            toast(getString(R.string.input_price_empty));
            return;
        }
        String leaveMsg = mLeaveMsgEt.getText().toString().trim();
        HashMap<String, Object> params = new HashMap<>();
        try {
            // Long.parseLong accepts only whole numbers, so "1.5" throws and shows the
            // input_price_error toast before any request is sent.
            params.put("totalAmount", Long.parseLong(amount));
            params.put("totalCount", Long.parseLong(count));
        } catch (NumberFormatException e) {
            toast(getString(R.string.input_price_error));
            return;
        }
        params.put("userId", VPClient.getUserId());
        params.put("targetId", targetId);
        params.put("type", type);
        // The checkbox is hidden for non-group types, but its checked state still chooses the
        // moneyType sent.
        params.put("moneyType", mRandomCb.isChecked() ? LmGiftConstants.LM_TYPE_RANDOM : LmGiftConstants.LM_TYPE_NORMAL);
        // A message that is blank after trimming is replaced with the leave_msg_default string.
        params.put("leaveMsg", TextUtils.isEmpty(leaveMsg) ? getString(R.string.leave_msg_default) : leaveMsg);
        showMask();
        VPClient.sendRequest(533, params);
    }

    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(533, "sendSuccess");
        requestErrorListener.put(533, "sendFail");
    }

    public void sendSuccess(HashMap<String, Object> result) {
        hideMask();
        // Only the result code is returned; no data intent goes back to the caller.
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void sendFail(RequestErrorEvent event) {
        hideMask();
        RequestNetChecker.checkIsNetError(this, event);
    }
}
