/*
 * Lets the user set who may read and who may download a document. The document bean and folder
 * type come from the launching Intent. Taps on the two rows, OK results returned to this activity
 * and the loaded current permissions all go to DocPowerPresenter, which reads the bean and folder
 * type back through the getters. A save shows a success toast when the reply's errCode is "s", and
 * a failure of either request shows one error toast.
 */
package com.dorlaria.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.NoConnectionError;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.netdisc.R;
import com.dorlaria.presenter.IDocPowerPresenter;
import com.dorlaria.presenter.impl.DocPowerPresenter;
import com.dorlaria.request.DswRequestEntryPoint;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.util.ToastUtils;
import com.dorlaria.view.IDocPowerView;

import java.util.HashMap;

/**
 * 权限设置页面
 */
public class DocPowerActivity extends BaseActivity implements IDocPowerView {
    private RelativeLayout downLoadRL;
    private RelativeLayout readPowerRL;
    private IDocPowerPresenter powerPresenter;
    private DocNetdicBean bean;
    private int folderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deal_power_layout);
        // Read before initPresenter, so they are already set when the presenter is attached.
        // folderType falls back to 0 when the extra is absent.
        bean = (DocNetdicBean) getIntent().getSerializableExtra("bean");
        folderType = getIntent().getIntExtra("folderType", 0);
        // initPresenter runs before initView, so the presenter exists by the time a row can be
        // tapped; onClick still checks for null.
        initPresenter();
        initView();
    }

    @Override
    public void initView() {
        downLoadRL = (RelativeLayout) findViewById(R.id.deal_down_load_power_rl);
        readPowerRL = (RelativeLayout) findViewById(R.id.deal_read_power_rl);
        // The activity itself listens to both rows and passes the tapped View on to the presenter.
        downLoadRL.setOnClickListener(this);
        readPowerRL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (powerPresenter != null) {
            powerPresenter.onClick(v);
        }
    }

    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_SAVEFILEPOWERBYUSER, "saveFilePowerByUserSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_SAVEFILEPOWERBYUSER, "saveFilePowerByUserError");

        // Both requests report failure through the same toast method.
        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_QUERYUSERPOWERBYFILE, "queryUserPowerByFileSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_QUERYUSERPOWERBYFILE, "saveFilePowerByUserError");
    }


    public void queryUserPowerByFileSuccess(HashMap<String, Object> hashMap) {
        // A missing or empty map is dropped without notice.
        if (hashMap != null && hashMap.size() > 0) {
            String errorCode = (String) hashMap.get("errCode");
            if (powerPresenter != null) {
                powerPresenter.queryUserPowerByFileSuccess(hashMap);
            }
        }
    }

    public void saveFilePowerByUserSuccess(HashMap<String, Object> hashMap) {
        if (hashMap != null && hashMap.size() > 0) {
            String errorCode = (String) hashMap.get("errCode");
            // Only "s", in any letter case, counts as saved; any other code shows nothing.
            if (errorCode.equalsIgnoreCase("s")) {
                ToastUtils.showShortToastCenter(getString(R.string.netdic_read_or_down_power_success_str));
            }
        }
    }

    public void saveFilePowerByUserError(RequestErrorEvent event) {
        // A lost connection gets the no-network text. Otherwise an empty message is replaced with
        // the generic request-error text, so the toast never shows a blank message.
        if (event != null && event.exception != null && event.exception instanceof NoConnectionError) {
            event.errMsg = VPClient.getInstance().getApplicationContext().getString(com.dorlaria.R.string.request_nonetwork);
        }
        if (TextUtils.isEmpty(event.errMsg)) {
            event.errMsg = getString(com.dorlaria.R.string.request_error);
        }
        ToastUtils.showShortToastCenter(event.errMsg);
    }

    @Override
    public void initPresenter() {
        powerPresenter = new DocPowerPresenter();
        powerPresenter.attachView(this, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results stop here; only RESULT_OK reaches the presenter.
        if (resultCode == Activity.RESULT_OK) {
            if (powerPresenter != null) {
                powerPresenter.dealActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public DocNetdicBean getDocNetdicBeanDatas() {
        return bean;
    }

    @Override
    public int getFolderType() {
        return folderType;
    }
}
