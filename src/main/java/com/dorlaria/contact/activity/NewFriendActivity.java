/*
 * Lists incoming friend and organization-join requests kept in the local MP_NEW_FRIEND_REQUEST
 * table, syncs them with the server and lets the user accept or reject each one. On create the
 * screen fills the list from the table, then sends request 66, adding the newest stored request
 * time when local rows exist. The reply handler hands each returned request to DBSyncHandler and
 * reloads the list from the table. Tapping a row's status view stores that request in a field and
 * opens a dialog. Accept or reject sends a code chosen by request type, and the success handlers
 * read that stored field to update the row's status in memory and in the table.
 */
package com.dorlaria.contact.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.beans.gen.MpNewFriendRequest;
import com.dorlaria.beans.gen.MpUserBaseIinfo;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.contact.adapter.NewFriendAdapter;
import com.dorlaria.contact.event.ContactEvent;
import com.dorlaria.contact.utils.CommUtil;
import com.dorlaria.contact.utils.Constant;
import com.dorlaria.contact.widget.PublicSearch;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.StringUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 好友请求
 */
public class NewFriendActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "NewFriendActivity";
    private ImageView imgNoData;
    private ListView listview;
    private NewFriendAdapter adapter;
    private List<MpNewFriendRequest> data = new ArrayList<MpNewFriendRequest>();
    /**
     * Any message delivered to this handler only stops the pull-to-refresh spinner.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeRefreshing();
        }
    };
    private Dao<MpNewFriendRequest, Integer> dao;
    /**
     * Epoch milliseconds of the newest stored REQUEST_DATE. Zero makes queryNewFriedRequest ask
     * for the full list instead of an incremental one.
     */
    private long lastSyncTime;
    /**
     * The request whose status view was tapped last. onClick sets it and changRequestStatus reads
     * it when the accept or reject reply arrives, so it must still point at the same request then.
     */
    private MpNewFriendRequest request;
    private long userId;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PublicSearch publicSearch;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_contact_new_friend);
        // initUI has to run first, because initData hands its rows to the adapter that initUI
        // creates and only does so when that adapter exists.
        initUI();
        initData();
        EventBus.getDefault().post(new ContactEvent(Constant.EVENT_BUS_CODE_CLEAR_NEW_FRIEND));
        CommUtil.saveNewFriendState(false);
    }

    private void initData() {

        userId = VPClient.getUserId();
        try {
            dao = VPClient.getDao(MpNewFriendRequest.class);
            if (dao == null) {
                return;
            }
            data.clear();

            // An empty token selects every stored row, newest REQUEST_DATE first, and the result
            // replaces the list instance held in data.
            data = getNewFriendRequestByToken("");
            // With local rows, the server is asked only for requests newer than the latest stored
            // one. With none, passing 0 sends the request without lastSyncTime.
            if (data != null && data.size() > 0 && adapter != null) {

                adapter.refreshData(data);
                getLastSyncTime();
                queryNewFriedRequest(lastSyncTime);
            } else {
                queryNewFriedRequest(0L);
            }


        } catch (Exception e) {
            e.printStackTrace();
            showNoData();
            hideMask();
        }
    }

    /**
     * Reads the single newest REQUEST_DATE stored for this user and parses it with the pattern
     * "yyyy-MM-dd HH:mm:ss" in the device's default time zone. If there is no row, the text is
     * empty or parsing fails, lastSyncTime keeps its previous value, which starts at 0.
     */
    private void getLastSyncTime() {
        try {
            dao = VPClient.getDao(MpNewFriendRequest.class);
            if (dao == null) {
                return;
            }
            String sql = "select REQUEST_DATE from MP_NEW_FRIEND_REQUEST where TARGET_USER_ID = " + userId + " order by REQUEST_DATE desc limit 0,1";
            GenericRawResults<String[]> rawResult = dao.queryRaw(sql);
            List<String[]> list = rawResult.getResults();
            if (list != null && list.size() == 1) {
                String[] strs = list.get(0);
                if (strs != null && strs.length > 0) {
                    String time = strs[0];
                    if (!TextUtils.isEmpty(time)) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = sdf.parse(time);
                        lastSyncTime = date.getTime();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void queryNewFriedRequest(long lastSyncTime) {
        // Any positive time adds lastSyncTime to the parameters. The reply goes to
        // queryNewFriedRequestSuccess or queryNewFriedRequestFail, as mapped in
        // registerRequestHandler.
        if (lastSyncTime > 0)
            VPClient.sendRequest(66, new Object[]{"userId", userId, "lastSyncTime", lastSyncTime});
        else
            VPClient.sendRequest(66, new Object[]{"userId", userId});
    }

    /**
     * Called by name through requestCompleteListener for code 66. The "reqs" entry is cast to a
     * list of MpNewFriendRequest, and each non-null element is pushed to DBSyncHandler.
     */
    @SuppressWarnings("unchecked")
    public void queryNewFriedRequestSuccess(HashMap<String, Object> response) {
        try {

            if (response != null && response.containsKey("reqs")) {
                List<MpNewFriendRequest> requests = (List<MpNewFriendRequest>) response.get("reqs");
                if (requests != null && requests.size() > 0) {
                    for (MpNewFriendRequest request : requests) {
                        if (request == null) {
                            continue;
                        }
                        DBSyncHandler.push(8, request);
                    }
                }
            }

            // The list is always rebuilt from the local table rather than from the reply, so it
            // still refreshes when "reqs" is absent or empty.
            data = getNewFriendRequestByToken("");
            closeRefreshing();
            if (data != null && data.size() > 0) {
                hideNoData();
                adapter.refreshData(data);
            } else {
                showNoData();
            }
        } catch (Exception e) {
            closeRefreshing();
            e.printStackTrace();
        }
    }

    /**
     * Returns true when some row in data has the same requestId. A null or empty list gives false.
     */
    private boolean isExist(MpNewFriendRequest request) {
        if (data == null || data.size() <= 0) {
            return false;
        }
        for (MpNewFriendRequest newFriendRequest : data) {
            if (newFriendRequest.requestId == request.requestId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Also hides the progress mask, so error paths that end here leave no mask on screen.
     */
    private void showNoData() {
        hideMask();
        if (listview != null) {
            listview.setVisibility(View.GONE);
        }
        if (imgNoData != null) {
            imgNoData.setVisibility(View.VISIBLE);
        }
    }

    protected void hideNoData() {
        if (listview != null) {
            listview.setVisibility(View.VISIBLE);
        }
        if (imgNoData != null) {
            imgNoData.setVisibility(View.GONE);
        }
    }

    /**
     * Only stops the spinner; the rows already on screen stay as they are.
     */
    public void queryNewFriedRequestFail(RequestErrorEvent event) {
        closeRefreshing();
    }

    private void initUI() {
        imgNoData = (ImageView) findViewById(R.id.img_no_data);
        listview = (ListView) findViewById(R.id.list_new_friend);
        // The adapter starts with the current list, and its status views report clicks to this
        // activity's onClick.
        adapter = new NewFriendAdapter(this, data);
        adapter.setOnClickListener(this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner is stopped at once. Otherwise an incremental query
                // starts from the current lastSyncTime, which is not re-read from the table here.
                if (!NetworkUtils.checkNet(NewFriendActivity.this)) {
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    queryNewFriedRequest(lastSyncTime);
                }
            }
        });

        if (NetworkUtils.checkNet(this)) {
            // The spinner is turned on through post, so the call runs from the UI message queue
            // after setup instead of inside onCreate.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }

        publicSearch = (PublicSearch) findViewById(R.id.public_search);
        publicSearch.setSearchTip(getString(R.string.name));
        publicSearch.setOnPubicSearchListener(new PublicSearch.OnPubicSearchListener() {
            @Override
            public void onSearch(String token) {
                // A submitted search hides the keyboard before filtering. Clearing the search
                // shows all rows again through an empty token.
                CommUtil.hideSoftInputFromWindow(NewFriendActivity.this);
                NewFriendActivity.this.showUIAfterSearch(token);
            }

            @Override
            public void onClear() {
                NewFriendActivity.this.showUIAfterSearch("");
            }
        });
    }

    protected void showUIAfterSearch(String token) {
        // Single quotes are doubled so the name stays inside the SQL string literal, so O'Neil
        // becomes O''Neil. The filtered rows go only to the adapter, and data is not replaced.
        List<MpNewFriendRequest> list = getNewFriendRequestByToken(token.replaceAll("'", "''"));
        if (list != null && list.size() > 0) {
            hideNoData();
            adapter.refreshData(list);
        } else {
            showNoData();
        }
    }

    //关闭下拉刷新动画
    private void closeRefreshing() {
        // Guards calls that arrive before initUI has found the layout.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void createCenterTitle() {
        super.createCenterTitle(getString(R.string.new_friend));
    }


    @Override
    protected void registerRequestHandler() {
        // Maps request codes to handler method names that the base class calls. Friend codes 62
        // and 65 share their handlers with organization codes 1163 and 1164, so those handlers
        // cannot tell which kind of request was answered.
        requestCompleteListener.put(66, "queryNewFriedRequestSuccess");
        requestErrorListener.put(66, "queryNewFriedRequestFail");
        requestCompleteListener.put(62, "acceptAddFriendRequestSuccess");
        requestErrorListener.put(62, "acceptAddFriendRequestFail");
        requestCompleteListener.put(65, "rejectAddFriendRequestSuccess");
        requestErrorListener.put(65, "rejectAddFriendRequestFail");

        //申请加入组织
        requestCompleteListener.put(1163, "acceptAddFriendRequestSuccess");
        requestErrorListener.put(1163, "acceptAddFriendRequestFail");
        requestCompleteListener.put(1164, "rejectAddFriendRequestSuccess");
        requestErrorListener.put(1164, "rejectAddFriendRequestFail");
    }

    //同意新好友请求
    @SuppressWarnings("unchecked")
    public void acceptAddFriendRequestSuccess(HashMap<String, Object> response) {
        // The mask from acceptNewFriendRequest is hidden first on every path. A null or empty
        // response then ends with no toast.
        hideMask();
        if (response != null && response.size() > 0) {
            // String.valueOf turns a missing errCode into "null", which fails the "S" test and
            // falls into the error branch.
            String code = String.valueOf(response.get("errCode"));
            if (!TextUtils.isEmpty(code) && "S".equalsIgnoreCase(code)) {
                Toast.makeText(this, getString(R.string.add_success), Toast.LENGTH_SHORT).show();
                // Marks the tapped request "A", then posts a contact update so other screens
                // reload their contacts.
                changRequestStatus("A");
                EventBus.getDefault().post(new ContactEvent(Constant.EVENT_BUS_CODE_CONTACT_UPDATE));

                // The returned friend's avatar, nick name, id and user name are copied into an
                // MpUserBaseIinfo and passed to the user info manager.
                MpUsers user = (MpUsers) response.get("friendInfo");
                if (user != null) {
                    MpUserBaseIinfo userInfo = new MpUserBaseIinfo();
                    userInfo.avatar = user.avatar;
                    userInfo.nickName = user.nickName;
                    userInfo.userId = user.userId;
                    userInfo.userName = user.userName;
                    VPClient.getInstance().getUserInfoManager().updateUserBaseInfo(userInfo);
                }

            } else {
                // Shows the server's errMsg when present, otherwise the generic add_fail text.
                String errMsg = response.get("errMsg") != null ? String.valueOf(response.get("errMsg")) : null;
                if (!TextUtils.isEmpty(errMsg)) {
                    Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.add_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The new state ("A" after accept, "R" after reject) is set on the matching list row by
     * requestId and written to the stored row with the same requestId. Nothing happens
     * without a tapped request or with an empty list.
     */
    private void changRequestStatus(String state) {
        if (data == null || data.size() <= 0 || request == null) {
            return;
        }
        for (MpNewFriendRequest newFriendRequest : data) {
            if (newFriendRequest.requestId == request.requestId) {
                newFriendRequest.requestStatus = state;
                break;
            }
        }
        if (adapter != null) {
            adapter.refreshData(data);
        }
        if (dao != null) {
            try {
                // The tapped object's own status is set as well as the matching row in data. The
                // row is written by REQUEST_ID, with the id passed as a string argument.
                request.requestStatus = state;
                dao.updateRaw("update MP_NEW_FRIEND_REQUEST set REQUEST_STATUS = ? where REQUEST_ID = ?", state, String.valueOf(request.requestId));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Transport-level failure, as opposed to a reply whose errCode is not "S".
     */
    public void acceptAddFriendRequestFail(RequestErrorEvent event) {
        hideMask();
        Toast.makeText(this, getString(R.string.add_fail), Toast.LENGTH_SHORT).show();
    }

    /**
     * A null or ADDFRIEND requestType uses the friend code 62; any other type goes to code 1163.
     */
    private void acceptNewFriendRequest(long requestId, long userId, String requestType) {
        // The mask stays up until acceptAddFriendRequestSuccess or acceptAddFriendRequestFail
        // hides it.
        showMask();
        if (requestType == null || "ADDFRIEND".equalsIgnoreCase(requestType)) {
            VPClient.sendRequest(62, new Object[]{"requestId", requestId, "userId", userId});
        }
        else{
            VPClient.sendRequest(1163, new Object[]{"requestId", requestId, "userId", userId});
        }
    }


    //拒绝好友请求
    private void rejectNewFriendRequest(long requestId, long userId, String requestType) {
        // Routes by type the same way as accept: null or ADDFRIEND uses 65, and any other type
        // uses 1164. No mask is shown before sending.
        if (requestType == null || "ADDFRIEND".equalsIgnoreCase(requestType))
            VPClient.sendRequest(65, new Object[]{"requestId", requestId, "userId", userId});
        else
            VPClient.sendRequest(1164, new Object[]{"requestId", requestId, "userId", userId});
    }

    @SuppressWarnings("unchecked")
    public void rejectAddFriendRequestSuccess(HashMap<String, Object> response) {
        hideMask();
        if (response != null && response.size() > 0) {
            // Uses the same errCode test as accept. Success marks the tapped request "R", and no
            // contact update event is posted.
            String code = String.valueOf(response.get("errCode"));
            if (!TextUtils.isEmpty(code) && "S".equalsIgnoreCase(code)) {
                Toast.makeText(this, getString(R.string.reject_success), Toast.LENGTH_SHORT).show();
                changRequestStatus("R");
            } else {
                String errMsg = response.get("errMsg") != null ? String.valueOf(response.get("errMsg")) : null;
                if (!TextUtils.isEmpty(errMsg)) {
                    Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.reject_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void rejectAddFriendRequestFail(RequestErrorEvent errorEvent) {
        hideMask();
        Toast.makeText(this, getString(R.string.reject_fail), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean handlePushMsg(List<MpMsgHis> msg) {
        // Returns false for every batch without inspecting it.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the status view reacts. Its tag carries the row's request, which is kept in the
        // request field for the reply handlers.
        if (v.getId() == R.id.text_status) {
            request = (MpNewFriendRequest) v.getTag();
            // Rows whose REQUEST_ID was empty in the table keep requestId 0 and open no dialog.
            if (request != null && request.requestId > 0) {
                showAddFriendRequestDialog(request, userId);
            }
        }
    }

    private void showAddFriendRequestDialog(final MpNewFriendRequest request, final long userId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A non-null type other than ADDFRIEND gets a message only when it is JOINORG, filled from
        // attribute2 or from an empty string. Any other such type shows a dialog with buttons but
        // no message. A null or ADDFRIEND type gets the friend message with the requester's name,
        // or an empty name.
        if(request.requestType != null && !"ADDFRIEND".equalsIgnoreCase(request.requestType))
        {
            if ("JOINORG".equalsIgnoreCase(request.requestType)) {
                String oldOrgNames = "";
                if(StringUtils.isNullOrEmpty(request.attribute2)){
                    builder.setMessage(String.format(getString(R.string.request_json_org),oldOrgNames));
                }else {
                    builder.setMessage(String.format(getString(R.string.request_json_org), request.attribute2));
                }
            }
        }
        else{
            builder.setMessage(getString(R.string.request_add_friend, TextUtils.isEmpty(request.requestUserName) ? "" : request.requestUserName));
        }

        // Both buttons pass this request's type on, so the same dialog sends either the friend
        // codes or the organization codes.
        builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                acceptNewFriendRequest(request.requestId, userId, request.requestType);
            }
        });
        builder.setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                rejectNewFriendRequest(request.requestId, userId, request.requestType);
            }
        });
        AlertDialog dialog = builder.create();
        // Cancelling sends nothing, but the request field keeps the tapped request.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MpNewFriendRequest newFriendRequest = (MpNewFriendRequest) parent.getItemAtPosition(position);
        // Opens the requester's detail screen for any row with a positive requestUserId except
        // JOINORG rows. A null type passes, because equalsIgnoreCase(null) is false.
        if (newFriendRequest != null && newFriendRequest.requestUserId > 0 &&  (!"JOINORG".equalsIgnoreCase(newFriendRequest.requestType)) ) {
            VPClient.getInstance().toUserDetailActivity(this, "targetUserId", newFriendRequest.requestUserId, "name", newFriendRequest.requestUserName, "avatar", newFriendRequest.requestUserAvatar);
        }
    }

    /**
     * 图标菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu1) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_friend, menu1);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.add_friend) {
            // Opens AddNewFriendActivity and still passes the item to the base class.
            toActivity(AddNewFriendActivity.class, 0);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 好友申请列表
     */
    private List<MpNewFriendRequest> getNewFriendRequestByToken(String token) {
        MpNewFriendRequest request;
        List<MpNewFriendRequest> list = new ArrayList<MpNewFriendRequest>();
        try {
            // Also refreshes the shared dao field that changRequestStatus uses for its update.
            dao = VPClient.getDao(MpNewFriendRequest.class);
            String sql = null;
            if (!TextUtils.isEmpty(token)) {
                sql = "select a.REQUEST_ID,a.REQUEST_STATUS,a.REQUEST_USER_AVATAR,a.REQUEST_USER_NAME,a.REQUEST_REMARK,a.REQUEST_USER_ID,a.REQUEST_TYPE,a.attribute1,a.attribute2 from MP_NEW_FRIEND_REQUEST a where a.REQUEST_USER_NAME like '%" + token + "%' order by REQUEST_DATE desc";
            } else {
                sql = "select a.REQUEST_ID,a.REQUEST_STATUS,a.REQUEST_USER_AVATAR,a.REQUEST_USER_NAME,a.REQUEST_REMARK,a.REQUEST_USER_ID,a.REQUEST_TYPE,a.attribute1,a.attribute2 from MP_NEW_FRIEND_REQUEST a order by REQUEST_DATE desc";
            }
            GenericRawResults<String[]> rawResult = dao.queryRaw(sql);
            List<String[]> strs = rawResult.getResults();
            if (strs != null && strs.size() > 0) {
                for (String[] s : strs) {
                    request = new MpNewFriendRequest();
                    if (!TextUtils.isEmpty(s[0])) {
                        request.requestId = Long.parseLong(s[0]);
                    }
                    request.requestStatus = s[1];
                    request.requestUserAvatar = s[2];
                    request.requestUserName = s[3];
                    request.requestRemark = s[4];
                    if (!TextUtils.isEmpty(s[5])) {
                        request.requestUserId = Long.parseLong(s[5]);
                    }
                    request.requestType = s[6];
                    request.attribute1 = s[7];
                    request.attribute2 = s[8];

                    list.add(request);
                }
            }
        } catch (SQLException e) {
            // On an SQLException the rows built so far are returned, so callers always get a list
            // and never null.
            e.printStackTrace();
        }
        return list;
    }
}
