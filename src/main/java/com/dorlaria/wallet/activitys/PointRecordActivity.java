/*
 * Lists the user's point records from request 493. onCreate binds a ListView to the records list
 * through LmRecordAdapter and sends the query. registerRequestHandler routes success and failure
 * by method name to queryRecordsSuccess and queryRecordsFail. The success handler rebuilds records
 * from the "records" JSON array. queryRecords and createCenterTitle are overridable so subclasses
 * can reuse the page with a filtered query and another title.
 */
package com.dorlaria.wallet.activitys;

import android.os.Bundle;
import android.widget.ListView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.lmgift.middlewares.LmRecordAdapter;
import com.dorlaria.lmgift.middlewares.LmRecordMw;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.RequestNetChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 赛元记录页：服务端记下的每笔赛元进出（充值、礼物、红包、提现；请求 493），新的在前
 */
public class PointRecordActivity extends BaseActivity {
    /**
     * This list is shared with the adapter, so it is refilled in place rather than replaced.
     */
    private final List<LmRecordMw> records = new ArrayList<>();
    private LmRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_record);
        ListView list = (ListView) findViewById(R.id.list_wallet_record);
        // The empty view is shown whenever the adapter has no rows, including before the first
        // response arrives.
        list.setEmptyView(findViewById(R.id.txt_wallet_record));
        adapter = new LmRecordAdapter(this, records);
        list.setAdapter(adapter);
        queryRecords();
    }

    /**
     * Subclasses override this to add filters. The response still arrives at queryRecordsSuccess
     * through the handler registered here.
     */
    protected void queryRecords() {
        VPClient.sendRequest(493, "userId", VPClient.getUserId());
    }

    @Override
    protected void createCenterTitle() {
        super.createCenterTitle(getString(R.string.point_record));
    }

    @Override
    protected void registerRequestHandler() {
        // The handlers are referenced by method name as strings, so these must match the public
        // method names below.
        requestCompleteListener.put(493, "queryRecordsSuccess");
        requestErrorListener.put(493, "queryRecordsFail");
    }

    public void queryRecordsSuccess(HashMap<String, Object> result) {
        JSONArray rows = (JSONArray) result.get("records");
        // The old rows are cleared first, so a null or missing "records" array leaves an empty
        // list.
        records.clear();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            LmRecordMw record = new LmRecordMw();
            record.mainText = row.optString("remark");
            record.subText = row.optString("creationDate");
            // Positive amounts get an explicit plus sign, so 50 shows "+50". Negative amounts keep
            // their own sign, so -20 shows "-20", and 0 shows "0".
            record.rightText = (row.optLong("amount") > 0 ? "+" : "") + row.optLong("amount");
            records.add(record);
        }
        // Required after mutating the shared list, otherwise the ListView keeps showing stale
        // rows.
        adapter.notifyDataSetChanged();
    }

    public void queryRecordsFail(RequestErrorEvent event) {
        // The returned flag is ignored, and only the toast matters here.
        RequestNetChecker.checkIsNetError(this, event);
    }
}
