/*
 * Shows the sender's avatar, name and leave message, then asks the server for the packet's status
 * as soon as the screen is created. The status reply picks one of three paths. RECEIVED jumps
 * straight to the detail screen, EMPTY shows the empty notice, and anything else reveals the open
 * button. Tapping open masks the screen and sends request 534 with the user id and packet id, and
 * its success also ends at the detail screen. Each request number is mapped to the name of the
 * public method that handles its reply, and both requests share one failure handler.
 */
package com.dorlaria.lmgift.luckymoney.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.lmgift.middlewares.MwManager;
import com.dorlaria.lmgift.utils.DataUtils;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.IntentManager;
import com.dorlaria.utils.RequestNetChecker;

import java.util.HashMap;

/**
 * 领红包：先查红包状态（MwManager.REQ_POINT_GET_LM_STATUS），已领过直接看详情，领完了提示，否则“開”（请求 534）后看详情。
 */
public class LuckyMoneyGetActivity extends BaseActivity {
    private long lmId;
    private long fromId;
    private String messageContent;
    private TextView mStatusTv, mOpenTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_money_get);
        // Defaults to 0 when the extra is absent, and this id is sent in both requests and passed
        // on to the detail screen.
        lmId = getIntent().getLongExtra("lmId", 0);
        fromId = getIntent().getLongExtra("fromId", 0);
        messageContent = getIntent().getStringExtra("messageContent");
        // The avatar is looked up from fromId through DataUtils, not read from an intent extra.
        ImageLoaderUtils.loadAvatar(this, (ImageView) findViewById(R.id.img_lm_avatar), DataUtils.getAvatarById(fromId));
        ((TextView) findViewById(R.id.txt_lm_from)).setText(getIntent().getStringExtra("fromName"));
        ((TextView) findViewById(R.id.txt_lm_leave_msg)).setText(messageContent);
        mStatusTv = (TextView) findViewById(R.id.txt_lm_status);
        mOpenTv = (TextView) findViewById(R.id.txt_lm_open);
        mOpenTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mask is hidden again by receiveSuccess or requestFail, whichever reply
                // arrives.
                showMask();
                VPClient.sendRequest(534, "userId", VPClient.getUserId(), "moneyId", lmId);
            }
        });
        findViewById(R.id.txt_lm_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail();
            }
        });
        VPClient.sendRequest(MwManager.REQ_POINT_GET_LM_STATUS, MwManager.getLmStatusParams(lmId));
    }

    @Override
    protected void registerRequestHandler() {
        // The strings name the public handler methods below, so renaming one of those methods
        // means changing its entry here too.
        requestCompleteListener.put(MwManager.REQ_POINT_GET_LM_STATUS, "statusSuccess");
        requestErrorListener.put(MwManager.REQ_POINT_GET_LM_STATUS, "requestFail");
        requestCompleteListener.put(534, "receiveSuccess");
        requestErrorListener.put(534, "requestFail");
    }

    public void statusSuccess(HashMap<String, Object> result) {
        // Skips a status reply that arrives once the activity is finishing, so it neither starts
        // the detail screen nor touches views.
        if (isFinishing()) {
            return;
        }
        // String.valueOf turns a missing status into "null", which matches neither constant and
        // falls through to showing the open button.
        String status = String.valueOf(result.get("status"));
        if ("RECEIVED".equals(status)) {
            openDetail();
        } else if ("EMPTY".equals(status)) {
            mStatusTv.setText(R.string.lm_empty);
            mStatusTv.setVisibility(View.VISIBLE);
        } else {
            mOpenTv.setVisibility(View.VISIBLE);
        }
    }

    public void receiveSuccess(HashMap<String, Object> result) {
        hideMask();
        openDetail();
    }

    public void requestFail(RequestErrorEvent event) {
        hideMask();
        RequestNetChecker.checkIsNetError(this, event);
    }

    private void openDetail() {
        IntentManager.LuckyMoneyManager.intentToLuckyMoneyDetailActivity(this, lmId, fromId, messageContent);
        // Finishing means that leaving the detail screen does not return to this one.
        finish();
    }
}
