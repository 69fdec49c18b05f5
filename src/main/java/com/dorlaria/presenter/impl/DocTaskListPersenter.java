/*
 * Shows the user's upload history as a paged RecyclerView list split into an in-progress group
 * (fileStatus "1") and a complete group, each headed by a title row. attachView must run first: it
 * creates the model, wires the RecyclerView with its adapter and scroll listener, resets paging
 * and sends the first query. Scrolling to the last row while idle advances the page offset, sets
 * the load-more flag and queries again. The success callback takes the server's Page and regroups
 * the rows. The error callback rolls the offset back. The flag decides whether the groups are
 * rebuilt or appended to.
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
import com.dorlaria.app.VPClient;
import com.dorlaria.bean.WpFilesData;
import com.dorlaria.beans.Page;
import com.dorlaria.model.IDocTaskModel;
import com.dorlaria.model.impl.DocTaskModel;
import com.dorlaria.netdisc.R;
import com.dorlaria.presenter.IEmDocNetdicTaskPresenter;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.util.ToastUtils;
import com.dorlaria.view.IDocNetdicFragmentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DocTaskListPersenter implements IEmDocNetdicTaskPresenter{
	
	private IDocNetdicFragmentView netdicFragmentView;
	private IDocTaskModel taskModel;
	private CommAdapter emNetdicTaskAdapter;
	private Context context;
	
	private Page page = null;
	/**
	 * The list the adapter shows; it is refilled on each response with the in-progress group
	 * followed by the complete group.
	 */
	private List<WpFilesData> wpFilesDatas = new ArrayList<WpFilesData>();
	/**
	 * Grows across pages while loading more; after a refresh it holds only its header row.
	 */
	private List<WpFilesData> wpFilesDataIngs = new ArrayList<WpFilesData>();
	private List<WpFilesData> wpFilesDataCompletes = new ArrayList<WpFilesData>();
	private boolean isMoreOrFresh = false;//刷新标记判断，上拉刷新為true，下拉刷新為false

	@Override
	public void attachView(IDocNetdicFragmentView View,Context context) {
		this.netdicFragmentView = View;
		this.context = context;
		// A new model is created on each attach, so every query after this goes through it.
		taskModel = new DocTaskModel();
		
		//设置RecycleView
		initRecyclerView();
		// The page must exist before the query below, which sends it; the scroll listener reads
		// the field only later, when the user scrolls.
		initPage();
		
		//设置上拉刷新标识
		setRefreshOrDoMore(false);
		// The first load uses the refresh flag, so the success handler rebuilds both groups from
		// their header rows.
		queryPersonalUploadHistory(page);
	}

	@Override
	public void initPage() {
		// Always a fresh Page at offset 0 with count requested; the length keeps whatever value
		// Page gives it by default.
		page = new Page();
		
		page.setCount(true);
        page.setBegin(0);
	}

	@Override
	public void initWpFilesDatas() {
		// Each group is reset to one header row whose fileStatus matches the group ("1" in
		// progress, "0" complete) and whose titleOrItem marks it as a title.
		wpFilesDataIngs.clear();
		WpFilesData wpFilesData = null;
		wpFilesData  = new WpFilesData();
		wpFilesData.fileStatus = "1";
		wpFilesData.titleOrItem = EmDocNetdicTaskAdapter.NETDIC_TASK_STATE_AUDIT_ING;
		wpFilesDataIngs.add(wpFilesData);
		
		wpFilesDataCompletes.clear();
		wpFilesData  = new WpFilesData();
		wpFilesData.fileStatus = "0";
		wpFilesData.titleOrItem = EmDocNetdicTaskAdapter.NETDIC_TASK_STATE_COMPLETE;
		wpFilesDataCompletes.add(wpFilesData);
	}

	@Override
	public void queryPersonalUploadHistory(Page page) {
		// Sends the view's current file name and the user id, converted to a string.
		taskModel.queryPersonalUploadHistory(page,
				netdicFragmentView.getFileName(), "" + VPClient.getUserId());
	}

	@Override
	public void initRecyclerView() {
		netdicFragmentView.getRecyclerView().setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				this.context);

		netdicFragmentView.getRecyclerView().setLayoutManager(layoutManager);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		netdicFragmentView.getRecyclerView().setBackgroundColor(Color.WHITE);
		// Passes the same wpFilesDatas instance that dealWithFilesDatas later clears and refills.
		setAdapter(wpFilesDatas, context);
		// The scroll listener reads emNetdicTaskAdapter, so the adapter must be set before this.
		doMore();
	}

	@Override
	public void getAllTaskDocs() {
		
	}

	@Override
	public void setAdapter(List list, Context context) {
		// The adapter is built only once; on later calls the list argument is ignored and the
		// existing adapter is attached again.
		if (emNetdicTaskAdapter == null) {
			emNetdicTaskAdapter = new EmDocNetdicTaskAdapter(context, list,
					this);
		}
		// This is the same status set when paging stops. The scroll listener sets LOADING_MORE only
		// while a next page is being requested.
		emNetdicTaskAdapter.changeMoreStatus(CommAdapter.NO_LOAD_MORE);
		netdicFragmentView.getRecyclerView().setAdapter(emNetdicTaskAdapter);
		
		
	}

	@Override
	public void notifyDataAdapter(List list) {
		if (emNetdicTaskAdapter != null) {
			emNetdicTaskAdapter.changeMoreStatus(CommAdapter.NO_LOAD_MORE);
			// This cast holds because setAdapter only ever builds an EmDocNetdicTaskAdapter.
			EmDocNetdicTaskAdapter emtaskAdapter = (EmDocNetdicTaskAdapter) emNetdicTaskAdapter;
			emtaskAdapter.setWpFilesDatasAndNotifyAll(list);
		}
	}

	@Override
	public void onClickPassAud(String wpFilesDataId) {
		
	}

	@Override
	public void onClickNotPass(String wpFilesDataId) {
		
	}

	@Override
	public void onClickClear() {
		
	}

	@Override
	public void doMore() {
		netdicFragmentView.getRecyclerView().setOnScrollListener(
				new RecyclerView.OnScrollListener() {
					// Updated by onScrolled and read when scrolling stops.
					int lastVisibleItem;

					@Override
					public void onScrollStateChanged(RecyclerView recyclerView,
							int newState) {
						super.onScrollStateChanged(recyclerView, newState);

						// Fires only when scrolling has stopped with the last adapter position
						// visible, for example position 20 of 21 items.
						if (newState == RecyclerView.SCROLL_STATE_IDLE
								&& lastVisibleItem + 1 == emNetdicTaskAdapter
										.getItemCount()) {
							if(page != null){
								// When the current page is the last one, no request is made and
								// the footer status returns to NO_LOAD_MORE.
								if (page.getCurrentPage() == page
										.getTotalPage()
										&& page.getCurrentPage() == 1) {
									ToastUtils
									.showShortToastCenter(context
											.getString(R.string.has_no_more_data));
									emNetdicTaskAdapter
											.changeMoreStatus(CommAdapter.NO_LOAD_MORE);
								} else {
									// Covers the last page of a multi-page result; the result is
									// the same as in the single-page branch.
									if (((page.getCurrentPage() == page
											.getTotalPage()))
											&& (page.getCurrentPage() != 1)) {
										emNetdicTaskAdapter
												.changeMoreStatus(CommAdapter.NO_LOAD_MORE);
										ToastUtils
										.showShortToastCenter(context
												.getString(R.string.has_no_more_data));

									} else {
										// The offset moves forward by one page length; for
										// example, begin 0 with length 20 becomes 20.
										emNetdicTaskAdapter
												.changeMoreStatus(CommAdapter.LOADING_MORE);
										//加载下一页
										page.setBegin(page.getBegin()
												+ page.getLength());

										//设置上拉刷新标识
										setRefreshOrDoMore(true);
										queryPersonalUploadHistory(page);
									}
								}
							}

						}

						
					}

					@Override
		            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		                super.onScrolled(recyclerView, dx, dy);
		                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
		                        .getLayoutManager();
		                // Records the last visible row so the idle check can compare it with the
		                // item count.
		                lastVisibleItem = layoutManager
		                        .findLastVisibleItemPosition();


		            	 
		            }
				});
	}

	@Override
	public void registerRequestHandler() {
		
	}

	@Override
	public void queryPersonalUploadHistorySuccess(HashMap<String, Object> data) {
		// A null or empty map leaves the page and the lists unchanged.
		if (data != null && data.size() > 0) {
			List<WpFilesData> wpFilesDatas = (List<WpFilesData>) data
					.get("wpFilesDatas");
			
			// The server's Page replaces the local one, so currentPage and totalPage in the scroll
			// check come from the latest response; if the key is absent the field becomes null and
			// the scroll listener does nothing.
			page = (Page) data
					.get("page");
			dealWithFilesDatas(wpFilesDatas);
		}
	}

	@Override
	public void queryPersonalUploadHistoryError(RequestErrorEvent event) {
		// Undoes the step taken in the scroll listener so the next attempt asks for the same page;
		// for example, begin 20 with length 20 goes back to 0.
		if (isMoreOrFresh && page != null) {
			page.setBegin(page.getBegin() - page.getLength());
		}
		if (emNetdicTaskAdapter != null) {
			emNetdicTaskAdapter.changeMoreStatus(CommAdapter.NO_LOAD_MORE);
		}
		dealWithHttpError(event);
	}

	private void dealWithHttpError(RequestErrorEvent event) {
		// Connection failures get the no-network text whatever message they carried.
		if (event != null && event.exception != null
				&& event.exception instanceof NoConnectionError) {

			event.errMsg = VPClient
					.getInstance()
					.getApplicationContext()
					.getString(com.dorlaria.R.string.request_nonetwork);
		}

		// Any other error that has no message gets the generic request-error text.
		if (TextUtils.isEmpty(event.errMsg)) {
			event.errMsg = context
					.getString(com.dorlaria.R.string.request_error);
		}

		ToastUtils.showShortToastCenter(event.errMsg);
	}

	@Override
	public Page getInitPage() {
		return this.page;
	}
	
	private void dealWithFilesDatas(List<WpFilesData> data){
		// The displayed list is rebuilt from the two groups on every response.
		wpFilesDatas.clear();
		// On refresh both groups go back to their header rows; on load-more they are kept, so the
		// new page is appended under each header.
		if(!isMoreOrFresh){
			wpFilesDataIngs.clear();
			wpFilesDataCompletes.clear();
			initWpFilesDatas();
		}
		
		if(data != null && data.size() > 0){
			for(WpFilesData wpFilesData : data){
				// Any status other than "1" goes to the complete group.
				if(wpFilesData.fileStatus.equalsIgnoreCase("1")){
					wpFilesDataIngs.add(wpFilesData);
				}else{
					wpFilesDataCompletes.add(wpFilesData);
				}
			}
		}

		wpFilesDatas.addAll(wpFilesDataIngs);
		wpFilesDatas.addAll(wpFilesDataCompletes);
		notifyDataAdapter(wpFilesDatas);
		
	}
	
	@Override
	public void setRefreshOrDoMore(boolean isMoreOrFresh){//更新刷新標識
		this.isMoreOrFresh = isMoreOrFresh;
	}
}
