/*
 * Shows a paged, pull-to-refresh list of meetings filtered by the "states" argument, and lets the
 * user enter one of them. List and enter requests go out through VPClient.sendRequest with codes
 * 583 and 582, and registerRequestHandler maps each code to the names of the success and failure
 * methods below. The isDownPlush and isUpPlush flags are set before each list request and tell
 * queryMeetingListSuccess whether to replace the list or append to it. The shared page object
 * carries the offset between scroll loads and responses. Entering a meeting first stores the
 * chosen meeting's details in fields, and accessMeetingSuccess reads them back to start the video
 * screen.
 */
package com.dorlaria.meeting.activity;

import android.annotation.TargetApi;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.Page;
import com.dorlaria.contact.fragment.BaseFragment;
import com.dorlaria.meeting.adapter.MeetingNotEndAdapter;
import com.dorlaria.meeting.util.MessageHandlerUtil;
import com.dorlaria.plugin.beans.gen.MpMeetings;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeetingNotBeginBaseFragment extends BaseFragment {
    /**
     * Filter value taken from the "states" argument; it is sent with every list request and
     * compared with the response's "status", so a response for a different status is ignored.
     */
    private String status;
    private Animation slide_in_left;
    private Animation slide_out_right;
    private ViewSwitcher switcher;
    private RelativeLayout lyt_no_data;
    private MeetingNotEndAdapter mMeetingNotEndAdapter;
    private RecyclerView recycler_view;
    /**
     * Used only when the first page is built; later pages advance the offset by page.getLength().
     */
    protected int requestPageLength = 10;

    /**
     * The list shown by the adapter; a pull refresh replaces this reference with the response's
     * list, while a next-page load appends to it.
     */
    private List<MpMeetings> meetingsList = new ArrayList<>(); // 数据
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected Handler refreshHandler = null;
    /**
     * 下拉刷新强制结束时间。
     */
    protected long autoRefreshFinish = 5000;
    /**
     * Exactly one of these two flags is set before each list request: isDownPlush marks a full
     * reload and isUpPlush marks a next-page load.
     */
    private boolean isDownPlush = false;
    private boolean isUpPlush = false;

    /**
     * Blocks a second next-page request while one is outstanding; both the success and the failure
     * handlers clear it.
     */
    private boolean isLoadingMore = false;
    /**
     * Set when an enter request is sent and cleared when its answer is handled, so a success
     * answer opens a meeting only if the user started it from this list.
     */
    private boolean isSelectEnter = false;
    private boolean isVisibleToUser;
    /**
     * Details of the meeting being entered, kept here because the enter request carries only the
     * meeting id and user id, while the success handler needs all of them.
     */
    private long meetingId, createById;
    private String enterMeetingId, enterPwd, title;

    /**
     * Null until the first list request; after that it holds the paging state returned by the
     * latest list response.
     */
    protected Page page;

    /**
     * Timeout that stops the refresh spinner if no list response has done so within
     * autoRefreshFinish milliseconds of a pull.
     */
    protected Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mine_meeting_list, container, false);
        // The fragment must be created with an arguments Bundle, otherwise this line throws a
        // NullPointerException.
        status = getArguments().getString("states");
        initView(view);
        // The response handler uses mMeetingNotEndAdapter, which is created on the next line.
        queryMeetingList();
        initListAdapter();
        return view;
    }

    private void initView(View view) {
        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        recycler_view.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recycler_view.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        lyt_no_data = (RelativeLayout) view.findViewById(R.id.lyt_no_data);
        switcher = (ViewSwitcher) view.findViewById(R.id.switcher);
        setAdminAnimation();
        setSwipeRefreshLayout();
        // The scroll listener reads the adapter only when a scroll happens, so it can be
        // registered here before initListAdapter creates the adapter.
        loadMore();
    }

    private void setAdminAnimation() {
        slide_in_left = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
        slide_out_right = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
        switcher.setInAnimation(slide_in_left);
        switcher.setOutAnimation(slide_out_right);
        // Starts on child 1, the child queryMeetingListSuccess shows for an empty list, so that
        // view stays visible until data arrives.
        switcher.setDisplayedChild(1);
    }

    private void setSwipeRefreshLayout() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull always restarts from the first page and replaces the whole list.
                    queryMeetingList();
                    if (refreshHandler == null) {
                        refreshHandler = new Handler();
                    }
                    // Every pull posts another timeout; earlier ones are not removed first.
                    refreshHandler.postDelayed(refreshRunnable, autoRefreshFinish);
                }
            });
        }
        refreshHandler = new Handler();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void loadMore() {
        recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Requests the next page only when scrolling stops with the last adapter position
                // visible; for example, if getItemCount() returns 11, the check passes once
                // position 10 is the last visible item.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == mMeetingNotEndAdapter.getItemCount()
                        && page != null && !isLoadingMore) {
                    // Both branches mean the current page is the last one, so they show the same
                    // message and send no request; for example, page 3 of 3 stops here.
                    if ((page.getCurrentPage() == page.getTotalPage()) && (page.getCurrentPage() == 1)) {
                        Toast.makeText(getActivity(), "\u6682\u65e0\u66f4\u591a\u6570\u636e", Toast.LENGTH_LONG).show();
                    } else if ((page.getCurrentPage() == page.getTotalPage()) && (page.getCurrentPage() != 1)) {
                        Toast.makeText(getActivity(), "\u6682\u65e0\u66f4\u591a\u6570\u636e", Toast.LENGTH_LONG).show();
                    } else {
                        // 1: 正在加载更多
                        mMeetingNotEndAdapter.changeMoreStatus(MeetingNotEndAdapter.LOADING_MORE);
                        isDownPlush = false;
                        isUpPlush = true;
                        // Advances the offset by one page, for example from begin 1 with length 10
                        // to begin 11; queryMeetingListFail subtracts it again if the request
                        // fails.
                        page.setBegin(page.getBegin() + page.getLength());
                        isLoadingMore = true;
                        queryMeetingList(page);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Recorded on every scroll so the idle-state check above compares against the
                // latest position.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the pending timeout together with the Handler; the pull listener creates a new
        // Handler when it finds the field null.
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler = null;
        }
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void initListAdapter() {
        mMeetingNotEndAdapter = new MeetingNotEndAdapter(this.getActivity(), meetingsList, status);
        recycler_view.setAdapter(mMeetingNotEndAdapter);
        mMeetingNotEndAdapter.setEnterMeetingInterface(new MeetingNotEndAdapter.OnClickEnterMeetingInterface() {


            @Override
            public void enterMeeting(long meetId, String sourceMeetingId, String pwd, long createById, String title) {
                // An empty meeting id ignores the tap and sends no request.
                if (!TextUtils.isEmpty(sourceMeetingId)) {
                    // A missing network only shows a message when the list is visible; the enter
                    // request is still sent.
                    if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext()) && isVisibleToUser) {
                        Toast.makeText(VPClient.getInstance().getApplicationContext(), VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork), Toast.LENGTH_SHORT).show();
                    }

                    meetingId = meetId;
                    enterMeetingId = sourceMeetingId;
                    MeetingNotBeginBaseFragment.this.createById = createById;
                    enterPwd = pwd;
                    MeetingNotBeginBaseFragment.this.title = title;
                    isSelectEnter = true;

                    // The answer arrives in accessMeetingSuccess or accessMeetingFail, which read
                    // the fields set just above.
                    VPClient.sendRequest(582, new Object[]{"meetingId", meetingId, "userId", VPClient.getUserId()});

                }
            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // onResume and onPause also set this flag; messages and navigation in the response
        // handlers depend on it.
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisibleToUser = true;
        // Each resume reloads the first page, so the list is refreshed after returning from
        // another screen.
        queryMeetingList();
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisibleToUser = false;
    }
    

    /**********************************************************************************************
     * 网络请求相关定义
     **********************************************************************************************/
    /**
     * 注册请求响应处理
     */
    @Override
    protected void registerRequestHandler() {
        // The values are method names, so they must match the public handler methods in this class
        // exactly; renaming a handler without updating its name here breaks the link between a
        // request code and its handler.
        requestCompleteListener.put(583, "queryMeetingListSuccess");
        requestErrorListener.put(583, "queryMeetingListFail");

        requestCompleteListener.put(582, "accessMeetingSuccess");
        requestErrorListener.put(582,"accessMeetingFail");
    }

    public void accessMeetingSuccess(HashMap<String,Object> params) {
        // A response counts as success when errCode equals "S", ignoring case; any other errCode
        // shows errMsg when the list is visible.
        hideMask();
        if (params != null && params.size() > 0) {
            String errCode = (String)params.get("errCode");
            String errMsg = (String)params.get("errMsg");

            if (!TextUtils.isEmpty(errCode) && errCode.equalsIgnoreCase("S")) {
                if (isVisibleToUser && isSelectEnter) {
                    isSelectEnter = false;
                    // The meeting call is placed even when meetingId is 0, but the video screen is
                    // opened only for a non-zero meetingId.
                    MessageHandlerUtil.makeCallMeeting(enterMeetingId, enterPwd);

                    Intent intent = new Intent(getActivity(), MeetingVideoActivity.class);
                    if (meetingId != 0) {
                        intent.putExtra("meetingId", meetingId);
                    }
                    if (createById != 0) {
                        intent.putExtra("createdMeetingId", createById);
                    }
                    intent.putExtra("title", title);

                    if (meetingId != 0) {
                        startActivity(intent);
                    }

                }
            } else {
                if (isVisibleToUser) {
                    Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void accessMeetingFail(RequestErrorEvent errorEvent) {
        hideMask();
        // Clearing the flag keeps a later success answer from opening a meeting the user did not
        // just choose.
        isSelectEnter = false;

        // A NoConnectionError is given the no-network text, and an empty message falls back to a
        // generic tip; this handler does not display it.
        if (errorEvent != null && errorEvent.exception != null && errorEvent.exception instanceof NoConnectionError) {
            errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
        }
        if (TextUtils.isEmpty(errorEvent.errMsg)) {
            errorEvent.errMsg = getString(R.string.no_network_tip);
        }
    }


    public void queryMeetingStatusSuccess(HashMap<String,Object> params) {
        hideMask();
        if (params != null && params.size() > 0) {
            String meetingStatus = (String)params.get("meetingStatus");

            // A status of "MEETING" opens the video screen directly; unlike accessMeetingSuccess,
            // this path does not check isSelectEnter or pass the title and creator id.
            if (!TextUtils.isEmpty(meetingStatus) && meetingStatus.equals("MEETING")) {
                //直接进入会议。
                if (isVisibleToUser) {
                    MessageHandlerUtil.makeCallMeeting(enterMeetingId, enterPwd);
                    Intent intent = new Intent(getActivity(), MeetingVideoActivity.class);
                    if (meetingId != 0) {
                        intent.putExtra("meetingId", meetingId);
                    }
                    startActivity(intent);
                }
            }
            if (mMeetingNotEndAdapter != null) {
                mMeetingNotEndAdapter.notifyDataSetChanged();
            }

        }
    }

    public void queryMeetingListSuccess(HashMap<String,Object> params) {
        if (params !=null &&params.size()>0){

            String state = (String)params.get("status");

            // Responses whose status differs from this fragment's status leave the list and paging
            // state untouched.
            if (!TextUtils.isEmpty(state) && status.equals(state)) {
                page = (Page) params.get("page");
                isLoadingMore = false;
                if (isDownPlush) {
                    //下拉刷新
                    meetingsList = (List<MpMeetings>) params.get("meetings");
                    mMeetingNotEndAdapter.setItem(meetingsList);
                    swipeRefreshLayout.setRefreshing(false);
                } else if (isUpPlush) {
                    //上拉加载总数据改变
                    List<MpMeetings> objectList = (List<MpMeetings>) params.get("meetings");
                    meetingsList.addAll(objectList);
                    // 2: 加载更多结束
                    mMeetingNotEndAdapter.changeMoreStatus(MeetingNotEndAdapter.NO_LOAD_MORE);
                    mMeetingNotEndAdapter.setItem(meetingsList);
                }
                mMeetingNotEndAdapter.notifyDataSetChanged();

                if (isVisibleToUser) {
                    // Both branches show child 0 for a non-empty list and child 1 for an empty
                    // one; they differ only when meetingsList is null.
                    if (switcher.getDisplayedChild() == 0) {
                        if (meetingsList != null && meetingsList.size() > 0) {
                            switcher.setDisplayedChild(0);
                        } else {
                            switcher.setDisplayedChild(1);
                        }
                    } else {
                        if (meetingsList != null && meetingsList.size() == 0) {
                            switcher.setDisplayedChild(1);
                        } else {
                            switcher.setDisplayedChild(0);
                        }
                    }
                }
            }
        }
    }

    public void queryMeetingListFail(RequestErrorEvent errorEvent) {
        isLoadingMore = false;
        // Undoes the offset step from the scroll listener, for example from begin 11 back to 1, so
        // the next scroll retries the same page.
        if (isUpPlush && page != null) {
            isUpPlush = false;
            page.setBegin(page.getBegin() - page.getLength());
            mMeetingNotEndAdapter.changeMoreStatus(MeetingNotEndAdapter.NO_LOAD_MORE);
        }
        if (isVisibleToUser) {
            if (errorEvent != null && errorEvent.exception != null && errorEvent.exception instanceof NoConnectionError) {
                errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
            }
            if (TextUtils.isEmpty(errorEvent.errMsg)) {
                errorEvent.errMsg = getString(R.string.no_network_tip);
            }
            Toast.makeText(getContext(), errorEvent.errMsg, Toast.LENGTH_SHORT).show();
        }
    }

    public void queryMeetingStatusFail(RequestErrorEvent errorEvent) {
        if (isVisibleToUser) {
            if (errorEvent != null && errorEvent.exception != null && errorEvent.exception instanceof NoConnectionError) {
                errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
            }
            if (TextUtils.isEmpty(errorEvent.errMsg)) {
                errorEvent.errMsg = getString(R.string.no_network_tip);
            }
        }
    }


    /**
     * Always starts from a new Page at begin 1 with page size requestPageLength and count set, so
     * any earlier paging offset is discarded.
     */
    private void queryMeetingList() {
        page = null;
        if (page == null) {
            page = new Page();
            page.setLength(requestPageLength);
            page.setCount(true);
            page.setBegin(1);
        }
        // Marks the pending request as a full reload, so its response replaces the list rather
        // than appending to it.
        isDownPlush = true;
        isUpPlush = false;
        queryMeetingList(page);
    }


    private void queryMeetingList(Page page) {
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext()) && isVisibleToUser) {

        }
        // The Page object sent here is the one held in the page field, and the scroll listener
        // later changes its begin in place.
        VPClient.sendRequest(583, new Object[]{"status", status, "userId", VPClient.getUserId(), "page", page});
    }
}
