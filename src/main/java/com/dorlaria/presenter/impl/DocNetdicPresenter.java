/*
 * Backs the tabbed net-disk list screen, which has one tab each for the personal, department and
 * agency folder types. initViewpager builds one fragment per title (at most three) and plugs them
 * into a FragmentPagerAdapter. initTab ties the tab layout to that pager. The shared tabFragments
 * list lets screen-wide actions be forwarded to the fragments: select mode to every fragment, and
 * select-all and activity results only to visible ones. Department queries and deletions go to
 * CommNetdicModel. Request failures end in a short toast. attachView must run first, since the
 * other methods read docNetdicView, context and netdicModel.
 */
package com.dorlaria.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.beans.Page;
import com.dorlaria.model.ICommNetdicModel;
import com.dorlaria.model.impl.CommNetdicModel;
import com.dorlaria.netdisc.R;
import com.dorlaria.presenter.IDocNetdicPresenter;
import com.dorlaria.request.DswRequestEntryPoint;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.util.FolderContants;
import com.dorlaria.view.IDocNetdicView;
import com.dorlaria.view.ui.AgencyDocNetdicFragment;
import com.dorlaria.view.ui.DocNetdicDeptFragment;
import com.dorlaria.view.ui.DocNetdicFragment;
import com.dorlaria.view.ui.DocNetdicListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DocNetdicPresenter implements IDocNetdicPresenter {
	/**
	 * These fields stay null until attachView and initViewpager have run.
	 */
	protected IDocNetdicView docNetdicView;
	protected Context context;
	protected String[] titles;
	protected List<Fragment> tabFragments;
	protected ContentPagerAdapter pagerAdapter;
	protected ICommNetdicModel netdicModel;
	protected Page page = new Page();
    @Override
    public void attachView(IDocNetdicView view, Context context) {
        this.docNetdicView = view;
        this.context = context;
        netdicModel = new CommNetdicModel();
    }

    @Override
    public void registerRequestHandler() {
    }

	@Override
	public void queryChatByFileType() {

	}

	@Override
	public void queryChatByFileType(String userId, Page page, String type,String groupName, long folderExpirTime) {

	}

	@Override
	public void queryUserDeptList(String userId) {
		netdicModel.queryUserDeptList(userId);
	}

	@Override
	public void queryUserDeptListSuccess(HashMap<String, Object> result) {

	}

	/**
	 * 获取用户权限列表的返回结果
	 * @param result
	 */
	@Override
	public void queryPowerByUserSuccess(HashMap<String, Object> result) {
		// A null or empty result map is ignored. Otherwise each entry is cast to the listed type,
		// so a value of another type throws ClassCastException.
		if(result!=null&&result.size() > 0){
			String errCode = (String) result.get("errCode");
			String errMsg = (String) result.get("errMsg");
			List<DocNetdicBean> deptFiles = (List<DocNetdicBean>) result.get("deptPower");
			List<DocNetdicBean> orgFiles = (List<DocNetdicBean>) result.get("orgPower");
		}
	}

	@Override
	public void queryPowerByUserError(RequestErrorEvent event) {
		// Shares the toast logic with the department-list failure.
		queryUserDeptListError(event);
	}

	/**
	 * 查询失败的回调
	 * @param event
	 */
	@Override
	public void queryUserDeptListError(RequestErrorEvent event) {
		// A connection failure replaces any server text with the no-network message. Otherwise an
		// empty message falls back to the generic request error.
		if (event != null && event.exception != null && event.exception instanceof NoConnectionError) {
			event.errMsg = VPClient.getInstance().getApplicationContext().getString(com.dorlaria.R.string.request_nonetwork);
		}

		if (TextUtils.isEmpty(event.errMsg)) {
			event.errMsg = context.getString(com.dorlaria.R.string.request_error);
		}
		Toast.makeText(context, event.errMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void selectAnyThing(boolean isVisiable) {
		// Select mode is pushed to every non-null fragment, visible or not, so all tabs switch
		// together.
		if(tabFragments!=null&&tabFragments.size() > 0){
			for(int i = 0;i< tabFragments.size();i++){
				Fragment fragment = tabFragments.get(i);
				if(fragment!=null){
					if(fragment instanceof DocNetdicFragment){
						((DocNetdicFragment) fragment).selectAnyThing(isVisiable);
					}else if(fragment instanceof DocNetdicDeptFragment){
						((DocNetdicDeptFragment) fragment).selectAnyThing(isVisiable);
					}else{
						((AgencyDocNetdicFragment) fragment).selectAnyThing(isVisiable);
					}
				}

			}
		}
	}

	@Override
	public void queryPowerByUser(String userId) {
	}

	@Override
	public void deleteFileAndForlder(List<DocNetdicBean> selectedData,int prentFolderType) {
		List<String> fileIds = new ArrayList<>();
		List<String> foldIds = new ArrayList<>();
		// A bean whose fType equals the file-type constant's text, ignoring case, counts as a
		// file. Anything else is sent as a folder. Each bean needs a non-null fType.
		for(DocNetdicBean bean : selectedData){
			if(bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FILE + "")){
				fileIds.add(bean.fId);
			}else{
				foldIds.add(bean.fId);
			}
		}
		// The parent folder type is sent as text.
		netdicModel.deleteFileAndForlder(fileIds, foldIds, VPClient.getUserId(), prentFolderType+"");
	}

	/**
	 * 全部选中或全部取消
	 * @param flag
	 */
	@Override
	public void chooseOrCancelFile(boolean flag) {
		if(tabFragments!=null&&tabFragments.size() > 0){
			for(int i = 0;i< tabFragments.size();i++){
				Fragment fragment = tabFragments.get(i);
				// Unlike selectAnyThing, only visible fragments react, so select-all touches just
				// the current tab.
				if(fragment!=null&&fragment.isVisible()){
					if(fragment instanceof DocNetdicFragment){
						((DocNetdicFragment) fragment).chooseOrCancelFile(flag);
					}else if(fragment instanceof DocNetdicDeptFragment){
						((DocNetdicDeptFragment) fragment).chooseOrCancelFile(flag);
					}else{
						((AgencyDocNetdicFragment) fragment).chooseOrCancelFile(flag);
					}
				}

			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(tabFragments!=null&&tabFragments.size() > 0){
			for(int i = 0;i< tabFragments.size();i++){
				Fragment fragment = tabFragments.get(i);
				// Results are passed by hand only to visible fragments.
				if(fragment!=null&&fragment.isVisible()){
					fragment.onActivityResult(requestCode,resultCode,data);
				}

			}
		}
	}

	@Override
	public void initTab() {
		docNetdicView.getTileTabLayout().setTabMode(1);//固定模式
		// ViewCompat.setElevation takes pixels, so 10 is not scaled by screen density.
		ViewCompat.setElevation(docNetdicView.getTileTabLayout(), 10);
		docNetdicView.getTileTabLayout().setupWithViewPager(docNetdicView.getContentViewPager());
	}

	private void getAllDept(){
		VPClient.sendRequest(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYUSERDEPTLIST,new Object[]{"userId", VPClient.getUserId()});
	}

	@Override
	public void initViewpager() {
		titles = getTitleTabValus();
		tabFragments = new ArrayList<>();
		// Index 0 gets the personal type, 1 the department type and 2 or more the agency type.
		// Only indices 0 to 2 add a fragment, so a fourth title would get no page.
		for (int i = 0; i < titles.length; i++) {
			int initFolderType;
			if(i==0){
				initFolderType = FolderContants.FOLDER_TYPE_MYSELF;//个人网盘文件夹
			}else if(i==1){
				initFolderType = FolderContants.FOLDER_TYPE_DEP;//部门网盘文件夹
			}else{
				initFolderType = FolderContants.FOLDER_TYPE_AGENCY;//单位网盘文件夹
			}
			if (i == 0) {
				tabFragments.add(new DocNetdicFragment(initFolderType,docNetdicView.getDeptValues(),docNetdicView.getContext(),docNetdicView.isSendFile()));
			}
			if(i == 1){
				// The cast requires the attached view to be a DocNetdicListActivity.
				tabFragments.add(new DocNetdicDeptFragment(initFolderType,docNetdicView.getDeptValues(),docNetdicView.getContext(),docNetdicView.isSendFile(),((DocNetdicListActivity)docNetdicView).isAllSendFile));
			}
			if(i == 2){
				tabFragments.add(new AgencyDocNetdicFragment(initFolderType,docNetdicView.getDeptValues(),docNetdicView.getContext(),docNetdicView.isSendFile(),((DocNetdicListActivity)docNetdicView).isAllSendFile));
			}
		}
		// context must be a BaseActivity, whose support fragment manager owns the tab fragments.
		pagerAdapter = new ContentPagerAdapter(((BaseActivity) context).getSupportFragmentManager());
		docNetdicView.getContentViewPager().setAdapter(pagerAdapter);
	}

	@Override
	public String[] getTitleTabValus() {
		return context.getResources().getStringArray(R.array.doc_netidic_list_str);
	}

	class ContentPagerAdapter extends FragmentPagerAdapter {
		public ContentPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			return tabFragments.get(position);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A recreated screen shows the fragments the manager restored, so the tabs list follows them.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			tabFragments.set(position, fragment);
			return fragment;
		}
		@Override
		public int getCount() {
			// The page count comes from the fragment list, not from titles.
			return tabFragments.size();
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}


}
