/*
 * Pages through the files shared in a one-to-one or group chat. Arguments from the host activity
 * name the parties and choose the query. loadData sends one of two requests with the current Page.
 * Both success callbacks take the Page from the reply, build the adapter on first use, then
 * replace or extend the list. Scrolling to the end advances the page, and a failed request steps
 * it back. isLoadingMore is set by a load-more and cleared by every callback.
 */
package com.dorlaria.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.adapter.ILoadMoreEven;
import com.dorlaria.adapter.NetDicAdapter;
import com.dorlaria.app.VPClient;
import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.beans.NetDicBean;
import com.dorlaria.beans.Page;
import com.dorlaria.request.DswRequestEntryPoint;
import com.dorlaria.request.RequestErrorEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天网盘查询列表
 */
public class NetDicListFragment extends PageListFragment {
    /**
     * Null until the first successful reply, which is why the error callbacks check for it.
     */
    private NetDicAdapter mDicAdapter;
    /**
     * True from a load-more until its reply or error. The error callbacks use it to tell a failed
     * next page from a failed refresh.
     */
    private boolean isLoadingMore;
    private String fromId;
    private String toId;
    private String sendType;

    private String keyword;

    @Override
    public void initData() {
        super.initData();
        // Without arguments the ids and sendType stay null, so loadData takes the group branch.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            fromId = bundle.getString("fromId");
            toId = bundle.getString("toId");
            sendType = bundle.getString("sendType");
            keyword = bundle.getString("keyword");
        }
    }

    @Override
    void loadData(Page page) {
        // The one-to-one query sends both ids, while the group query needs only toId; sendType is
        // passed on either way.
        if ("2".equals(sendType)) {  /*2 单聊查询，否则群组查询*/
            VPClient.sendRequest(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYSINGLEFILE,
                    new Object[]{"fromId", fromId,
                            "toId", toId,
                            "page", page,
                            "sendType", sendType,
                            "keyword", ""});
        } else {
            VPClient.sendRequest(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_QUERYMANYPEOPLEFILE,
                    new Object[]{"toId", toId,
                            "page", page,
                            "sendType", sendType,
                            "keyword", ""});
        }
    }

    @Override
    protected void registerRequestHandler() {
        // Pairs each request id with its success and failure method names, given as plain strings
        // that must match the methods below.
        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_QUERYMANYPEOPLEFILE, "queryGroupFileSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_QUERYMANYPEOPLEFILE, "queryGroupFileError");
        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYSINGLEFILE, "querySingleFileSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYSINGLEFILE, "querySingleFileError");
    }

    //初始化adapater
    private void initAdapter() {
        // Built only on the first successful response, so the layout manager, empty view and
        // listeners are set once. Later responses only fill the list.
        if (mDicAdapter == null) {
            // Starts empty; the caller adds the reply's files right after this returns.
            mDicAdapter = new NetDicAdapter(getContext(), new ArrayList<NetDicBean>());
            rvData.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvData.setAdapter(mDicAdapter);
            mDicAdapter.attachRecyclerView(rvData);
            mDicAdapter.setEnableLoadMore(true);

            /*设置默认显示的view*/
            TextView textView = new TextView(getActivity());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(lp);
            textView.setGravity(Gravity.CENTER);
            textView.setText(getString(R.string.mudu_live_list_nodata));
            // The centred no-data text fills the whole list area when there are no rows.
            mDicAdapter.setEmptyView(textView);

            mDicAdapter.setOnLoadMoreListener(new ILoadMoreEven.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // isLoadingMore blocks overlapping load-more requests until a success or error
                    // callback clears it; those callbacks also close the adapter's load-more, so
                    // the next page can be asked for.
                    if (!isLoadingMore) {
                        isLoadingMore = true;
                        if (page != null && !page.isLast()) {
                            // begin advances by length before the request goes out, as the
                            // request reads the page later on its own thread. For example, begin 0
                            // and length 10 asks for begin 10.
                            page.setBegin(page.getBegin() + page.getLength());
                            loadData(page);
                        }
                    }
                }
            });

            mDicAdapter.setmOnclickNetdic(new NetDicAdapter.OnclickNetdic() {
                @Override
                public void onClickNetdic(NetDicBean bean) {
                    /*调转下载界面*/
                    DocNetdicBean docNetdicBean = new DocNetdicBean();
                    // Only the id, name and size are copied: the path stays empty and the size
                    // becomes a String.
                    docNetdicBean.fId = bean.getFileId();
                    docNetdicBean.filePath = "";
                    docNetdicBean.fName = bean.getFileName();
                    docNetdicBean.fileSize = bean.getFileSize() + "";

                    Intent intent = new Intent(getContext(), DocNetdicDownActivity.class);
                    intent.putExtra("isMessage", true);
                    intent.putExtra("bean", docNetdicBean);
                    getContext().startActivity(intent);
                }
            });
        }
    }


    public void querySingleFileError(RequestErrorEvent event) {
        // The mask is hidden first, so a failure does not leave the screen covered.
        hideMask();
        // A failed next page steps begin back, so the next scroll asks for that page again. A
        // refresh has set begin to 0 and is left there.
        if (isLoadingMore && page != null && page.getBegin() > 0) {
            page.setBegin(page.getBegin() - page.getLength());
        }
        isLoadingMore = false;
        // Stops the pull-to-refresh spinner whichever request failed.
        refreshLayout.setRefreshing(false);
        if (mDicAdapter != null) {
            mDicAdapter.closeLoadmoreView();
        }
        Log.e("cxy", "error");
    }

    public void querySingleFileSuccess(HashMap<String, Object> map) {
        // The Page from the reply replaces the local one, so begin, length and the last-page flag
        // follow the reply.
        isLoadingMore = false;
        refreshLayout.setRefreshing(false);
        page = (Page) map.get("page");
        hideMask();
        // Must come before the list is touched, as the adapter is null until the first reply.
        initAdapter();
        List<NetDicBean> mList = (List<NetDicBean>) map.get("files");
        // A first page (begin 0, as a pull-to-refresh asks for) replaces the adapter's list; a
        // later page is added to it.
        if (page.getBegin() == 0) {
            mDicAdapter.clear();
        }
        mDicAdapter.addItem(mList);
        mDicAdapter.closeLoadmoreView();
    }

    public void queryGroupFileError(RequestErrorEvent event) {
        hideMask();
        refreshLayout.setRefreshing(false);
        // Same step back as in querySingleFileError. For example, begin 20 with length 10 returns
        // to 10, and the next scroll asks for 20 again.
        if (isLoadingMore && page != null && page.getBegin() > 0) {
            page.setBegin(page.getBegin() - page.getLength());
        }
        isLoadingMore = false;
        if (mDicAdapter != null) {
            mDicAdapter.closeLoadmoreView();
        }
        Log.e("cxy", "error");
    }

    /**
     * Same handling as querySingleFileSuccess, for the group query.
     */
    public void queryGroupFileSuccess(HashMap<String, Object> map) {
        isLoadingMore = false;
        refreshLayout.setRefreshing(false);
        page = (Page) map.get("page");
        hideMask();
        initAdapter();
        List<NetDicBean> mList = (List<NetDicBean>) map.get("files");
        // With length 10, a reply at begin 0 clears the list and then adds its files, while a
        // reply at begin 10 adds its files after the first ten.
        if (page.getBegin() == 0) {
            mDicAdapter.clear();
        }
        mDicAdapter.addItem(mList);
        mDicAdapter.closeLoadmoreView();
    }
}
