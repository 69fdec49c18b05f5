/*
 * Connects a netdisk document list view to its model and fills a paged, vertically scrolling list.
 * attachView must come first, since it creates the model, the page and the scroll listener.
 * getAllDocs picks an owner id and request flag from the folder type (personal, department or
 * company) and queries the model. The query callback fills or extends the adapter, and the scroll
 * listener moves the page window to load more. Row actions store the tapped row index in the
 * adapter as its edit position, so the later rename or delete success callback knows which row to
 * change. The page, folderId and folderUser fields are shared by these steps.
 */
package com.dorlaria.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.dorlaria.adapter.CommAdapter;
import com.dorlaria.adapter.DocNetdicAdapter;
import com.dorlaria.app.VPClient;
import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.bean.MpRoleUserV;
import com.dorlaria.bean.WpFileUpdateBean;
import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.model.ICommNetdicModel;
import com.dorlaria.model.impl.CommNetdicModel;
import com.dorlaria.netdisc.R;
import com.dorlaria.presenter.ICommNetdicPresenter;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.util.FolderContants;
import com.dorlaria.util.NetdicDialogUtil;
import com.dorlaria.util.ToastUtils;
import com.dorlaria.view.IDocNetdicFragmentView;
import com.dorlaria.view.ui.DocNetdicDownActivity;

import java.util.HashMap;
import java.util.List;

public class CommNetdicPresenter implements ICommNetdicPresenter {

	private CommAdapter adapter;
	private IDocNetdicFragmentView netdicFragmentView;
	private Context context;
	/**
	 * Filled by queryPowerByUserSuccess and handed, with orgPower, to the bottom action dialog;
	 * both stay null until that callback runs.
	 */
	protected List<MpRoleUserV> deptPower;// 部门权限的list
	protected List<MpRoleUserV> orgPower;// 机构权限list

	private Page page = null;
	private ICommNetdicModel netdicModel;
	private String folderId;
	/**
	 * Owner id from the last getAllDocs call; onSureNetdicClick sends it with delete requests, so
	 * it is 0 if no query has run yet.
	 */
	private long folderUser = 0;

	/**
	 * 组件关联presenter和view
	 */
	@Override
	public void attachView(IDocNetdicFragmentView View, Context context) {

		// Must be set before initRecyclerView, which reads the RecyclerView through this view.
		this.netdicFragmentView = View;
		this.context = context;
		netdicModel = new CommNetdicModel();
		initPage();
		initRecyclerView();
	}

	private void initPage() {
		// The page is built only once, starting at the first record (begin 0) with a total count
		// requested. Later attaches keep the existing paging position.
		if (page == null) {
			page = new Page();
			page.setCount(true);
			page.setBegin(0);
		}
	}

	@Override
	public void getAllDocs(int prentFolderType, String folderId) {
		// Local owner id, copied into the field once the branch below has chosen it.
		long folderUser = 0;
		String requestFlag = "";
		if (prentFolderType == FolderContants.FOLDER_TYPE_MYSELF) {
			// 个人
			folderUser = VPClient.getUserId();
			requestFlag = FolderContants.REQUESTFLAG_MYSELF;
		} else if (prentFolderType == FolderContants.FOLDER_TYPE_DEP) {
			// 部门
			MpDepartments deptPojo = netdicFragmentView.getDeptValues();
			folderUser = deptPojo.deptId;
			requestFlag = FolderContants.REQUESTFLAG_DEP;
		} else {
			// 公司
			folderUser = VPClient.getInstance().getCurrentUserOrgId();
			requestFlag = FolderContants.REQUESTFLAG_AGENCY;
		}
		this.folderUser = folderUser;
		this.folderId = folderId;
		// The owner id and folder type go to the model as strings, and the page carries the begin
		// offset that the scroll listener advances.
		netdicModel.queryChatByFileType(requestFlag, folderUser + "", page, prentFolderType + "",
				folderId, VPClient.getUserId());
	}

	@Override
	public void initRecyclerView() {
		netdicFragmentView.getRecyclerView().setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		netdicFragmentView.getRecyclerView().setLayoutManager(layoutManager);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		netdicFragmentView.getRecyclerView().setBackgroundColor(Color.WHITE);
		// Installs the scroll listener that asks for later pages.
		doMore();
	}

	@Override
	public void setAdapter(List list, Context context) {

		// The adapter is created only on the first call. Later calls add a next page to its rows or
		// replace them with a reloaded first page, reattach the same instance and set its status
		// back to NO_LOAD_MORE; LOADING_MORE is set before a next-page request.
		if (adapter == null) {
			adapter = new DocNetdicAdapter(list, context);
		} else {
			List<DocNetdicBean> beanList = ((DocNetdicAdapter) adapter).getBeanList();
			// In append mode a second page of 20 rows after a first page of 20 leaves 40 rows;
			// otherwise the 20 old rows are dropped first.
			if (adapter.mLoadMoreStatus != CommAdapter.LOADING_MORE) {
				beanList.clear();
			}
			beanList.addAll(list);
		}
		adapter.changeMoreStatus(CommAdapter.NO_LOAD_MORE);
		netdicFragmentView.getRecyclerView().setAdapter(adapter);
		((DocNetdicAdapter) adapter).setItemClickInterface(this);
	}

	@Override
	public void addFileOnClick() {
		// A null bean opens the dialog with no existing item, and the current folderId is passed
		// along.
		NetdicDialogUtil.showCreateNetdicDialog(context, null, this, folderId);
	}

	@Override
	public void onItemOnClick(int position, DocNetdicBean bean) {
	}

	@Override
	public void onShowBottomDialog(int position, DocNetdicBean bean) {
		NetdicDialogUtil.showBottomPopWindow(netdicFragmentView.getParrentView(), position, context, bean, false,
				netdicFragmentView.getFolderType(), deptPower,
				orgPower, false, this);
	}

	@Override
	public void registerRequestHandler() {

	}

	public void doMore() {
		// 设置滑动监听
		netdicFragmentView.getRecyclerView().setOnScrollListener(
				new RecyclerView.OnScrollListener() {
					// Written by onScrolled and read when scrolling stops, so it holds the last
					// visible position at that moment.
					int lastVisibleItem;

					@Override
					public void onScrollStateChanged(
							RecyclerView recyclerView, int newState) {
						super.onScrollStateChanged(recyclerView, newState);
						// Runs only when scrolling has stopped on the final row, for example
						// lastVisibleItem 19 with 20 items.
						if (newState == RecyclerView.SCROLL_STATE_IDLE
								&& lastVisibleItem + 1 == adapter
								.getItemCount()) {
							// Nothing is loaded when currentPage and totalPage are both 1, so a
							// single-page list never loads more or shows a toast.
							if (page != null
									&& (page.getCurrentPage() != page
									.getTotalPage() || page
									.getCurrentPage() != 1)) {
								// On the last page of a multi-page result, such as page 3 of 3,
								// the user gets a toast instead of a request.
								if (page.getCurrentPage() == page
										.getTotalPage()
										&& page.getCurrentPage() != 1) {
									ToastUtils.showShortToastCenter(context
											.getString(R.string.has_no_more_data));
									return;
								}
								adapter.changeMoreStatus(CommAdapter.LOADING_MORE);
								// Moves the window forward by one page. For example, begin 0 with
								// length 20 makes the next request start at 20.
								page.setBegin(page.getBegin()
										+ page.getLength());
								// Reloads with the view's current folder type and the stored
								// folderId, so the next page comes from the same folder.
								getAllDocs(netdicFragmentView.getFolderType(),folderId);
							}
						}
					}

					@Override
					public void onScrolled(RecyclerView recyclerView, int dx,
										   int dy) {
						super.onScrolled(recyclerView, dx, dy);
						LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
								.getLayoutManager();
						lastVisibleItem = linearLayoutManager
								.findLastVisibleItemPosition();
					}
				});
	}

	@Override
	public void onNetdicInterfaceClick(String forderName, DocNetdicBean itemBean, String upperLevelId) {
		// The owner is chosen the same way as in getAllDocs, but the result stays local and the
		// folderUser field is left unchanged.
		long folderUser = 0;
		int prentFolderType = netdicFragmentView.getFolderType();
		if (prentFolderType == FolderContants.FOLDER_TYPE_MYSELF) {
			// 个人
			folderUser = VPClient.getUserId();
		} else if (prentFolderType == FolderContants.FOLDER_TYPE_DEP) {
			// 部门
			MpDepartments deptPojo = netdicFragmentView.getDeptValues();
			folderUser = deptPojo.deptId;
		} else {
			// 公司
			folderUser = VPClient.getInstance().getCurrentUserOrgId();
		}
		String id = "";
		// Without an item the id sent is the empty string; with one it is the item's fId.
		if (itemBean != null) {
			id = itemBean.fId;
		}
		netdicModel.createAndUpdateWpFolder(forderName, upperLevelId, "1",VPClient.getUserId(), id, folderUser + "");

	}

	@Override
	public void onNetdicFileInterfaceClick(String forderName, DocNetdicBean itemBean, String uploadFileIds) {
	}

	@Override
	public void onReNameNetdicFile(int position, DocNetdicBean bean) {
		// Saving the row index lets updateFileNameSuccess find the row to rename.
		signAdapterChangeIndex(position);
		NetdicDialogUtil.showCreateNetdicDialog(context, bean, this, bean.fId);
	}

	@Override
	public void onDownLoadNetdicFile(int position, DocNetdicBean bean) {
		signAdapterChangeIndex(position);
		// The edit position is recorded even when the bean is null.
		if (bean == null) {
			return;
		}
		// The download screen opens only for beans that have a file path.
		if (!TextUtils.isEmpty(bean.filePath)) {
			Intent intent = new Intent(context, DocNetdicDownActivity.class);
			intent.putExtra("bean", bean);
			intent.putExtra("isMessage", false);
			context.startActivity(intent);
		}
	}

	@Override
	public void onChangePNetdicFile(int position, DocNetdicBean bean) {
		signAdapterChangeIndex(position);
	}

	@Override
	public void onDeleteNetdicFile(int position, DocNetdicBean bean) {
		// Saving the index lets deleteWpFileFolderSuccess remove the right row.
		signAdapterChangeIndex(position);
		if(bean != null){
			NetdicDialogUtil.showSureNetdicDialog(context, bean, this);
		}
	}

	@Override
	public void deleteWpFileFolderSuccess(HashMap<String, Object> httpResult) {
		if (httpResult != null && httpResult.size() > 0) {
			String errCode = (String) httpResult.get("errCode");
			String errMsg = (String) httpResult.get("errMsg");
			// The server message is shown whether or not the delete worked.
			ToastUtils.showShortToastCenter(errMsg);
			if (!errCode.equalsIgnoreCase("S")) {
				return;
			}
			if(adapter != null){
				int positon = ((DocNetdicAdapter)adapter).getEditPosition();
				List<DocNetdicBean> list = ((DocNetdicAdapter)adapter).getBeanList();
				// With edit position 2 and 5 rows, row 2 is removed and 4 remain; -1 or an index
				// past the end changes nothing.
				if (positon != -1 && positon < list.size()) {
					list.remove(positon);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void deleteWpFileFolderError(RequestErrorEvent errorBean) {
		dealWithHttpError(errorBean);
	}

	@Override
	public void updateFileNameSuccess(HashMap<String, Object> httpResult) {
		if (httpResult != null && httpResult.size() > 0) {
			String errCode = (String) httpResult.get("errCode");
			String errMsg = (String) httpResult.get("errMsg");
			ToastUtils.showShortToastCenter(errMsg);
			if (!errCode.equalsIgnoreCase("S")) {
				return;
			}
			// The updated file record is read from the "file" entry and applied to the edited row.
			WpFileUpdateBean pojo = (WpFileUpdateBean) httpResult.get("file");
			updateFileNameAndNotify(pojo);
		}
	}

	@Override
	public void updateFileNameError(RequestErrorEvent errorBean) {
		dealWithHttpError(errorBean);
	}

	@Override
	public void queryChatByFileTypeSuccess(HashMap<String, Object> httpResult) {
		if (httpResult != null && httpResult.size() > 0) {
			String errCode = (String) httpResult.get("errCode");
			// The server's page replaces the local one, so the next-page check reads its length,
			// currentPage and totalPage.
			page = (Page) httpResult.get("page");
			List<DocNetdicBean> list = (List) httpResult.get("fileList");
			// An empty file list leaves the adapter and list unchanged; an empty next page is asked
			// for again on the next scroll.
			if (list.size() > 0) {
				setAdapter(list, context);
			} else {
				undoLoadMore();
			}
		}
	}

	@Override
	public void queryChatByFileTypeError(RequestErrorEvent errorBean) {
		undoLoadMore();
		dealWithHttpError(errorBean);
	}

	/*
	 * 下一页请求失败或无数据：退回页起点，收起加载中
	 */
	private void undoLoadMore() {
		// Only a pending next-page request is undone: begin 40 with length 20 goes back to 20, so
		// the next scroll asks for the same page again.
		if (adapter != null && adapter.mLoadMoreStatus == CommAdapter.LOADING_MORE) {
			page.setBegin(page.getBegin() - page.getLength());
			adapter.changeMoreStatus(CommAdapter.NO_LOAD_MORE);
		}
	}

	@Override
	public void saveWpFolderSuccess(HashMap<String, Object> httpResult) {
		if (httpResult != null && httpResult.size() > 0) {
			String errCode = (String) httpResult.get("errCode");
			String errMsg = (String) httpResult.get("errMsg");
			ToastUtils.showShortToastCenter(errMsg);
			// After the toast, an empty errCode ends here and no reload happens.
			if(TextUtils.isEmpty(errCode))return;
			if(errCode.equalsIgnoreCase("s")){
				// The list is reloaded, from the first page, only while the fragment is visible to the
				// user.
				if(netdicFragmentView.isVisibleToUser()){
					page.setBegin(0);
					getAllDocs(netdicFragmentView.getFolderType(), folderId);
				}
			}
		}

	}

	@Override
	public void saveWpFolderError(RequestErrorEvent errorBean) {
		dealWithHttpError(errorBean);
	}

	/*
	 * 处理网络错误
	 */
	private void dealWithHttpError(RequestErrorEvent errorBean){
		// A NoConnectionError replaces the message with the no-network text; any other exception
		// keeps the message already on the event.
		if(errorBean != null && errorBean.exception != null){
			if(errorBean.exception instanceof NoConnectionError){
				errorBean.errMsg = VPClient.getInstance().getApplicationContext().getString(com.dorlaria.R.string.request_nonetwork);
			}
		}
		// If no message is left, a generic request-error text is shown instead.
		if(TextUtils.isEmpty(errorBean.errMsg)){
			errorBean.errMsg = context.getString(com.dorlaria.R.string.request_error);
		}
		ToastUtils.showShortToastCenter(errorBean.errMsg);
	}

	/*
	 * 更新文件名
	 */
	private void updateFileNameAndNotify(WpFileUpdateBean pojo){
		// Nothing happens if there is no updated record or no adapter yet.
		if(pojo == null || adapter == null){
			return;
		}
		int positon = ((DocNetdicAdapter)adapter).getEditPosition();
		List<DocNetdicBean> list = ((DocNetdicAdapter)adapter).getBeanList();
		if (positon != -1 && positon < list.size()) {
			DocNetdicBean bean = list.get(positon);
			// Only the visible name of the stored row changes, and the list is redrawn to show it.
			bean.fName = pojo.fileName;
			adapter.notifyDataSetChanged();
		}
	}

	private void signAdapterChangeIndex(int index){
		if(adapter != null){
			((DocNetdicAdapter)adapter).setEditPosition(index);
		}
	}

	@Override
	public void onSureNetdicClick(DocNetdicBean bean) {
		if(bean != null){
			String fileIds = "";
			String folderIds = "";
			// fType is compared with the folder and file constants as strings, so the id goes into
			// either folderIds or fileIds; any other type sends both empty.
			if(bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FOLDER + "")){
				folderIds = bean.fId;
			}else if(bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FILE + "")){
				fileIds = bean.fId;
			}
			//删除文件或者文件夹
			netdicModel.deleteFileAndForlder(fileIds,folderIds,VPClient.getUserId(), folderUser + "");
		}
	}

	@Override
	public void queryFileUserPowerSuccess(HashMap<String, Object> httpResult) {

	}

	@Override
	public void queryFileUserPowerError(RequestErrorEvent errorBean) {

	}

	@Override
	public void notifyDataChanged() {
	}

	@Override
	public void toUploadActivity() {

	}

	@Override
	public void chooseOrCancelFile(boolean chooseOrNot) {

	}

	@Override
	public void queryPowerByUserSuccess(HashMap<String, Object> httpResult) {
		if (httpResult != null && httpResult.size() > 0) {
			String errCode = (String) httpResult.get("errCode");
			String errMsg = (String) httpResult.get("errMsg");
			// These lists replace the stored power lists and are used the next time
			// onShowBottomDialog opens the action dialog.
			deptPower = (List<MpRoleUserV>) httpResult.get("deptPower");
			orgPower = (List<MpRoleUserV>) httpResult.get("orgPower");
		}
	}

	@Override
	public void queryPowerByUserError(RequestErrorEvent errorBean) {

	}
}
