/*
 * Lists the files the current user has sent, as a page of the shared document-list fragment.
 * initPresenter hooks the search box's key listener and attaches a DocTaskListPersenter, which is
 * driven through IEmDocNetdicTaskPresenter casts. A refresh, or Enter in the search box, resets
 * paging and queries the upload history from the first page. The registered callbacks hide the
 * mask and pass each reply to the presenter.
 */
package com.dorlaria.view.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.presenter.IDocNetdicTaskPresenter;
import com.dorlaria.presenter.IEmDocNetdicTaskPresenter;
import com.dorlaria.presenter.impl.DocTaskListPersenter;
import com.dorlaria.request.DswRequestEntryPoint;
import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;

/**
 * 发送任务
 */
public class MineNetdicTaskFragment extends CommDocNetdicFragment implements View.OnKeyListener {
    private IDocNetdicTaskPresenter taskPresenter;


    public MineNetdicTaskFragment() {
    }

    public MineNetdicTaskFragment(int prentFolderType, MpDepartments dept, Context context) {
        super(prentFolderType, dept, context);
    }

    @Override
    public void initPresenter() {
        // findET comes from the parent fragment and must already be built when initPresenter is
        // called.
        findET.setOnKeyListener(this);
        taskPresenter = new DocTaskListPersenter();
        taskPresenter.attachView(this, getActivity());
    }

    @Override
    protected void registerRequestHandler() {
        // The method names are plain strings that must match the callbacks below.
        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYPERSONALUPLOADHISTORY, "queryPersonalUploadHistorySuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYPERSONALUPLOADHISTORY, "queryPersonalUploadHistoryError");
    }


    @Override
    public void doRefresh() {
        ((IEmDocNetdicTaskPresenter) taskPresenter).initPage();
        ((IEmDocNetdicTaskPresenter) taskPresenter).setRefreshOrDoMore(false);
        ((IEmDocNetdicTaskPresenter) taskPresenter).queryPersonalUploadHistory(((IEmDocNetdicTaskPresenter) taskPresenter).getInitPage());
    }

    //我发送的文件列表查询成功
    public void queryPersonalUploadHistorySuccess(HashMap<String, Object> hashMap) {
        hideMask();
        if (taskPresenter != null) {
            ((IEmDocNetdicTaskPresenter) taskPresenter).queryPersonalUploadHistorySuccess(hashMap);
        }
    }

    public void queryPersonalUploadHistoryError(RequestErrorEvent event) {
        hideMask();
        if (taskPresenter != null) {
            ((IEmDocNetdicTaskPresenter) taskPresenter).queryPersonalUploadHistoryError(event);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Reacts only to the key release, so one Enter press refreshes once rather than on both
        // the press and the release.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            //隐藏软键盘
            ((InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            doRefresh();
        }
        // Returns false so the event is not consumed and the text box still handles the key
        // itself.
        return false;
    }
}
