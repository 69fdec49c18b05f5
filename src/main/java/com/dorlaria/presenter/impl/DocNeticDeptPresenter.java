/*
 * Shows the user's departments in a RecyclerView and opens a department's document list when one
 * is tapped. attachView only prepares the list, and getAllDept sends the department query.
 * queryUserDeptListSuccess binds the returned departments to a lazily created adapter, and
 * queryUserDeptListError reports a failure with a toast.
 */
package com.dorlaria.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.adapter.CommAdapter;
import com.dorlaria.adapter.DocNetdicDeptAdapter;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.presenter.IDocNetdicDeptPresenter;
import com.dorlaria.request.DswRequestEntryPoint;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.view.IDocNetdicFragmentView;
import com.dorlaria.view.ui.DocNetdicListActivity;

import java.util.HashMap;
import java.util.List;

public class DocNeticDeptPresenter implements IDocNetdicDeptPresenter {
    protected IDocNetdicFragmentView docNeticDeptView;
    protected Context context;
    protected CommAdapter deptAdapter;
    protected List<MpDepartments> depts;

    @Override
    public void attachView(IDocNetdicFragmentView docNetdicView, Context context) {
        this.docNeticDeptView = docNetdicView;
        this.context = context;
        initRecyclerView();
    }

    @Override
    public void initRecyclerView() {
        docNeticDeptView.getRecyclerView().setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        docNeticDeptView.getRecyclerView().setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        docNeticDeptView.getRecyclerView().setBackgroundColor(Color.WHITE);
    }

    @Override
    public void getAllDept() {
        // Parameters go as a flat key-value array, here the single pair "userId" and the current
        // user's id.
        VPClient.sendRequest(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYUSERDEPTLIST, new Object[]{"userId", VPClient.getUserId()});
    }

    @Override
    public void setAdapter(List list, Context context) {
        // Created once; later calls rebind the same adapter and do not pass it the new list.
        if (deptAdapter == null) {
            deptAdapter = new DocNetdicDeptAdapter(list, context, this);
        }
        deptAdapter.changeMoreStatus(CommAdapter.NO_LOAD_MORE);
        docNeticDeptView.getRecyclerView().setAdapter(deptAdapter);
    }

    @Override
    public void onItemClick(MpDepartments departments) {
        // A null department is ignored; otherwise it travels serialized under the "dept" key to
        // DocNetdicListActivity.
        if (departments != null) {
            Intent intent = new Intent(context, DocNetdicListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("dept", departments);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    @Override
    public void registerRequestHandler() {

    }

    @Override
    public void queryUserDeptListSuccess(HashMap<String, Object> map) {
        // A null or empty map is ignored, and an empty department list binds no new adapter.
        if (map != null && map.size() > 0) {
            String code = (String) map.get("errCode");
            depts = (List<MpDepartments>) map.get("depts");
            if (depts.size() > 0) {
                setAdapter(depts, context);
            }
        }
    }

    @Override
    public void queryUserDeptListError(RequestErrorEvent errorMsg) {
        // A NoConnectionError becomes the no-network text, and any message still empty becomes the
        // generic error text before the toast.
        if (errorMsg != null && errorMsg.exception != null && errorMsg.exception instanceof NoConnectionError) {
            errorMsg.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
        }
        if (TextUtils.isEmpty(errorMsg.errMsg)) {
            errorMsg.errMsg = context.getString(R.string.request_error);
        }
        Toast.makeText(context, errorMsg.errMsg, Toast.LENGTH_SHORT).show();

    }
}
