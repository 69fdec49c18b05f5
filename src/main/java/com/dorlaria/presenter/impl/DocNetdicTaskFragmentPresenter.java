/*
 * Presents the pending-review document list in a RecyclerView, one page at a time. attachView sets
 * up the list, installs the scroll listener and sends the first query. Results come back through
 * queryPendingFileByUserSuccess or queryPendingFileByUserError, which either rebuild one shared
 * list or roll back the paging offset. Rows are grouped as in-progress then completed, each group
 * headed by a header row, and isMoreOrFresh decides whether a result is appended to the earlier
 * groups or replaces them. Approving or rejecting a file sends a review request; its success
 * resets paging to the first page and queries again.
 */
package com.dorlaria.presenter.impl;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.dorlaria.adapter.CommAdapter;
import com.dorlaria.adapter.EmDocNetdicTaskAdapter;
import com.dorlaria.adapter.MaDocNetdicTaskAdapter;
import com.dorlaria.app.VPClient;
import com.dorlaria.bean.WpFilesData;
import com.dorlaria.beans.Page;
import com.dorlaria.model.IDocTaskModel;
import com.dorlaria.model.impl.DocTaskModel;
import com.dorlaria.netdisc.R;
import com.dorlaria.presenter.IMaNetdicTaskPresenter;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.util.FolderContants;
import com.dorlaria.util.ToastUtils;
import com.dorlaria.view.IDocNetdicFragmentView;
import com.dorlaria.view.ui.DocNetdicTaskFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DocNetdicTaskFragmentPresenter implements IMaNetdicTaskPresenter {
    private Context context;
    private IDocNetdicFragmentView netdicFragmentView;
    private CommAdapter taskAdapter;
    protected Page page;
    /**
     * Passed unchanged as the status filter of every pending-file query; nothing in this class
     * reassigns it.
     */
    private String fileStatus = "1";//0完成1进行中
    private String isExam ="";
    /**
     * The one list bound to the adapter: dealWithFilesDatas clears and refills this same object
     * instead of assigning a new list.
     */
    private List<WpFilesData> wpFilesDatas = new ArrayList<WpFilesData>();
    /**
     * Per-group rows kept across load-more pages; they are reset to just their header row only
     * when a result arrives in refresh mode.
     */
    private List<WpFilesData> wpFilesDataIngs = new ArrayList<WpFilesData>();
    private List<WpFilesData> wpFilesDataCompletes = new ArrayList<WpFilesData>();
    /**
     * Set true by the scroll listener just before a next-page request, and set false only before
     * the re-query that follows a review; the success and error callbacks read it to decide
     * whether to append or to roll back.
     */
    private boolean isMoreOrFresh = false;
    private IDocTaskModel taskModel;
    @Override
    public void attachView(IDocNetdicFragmentView netdicTaskFragmentView, Context context) {
        this.netdicFragmentView = netdicTaskFragmentView;
        this.context = context;
        initRecyclerView();
        initPage();
        taskModel = new DocTaskModel();
        doMore();
        queryPendingFileByUser(page,""+ VPClient.getUserId());
    }

    @Override
    public void initPage() {
        // Begin 0 makes the next query start at the first record; the length added on load-more
        // comes from this Page or from the Page stored by queryPendingFileByUserSuccess.
        page = new Page();
        page.setCount(true);
        page.setBegin(0);
    }

    @Override
    public void initRecyclerView() {
        netdicFragmentView.getRecyclerView().setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        netdicFragmentView.getRecyclerView().setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        netdicFragmentView.getRecyclerView().setBackgroundColor(Color.WHITE);
        // Binds the shared wpFilesDatas list, which stays empty until the first success callback
        // fills it.
        setAdapter(wpFilesDatas,context);
    }

    @Override
    public void getAllTaskDocs() {

    }

    /**
     * The mask call needs the attached view to be a DocNetdicTaskFragment, or the cast fails; rows
     * arrive later through queryPendingFileByUserSuccess, not as a return value.
     */
    @Override
    public void queryPendingFileByUser(Page page, String userId) {
        ((DocNetdicTaskFragment)netdicFragmentView).showMask(context.getString(R.string.app_name),
                context.getString(R.string.netdic_query_pending_file_by_user));
        taskModel.queryPendingFileByUser("pending",fileStatus,page,userId,isExam);
    }
    @Override
    public void setAdapter(List list, Context context) {
        // The adapter is built once; on later calls the list argument is ignored, and only the
        // footer status is reset before rebinding.
        if (taskAdapter == null){
            taskAdapter = new MaDocNetdicTaskAdapter(context,list,this);
        }
        // This is the same status set when the last page is reached; LOADING_MORE is set while a
        // further page is requested.
        taskAdapter.changeMoreStatus(CommAdapter.NO_LOAD_MORE);
        netdicFragmentView.getRecyclerView().setAdapter(taskAdapter);
    }
    @Override
    public void notifyDataAdapter(List list) {
        // Does nothing before setAdapter has run.
        if (taskAdapter != null){
            ((EmDocNetdicTaskAdapter)taskAdapter).setWpFilesDatasAndNotifyAll(list);
        }
    }
    @Override
    public void doMore() {
        // onScrolled keeps lastVisibleItem current so that, when scrolling stops with the final
        // row on screen, onScrollStateChanged chooses between the end-of-data toast and a
        // next-page request.
        netdicFragmentView.getRecyclerView().setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // For example, with 20 adapter items the check passes only when position 19 is the
                // last visible one.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == taskAdapter.getItemCount()) {
                    // When the current page equals the total page, both branches only show the
                    // toast and keep NO_LOAD_MORE, so no request is sent.
                    if(page != null ){
                        if(page.getCurrentPage()==page.getTotalPage() && page.getCurrentPage()==1){
                            ToastUtils.showShortToastCenter(context.getString(R.string.has_no_more_data));
                            taskAdapter.changeMoreStatus(CommAdapter.NO_LOAD_MORE);
                        }else if(page.getCurrentPage()==page.getTotalPage()
                                && page.getCurrentPage()!=1){
                            taskAdapter.changeMoreStatus(CommAdapter.NO_LOAD_MORE);
                            ToastUtils.showShortToastCenter(context.getString(R.string.has_no_more_data));
                        }else{
                            taskAdapter.changeMoreStatus(CommAdapter.LOADING_MORE);
                            // Advances the offset by one page: begin 0 with length 10 becomes
                            // begin 10.
                            page.setBegin(page.getBegin() + page.getLength());
                            // This must come before the query so that the success callback appends
                            // to the existing groups and an error can undo the offset.
                            setRefreshOrDoMore(true);
                            queryPendingFileByUser(page,""+VPClient.getUserId());
                        }
                    }
                }

            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void registerRequestHandler() {

    } @Override
    public void onClickPassAud(String fileId) {
        ((DocNetdicTaskFragment)netdicFragmentView).showMask(context.getString(R.string.app_name),
                context.getString(R.string.netdic_examine_file_on_group));
        // Same request as onClickNotPass except for the second argument: FILE_EXSTATUS_PASS here,
        // FILE_EXSTATUS_NOT_PASS there.
        taskModel.examineFileOnGroup(""+ VPClient.getUserId(),FolderContants.FILE_EXSTATUS_PASS,"",fileId);
    }

    @Override
    public void onClickNotPass(String fileId) {
        ((DocNetdicTaskFragment)netdicFragmentView).showMask(context.getString(R.string.app_name),
                context.getString(R.string.netdic_examine_file_on_group));
        taskModel.examineFileOnGroup(""+ VPClient.getUserId(),FolderContants.FILE_EXSTATUS_NOT_PASS,"",fileId);
    }

    @Override
    public void onClickClear() {

    }

    /**
     * The returned Page replaces the local one, so the next load-more check uses the server's
     * currentPage, totalPage and length; a null or empty map leaves both list and page untouched.
     */
    @Override
    public void queryPendingFileByUserSuccess(HashMap<String, Object> map) {
        if(map!=null && map.size()>0){
            List<WpFilesData> filesList = (List<WpFilesData>) map.get("fileList");
            page = (Page) map.get("page");
            dealWithFilesDatas(filesList);
        }
    }

    /**
     * The server message is toasted, paging is reset to the first page in refresh mode, and the
     * list is queried again. Position 0 is skipped by the removal; in a rebuilt list it holds the
     * in-progress header row.
     */
    @Override
    public void examineFileOnGroupSuccess(HashMap<String, Object> map) {
        if(map!=null && map.size()>0){
            String errCode = (String) map.get("errCode");
            String errMsg = (String) map.get("errMsg");
            ToastUtils.showShortToastCenter(errMsg);
            initPage();
            setRefreshOrDoMore(false);
            queryPendingFileByUser(page,""+VPClient.getUserId());
            if(taskAdapter!=null){
                int postion = ((EmDocNetdicTaskAdapter)taskAdapter).getNotifyPostion();
                if(postion!=0){
                    if(wpFilesDatas.size()>0){
                        wpFilesDatas.remove(postion);
                        taskAdapter.notifyDataSetChanged();
                    }

                }
            }
        }
    }

    @Override
    public void queryPendingFileByUserError(RequestErrorEvent errorMsg) {
        // A failed load-more steps the offset back, so begin 10 with length 10 returns to 0, and
        // the next scroll asks for the same page again.
        if (isMoreOrFresh && page != null) {
            page.setBegin(page.getBegin() - page.getLength());
        }
        if (taskAdapter != null) {
            taskAdapter.changeMoreStatus(CommAdapter.NO_LOAD_MORE);
        }
        dealWithHttpError(errorMsg);
    }

    /**
     * Refresh mode resets both groups to their header rows, while load-more keeps earlier rows and
     * adds to them. A row goes to the in-progress group when its fileStatus is "1" in any case,
     * and otherwise to completed. For example, a refresh with statuses 1, 0, 1 gives header,
     * first, third, header, second.
     */
    private void dealWithFilesDatas(List<WpFilesData> filesList) {
        wpFilesDatas.clear();
        if (!isMoreOrFresh) {
            wpFilesDataIngs.clear();
            wpFilesDataCompletes.clear();
            initWpFilesDatas();
        }
        if (filesList != null && filesList.size() > 0) {
            for (WpFilesData model : filesList) {
                if (model.fileStatus.equalsIgnoreCase("1")) {
                    wpFilesDataIngs.add(model);//正在进行
                } else {
                    wpFilesDataCompletes.add(model);//已完成
                }
            }
        }

        wpFilesDatas.addAll(wpFilesDataIngs);
        wpFilesDatas.addAll(wpFilesDataCompletes);
        notifyDataAdapter(wpFilesDatas);
    }

    private void dealWithHttpError(RequestErrorEvent errorMsg) {
        // A NoConnectionError gets the no-network text, and any message still empty afterwards
        // gets the generic request error text.
        if (errorMsg != null && errorMsg.exception != null && errorMsg.exception instanceof NoConnectionError) {
            errorMsg.errMsg = VPClient.getInstance().getApplicationContext().getString(com.dorlaria.R.string.request_nonetwork);
        }
        if (TextUtils.isEmpty(errorMsg.errMsg)) {
            errorMsg.errMsg = context.getString(com.dorlaria.R.string.request_error);
        }
        ToastUtils.showShortToastCenter(errorMsg.errMsg);
    }

    /**
     * Each group starts with one header row whose fileStatus matches the group: titleOrItem
     * NETDIC_TASK_STATE_AUDIT_ING for in-progress, NETDIC_TASK_STATE_COMPLETE for completed.
     */
    @Override
    public void initWpFilesDatas() {
        // Clearing first keeps each header at index 0 of its group.
        wpFilesDataIngs.clear();
        WpFilesData wpFilesData = new WpFilesData();
        wpFilesData.fileStatus="1";
        wpFilesData.titleOrItem = EmDocNetdicTaskAdapter.NETDIC_TASK_STATE_AUDIT_ING;
        wpFilesDataIngs.add(wpFilesData);

        wpFilesDataCompletes.clear();
        WpFilesData wpFilesData1 = new WpFilesData();
        wpFilesData1.fileStatus="0";
        wpFilesData1.titleOrItem = EmDocNetdicTaskAdapter.NETDIC_TASK_STATE_COMPLETE;
        wpFilesDataCompletes.add(wpFilesData1);
    }
    @Override
    public void setRefreshOrDoMore(boolean isLoadMore) {
        this.isMoreOrFresh = isLoadMore;
    }

    /**
     * After a success this is the server's Page, not the one built by initPage.
     */
    @Override
    public Page getInitPage() {
        return page;
    }
}
