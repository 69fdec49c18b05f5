/*
 * Lists the approval tasks waiting on the current user and carries out approvals, as a page of the
 * shared document-list fragment. Request results arrive in the public callbacks paired in
 * registerRequestHandler. Each callback hides the loading mask and hands the result to the
 * presenter built in initPresenter, cast to IMaNetdicTaskPresenter. doRefresh resets paging and
 * asks for the first page of pending files for VPClient's user id.
 */
package com.dorlaria.view.ui;

import android.content.Context;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.presenter.IDocNetdicTaskPresenter;
import com.dorlaria.presenter.IMaNetdicTaskPresenter;
import com.dorlaria.presenter.impl.DocNetdicTaskFragmentPresenter;
import com.dorlaria.request.DswRequestEntryPoint;
import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;

/**
 * 待审批任务
 */
public class DocNetdicTaskFragment extends CommDocNetdicFragment {
    /**
     * Declared as the general task interface but always used through IMaNetdicTaskPresenter casts,
     * so DocNetdicTaskFragmentPresenter must implement both or every call throws
     * ClassCastException.
     */
    private IDocNetdicTaskPresenter taskPresenter;

    public DocNetdicTaskFragment() {
    }

    public DocNetdicTaskFragment(int prentFolderType, MpDepartments dept, Context context) {
        super(prentFolderType, dept, context);
    }

    @Override
    public void initPresenter() {
        taskPresenter = new DocNetdicTaskFragmentPresenter();
        taskPresenter.attachView(this, getActivity());
    }

    @Override
    protected void registerRequestHandler() {
        // Pairs each request id with the names of its success and failure methods below. The names
        // are plain strings, so renaming a method means changing the string here too.
        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_QUERYPENDINGFILEBYUSER, "queryPendingFileByUserSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_QUERYPENDINGFILEBYUSER, "queryPendingFileByUserError");

        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_EXAMINEFILEONGROUP, "examineFileOnGroupSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_EXAMINEFILEONGROUP, "examineFileOnGrouprError");
    }

    //审批任务完成
    public void examineFileOnGroupSuccess(HashMap<String, Object> hashMap) {
        hideMask();
        // The null check drops any result that arrives before initPresenter has run.
        if (taskPresenter != null) {
            ((IMaNetdicTaskPresenter) taskPresenter).examineFileOnGroupSuccess(hashMap);
        }
    }

    /**
     * 审批任务出错
     */
    public void examineFileOnGrouprError(RequestErrorEvent event) {
        hideMask();
        if (taskPresenter != null) {
            ((IMaNetdicTaskPresenter) taskPresenter).queryPendingFileByUserError(event);
        }
    }

    //查询审批任务列表成功
    public void queryPendingFileByUserSuccess(HashMap<String, Object> hashMap) {
        hideMask();
        if (taskPresenter != null) {
            ((IMaNetdicTaskPresenter) taskPresenter).queryPendingFileByUserSuccess(hashMap);
        }
    }

    public void queryPendingFileByUserError(RequestErrorEvent event) {
        hideMask();
        if (taskPresenter != null) {
            ((IMaNetdicTaskPresenter) taskPresenter).queryPendingFileByUserError(event);
        }
    }

    /**
     * Has no null check, so it needs initPresenter to have run first. Paging is reset and the
     * refresh-or-more flag set to false before the query goes out with the initial page; the
     * numeric user id becomes a String by appending an empty string.
     */
    @Override
    public void doRefresh() {
        ((IMaNetdicTaskPresenter) taskPresenter).initPage();
        ((IMaNetdicTaskPresenter) taskPresenter).setRefreshOrDoMore(false);
        ((IMaNetdicTaskPresenter) taskPresenter).queryPendingFileByUser(((IMaNetdicTaskPresenter) taskPresenter).getInitPage(), VPClient.getUserId()+"");
    }
}
