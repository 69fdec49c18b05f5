/*
 * Shows the user's personal upload history with a search box, delegating loading to
 * DocTaskListPersenter and exposing its views through the IEmDocNetdicView getters.
 * registerRequestHandler maps the upload-history request to the names of the success and error
 * methods below. Each of those methods hides the mask and passes the result on to the presenter. A
 * refresh resets the presenter's paging and queries with the search text, and it is triggered by
 * Enter in the search box or by a swipe. A swipe also posts a runnable that stops the spinner
 * after autoRefreshFinish milliseconds, and onStop cancels it.
 */
package com.dorlaria.view.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.dorlaria.activity.BaseActivity;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.netdisc.R;
import com.dorlaria.presenter.IDocNetdicTaskPresenter;
import com.dorlaria.presenter.IEmDocNetdicTaskPresenter;
import com.dorlaria.presenter.impl.DocTaskListPersenter;
import com.dorlaria.request.DswRequestEntryPoint;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.view.IEmDocNetdicView;

import java.util.HashMap;

public class NetdicTaskListActivity extends BaseActivity implements IEmDocNetdicView,View.OnKeyListener{

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    private ViewSwitcher viewSwitcher;
    private RelativeLayout mRelativeLayout;
    private IDocNetdicTaskPresenter taskPresenter;
    private EditText findET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doc_task_list_layout);
        // Views are found before the presenter is attached, so the getters return them instead of
        // null.
        initView();
        initPresenter();
    }

    @Override
    protected void registerRequestHandler() {
        // The strings name the methods below, so renaming either side breaks the link between the
        // request and its handler.
        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYPERSONALUPLOADHISTORY, "queryPersonalUploadHistorySuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYPERSONALUPLOADHISTORY, "queryPersonalUploadHistoryError");
    }

    public void queryPersonalUploadHistorySuccess(HashMap<String,Object> map){
        hideMask();
        // The presenter must also implement IEmDocNetdicTaskPresenter, or this cast throws
        // ClassCastException.
        if(taskPresenter != null){
            ((IEmDocNetdicTaskPresenter)taskPresenter).queryPersonalUploadHistorySuccess(map);
        }
    }

    public void queryPersonalUploadHistoryError(RequestErrorEvent event){
        hideMask();
        if(taskPresenter != null){
            ((IEmDocNetdicTaskPresenter)taskPresenter).queryPersonalUploadHistoryError(event);
        }
    }

    private void initView(){
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh_layout);
        mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        viewSwitcher = (ViewSwitcher)findViewById(R.id.switcher);
        mRelativeLayout = (RelativeLayout)findViewById(R.id.lyt_no_data);
        findET = (EditText)findViewById(R.id.search_edit_content);
        // The key listener routes presses in the search field to onKey.
        findET.setOnKeyListener(this);
    }

    @Override
    public void initView(View v) {

    }

    @Override
    public void initPresenter() {
        taskPresenter = new DocTaskListPersenter();
        // attachView receives this activity twice, in two parameter roles.
        taskPresenter.attachView(this,this);
    }

    @Override
    public void doRefresh() {
        ((IEmDocNetdicTaskPresenter)taskPresenter).initPage();
        ((IEmDocNetdicTaskPresenter)taskPresenter).setRefreshOrDoMore(false);
        ((IEmDocNetdicTaskPresenter)taskPresenter).queryPersonalUploadHistory(((IEmDocNetdicTaskPresenter)taskPresenter).getInitPage());
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // search once per Enter press, not on both key down and key up
        if(keyCode == KeyEvent.KEYCODE_ENTER && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)){
            InputMethodManager inputManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
            // The keyboard is hidden before the search is run.
            inputManager.hideSoftInputFromWindow(NetdicTaskListActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            doRefresh();
        }
        // Returning false lets the EditText still handle the key itself.
        return false;
    }

    @Override
    public void doMore() {
    }

    @Override
    public void setDoSwipeRefresh() {
        if(refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    doRefresh();
                    if(refreshHandler == null) {
                        refreshHandler = new Handler();
                    }
                    refreshHandler.postDelayed(refreshRunnable, autoRefreshFinish);
                }
            });
        }

        refreshHandler = new Handler();
    }

    // ============================ SwipeRefresh ============================
    protected Handler refreshHandler = null;
    /**
     * A fallback of 5000 ms, or five seconds, after which refreshRunnable stops the spinner even
     * if no response has arrived.
     */
    protected long autoRefreshFinish = 5000L;
    protected Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if(refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    };
    // ============================ SwipeRefresh ============================

    @Override
    protected void onStop() {
        super.onStop();
        // The pending runnable is removed and the handler dropped so that nothing runs after stop.
        // The spinner is then stopped directly.
        if(refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler = null;
        }
        if(refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public ViewSwitcher getViewSwitcher() {
        return viewSwitcher;
    }

    @Override
    public RelativeLayout getNotDataRelativeLayout() {
        return mRelativeLayout;
    }

    @Override
    public MpDepartments getDeptValues() {
        // This screen reports no department, folder type 0, not visible to the user and no parent
        // view.
        return null;
    }

    @Override
    public int getFolderType() {
        return 0;
    }

    @Override
    public boolean isVisibleToUser() {
        return false;
    }

    @Override
    public String getFileName() {
        // The search text is read at each query, so an empty box gives "".
        return findET.getText().toString();
    }

    @Override
    public View getParrentView() {
        return null;
    }

    @Override
    public void showMark(String msg) {
        showMask(getString(R.string.app_name),msg);
    }
}
