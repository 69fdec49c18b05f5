/*
 * Shows a paged list of meetings for the status string passed in the "states" argument, loaded
 * with request 583 and entered with request 582. queryMeetingList() starts again from the first
 * page on creation, on every resume and on pull-down. The scroll listener instead advances the
 * shared page and asks for the next one. isDownPlush and isUpPlush are set before each request and
 * tell queryMeetingListSuccess whether to replace or append the list. A tap stores the meeting's
 * id, password, creator and title in fields, and accessMeetingSuccess reads them back to open
 * MeetingVideoActivity. The response handlers are registered by name strings, so renaming one
 * means updating its string.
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
import com.android.xiaoyu.util.TimerTaskUtil;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.Page;
import com.dorlaria.contact.fragment.BaseFragment;
import com.dorlaria.meeting.adapter.MeetingNotEndAdapter;
import com.dorlaria.meeting.util.MessageHandlerUtil;
import com.dorlaria.meeting.util.PermissionUtil;
import com.dorlaria.plugin.beans.gen.MpMeetings;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeetingNotEndBaseFragment extends BaseFragment {
    private String status;
    private RecyclerView recycler_view;
    private String enterPwd;
    private String enterMeetingId;
    private long meetingId;
    private long createMeetingUserId;
    private String title;
    private RelativeLayout lyt_no_data;
    private ViewSwitcher switcher;
    protected Page page;
    /**
     * Used as the Page length, so each load-more step moves begin forward by 10.
     */
    protected int requestPageLength = 10; //一页的数据量

    protected SwipeRefreshLayout swipeRefreshLayout;
    private List<MpMeetings> meetingsList = new ArrayList<>();

    /**
     * Nulled in onStop; the refresh listener creates a new one when it finds it null.
     */
    protected Handler refreshHandler = null;
    //下拉刷新自动消失时间
    protected long autoRefreshFinish = 5 * 1000;

    /**
     * Set by queryMeetingList(): the next matching list response replaces meetingsList instead of
     * appending to it.
     */
    private boolean isDownPlush = false;

    /**
     * Set by the scroll listener: the next matching list response is appended to meetingsList and
     * the loading footer is reset.
     */
    private boolean isUpPlush = false;

    /**
     * Blocks a second load-more request while one is pending; both the success and the failure
     * handler clear it.
     */
    private boolean isLoadingMore = false;

    /**
     * Marks a pending tap, so that a 582 response opens the video screen at most once; it is
     * cleared when that response is used or fails.
     */
    private boolean isSelectEnter = false;

    private MeetingNotEndAdapter mMeetingNotEndAdapter;

    private Animation slide_in_left, slide_out_right;

    /**
     * Follows onResume/onPause rather than setUserVisibleHint, and gates every toast and
     * navigation in the handlers.
     */
    private boolean isVisibleToUser;

    //自动消失处理
    protected Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {

            // The list handlers never stop the spinner themselves, so this delayed run and onStop
            // are what end a pull-down refresh.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.mine_meeting_list, container, false);
        // The arguments must carry "states"; the value is sent with every list request and
        // compared with the status of each response.
        status = getArguments().getString("states");

        initView(inflate);

        queryMeetingList();

        initListAdapter();

        return inflate;
    }

    private void initView(View view) {
        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        recycler_view.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycler_view.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        lyt_no_data = (RelativeLayout) view.findViewById(R.id.lyt_no_data);
        switcher = (ViewSwitcher) view.findViewById(R.id.switcher);
        setAdminAnimation();
        setSwipeRefreshLayout();
        // Needs recycler_view to be set already, because the scroll listener is attached to it
        // directly.
        loadMore();
    }

    private void setAdminAnimation() {
        slide_in_left = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
        slide_out_right = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
        switcher.setInAnimation(slide_in_left);
        switcher.setOutAnimation(slide_out_right);
        // Starts on child 1, which the list handler uses for the empty state, until a response
        // brings meetings.
        switcher.setDisplayedChild(1);
    }

    private void setSwipeRefreshLayout() {

        if (swipeRefreshLayout != null) {

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // A pull-down always reloads from the first page and replaces the list.
                    queryMeetingList();
                    if (refreshHandler == null) {

                        refreshHandler = new Handler();

                    }

                    // Every pull schedules the runnable, which clears the spinner after
                    // autoRefreshFinish (5000 ms) whether or not a response has come back.
                    refreshHandler.postDelayed(refreshRunnable,
                            autoRefreshFinish);

                }
            });
        }
        refreshHandler = new Handler();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void loadMore() {
        recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Written in onScrolled and read once scrolling settles, so it holds the last position
            // that was visible when the list stopped.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when scrolling has stopped with the final adapter position in view,
                // that is, when lastVisibleItem + 1 equals the item count.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mMeetingNotEndAdapter.getItemCount()) {
                    // Skips the case where everything fits on one page. With current 1 and total 1
                    // nothing happens; with current 3 and total 3 a "no more data" toast is shown;
                    // with current 1 and total 3 the next page is loaded.
                    if (page != null && !isLoadingMore && (page.getCurrentPage() != page.getTotalPage() || page.getCurrentPage() != 1)) {
                        if (page.getCurrentPage() == page.getTotalPage() && page.getCurrentPage() != 1) {
                            Toast.makeText(getActivity(), "暂无更多数据", Toast.LENGTH_LONG).show();
                        } else {
                            mMeetingNotEndAdapter.changeMoreStatus(MeetingNotEndAdapter.LOADING_MORE);
                            isDownPlush = false;
                            isUpPlush = true;
                            // With length 10, begin goes from 1 to 11. queryMeetingListFail
                            // subtracts it again so that a retry asks for the same page.
                            page.setBegin(page.getBegin() + page.getLength());
                            isLoadingMore = true;
                            // Sends the same Page object; it is replaced by the page in the
                            // response once that arrives.
                            queryMeetingList(page);
                        }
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
        // Drops a pending spinner timeout. The handler is nulled, so the next pull creates a fresh
        // one.
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler = null;
        }

        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    private void initListAdapter() {
        mMeetingNotEndAdapter = new MeetingNotEndAdapter(getActivity(), meetingsList, status);
        recycler_view.setAdapter(mMeetingNotEndAdapter);
        mMeetingNotEndAdapter.setEnterMeetingInterface(new MeetingNotEndAdapter.OnClickEnterMeetingInterface() {
            @Override
            public void enterMeeting(long meetId, String sourceMeetingId, String pwd, long createById, String title) {
                // Entries without a source meeting id cannot be entered and are ignored.
                if (!TextUtils.isEmpty(sourceMeetingId)) {
                    // The no-network toast is only a warning; the enter request below is still
                    // sent.
                    if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext()) && isVisibleToUser) {
                        Toast.makeText(VPClient.getInstance().getApplicationContext(), VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork), Toast.LENGTH_SHORT).show();
                    }
                    meetingId = meetId;
                    enterMeetingId = sourceMeetingId;
                    enterPwd = pwd;
                    createMeetingUserId = createById;
                    MeetingNotEndBaseFragment.this.title = title;
                    isSelectEnter = true;
                    showMask(getString(R.string.meeting_notice_title_str), getString(R.string.meeting_into_ing_str));
                    // The result arrives in accessMeetingSuccess or accessMeetingFail, which read
                    // the fields stored above.
                    VPClient.sendRequest(582, new Object[]{"meetingId", meetId, "userId", VPClient.getUserId()});
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only delegates; visibility is tracked in onResume and onPause instead.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisibleToUser = true;
        // Each resume reloads the first page, which replaces any pages appended by scrolling.
        queryMeetingList();

    }

    @Override
    public void onPause() {
        super.onPause();
        isVisibleToUser = false;
        // Hides a mask left up by a pending enter request when the fragment leaves the screen.
        hideMask();
    }

    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(583, "queryMeetingListSuccess");
        requestErrorListener.put(583, "queryMeetingListFail");
        requestCompleteListener.put(582, "accessMeetingSuccess");
        requestErrorListener.put(582, "accessMeetingFail");
    }

    public void accessMeetingSuccess(HashMap<String, Object> params) {
        hideMask();
        if (params != null && params.size() > 0) {
            String errCode = (String) params.get("errCode");
            String errMsg = (String) params.get("errMsg");
            // An errCode of "S" in any letter case counts as success; any other code shows errMsg,
            // and only while the fragment is visible.
            if (!TextUtils.isEmpty(errCode) && errCode.equalsIgnoreCase("S")) {
                TimerTaskUtil.startTimer(getActivity(), TimerTaskUtil.T_TIMEATMILLIS);
                PermissionUtil.requestPermission((BaseActivity) getActivity(), getActivity());

                // The meeting is entered only if the fragment is still on screen and a tap is
                // pending; the flag is cleared first so the same response is not used twice.
                if (isVisibleToUser && isSelectEnter) {
                    isSelectEnter = false;
                    MessageHandlerUtil.makeCallMeeting(enterMeetingId, enterPwd);
                    Intent intent = new Intent(getActivity(), MeetingVideoActivity.class);
                    if (meetingId != 0) {
                        intent.putExtra("meetingId", meetingId);
                    }
                    if (createMeetingUserId != 0) {
                        intent.putExtra("createdMeetingId", createMeetingUserId);
                    }
                    intent.putExtra("title", title);
                    // With a meetingId of 0 the intent is built but never started, so nothing
                    // opens.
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
        // Clearing the pending tap here stops a later success from opening the meeting. The mask
        // is hidden whether or not the fragment is visible.
        isSelectEnter = false;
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
     * Opens the video screen when the reported status is "MEETING" and the fragment is visible,
     * using the fields saved by the last tap. The adapter is refreshed whenever params are
     * non-empty.
     */
    public void queryMeetingStatusSuccess(HashMap<String, Object> params) {
        hideMask();
        if (params != null && params.size() > 0) {
            String meetingStatus = (String) params.get("meetingStatus");
            if (!TextUtils.isEmpty(meetingStatus) && meetingStatus.equals("MEETING")) {
                if (isVisibleToUser) {//当前可见才接受此消息
                    MessageHandlerUtil.makeCallMeeting(enterMeetingId, enterPwd);
                    Intent intent = new Intent(getActivity(), MeetingVideoActivity.class);
                    if (meetingId != 0) {
                        intent.putExtra("meetingId", meetingId);
                    }
                    if (createMeetingUserId != 0) {
                        intent.putExtra("createdMeetingId", createMeetingUserId);
                    }
                    startActivity(intent);
                }
            }
            if (mMeetingNotEndAdapter != null) {
                mMeetingNotEndAdapter.notifyDataSetChanged();
            }
        }
    }

    public void queryMeetingListSuccess(HashMap<String, Object> params) {
        //会议列表
        if (params != null && params.size() > 0) {

            String state = (String) params.get("status");
            // A response whose status differs from this fragment's is ignored entirely, including
            // its page, and it leaves isLoadingMore unchanged.
            if (!TextUtils.isEmpty(state) && status.equals(state)) {
                // The page from the server drives the next load-more check in the scroll listener.
                page = (Page) params.get("page");
                isLoadingMore = false;
                if (isDownPlush) {
                    // The response list becomes meetingsList itself, so later appends go into that
                    // object.
                    meetingsList = (List<MpMeetings>) params.get("meetings");
                    mMeetingNotEndAdapter.setItem(meetingsList);
                } else if (isUpPlush) {
                    List<MpMeetings> mpConversations = (List<MpMeetings>) params.get("meetings");
                    // An empty next page still resets the footer, and the list is left as it was.
                    if (mpConversations.size() == 0) {
                        Toast.makeText(getActivity(), "暂无更多数据", Toast.LENGTH_LONG).show();
                    }
                    meetingsList.addAll(mpConversations);
                    mMeetingNotEndAdapter.changeMoreStatus(MeetingNotEndAdapter.NO_LOAD_MORE);
                    mMeetingNotEndAdapter.setItem(meetingsList);
                }
                mMeetingNotEndAdapter.notifyDataSetChanged();

                if (isVisibleToUser) {
                    // Both branches come to the same result: child 0 when there are meetings and
                    // child 1 when the list is empty. A null list is the one case that differs: it
                    // goes to child 1 from child 0, and to child 0 from child 1.
                    if(switcher.getDisplayedChild() ==0){
                        if (meetingsList != null && meetingsList.size() > 0) {
                            switcher.setDisplayedChild(0);
                        }else{
                            switcher.setDisplayedChild(1);
                        }
                    }else{
                        if (meetingsList != null && meetingsList.size() == 0) {
                            switcher.setDisplayedChild(1);
                        }else{
                            switcher.setDisplayedChild(0);
                        }
                    }
                }

            }

        }
    }

    public void queryMeetingListFail(RequestErrorEvent errorEvent) {
        // Undoes the load-more step. For example, begin 11 goes back to 1, so the next scroll asks
        // for the same page again.
        if (isLoadingMore) {
            isLoadingMore = false;
            if (isUpPlush && page != null) {
                page.setBegin(page.getBegin() - page.getLength());
            }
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

    /**
     * Takes no action on failure.
     */
    public void queryMeetingStatusFail(RequestErrorEvent errorEvent) {
        if (isVisibleToUser) {
        }

    }

    /**
     * 加载会议列表
     */
    private void queryMeetingList() {
        // Every call discards the old page and builds a new first page with begin 1, length 10 and
        // counting turned on.
        page = null;
        if (page == null) {
            page = new Page();
            page.setLength(requestPageLength);
            page.setCount(true);
            page.setBegin(1);
        }
        // Puts the next response in replace mode and cancels any append mode left over from a
        // load-more.
        isDownPlush = true;
        isUpPlush = false;
        queryMeetingList(page);
    }

    // 加载会议列表
    private void queryMeetingList(Page page) {
        // Only warns when offline and visible; the request is sent either way.
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext()) && isVisibleToUser) {
            Toast.makeText(VPClient.getInstance().getApplicationContext(), VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork), Toast.LENGTH_SHORT).show();
        }
        VPClient.sendRequest(583, new Object[]{"status", status, "userId", VPClient.getUserId(), "page", page});
    }
}
