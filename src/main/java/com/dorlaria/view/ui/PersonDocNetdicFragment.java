/*
 * Shows the network-disk documents of one folder type and department as a tree in a ScanTreeView,
 * and leaves loading and file actions to a CommDocNetdicPresenter. The folder type, department and
 * send-file mode travel in the fragment's arguments, so onCreate reads them back whichever
 * constructor was used. The first getAllDocs call runs once, when the presenter exists and the
 * page is visible; whichever of initPresenter and setUserVisibleHint comes last makes the call.
 * Request results are registered by method name, and each handler hides the mask and passes the
 * result to the presenter only while the page is visible. Many view-interface methods are empty or
 * return null because this page has no such views.
 */
package com.dorlaria.view.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.contact.fragment.BaseFragment;
import com.dorlaria.contact.widget.ScanTreeView;
import com.dorlaria.netdisc.R;
import com.dorlaria.presenter.ICommNetdicPresenter;
import com.dorlaria.presenter.impl.CommDocNetdicPresenter;
import com.dorlaria.request.DswRequestEntryPoint;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.view.IDocNetdicTreeView;

import java.util.HashMap;
import java.util.List;

public class PersonDocNetdicFragment extends BaseFragment implements IDocNetdicTreeView {

	private ScanTreeView treeView; //展示树结构的View
	/**
	 * Root view from onCreateView, handed out by getParrentView.
	 */
	private View layout_2;
	/**
	 * Stays null until initView calls initPresenter during the first onCreateView.
	 */
	private ICommNetdicPresenter netdicPresenter;
	/**
	 * -1 is the default here and also when the arguments lack the key.
	 */
	private int prentFolderType = -1; //目录类型
	private MpDepartments dept; //网盘归属
	private TextView uploadTv;
	private boolean isSendFile = false;
	/**
	 * Only the argument constructor sets this, so a restored fragment falls back to getActivity()
	 * in initPresenter.
	 */
	private Context mContext;
	/**
	 * Updated by setUserVisibleHint and read by every request handler below.
	 */
	private boolean isVisibleToUser;

	/**
	 * Used by the fragment manager when it restores this fragment.
	 */
	public PersonDocNetdicFragment() {
	}

	/**
	 * folderType goes to the first getAllDocs and to getFolderType, and isSendFile hides the
	 * upload button. The values are also kept in the fragment's arguments, so a restored fragment
	 * shows the same folder and mode.
	 */
	public PersonDocNetdicFragment(int folderType, MpDepartments dept, Context context, boolean isSendFile) {
		this.prentFolderType = folderType;
		this.dept = dept;
		this.mContext = context;
		this.isSendFile = isSendFile;
		Bundle args = new Bundle();
		args.putInt("prentFolderType", folderType);
		args.putSerializable("dept", dept);
		args.putBoolean("isSendFile", isSendFile);
		setArguments(args);
	}

	/**
	 * Stays false until onCreate sets it, then goes false again at the first getAllDocs call, so
	 * the initial load runs once.
	 */
	private boolean isFrist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments win over the constructor fields; after a restore through the empty
		// constructor, this is the only place the values come from. dept is null if it was not
		// stored.
		if (getArguments() != null) {
			prentFolderType = getArguments().getInt("prentFolderType", -1);
			dept = (MpDepartments) getArguments().getSerializable("dept");
			isSendFile = getArguments().getBoolean("isSendFile");
		}

		isFrist = true;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		View layout = inflater.inflate(R.layout.com_doc_netidic_layout, container, false);

		layout_2 = layout;

		// initView also builds the presenter, so the presenter exists only after the first
		// onCreateView.
		initView(layout_2);

		return layout;
	}

	@Override
	protected void registerRequestHandler() {
        // Each string names the handler method below for that request's result or error, so a
        // handler rename must change its string here too.
        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYCHATBYFILETYPE, "queryChatByFileTypeSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYCHATBYFILETYPE, "queryChatByFileTypeError");
        
		requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_SAVEWPFOLDER, "saveWpFolderSuccess");
		requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_SAVEWPFOLDER, "saveWpFolderError");

		requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_UPDATEFILENAME, "updateFileNameSuccess");
		requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_UPDATEFILENAME, "updateFileNameError");

		requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_DELETEFILEANDFORLDER, "deleteWpFileFolderSuccess");
		requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_DELETEFILEANDFORLDER, "deleteWpFileFolderError");

		// 查询个人文件夹访问权限
		requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYFILEUSERPOWER, "queryFileUserPowerSuccess");
		requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYFILEUSERPOWER, "queryFileUserPowerError");

	}

	@Override
	public void initView(View view) {

		treeView = (ScanTreeView) view.findViewById(R.id.view_scan_tree);
		uploadTv = (TextView) view.findViewById(R.id.tv_upload_tv);
		// In send-file mode the upload button stays hidden.
		if (isSendFile == false) {
			uploadTv.setVisibility(View.VISIBLE);

		} else {
			uploadTv.setVisibility(View.GONE);
		}
		initPresenter();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		// A hint that comes before onCreateView finds no presenter and only records visibility;
		// initPresenter then makes the load. A hint that comes before onCreate finds isFrist still
		// false and does nothing else.
		if (isVisibleToUser && isFrist && netdicPresenter != null) {
			isFrist = false;
			netdicPresenter.getAllDocs(prentFolderType, "-1");
		}
	}

	@Override
	public void initPresenter() {
		if (netdicPresenter == null) {
			netdicPresenter = new CommDocNetdicPresenter();
			// The constructor's context is used when there is one, otherwise the host activity.
			netdicPresenter.attachView(this, null != mContext ? mContext : getActivity());
			// The first load happens here if the page is already visible when the presenter is
			// made, otherwise when the page becomes visible. The "-1" is passed as it stands.
			if (isVisibleToUser && isFrist) {
				isFrist = false;
				netdicPresenter.getAllDocs(prentFolderType, "-1");
			}
		}
		// The listener is set on every call because each new view has a new uploadTv.
		uploadTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				netdicPresenter.toUploadActivity();
			}
		});
	}

	@Override
	public ScanTreeView getScanTreeView() {
		return treeView;
	}

	/**
	 * The tree view handles refresh, paging and empty state itself, so these methods do nothing or
	 * return null.
	 */
	@Override
	public void doRefresh() {

	}

	@Override
	public void doMore() {

	}

	@Override
	public void setDoSwipeRefresh() {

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
	public MpDepartments getDeptValues() {
		return dept;
	}

	@Override
	public int getFolderType() {
		return prentFolderType;
	}

	@Override
	public boolean isVisibleToUser() {
		return isVisibleToUser;
	}

	@Override
	public View getParrentView() {
		return layout_2;
	}

	/**
	 * Every handler follows this pattern: the mask is always hidden, but a hidden page or one
	 * without a presenter drops the result.
	 */
	public void deleteWpFileFolderSuccess(HashMap<String, Object> map) {
		hideMask();
		if (netdicPresenter != null && isVisibleToUser) {
			netdicPresenter.deleteWpFileFolderSuccess(map);
		}
	}

	public void deleteWpFileFolderError(RequestErrorEvent error) {
		hideMask();
		if (netdicPresenter != null && isVisibleToUser) {
			netdicPresenter.deleteWpFileFolderError(error);
		}
	}

	public void updateFileNameSuccess(HashMap<String, Object> map) {
		hideMask();
		if (netdicPresenter != null && isVisibleToUser) {
			netdicPresenter.updateFileNameSuccess(map);
		}
	}

	public void updateFileNameError(RequestErrorEvent error) {
		hideMask();
		if (netdicPresenter != null && isVisibleToUser) {
			netdicPresenter.updateFileNameError(error);
		}

	}

    public void queryChatByFileTypeSuccess(HashMap<String, Object> map) {
		hideMask();
		if (netdicPresenter != null && isVisibleToUser) {
			netdicPresenter.queryChatByFileTypeSuccess(map);
		}
	}

    public void queryChatByFileTypeError(RequestErrorEvent error) {
		hideMask();
		if (netdicPresenter != null && isVisibleToUser) {
			netdicPresenter.queryChatByFileTypeError(error);
		}
	}


	public void saveWpFolderSuccess(HashMap<String, Object> map) {
		hideMask();
		if (netdicPresenter != null && isVisibleToUser) {
			netdicPresenter.saveWpFolderSuccess(map);
		}
	}

	public void saveWpFolderError(RequestErrorEvent error) {
		hideMask();
		if (netdicPresenter != null && isVisibleToUser) {
			netdicPresenter.saveWpFolderError(error);
		}
	}

	public void queryFileUserPowerSuccess(HashMap<String, Object> map) {
		hideMask();
		if (netdicPresenter != null && isVisibleToUser) {
			netdicPresenter.queryFileUserPowerSuccess(map);
		}
	}

	public void queryFileUserPowerError(RequestErrorEvent event) {
		hideMask();
		if (netdicPresenter != null && isVisibleToUser) {
			netdicPresenter.queryFileUserPowerError(event);
		}
	}

	@Override
	public void setUploadTvVisible(boolean isDepartLeaveFile) {

	}

	@Override
	public void setUploadTvVisibleByLeave(boolean isDepartLeaveFile) {

	}

	/**
	 * Shows or hides the upload button and passes the same flag on. The cast holds because
	 * initPresenter only ever creates a CommDocNetdicPresenter.
	 */
	public void selectAnyThing(boolean isVisible) {

		if (isVisible == true) {
			if (uploadTv != null) {
				uploadTv.setVisibility(View.VISIBLE);
			}
		} else {
			if (uploadTv != null) {
				uploadTv.setVisibility(View.GONE);
			}
		}
		if (netdicPresenter != null) {
			CommDocNetdicPresenter presenter = (CommDocNetdicPresenter) netdicPresenter;
			presenter.selectAnyThing(isVisible);
		}
	}

	@Override
	public Activity getBaseActivity() {
		return null;
	}

	@Override
	public void showMark(String tag) {

	}

    @Override
    public void onBoxSelectBox(int action, List<DocNetdicBean> docNetdicBeans) {

        // A null list is ignored. Otherwise the selection goes to the host activity, which must be
        // a DocNetdicListActivity, tagged with this page's folder type.
        if (docNetdicBeans != null) {
            DocNetdicListActivity docNetdicListActivity = (DocNetdicListActivity) getActivity();
            docNetdicListActivity.onBoxSelectBox(action, docNetdicBeans, prentFolderType);

        }
    }

    @Override
    public TextView getUploadTv() {
        return null;
    }

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public boolean isSendFile() {
        return isSendFile;
    }


    @Override
    public void onResume() {
        super.onResume();
        // A non-null treeView means initView has run, which also created netdicPresenter. The
        // panels are reset and the presenter redraws the data on every return to the page.
        if (treeView != null) {
            treeView.getRefreshLayout().setVisibility(View.VISIBLE);
            treeView.hidePanel();
            treeView.setListViewVisible();
            netdicPresenter.notifyDataChanged();
        }
    }

    @Override
    public void setDepart(MpDepartments dept) {

    }

    @Override
    public Fragment getRootFragment() {
        // Walks up the parent chain to the outermost fragment. For example, if A holds B and B
        // holds this page, the result is A. The page must be nested in at least one fragment.
        Fragment parentFragment = getParentFragment();
        for(;parentFragment.getParentFragment()!=null;parentFragment = parentFragment.getParentFragment()){

        }
        return parentFragment;
    }


}
