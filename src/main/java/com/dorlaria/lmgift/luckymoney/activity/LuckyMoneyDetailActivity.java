/*
 * Shows one red packet's details. onCreate reads the sender ID, message text and packet ID from
 * the intent, then sends the status request. statusSuccess fills the header from the reply map and
 * rebuilds the list of receivers. statusFail passes the error to the network check.
 * registerRequestHandler links the request to both methods by name.
 */
package com.dorlaria.lmgift.luckymoney.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.lmgift.middlewares.LmDetailHeaderDataWrapper;
import com.dorlaria.lmgift.middlewares.LmRecordAdapter;
import com.dorlaria.lmgift.middlewares.LmRecordMw;
import com.dorlaria.lmgift.middlewares.MwManager;
import com.dorlaria.plugin.beans.gen.MpLuckyMoney;
import com.dorlaria.plugin.beans.gen.MpLuckyMoneyReceive;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.DecimalUtils;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.RequestNetChecker;
import com.dorlaria.app.VPClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 红包详情：发红包的人、留言、自己领到的数额、已领取个数和金额，以及每个人领到的（红包状态请求）。
 */
public class LuckyMoneyDetailActivity extends BaseActivity {
    private long fromId;
    private String messageContent;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never replaced.
     */
    private final List<LmRecordMw> receives = new ArrayList<>();
    private LmRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_money_detail);
        createCenterTitle(getString(R.string.lm_detail));
        fromId = getIntent().getLongExtra("fromId", 0);
        messageContent = getIntent().getStringExtra("messageContent");
        adapter = new LmRecordAdapter(this, receives);
        ((ListView) findViewById(R.id.list_lm_receives)).setAdapter(adapter);
        // A missing lmId extra is sent as 0.
        VPClient.sendRequest(MwManager.REQ_POINT_GET_LM_STATUS, MwManager.getLmStatusParams(getIntent().getLongExtra("lmId", 0)));
    }

    @Override
    protected void registerRequestHandler() {
        // Handlers are named by method-name strings, so renaming statusSuccess or statusFail means
        // changing these strings too.
        requestCompleteListener.put(MwManager.REQ_POINT_GET_LM_STATUS, "statusSuccess");
        requestErrorListener.put(MwManager.REQ_POINT_GET_LM_STATUS, "statusFail");
    }

    public void statusSuccess(HashMap<String, Object> result) {
        // Amounts are read through Number, so the reply may carry Integer, Long or Double values.
        LmDetailHeaderDataWrapper header = MwManager.Converter.convertToLmHeaderData(this, (MpLuckyMoney) result.get("lm"), fromId,
                messageContent, ((Number) result.get("hasTakeAmount")).doubleValue(), ((Number) result.get("hasTakeCount")).longValue());
        ImageLoaderUtils.loadAvatar(this, (ImageView) findViewById(R.id.img_lm_avatar), header.avatarUrl);
        ((TextView) findViewById(R.id.txt_lm_from)).setText(header.userName);
        ((TextView) findViewById(R.id.txt_lm_leave_msg)).setText(header.leaveMsg);
        ((TextView) findViewById(R.id.txt_lm_title)).setText(header.titleString);
        // The amount received by this user is shown only when the reply contains it, and the view
        // otherwise keeps its layout visibility.
        if (result.get("received") != null) {
            TextView received = (TextView) findViewById(R.id.txt_lm_received);
            received.setText(DecimalUtils.parsePrice(((Number) result.get("received")).doubleValue()) + getString(R.string.base_unit));
            received.setVisibility(View.VISIBLE);
        }
        // Cleared first, so a repeated reply replaces the rows instead of adding duplicates.
        receives.clear();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (MpLuckyMoneyReceive r : (List<MpLuckyMoneyReceive>) result.get("receives")) {
            LmRecordMw row = new LmRecordMw();
            row.mainText = r.userName;
            // A receiver without a date shows an empty subtitle instead of failing in format.
            row.subText = r.receiveDate == null ? "" : format.format(r.receiveDate);
            row.rightText = DecimalUtils.parsePrice(r.receiveAmount);
            receives.add(row);
        }
        adapter.notifyDataSetChanged();
    }

    public void statusFail(RequestErrorEvent event) {
        // Failures only go through the network error check. The header and list are left as they
        // were.
        RequestNetChecker.checkIsNetError(this, event);
    }
}
