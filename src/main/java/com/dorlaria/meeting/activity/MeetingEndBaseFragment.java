/*
 * Shows a paged list of meetings for the status string passed in the fragment's arguments, with
 * pull-to-refresh and loading of the next page when the list is scrolled to its end. Both paths
 * build a Page and send request 583 through VPClient, and registerRequestHandler routes the reply
 * to queryMeetingListCompleteSuccess or queryMeetingListCompleteFail by method name. The flags
 * isDownPlush and isUpPlush, set just before each request, decide whether the reply replaces the
 * list or is appended to it. isLoadingMore blocks further page requests until a reply arrives, and
 * a failed page request moves the page start back. A ViewSwitcher shows the list as child 0 and
 * the other view as child 1.
 */
package com.dorlaria.meeting.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.Page;
import com.dorlaria.contact.fragment.BaseFragment;
import com.dorlaria.meeting.adapter.MeetingEndRecyclerAdapter;
import com.dorlaria.plugin.beans.gen.MpMeetings;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeetingEndBaseFragment extends BaseFragment {

    private Animation fadeIn,fadeOut;
    /**
     * Number of meetings asked for per request; copied into each new Page as its length.
     */
    protected int requestPageLength=10;

    private RecyclerView recycler_view;
    private MeetingEndRecyclerAdapter mMeetingEndAdapter;
    private ViewSwitcher switcher;
    protected Page page;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing list handed to the adapter; the success handler replaces it on refresh and appends
     * to it on paging.
     */
    private List<MpMeetings> meetingsList=new ArrayList<MpMeetings>();
    private String status;

    private boolean isVisibleToUser;

    protected Handler refreshHandler = null;
    /**
     * Delay in milliseconds, used with postDelayed, after which a pull-to-refresh spinner is
     * stopped even if no reply came.
     */
    protected long autoRefreshFinish = 5000;

    /**
     * Set true for a first-page or refresh request, so the reply replaces the list.
     */
    private boolean isDownPlush = false;
    /**
     * Set true for a next-page request, so the reply is appended.
     */
    private boolean isUpPlush = false;
    /**
     * True from a next-page request until its reply or error, so a scroll cannot send a second
     * page request.
     */
    private boolean isLoadingMore = false;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mine_meeting_list, container, false);
        // The key "states" must be in the arguments; its value filters which replies this fragment
        // accepts.
        status=getArguments().getString("states");
        initView(rootView);
        queryMeetingList();
        initListAdapter();

        return rootView;
    }

    private void initView(View rootView){
        recycler_view=(RecyclerView)rootView.findViewById(R.id.recycler_view);
        recycler_view.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        recycler_view.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        swipeRefreshLayout=(SwipeRefreshLayout)rootView.findViewById(R.id.refresh_layout);
        switcher=(ViewSwitcher)rootView.findViewById(R.id.switcher);

        setAdminAnimation();
        setSwipeRefreshLayout();
        loadMore();

    }


    private void setAdminAnimation(){
        /**设置淡入的动画*/
        fadeIn = AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.fade_in);
        /**设置淡出的动画*/
        fadeOut = AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.fade_out);
        /**设置进入和离开的的动画*/
        switcher.setInAnimation(fadeIn);
        switcher.setOutAnimation(fadeOut);
        // Child 1 is shown at start, before any reply has decided between list and empty view.
        switcher.setDisplayedChild(1);
    }
    /**使下拉刷新,在刷新调用此方 */
    private void setSwipeRefreshLayout() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout
                    .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // A refresh always restarts from the first page.
                            queryMeetingList();

                            if(refreshHandler == null){
                                refreshHandler = new Handler();
                            }
                            //超时后自动结束刷新状态
                            refreshHandler.postDelayed(refreshRunnable,autoRefreshFinish);
                        }
                    });
        }
        // Created here as well, because onStop clears the handler and onRefresh only makes one
        // when it is null.
        refreshHandler =new Handler();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public void onResume() {
        super.onResume();

        // isVisibleToUser follows onResume and onPause; the reply handlers only change the
        // switcher and error text while it is true.
        isVisibleToUser = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        isVisibleToUser = false;
    }

    /**添加上拉加载的监听事件**/
    @TargetApi(Build.VERSION_CODES.M)
    private void loadMore(){
        recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {

            // Updated in onScrolled, so onScrollStateChanged can tell whether the last adapter
            // position is on screen.
            int lastVisibleItem = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging starts only when scrolling stops with the last position visible, a Page
                // from an earlier reply exists and no page request is open.
                if(newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem+1 == mMeetingEndAdapter.getItemCount() && page!=null && !isLoadingMore){

                    // When the current page equals the total page count there is nothing more to
                    // load, so only a toast is shown.
                    if (page.getCurrentPage()==page.getTotalPage()&& page.getCurrentPage()==1){

                        Toast.makeText(getActivity(),"暂无更多数据",Toast.LENGTH_LONG).show();

                    }else  if (page.getCurrentPage()==page.getTotalPage()&& page.getCurrentPage()!=1){
                        Toast.makeText(getActivity(),"暂无更多数据",Toast.LENGTH_LONG).show();
                    }else {

                        mMeetingEndAdapter.changeMoreStatus(MeetingEndRecyclerAdapter.LOADING_MORE);
                        /**请求下一页的数据**/
                        isDownPlush = false;
                        isUpPlush = true;
                        isLoadingMore = true;
                        // The start moves forward by one page length: with begin 1 and length 10
                        // the next request starts at 11, then 21.
                        page.setBegin(page.getBegin()+page.getLength());
                        queryMeetingList(page);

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
    public void onStop() {
        super.onStop();
        if(refreshHandler != null){
            // Removing the pending timeout stops it from running after the fragment has stopped;
            // the handler is made again on the next refresh.
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler = null;
        }
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    /**中止刷新*/
    protected Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };


    /**初始化adapter**/
    private void initListAdapter(){
        // The adapter is built over the same list object the success handler appends to.
        mMeetingEndAdapter=new MeetingEndRecyclerAdapter(getActivity(),meetingsList);
        recycler_view.setAdapter(mMeetingEndAdapter);
    }



    /**获取会议列表数据列表**/
    private void queryMeetingList() {
        // A fresh Page always starts at begin 1 with length requestPageLength and count set, so a
        // refresh drops any paging progress.
        page = null;
        if(page==null){
            page = new Page();
            page.setLength(requestPageLength);
            page.setCount(true);
            page.setBegin(1);
        }
        isDownPlush = true;
        isUpPlush = false;
        queryMeetingList(page);
    }

    private void queryMeetingList(Page page) {
        if(!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())&&isVisibleToUser){
        }
        // The id 583 must match the keys put in registerRequestHandler, or replies are not routed
        // here.
        VPClient.sendRequest(583, new Object[]
                {"status", status
                ,"userId", VPClient.getUserId()
                ,"page", page});
    }




    @Override
    protected void registerRequestHandler() {
        // Handler methods are looked up by these name strings, so renaming either method needs the
        // string changed too.
        requestCompleteListener.put(583,    "queryMeetingListCompleteSuccess");
        requestErrorListener.put(583,    "queryMeetingListCompleteFail");
    }
    public void queryMeetingListCompleteSuccess(HashMap<String, Object> params) {
        hideMask();
        if (params != null && params.size() > 0) {
            String states = (String) params.get("status");
            // Replies carrying another status are ignored, so fragments for different statuses
            // that share id 583 keep their own lists.
            if (!TextUtils.isEmpty(states) && status.equals(states)) {
                /**根据请求返回的数据，设置显示空的view或者显示list**/
                this.page = (Page) params.get("page");
                isLoadingMore = false;
                if (refreshHandler != null) {
                    refreshHandler.removeCallbacks(refreshRunnable);
                }
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                if(isDownPlush){
                    // Refresh reply: the list is replaced by the returned meetings.
                    this.meetingsList=(List<MpMeetings>)params.get("meetings");
                    mMeetingEndAdapter.setItem(this.meetingsList);
                }else if(isUpPlush){
                    // Page reply: the returned meetings are added to the end of the list.
                    List<MpMeetings> mList = (List<MpMeetings>)params.get("meetings");
                    this.meetingsList.addAll(mList);
                    // Pairs with changeMoreStatus(LOADING_MORE) set when the next page was
                    // requested.
                    mMeetingEndAdapter.changeMoreStatus(MeetingEndRecyclerAdapter.NO_LOAD_MORE);
                    mMeetingEndAdapter.setItem(this.meetingsList);
                }


                mMeetingEndAdapter.notifyDataSetChanged();

                // A non-empty list ends on child 0 and an empty list on child 1, whichever child
                // was showing before.
                if (isVisibleToUser) {
                    if (switcher.getDisplayedChild() == 0) {
                        if (this.meetingsList != null && this.meetingsList.size() > 0) {
                            switcher.setDisplayedChild(0);

                        } else {

                            switcher.setDisplayedChild(1);
                        }
                    } else {
                        if (this.meetingsList != null && this.meetingsList.size() == 0) {

                            switcher.setDisplayedChild(1);
                        } else {

                            switcher.setDisplayedChild(0);
                        }
                    }
                }
            }
        }

    }

    public void queryMeetingListCompleteFail(RequestErrorEvent event) {
        // A failed page request moves the start back one length, for example 21 back to 11, so the
        // next scroll asks for the same page again.
        if (isLoadingMore && page != null) {
            page.setBegin(page.getBegin() - page.getLength());
        }
        isLoadingMore = false;
        if (isVisibleToUser) {
            hideMask();
            if (event != null) {

                if (event.exception != null) {
                    // A Volley NoConnectionError gets the no-network text; any other error left
                    // without a message gets the fallback tip below.
                    if (event.exception instanceof NoConnectionError) {

                        event.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);

                    }
                }
                if (TextUtils.isEmpty(event.errMsg)) {
                    event.errMsg = getString(R.string.no_network_tip);

                }
            }
        }
    }
}
