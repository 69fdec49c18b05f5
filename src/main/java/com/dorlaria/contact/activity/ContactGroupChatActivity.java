/*
 * Shows the locally stored active groups in an expandable list under three fixed type headings and
 * keeps that store in step with the server. On create it builds the headings, loads groups from
 * the database, renders them, then sends request 225 with the saved sync time and shows the
 * refresh spinner. Pull-to-refresh sends the same request with the time held in lastSyncTime.
 * registerRequestHandler routes 225 to syncGroupSuccess and syncGroupFail, which both stop the
 * spinner; on success the response is written into the database and the list is rebuilt from the
 * database, not from the response.
 */
package com.dorlaria.contact.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListView;

import com.j256.ormlite.dao.Dao;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.adapter.ContactGroupChatAdapter;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 群聊列表：本地有效群按类型（企业群、部门群、个人群）分组显示，进入时及下拉时同步（225），点击进入群聊
 */
public class ContactGroupChatActivity extends BaseActivity {
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ExpandableListView expandableListView;
    protected List<String> groupData = new ArrayList<>();
    /**
     * LinkedHashMap keeps headings in groupData order; initUI and syncGroupSuccess replace it with
     * the map from getLocalGroups.
     */
    protected Map<String, List<MpGroups>> childData = new LinkedHashMap<>();
    protected ContactGroupChatAdapter adapter;
    /**
     * Sync cursor sent with request 225; starts from the stored preference and then takes the
     * value a successful reply returns.
     */
    protected long lastSyncTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_group_chat);
        initUI();
    }

    protected void initUI() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh uses the in-memory cursor, which a successful sync may have advanced,
                // rather than re-reading the preference.
                syncGroup(lastSyncTime);
            }
        });
        expandableListView = (ExpandableListView) findViewById(R.id.expandable_listView);
        expandableListView.setGroupIndicator(null);
        // Headings must exist before getLocalGroups, which keys its map by them.
        initGroupData();
        childData = getLocalGroups();
        adapter = new ContactGroupChatAdapter(this, groupData, childData);
        expandableListView.setAdapter(adapter);
        // Every heading is opened so all groups are visible without tapping; repeated after each
        // refresh because the adapter data is replaced.
        expandAll();
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                onChildItemClick(groupData, groupPosition, childPosition);
                // Returning true marks the click as handled.
                return true;
            }
        });
        lastSyncTime = getLastSyncTime();
        // The spinner started below stays until syncGroupSuccess or syncGroupFail stops it.
        syncGroup(lastSyncTime);
        firstEnterLoading();
    }

    /**
     * 分组标题，顺序即显示顺序
     */
    protected void initGroupData() {
        groupData.clear();
        groupData.add(getString(R.string.group_type_org));
        groupData.add(getString(R.string.group_type_dept));
        groupData.add(getString(R.string.group_type_personal));
    }

    /**
     * 本地状态为有效（A）的群，按 groupType 归到各分组标题下
     */
    protected Map<String, List<MpGroups>> getLocalGroups() {
        // Each heading gets an empty list first, so map.get(title) below never returns null and
        // empty types still keep their heading.
        Map<String, List<MpGroups>> map = new LinkedHashMap<>();
        for (String title : groupData) {
            map.put(title, new ArrayList<MpGroups>());
        }
        try {
            Dao<MpGroups, Long> dao = VPClient.getDao(MpGroups.class);
            List<MpGroups> groups = dao.queryForEq("GROUP_STATUS", "A");
            if (groups != null) {
                for (MpGroups group : groups) {
                    String title;
                    // The type test ignores case; any other type, including null, goes under the
                    // last heading, so "org" lands under the first heading and "" under the third.
                    if ("ORG".equalsIgnoreCase(group.groupType)) {
                        title = groupData.get(0);
                    } else if ("DEPT".equalsIgnoreCase(group.groupType)) {
                        title = groupData.get(1);
                    } else {
                        title = groupData.get(2);
                    }
                    map.get(title).add(group);
                }
            }
        } catch (Exception e) {
            // On a database error the map is still returned with whatever was added, at worst only
            // empty lists.
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 与 GroupManager 共用的群同步时间
     */
    protected long getLastSyncTime() {
        // The key includes the user id, so each account keeps its own cursor; it is 0 when nothing
        // is stored.
        return SharedPreferencesUtils.getLong("SYNCGROUP.lastSyncTime_" + VPClient.getUserId(), 0);
    }

    protected void syncGroup(long lastSyncTime) {
        VPClient.sendRequest(225, new Object[]{"userId", VPClient.getUserId(), "lastSyncTime", lastSyncTime});
    }

    /**
     * 首次进入时显示刷新圈，直到同步返回
     */
    protected void firstEnterLoading() {
        // Posted to the view's queue so the spinner is turned on after the view has been laid out.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    protected void onChildItemClick(List<String> groupData, int groupPosition, int childPosition) {
        MpGroups group = (MpGroups) adapter.getChild(groupPosition, childPosition);
        // A missing child or a non-positive groupId opens nothing.
        if (group != null && group.groupId > 0) {
            // The chat screen class is looked up under the "GROUP" key and started with the
            // group's id and name.
            toActivity(VPIMClient.getInstance().getChatMouduleTypeManager().getActivity("GROUP"), 0,
                    "id", group.groupId, "name", group.groupName);
        }
    }

    public void syncGroupSuccess(HashMap<String, Object> response) {
        // The spinner stops first, so it ends even when the response is null or saving throws.
        stopRefreshing();
        if (response != null) {
            try {
                Dao<MpGroups, Long> dao = VPClient.getDao(MpGroups.class);
                // Entries in "groups" and "invalideGroups" are upserted and "removeGroups" are
                // deleted by id; an exception stops the remaining writes, but the cursor update
                // and list rebuild below still run.
                saveGroups(dao, (List<MpGroups>) response.get("groups"));
                saveGroups(dao, (List<MpGroups>) response.get("invalideGroups"));
                List<MpGroups> removeGroups = (List<MpGroups>) response.get("removeGroups");
                if (removeGroups != null) {
                    for (MpGroups group : removeGroups) {
                        dao.deleteById(group.groupId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Object time = response.get("lastSyncTime");
            // Only a numeric lastSyncTime moves the in-memory cursor; it is not written to
            // preferences here, so a new launch starts from the stored value.
            if (time instanceof Number) {
                lastSyncTime = ((Number) time).longValue();
            }
        }
        // The list is rebuilt from the database, so only groups stored with status A appear after
        // a sync.
        childData = getLocalGroups();
        adapter.refreshData(groupData, childData);
        expandAll();
    }

    private void saveGroups(Dao<MpGroups, Long> dao, List<MpGroups> groups) throws Exception {
        if (groups != null) {
            for (MpGroups group : groups) {
                dao.createOrUpdate(group);
            }
        }
    }

    public void syncGroupFail(RequestErrorEvent event) {
        // The list keeps showing the local data already loaded.
        stopRefreshing();
    }

    private void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void expandAll() {
        for (int i = 0; i < groupData.size(); i++) {
            expandableListView.expandGroup(i);
        }
    }

    @Override
    protected void createCenterTitle() {
        super.createCenterTitle(getString(R.string.group_chat));
    }

    @Override
    protected void registerRequestHandler() {
        // Handlers are given by method name, so renaming syncGroupSuccess or syncGroupFail means
        // changing these strings too.
        requestCompleteListener.put(225, "syncGroupSuccess");
        requestErrorListener.put(225, "syncGroupFail");
    }

    @Override
    public boolean handlePushMsg(List<MpMsgHis> msg) {
        return false;
    }
}
