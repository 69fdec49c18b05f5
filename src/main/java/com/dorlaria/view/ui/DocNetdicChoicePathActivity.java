/*
 * Lets the user choose a target folder in a tree view and returns it to the caller. onCreate reads
 * the folder type, department, folder id, title name and create flag from the intent, then looks
 * up the views, creates the path presenter and loads the contents of the given folder. The confirm
 * button returns the last checked tree entry as the result and finishes. The other button asks the
 * presenter to create a folder, and a successful save reloads the same folder before the presenter
 * handles the reply. The list-view getters return null because this screen uses the tree view
 * instead.
 */
package com.dorlaria.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dorlaria.activity.BaseActivity;
import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.contact.widget.ScanTreeView;
import com.dorlaria.netdisc.R;
import com.dorlaria.presenter.IDocNetdicChoicePathPresenter;
import com.dorlaria.presenter.impl.NetdicChoicePathPresenter;
import com.dorlaria.request.DswRequestEntryPoint;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.util.ToastUtils;
import com.dorlaria.view.IDocNetdicChoicePathView;

import java.util.HashMap;
import java.util.List;

public class DocNetdicChoicePathActivity extends BaseActivity implements IDocNetdicChoicePathView, View.OnClickListener {

    private ScanTreeView treeView;
    private TextView uploadCreatFileTv;
    private MpDepartments dept;
    private IDocNetdicChoicePathPresenter pathPresenter;
    protected Handler refreshHandler = null;
    protected long autoRefreshFinish = 5000L;
    private int prentFolderType = -1;
    private TextView choiceSureTv;
    private String folderId = "";
    private String fName = "";
    private boolean isCreate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netidic_choice_path_layout);
        // Extras are read before initView because it uses isCreate. getStringExtra returns null
        // when an extra is absent, which replaces the empty-string defaults of folderId and fName.
        prentFolderType = getIntent().getIntExtra("type", -1);
        dept = (MpDepartments) getIntent().getSerializableExtra("dept");
        folderId = getIntent().getStringExtra("folderId");
        fName = getIntent().getStringExtra("fName");
        isCreate = getIntent().getBooleanExtra("isCreate", false);
        initView();
        initPresenter();
        setDoSwipeRefresh();
    }


    public void initView() {
        treeView = (ScanTreeView) findViewById(R.id.view_scan_tree);
        uploadCreatFileTv = (TextView) findViewById(R.id.upload_creat_file_tv);
        choiceSureTv = (TextView) findViewById(R.id.upload_choice_sure_tv);
        uploadCreatFileTv.setOnClickListener(this);
        choiceSureTv.setOnClickListener(this);
        if (!isCreate) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            uploadCreatFileTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keys map request ids to the names of handler methods declared below, so the strings must
     * match those names exactly.
     */
    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYCHATBYFILETYPE, "queryChatByFileTypeSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYCHATBYFILETYPE, "queryChatByFileTypeError");

        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_SAVEWPFOLDER, "saveWpFolderSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_SAVEWPFOLDER, "saveWpFolderError");
    }

    public void saveWpFolderSuccess(HashMap<String, Object> data) {
        hideMask();
        if (null != pathPresenter) {
            // Requests the current folder's contents again first, then passes the save reply to
            // the presenter.
            pathPresenter.getNetdicDocFile(prentFolderType, folderId);
            pathPresenter.saveWpFolderSuccess(data);
        }
    }

    public void saveWpFolderError(RequestErrorEvent event) {
        hideMask();
        if (null != pathPresenter) {
            pathPresenter.saveWpFolderError(event);
        }
    }

    public void queryChatByFileTypeSuccess(HashMap<String, Object> data) {
        hideMask();
        if (null != pathPresenter) {
            pathPresenter.queryChatByFileTypeSuccess(data);
        }
    }

    public void queryChatByFileTypeError(RequestErrorEvent event) {
        hideMask();
        if (null != pathPresenter) {
            pathPresenter.queryChatByFileTypeError(event);
        }
    }

    @Override
    public void initView(View view) {
        // Requires initPresenter to have run, since pathPresenter is null before that.
        pathPresenter.onCreateFile();
    }

    @Override
    public void initPresenter() {
        pathPresenter = new NetdicChoicePathPresenter();
        pathPresenter.attachView(this, this);
        pathPresenter.getNetdicDocFile(prentFolderType, folderId);
    }

    @Override
    public void doRefresh() {
    }

    @Override
    public void doMore() {
    }

    @Override
    public void setDoSwipeRefresh() {
    }


    protected Runnable refreshRunnable = new Runnable() {
        public void run() {
        }
    };


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public SwipeRefreshLayout getRefreshLayout() {
        return null;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return null;
    }

    @Override
    public ViewSwitcher getViewSwitcher() {
        return null;
    }

    @Override
    public RelativeLayout getNotDataRelativeLayout() {
        return null;
    }

    @Override
    public TextView createFileName() {
        return uploadCreatFileTv;
    }

    @Override
    public MpDepartments getDeptValues() {
        return dept;
    }

    @Override
    public int getFolderType() {
        return prentFolderType;
    }

    @Override
    public boolean isVisibleToUser() {
        return false;
    }

    @Override
    public View getParrentView() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Only the confirm and create views have this listener, so any other id means the create
        // button.
        if (v.getId() == R.id.upload_choice_sure_tv) {
            List<DocNetdicBean> list = pathPresenter.getBeanList();
            uploadChoicePathSure(list);

        } else {
            pathPresenter.onCreateFile();
        }
    }

    /**
     * position is ignored. The chosen bean goes back to the caller under the "bean" extra with
     * RESULT_OK, and the screen closes.
     */
    @Override
    public void onItemOnClick(int position, DocNetdicBean bean) {
        Intent intent = new Intent();
        intent.putExtra("bean", bean);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Keeps the last checked entry when several are checked: with entries 1 and 3 checked it
     * returns entry 3. If nothing is checked it shows a prompt toast, and a null list does
     * nothing.
     */
    private void uploadChoicePathSure(List<DocNetdicBean> list) {
        DocNetdicBean bean = null;
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                DocNetdicBean db = list.get(i);
                if (db.isChecked) {
                    bean = db;
                }
            }
            if (null == bean) {
                ToastUtils.showShortToastCenter(getString(R.string.please_choice_path_upload_str));
            } else {
                onItemOnClick(0, bean);
            }
        }
    }

    @Override
    public ScanTreeView getScanTreeView() {
        return treeView;
    }

    @Override
    public String getTitleHeadName() {
        return fName;
    }

    @Override
    public String getFolderId() {
        return folderId;
    }

    @Override
    public String getFileName() {
        return null;
    }

    /**
     * The app name is used as the mask title, with the given message as its text.
     */
    @Override
    public void showMark(String msg) {
        showMask(getString(R.string.app_name), msg);
    }
}
