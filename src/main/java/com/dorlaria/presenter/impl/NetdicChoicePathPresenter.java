/*
 * Drives a folder picker: it lists the folders of the current scope (personal, department or
 * organization) in a ScanTreeView, keeps a breadcrumb in tablist, and lets one row be checked at a
 * time. Tapping a folder row pushes it onto the breadcrumb and loads its children. Tapping a
 * breadcrumb column reloads that folder, and deleteBtn goes back to the root. Each listing is
 * filtered before display to drop the leave-file entry and plain files. attachView must be called
 * first; the view is cast to IDocNetdicChoicePathView throughout, so it must implement that
 * interface.
 */
package com.dorlaria.presenter.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.NoConnectionError;
import com.dorlaria.adapter.DocNetdicAdapter;
import com.dorlaria.adapter.DocNetdicPathAdapter;
import com.dorlaria.app.VPClient;
import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.contact.widget.ScanTreeView;
import com.dorlaria.model.ICommNetdicModel;
import com.dorlaria.model.impl.CommNetdicModel;
import com.dorlaria.netdisc.R;
import com.dorlaria.presenter.IDocNetdicChoicePathPresenter;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.util.FolderContants;
import com.dorlaria.util.NetdicDialogUtil;
import com.dorlaria.util.ToastUtils;
import com.dorlaria.view.IDocNetdicChoicePathView;
import com.dorlaria.view.IDocNetdicFragmentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetdicChoicePathPresenter implements IDocNetdicChoicePathPresenter,
DocNetdicAdapter.DocNetdicItemClickInterface,ScanTreeView.ScanTreeListener<Object>, AdapterView.OnItemClickListener{
	
	private Context context;
	private IDocNetdicFragmentView netdicFragmentView;
	private ICommNetdicModel netdicModel;
	private Page page = null;
	private DocNetdicPathAdapter adapter;
	/**
	 * The last folder id requested, "-1" at the root; it is also the parent for a folder created
	 * through onCreateFile.
	 */
	private String folderId;
	
	/**
	 * Index 0 is a String root label; each later entry is the DocNetdicBean of a folder that was
	 * entered.
	 */
	protected List<Object> tablist = new ArrayList<>();
	@Override
	public void attachView(IDocNetdicFragmentView View,Context context) {
		this.netdicFragmentView = View;
		this.context = context;
		this.netdicModel = new CommNetdicModel();
		initRecyclerView();
		initPage();
		String fName =((IDocNetdicChoicePathView) netdicFragmentView).getTitleHeadName();
		// An empty title falls back to the root-path label as the first breadcrumb column.
		tablist.add(fName.equalsIgnoreCase("")?context.getString(R.string.netdic_root_path_str):fName);
	}


	private void initPage() {
		// The page is created only once; callers reset its offset before each navigation.
		if(page == null){
			page = new Page();
			page.setCount(true);
			page.setBegin(0);
		}
	}

	@Override
	public void initRecyclerView() {
		((IDocNetdicChoicePathView) netdicFragmentView).getScanTreeView().setScanTreeListener(this);
		((IDocNetdicChoicePathView) netdicFragmentView).getScanTreeView().setOnItemClickListener(this);
		((IDocNetdicChoicePathView) netdicFragmentView).getScanTreeView().hidePanel();
	}
	//获取文件目录
	@Override
	public void getNetdicDocFile(int prentFolderType, String folderId) {
		((IDocNetdicChoicePathView) netdicFragmentView).showMark(
				context.getString(R.string.netdic_get_list_info));
		
		String requestFlag = "";
		long folderUser = 0;
		// Maps the scope to an owner id and request flag: personal uses the user id, department
		// uses the selected department's id, and anything else uses the organization id.
		if(prentFolderType == FolderContants.FOLDER_TYPE_MYSELF){
			folderUser = VPClient.getUserId();
			requestFlag = FolderContants.REQUESTFLAG_MYSELF;
		}else if(prentFolderType == FolderContants.FOLDER_TYPE_DEP){
			MpDepartments depts = netdicFragmentView
					.getDeptValues();
			folderUser = depts.deptId;
			requestFlag = FolderContants.REQUESTFLAG_DEP;
		}else{
			folderUser = VPClient.getInstance().getCurrentUserOrgId();
			requestFlag = FolderContants.REQUESTFLAG_AGENCY;
		}
		// A null or empty id means the root, "-1", and it is stored so later folder creation uses
		// it as the parent.
		if(TextUtils.isEmpty(folderId))
			folderId = "-1";
		this.folderId = folderId;
		netdicModel.queryChatByFileType(requestFlag, ""+folderUser, page, 
				""+prentFolderType, folderId,VPClient.getUserId());
	}

	@Override
	public void registerRequestHandler() {
		
	}
	//加载文件
	@Override
	public void queryChatByFileTypeSuccess(HashMap<String, Object> data) {
		if(data != null && data.size() > 0){
			String errCode =(String) data.get("errCode");
			List<DocNetdicBean> list = (List<DocNetdicBean>) data.get("fileList");
			// Folders that cannot be chosen are removed before the adapter sees the list.
			list = removeTheLeaveFile(list);

			setAdapter(list, context);
		}
	}
	/**
	 * 选择路径时，去掉fId为-999的项及fType为2的项
	 */
	private List<DocNetdicBean> removeTheLeaveFile(List<DocNetdicBean> list){
		List<DocNetdicBean> data =  list;
		// Goes backwards so each removal shifts only entries already visited; the list is changed
		// in place and the same instance is returned.
		for(int i = data.size() - 1; i > -1; i--){
			DocNetdicBean bean = data.get(i);
			// Drops the special leave-file entry by its id, and the next branch drops anything
			// typed as a plain file, so only folders remain.
			if(bean.fId.equalsIgnoreCase(FolderContants.DEPART_LEAVE_FILE_ID)){
				data.remove(i);
			}
			
			else if(bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FILE + "")){
				data.remove(i);
			}
		}
		return data;
	}

	@Override
	public void queryChatByFileTypeError(RequestErrorEvent event) {
		dealWithHttpError(event);
	}

	@Override
	public void setAdapter(List list, Context context) {
		// A new adapter is built for every response, so check states start fresh with each
		// listing.
		adapter = new DocNetdicPathAdapter(context, list);
		((IDocNetdicChoicePathView) netdicFragmentView).getScanTreeView().setAdapter(adapter);
		adapter.setItemClickInterface(this);
	    ((IDocNetdicChoicePathView) netdicFragmentView).getScanTreeView().setOnItemClickListener(this);
	}

	@Override
	public void onCreateFile() {
		// Passes itself as the listener and the current folderId as the parent of the new folder.
		NetdicDialogUtil.showCreateNetdicDialog(context, null, this,folderId);
	}

	@Override
	public void onNetdicInterfaceClick(String name, DocNetdicBean bean, String prentFolderId) {
		// Same scope mapping as getNetdicDocFile, but the folder type comes from the view rather
		// than from a parameter.
		int folderType = netdicFragmentView.getFolderType();
		long folderUser = 0;
		if(folderType == FolderContants.FOLDER_TYPE_MYSELF){
			folderUser = VPClient.getUserId();
		}else if(folderType == FolderContants.FOLDER_TYPE_DEP){
			MpDepartments depts = netdicFragmentView
					.getDeptValues();
			folderUser = depts.deptId;
		}else{
			folderUser = VPClient.getInstance().getCurrentUserOrgId();
		}
		String folderId = "";
		// With no bean the folder id sent is empty; otherwise it is the bean's own id.
		if(bean != null){
			folderId = bean.fId;
		}
		((IDocNetdicChoicePathView) netdicFragmentView).showMark(
				context.getString(R.string.netdic_save_file_info));
		netdicModel.createAndUpdateWpFolder(name, prentFolderId, 
				""+folderType, VPClient.getUserId(), 
				folderId, ""+folderUser);
		
	}

	@Override
	public void onNetdicFileInterfaceClick(String name, DocNetdicBean bean,
			String prentFolderId) {
		
	}

	@Override
	public void onReNameNetdicFile(int position, DocNetdicBean bean) {
		
	}

	@Override
	public void onDownLoadNetdicFile(int position, DocNetdicBean bean) {
		
	}

	@Override
	public void onChangePNetdicFile(int position, DocNetdicBean bean) {
		
	}

	@Override
	public void onDeleteNetdicFile(int position, DocNetdicBean bean) {
		
	}

	@Override
	public void addFileOnClick() {
		
	}

	
	@Override
	public void onItemOnClick(int position, DocNetdicBean bean) {
		setOnCheckBoxChange(position, bean);
	}

	@Override
	public void onShowBottomDialog(int position, DocNetdicBean bean) {
		
	}
	
	
	
	
	/**
	 * 改变checkbox的状态，只保留当前点击项的选中状态
	 */
	private void setOnCheckBoxChange(int position, DocNetdicBean bean){
		List<DocNetdicBean> beanList = adapter
				.getBeanList();
		// A negative position changes nothing. Otherwise every row is cleared first, so the toggle
		// always leaves exactly the clicked row checked, even on a second click.
		if (position > -1 ) {
			for (int i = 0; i < beanList.size(); i++) {
				DocNetdicBean db = beanList
						.get(i);
				db.isChecked = false;
			}
			DocNetdicBean docBean = beanList.get(position);
			docBean.isChecked = docBean.isChecked?false:true;
		}
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public List<DocNetdicBean> getBeanList() {
		// Null until the first listing has arrived.
		return adapter != null ?adapter.getBeanList():null;
	}


	@Override
	public void onSureNetdicClick(DocNetdicBean bean) {
		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getItemAtPosition(position);
		if(obj != null){
			if(page == null){
				page = new Page();
			}
			// Starts the listing of the newly opened folder at offset 0.
			page.setBegin(0);
			if(obj instanceof DocNetdicBean){
				DocNetdicBean bean = (DocNetdicBean)obj;
				// Only folder rows navigate; any other row just becomes the checked one.
				if(bean != null && bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FOLDER + "")){
					// The folder is pushed onto the breadcrumb before its children are requested,
					// and initTabColumn redraws the columns.
					tablist.add(bean);
					getNetdicDocFile(netdicFragmentView.getFolderType(), bean.fId);
					((IDocNetdicChoicePathView) netdicFragmentView).getScanTreeView().initTabColumn();
				}else{
					
					setOnCheckBoxChange(position, bean);
				
				}
			}
		}
	}


	@Override
	public List<Object> columnData() {
		return tablist;
	}


	@Override
	public String getColumnName(int index) {
		// Returns the root label for a String entry, the folder name for a bean entry, and ""
		// otherwise.
		if(tablist != null && tablist.size() > 0){
			Object obj = tablist.get(index);
			if(obj != null){
				if(obj instanceof String){
					return String.valueOf(obj);
				}else if(obj instanceof DocNetdicBean){
					DocNetdicBean bean = (DocNetdicBean)obj;
					return bean.fName;
				}
			}
		}
		return "";
	}


	@Override
	public void onColumnClick(int positon, Object data) {
		if(tablist != null && tablist.size() > 0){
			// A bean column reloads that folder; the String root column reloads the view's own
			// folder id.
			Object obj = tablist.get(positon);
			if(obj != null){
				if(page == null){
					page = new Page();
				}
				page.setBegin(0);
				if(obj instanceof DocNetdicBean){
					DocNetdicBean bean = (DocNetdicBean)obj;
					if(bean != null){
						getNetdicDocFile(netdicFragmentView.getFolderType(), bean.fId);
					}
				}else if(obj instanceof String){
					getNetdicDocFile(netdicFragmentView.getFolderType(), ((IDocNetdicChoicePathView) netdicFragmentView).getFolderId());
				}
			}
		}
		
	}


	@Override
	public void deleteBtn() {
		// Resets to the root: the breadcrumb is cut back to its root column and the root listing is
		// loaded again from offset 0.
		folderId = "-1";
		while (tablist.size() > 1) tablist.remove(tablist.size() - 1);
		((IDocNetdicChoicePathView) netdicFragmentView).getScanTreeView().hidePanel();
		if(page == null){
			page = new Page();
		}
		page.setBegin(0);
		// Requests the root listing explicitly as "-1", matching the reset field above.
		getNetdicDocFile(netdicFragmentView.getFolderType(), "-1");
	}

	private void dealWithHttpError(RequestErrorEvent event) {
		// Connection failures get the no-network text; an empty message then falls back to the
		// generic request-error text.
		if (event != null && event.exception != null
				&& event.exception instanceof NoConnectionError) {
			event.errMsg = VPClient
					.getInstance()
					.getApplicationContext()
					.getString(com.dorlaria.R.string.request_nonetwork);
		}

		if (TextUtils.isEmpty(event.errMsg)) {
			event.errMsg = context.getString(com.dorlaria.R.string.request_error);
		}

		ToastUtils.showShortToastCenter(event.errMsg);
	}


	@Override
	public void saveWpFolderSuccess(HashMap<String, Object> data) {
		if (data != null && data.size() > 0) {
			String errCode = (String) data.get("errCode");
			String errMsg = (String) data.get("errMsg");
			// The server's message is shown for every non-empty response, whatever the errCode.
			ToastUtils.showShortToastCenter(errMsg);
			if (!TextUtils.isEmpty(errCode)
					&& errCode.equalsIgnoreCase("s") &&
					netdicFragmentView.isVisibleToUser()) {
			}
		}
	}

	@Override
	public void saveWpFolderError(RequestErrorEvent event) {
		dealWithHttpError(event);
	}


}
