/*
 * Shows a paged, searchable list of friends and groups fetched from the server with request 305,
 * and returns the tapped entry to its host activity. Pull-to-refresh, search and the delete button
 * each reset the page cursor to 0 and set clear, so the next reply replaces the list; load-more
 * keeps the cursor and appends. Replies arrive at the success or fail method named in
 * registerRequestHandler. The token field carries the current search text into every later refresh
 * and load.
 */
package com.dorlaria.contact.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.MpFriendsAndGroups;
import com.dorlaria.contact.activity.SelectContactActivity;
import com.dorlaria.contact.widget.RefreshLayout;
import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;
import java.util.List;

/**
 * 从标签中选择好友Fragment
 * 
 */
public class TagFriendsAndGroupsFragment extends TagAbstractFragment {

	/**
	 * When true the next successful reply empties data before adding rows; only the load-more
	 * listener sets it false.
	 */
	private boolean clear;
	private String token;
	/**
	 * Paging cursor sent with each request; length is fixed at 20 in onCreate and begin goes back
	 * to 0 for a fresh list.
	 */
	private Page page = new Page();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page.setBegin(0);
        page.setLength(20);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = super.onCreateView(inflater, container, savedInstanceState);
	    scanTreeView.hidePanel();
	    // 进入页面时自动触发一次刷新
	    scanTreeView.getRefreshLayout().post(new Runnable() {
            @Override
            public void run() {
                // Posting lets the layout finish before the spinner is shown; setRefreshing(true)
                // does not call the listener, so onRefresh is called by hand to load the first
                // page.
                scanTreeView.getRefreshLayout().setRefreshing(true);
                onRefreshListener.onRefresh();
            }
        });	    
	    // 下拉刷新
        scanTreeView.setOnRefreshListener(onRefreshListener);
        scanTreeView.setOnLoadListener(onLoadListener);
        return view;
	}

	/**
	 * 分页查询好友或者群组
	 * 
	 * @param token
	 */
	private void queryAllFriendsAndGroupsWithPage(String token, boolean isShowDialog) {
       if(isShowDialog)
            showMask();
	    // The request body is alternating key/value pairs; the token pair is included only when
	    // search text is present.
	    if(! TextUtils.isEmpty(token)){
            // 带搜索标签的查询
            VPClient.sendRequest(305, new Object[] {"page", page, "token", token, "userId", VPClient.getUserId()});
        } else {
            VPClient.sendRequest(305, new Object[] {"page", page, "userId", VPClient.getUserId()});
        }
	}

	/**
	 * 查询全部好友或者群组成功
	 * 
	 * @param response
	 */
	public void queryAllFriendsAndGroupsWithPageSuccess(HashMap<String, Object> response) {
        hideMask();
        onRefreshOrLoadCompelte();
        // 首页清空数据
        if (clear)
            data.clear();
	    if(response != null){
	        List<MpFriendsAndGroups> friendAndGroup = (List<MpFriendsAndGroups>) response.get("contacts");
	        if(friendAndGroup != null && friendAndGroup.size() > 0){
	            data.addAll(friendAndGroup);
	        }
	        adapter.notifyDataSetChanged();
	        // The cursor is replaced by the page echoed in the reply, then moved one page on: a
	        // reply with begin 20 makes the next load ask from 40.
	        page = (Page) response.get("page");
	        int begin = page.getBegin();
	        page.setBegin(begin + 20);
	    }
	}

	/**
	 * 查询全部好友或者群组失败
	 * 
	 * @param errorEvent
	 */
	public void queryAllFriendsAndGroupsWithPageFail(RequestErrorEvent errorEvent) {
		hideMask();
		onRefreshOrLoadCompelte();
	}

    @Override
    protected void cancleSelectAll() {
        // 不实现

    }

    @Override
    protected void selectAll() {
        // 不实现
    }

    @Override
    protected boolean isSelectAll() {

        return false;
    }

    @Override
	public List<Object> columnData() {
		return tabs;
	}

	@Override
	public void onColumnClick(int positon, Object data) {
		
	}

	@Override
	public String getColumnName(int index) {
		return tabs == null ? "" : String.valueOf(tabs.get(index));
	}

	@Override
	public void deleteBtn() {
		tabs.clear();
		scanTreeView.hidePanel();
		clear = true;
		page.setBegin(0);
		clearEditSearch();
		// An empty token makes the query omit the search pair, bringing back the unfiltered list.
		token = "";
		queryAllFriendsAndGroupsWithPage(token, true);
	}

	@Override
    protected boolean needShowRightMenu() {

        return false;
    }

	/**
	 * 注册请求Handler
	 */
	@Override
	protected void registerRequestHandler() {
		// Handlers are stored by method name, so these strings must match the success and fail
		// methods exactly.
		requestCompleteListener.put(305, "queryAllFriendsAndGroupsWithPageSuccess");
		requestErrorListener.put(305, "queryAllFriendsAndGroupsWithPageFail");
	}

    @Override
    protected void onCheckBoxClick(CheckBox checkBox) {
        Object obj = checkBox.getTag();
        if(obj != null && obj instanceof MpFriendsAndGroups){
            MpFriendsAndGroups pfriends = (MpFriendsAndGroups) obj;
            // 返回选中的好友或群组
            if (getActivity() != null && getActivity() instanceof SelectContactActivity) {
                // The tapped friend or group goes back under the extra friendsAndGroups with
                // RESULT_OK and the activity closes; outside SelectContactActivity a tap does
                // nothing.
                SelectContactActivity fragmentActivity = ((SelectContactActivity) getActivity());
                Intent intentData = new Intent();
                intentData.putExtra("friendsAndGroups", pfriends);
                fragmentActivity.setResult(Activity.RESULT_OK, intentData);
                fragmentActivity.finish();
            }
        }

    }

    @Override
    public void search(String text) {
        token = text;
        // The search text becomes the only tab.
        tabs.clear();
        tabs.add(text);
        scanTreeView.showPanel();
        scanTreeView.initTabColumn();
        clear = true;
        page.setBegin(0);
        queryAllFriendsAndGroupsWithPage(text, true);
    }
	
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            clear = true;
            page.setBegin(0);
            queryAllFriendsAndGroupsWithPage(token, false);
        }
    }; 
    
    /**
     * 最底部ListView加载监听
     */
    private RefreshLayout.OnLoadListener onLoadListener = new RefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            // Leaving the cursor as advanced by the last reply appends the next page after the
            // current rows.
            clear = false;
            queryAllFriendsAndGroupsWithPage(token, false);
        }
    };
}
