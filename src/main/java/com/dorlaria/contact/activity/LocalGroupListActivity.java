/*
 * Lists the active USER contacts whose TAGS_NAME equals the group name passed in the tagName
 * extra. Members can be removed by swiping, or added through SelectLocalGroupActivity. onCreate
 * runs initTitle before initData because initTitle reads tagName, which the query needs. Removing
 * a member blanks that contact's tag name in the database and posts a ContactEvent so that
 * LocalGroupActivity reloads its counts. A RESULT_OK return from the selection screen reloads the
 * list, and tapping a member opens the user detail screen.
 */
package com.dorlaria.contact.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.j256.ormlite.dao.Dao;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.contact.adapter.LocalGroupListAdapter;
import com.dorlaria.contact.event.ContactEvent;
import com.dorlaria.contact.swipe.SwipeMenu;
import com.dorlaria.contact.swipe.SwipeMenuCreator;
import com.dorlaria.contact.swipe.SwipeMenuItem;
import com.dorlaria.contact.swipe.SwipeMenuListView;
import com.dorlaria.contact.utils.Constant;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 点击某一本地群,进入该本地群的列表
 */

public class LocalGroupListActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    /**
     * Request code passed to SelectLocalGroupActivity and matched in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_LOCAL_GROUP = 0x123;

    private SwipeMenuListView listView;
    private LocalGroupListAdapter adapter;
    /**
     * Replaced by the query result on each initData call; delete indexes and removes entries in
     * whichever list is current.
     */
    private List<MpContactsV> data = new ArrayList<MpContactsV>();
    private Dao<MpContactsV, Integer> mpContactsDao;
    /**
     * Group name from the intent; when it is null or empty, initData loads nothing.
     */
    private String tagName;
    private ImageView noData;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_local_group_list);

        // 初始化标题
        initTitle();

        initUI();

        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_add, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.item_add)
        {
            // 选择成员加入
            toActivity(SelectLocalGroupActivity.class, REQUEST_CODE_SELECT_LOCAL_GROUP, "tagName", tagName);
        }

        return super.onOptionsItemSelected(item);
    }

    private void initData()
    {
        try
        {
            // With no group name nothing is queried, and the empty image is not shown either.
            if (!TextUtils.isEmpty(tagName))
            {
                mpContactsDao = VPClient.getDao(MpContactsV.class);
                // Same member filter as LocalGroupActivity's count, e.g. group O'Neil matches
                // TAGS_NAME O''Neil with type USER and status A.
                data = mpContactsDao.queryBuilder()
                        .where()
                        .eq("TAGS_NAME", tagName.replace("'", "''"))
                        .and()
                        .eq("CONTACT_TYPE", "USER")
                        .and()
                        .eq("CONTAT_STATUS", "A")
                        .query();
                if (data != null && data.size() > 0)
                {
                    if (adapter != null)
                    {
                        // The adapter exists because initUI runs before initData in onCreate.
                        adapter.refreshData(data);
                    }
                    showNoData(false);
                }
                else
                {
                    showNoData(true);
                }
            }

        } catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    private void initTitle()
    {
        if (getIntent() != null)
        {
            tagName = getIntent().getStringExtra("tagName");
            if (!TextUtils.isEmpty(tagName))
            {
                // The title is set only when a group name was passed.
                createCenterTitle(tagName);
            }
        }
    }

    private void initUI()
    {
        noData = (ImageView) findViewById(R.id.img_search_no_data);

        listView = (SwipeMenuListView) findViewById(R.id.local_group_listview);
        // Built on the initial empty list; initData later hands the adapter the queried list.
        adapter = new LocalGroupListAdapter(this, data);
        listView.setAdapter(adapter);

        // 设置滑动方向
        listView.setSwipeDirection(1);
        // 设置创建者
        listView.setMenuCreator(new MySwipeMenuCreator());

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
            {
                // Every row has a single swipe button, so index 0 is delete.
                switch (index)
                {
                    case 0:
                        // 删除本地群中的成员
                        delete(position);
                        break;
                }

                return false;
            }
        });

        listView.setOnItemClickListener(this);
    }

    /**
     * Removes the member at position from this group, then tells other screens through the event
     * bus.
     */
    protected void delete(int position)
    {
        try
        {
            if (data != null && data.size() > 0)
            {
                MpContactsV mpContact = data.get(position);
                if (mpContact != null)
                {
                    // Membership is ended by blanking the tag name to "", not by deleting the
                    // contact row; createOrUpdate writes the change back.
                    mpContact.tagsName = "";
                    if (mpContactsDao == null)
                    {
                        mpContactsDao = VPClient.getDao(MpContactsV.class);
                    }
                    mpContactsDao.createOrUpdate(mpContact);
                }
                // The list entry is removed even when the item was null.
                data.remove(position);
                if (data.size() > 0)
                {
                    if (adapter != null)
                    {
                        adapter.refreshData(data);
                    }
                }
                else
                {
                    // When the last member is removed, the empty image replaces the list, and the
                    // adapter is not refreshed.
                    showNoData(true);
                }
                // LocalGroupActivity.localGroupUpdate receives this code and reloads the groups
                // with their counts. A SQLException in createOrUpdate skips both the list removal
                // and this post.
                EventBus.getDefault().post(new ContactEvent(Constant.EVENT_BUS_CODE_lOCAL_GROUP_UPDATE));
            }
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    private void showNoData(boolean show)
    {
        if (listView != null)
        {
            listView.setVisibility(show ? View.GONE : View.VISIBLE);
        }

        if (noData != null)
        {
            noData.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void registerRequestHandler()
    {

    }

    @Override
    public boolean handlePushMsg(List<MpMsgHis> msgs)
    {
        return false;
    }

    /**
     * 侧滑菜单Create
     */
    class MySwipeMenuCreator implements SwipeMenuCreator
    {

        @Override
        public void create(SwipeMenu menu)
        {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.parseColor("#ff3b30")));
            // set item width
            deleteItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
            // set a icon
            deleteItem.setIcon(R.drawable.contact_delete);

            // add to menu
            menu.addMenuItem(deleteItem);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        MpContactsV mpContacts = (MpContactsV) parent.getItemAtPosition(position);
        if (mpContacts != null)
        {
            // 跳转到用户详情界面
            VPClient.getInstance().toUserDetailActivity(this, "targetUserId", mpContacts.contactSourceId, "name", mpContacts.contactName, "avatar", mpContacts.contactAvatar, "isFriend", "Y");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the member-selection request reloads the list; a cancel leaves
        // it as it was.
        if (requestCode == REQUEST_CODE_SELECT_LOCAL_GROUP && resultCode == RESULT_OK)
        {
            initData();
        }
    }
}
