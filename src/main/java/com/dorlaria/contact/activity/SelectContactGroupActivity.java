/*
 * Reuses the group chat screen as a group picker. It sets up pull-to-refresh syncing and an
 * expandable list filled from locally stored groups, and sends child clicks to the selection
 * adapter so it can toggle the tapped item. The menu's confirm item returns every MpGroups list in
 * childData, flattened into one list under the "groups" extra, with RESULT_OK.
 */
package com.dorlaria.contact.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.contact.adapter.SelectContactGroupChatAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectContactGroupActivity extends ContactGroupChatActivity {

    @Override
    protected void initUI() {
        // childData is loaded from local storage before the adapter is built, so the list shows
        // right away. lastSyncTime is read before the first sync, and the refresh listener reuses
        // that field on later pulls.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                syncGroup(lastSyncTime);
            }
        });

        expandableListView = (ExpandableListView) this.findViewById(R.id.expandable_listView);
        // 去掉ExpandableListView的箭头
        expandableListView.setGroupIndicator(null);
        initGroupData();
        childData = getLocalGroups();
        adapter = new SelectContactGroupChatAdapter(this, groupData, childData);
        expandableListView.setAdapter(adapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                onChildItemClick(groupData, groupPosition, childPosition);
                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });
        lastSyncTime = getLastSyncTime();
        syncGroup(lastSyncTime);
        firstEnterLoading();
    }


    @Override
    protected void onChildItemClick(List<String> groupData, int groupPosition, int childPosition) {
        if (adapter != null) {
            ((SelectContactGroupChatAdapter) adapter).checkChangedChild(groupData, groupPosition,
                    childPosition);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_selected, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_image_selected) {
            sureSelect();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects groups in the iteration order of childData's entries and returns all of them,
     * regardless of the adapter's check state; the ArrayList cast satisfies putExtra's
     * Serializable overload.
     */
    protected void sureSelect() {
        List<MpGroups> allGroups = new ArrayList<>();
        for (Map.Entry<String, List<MpGroups>> entry : childData.entrySet()) {
            List<MpGroups> mpGroupses = entry.getValue();
            allGroups.addAll(mpGroupses);
        }
        Intent intent = new Intent();
        intent.putExtra("groups", (Serializable) allGroups);
        setResult(RESULT_OK, intent);
        finish();
    }

}
