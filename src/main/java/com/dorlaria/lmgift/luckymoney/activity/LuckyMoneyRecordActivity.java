/*
 * Lists lucky-money records in one direction, chosen by the int extra: 1 (the default) means
 * received and any other value means sent. On create it sets the title, binds the records list to
 * an adapter, masks the screen and sends 531 or 532 with the user id. Each success handler
 * converts the reply's "records" list through MwManager.Converter into row models, appends them to
 * that same list and notifies the adapter. Failure only removes the mask.
 */
package com.dorlaria.lmgift.luckymoney.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.lmgift.middlewares.LmRecordAdapter;
import com.dorlaria.lmgift.middlewares.LmRecordMw;
import com.dorlaria.lmgift.middlewares.MwManager;
import com.dorlaria.plugin.beans.gen.MpLuckyMoney;
import com.dorlaria.plugin.beans.gen.MpLuckyMoneyReceive;
import com.dorlaria.request.RequestErrorEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 红包记录：extra_lm_type 1 收到的（请求 531），2 发出的（请求 532）
 */
public class LuckyMoneyRecordActivity extends BaseActivity {
    public static final int TYPE_GET = 1;

    private int lmType;
    /**
     * The adapter holds this same list object, so handlers change it in place and then call
     * notifyDataSetChanged.
     */
    private final List<LmRecordMw> records = new ArrayList<>();
    private LmRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_money_record);
        lmType = getIntent().getIntExtra("extra_lm_type", TYPE_GET);
        // Any value other than TYPE_GET, for example 2 or 0, gets the sent-list title and request
        // 532.
        createCenterTitle(getString(lmType == TYPE_GET ? R.string.get_lm_list : R.string.send_lm_list));
        adapter = new LmRecordAdapter(this, records);
        ((ListView) findViewById(R.id.list_lm_record)).setAdapter(adapter);
        showMask();
        VPClient.sendRequest(lmType == TYPE_GET ? 531 : 532, "userId", VPClient.getUserId());
    }

    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(531, "queryGetRecordSuccess");
        requestErrorListener.put(531, "queryRecordFail");
        requestCompleteListener.put(532, "querySendRecordSuccess");
        requestErrorListener.put(532, "queryRecordFail");
    }

    public void queryGetRecordSuccess(HashMap<String, Object> result) {
        hideMask();
        // A missing "records" key leaves list null and the screen unchanged. Results are appended
        // to what is already there rather than replacing it.
        List<MpLuckyMoneyReceive> list = (List<MpLuckyMoneyReceive>) result.get("records");
        if (list != null) {
            records.addAll(MwManager.Converter.convertToGetLmRecordBatchs(this, list));
            adapter.notifyDataSetChanged();
        }
    }

    public void querySendRecordSuccess(HashMap<String, Object> result) {
        hideMask();
        List<MpLuckyMoney> list = (List<MpLuckyMoney>) result.get("records");
        if (list != null) {
            records.addAll(MwManager.Converter.convertToSendLmRecordBatchs(this, list));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * On failure the list simply stays empty and no message is shown.
     */
    public void queryRecordFail(RequestErrorEvent event) {
        hideMask();
    }
}
