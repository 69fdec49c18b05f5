/*
 * Shows the current user's local contact groups, each a tag row owned by the user id, with a count
 * of the active USER contacts whose tag name matches it. initData clears the shared data list,
 * refills it from the database and hands it to the adapter. The search box, the add and rename
 * dialogs and the event subscriber all call initData again after they change something. A swipe on
 * a row exposes edit or delete buttons, and delete removes the tag row and the list entry in place
 * without re-querying. A tap opens LocalGroupListActivity with the group's name.
 */
package com.dorlaria.contact.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpContactTags;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.contact.adapter.LocalGroupAdapter;
import com.dorlaria.contact.beans.MyContactTagItem;
import com.dorlaria.contact.event.ContactEvent;
import com.dorlaria.contact.swipe.SwipeMenu;
import com.dorlaria.contact.swipe.SwipeMenuCreator;
import com.dorlaria.contact.swipe.SwipeMenuItem;
import com.dorlaria.contact.swipe.SwipeMenuListView;
import com.dorlaria.contact.utils.CommUtil;
import com.dorlaria.contact.utils.Constant;
import com.dorlaria.contact.widget.CommonDialog;
import com.dorlaria.contact.widget.PublicSearch;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;

/**
 * 本地群Activity
 */

public class LocalGroupActivity extends BaseActivity
{
    private final static String TAG = LocalGroupActivity.class.getSimpleName();

    private SwipeMenuListView listView;
    private LocalGroupAdapter adapter;
    /**
     * Shared list the adapter is built on; initData clears and refills this same instance, so the
     * positions that delete and showEditDialog receive index the entries the adapter shows.
     */
    private List<MyContactTagItem> data = new ArrayList<MyContactTagItem>();
    /**
     * Both DAOs are fetched again on every initData call; the dialogs and delete use whichever
     * instances were fetched last.
     */
    private Dao<MpContactsV, Integer> mpContactsDao;
    private Dao<MpContactTags, Integer> mpContactTagDao;
    /**
     * Read once in onCreate; every tag query, delete and insert filters by or stamps this owner
     * id.
     */
    private long userId;
    private PublicSearch publicSearch;
    /**
     * Footer label with the group count; it is created in initUI, so initData only updates it when
     * initUI has run first.
     */
    private TextView tvNums;
    private ImageView imgNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_local_group);

        // The user id must be set before initData, because its first query filters on it.
        userId = VPClient.getUserId();

        initUI();
        // An empty search string takes the branch that loads every group of the user.
        initData("");
    }

    private void initData(String searchStr)
    {
        try
        {
            // Clearing rather than replacing keeps the adapter's list instance; if no tags come
            // back, the cleared list is not pushed to the adapter and the list view is hidden
            // instead.
            if (data != null)
            {
                data.clear();
            }

            mpContactsDao = VPClient.getDao(MpContactsV.class);
            mpContactTagDao = VPClient.getDao(MpContactTags.class);
            if (mpContactTagDao != null)
            {
                List<MpContactTags> mpContactTags;
                if (!TextUtils.isEmpty(searchStr))
                {
                    // The search text is wrapped in wildcards, so "ab" becomes "%ab%" and matches
                    // any of the user's tag names containing ab.
                    mpContactTags = mpContactTagDao.queryBuilder().where().eq("OWNER_USER_ID", userId).and().like("TAG_NAME", "%" + searchStr + "%").query();
                }
                else
                {
                    // Without a search string every tag row of this owner is loaded.
                    mpContactTags = mpContactTagDao.queryForEq("OWNER_USER_ID", userId);
                }

                if (mpContactTags != null && mpContactTags.size() > 0)
                {
                    if (tvNums != null)
                    {
                        // The count is the number of tag rows returned, e.g. 3 rows format the
                        // footer string with 3.
                        tvNums.setText(getString(R.string.num_local_group, mpContactTags.size()));
                    }

                    if (mpContactsDao != null)
                    {
                        List<MpContactsV> list;
                        for (MpContactTags mpContactTag : mpContactTags)
                        {
                            // Tags with an empty name are skipped and never appear in the list.
                            if (!TextUtils.isEmpty(mpContactTag.tagName))
                            {
                                // A group's members are the active ("A") USER contacts whose
                                // TAGS_NAME equals the tag name with each apostrophe doubled, e.g.
                                // O'Neil is compared as O''Neil; the row count becomes the item's
                                // num.
                                list = mpContactsDao.queryBuilder()
                                        .where()
                                        .eq("TAGS_NAME", mpContactTag.tagName.replace("'", "''"))
                                        .and()
                                        .eq("CONTACT_TYPE", "USER")
                                        .and()
                                        .eq("CONTAT_STATUS", "A")
                                        .query();

                                // The list item copies the tag's ids and name, which delete and
                                // showEditDialog later use to find and rewrite the stored row.
                                MyContactTagItem tagItem = new MyContactTagItem();
                                tagItem.tagName = mpContactTag.tagName;
                                tagItem.num = list == null ? 0 : list.size();
                                tagItem.clientId = mpContactTag.clientId;
                                tagItem.ownerUserId = mpContactTag.ownerUserId;
                                tagItem.tagId = mpContactTag.tagId;

                                data.add(tagItem);
                            }
                        }
                        // The list is only made visible once every tag has been processed; an
                        // exception in the loop leaves it in its earlier state.
                        showNoData(false);
                        adapter.refreshData(data);
                    }
                    else
                    {
                        // Without a contacts DAO no counts can be computed, so the empty image is
                        // shown.
                        showNoData(true);
                    }
                }
                else
                { // 没有标签组
                    showNoData(true);
                }
            }
        } catch (Exception e)
        {
            // Any failure, SQL or otherwise, is only printed, and data keeps the items added
            // before it.
            e.printStackTrace();
        }
    }

    /**
     * Toggles the list and the empty image in opposite directions, so exactly one of them is
     * visible when both views exist.
     */
    private void showNoData(boolean show)
    {
        if (listView != null)
        {
            listView.setVisibility(show ? View.GONE : View.VISIBLE);
        }

        if (imgNoData != null)
        {
            imgNoData.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void initUI()
    {
        imgNoData = (ImageView) findViewById(R.id.img_no_data);
        publicSearch = (PublicSearch) findViewById(R.id.public_search);
        // The search box fires onSearch with the typed text and onClear when it is emptied.
        publicSearch.setSearchTip(getString(R.string.search_group_name));
        publicSearch.setOnPubicSearchListener(new PublicSearch.OnPubicSearchListener()
        {
            @Override
            public void onSearch(String s)
            {
                //隐藏软键盘
                CommUtil.hideSoftInputFromWindow(LocalGroupActivity.this);

                // Apostrophes are doubled here, and initData then adds the % wildcards, e.g. it's
                // becomes %it''s%.
                initData(s.replaceAll("'", "''"));
            }

            @Override
            public void onClear()
            {
                // Clearing the search reloads the unfiltered list.
                initData("");
            }
        });

        listView = (SwipeMenuListView) findViewById(R.id.local_group_listview);
        // The adapter is built on data before initData fills it, so initData only needs
        // refreshData afterwards.
        adapter = new LocalGroupAdapter(this, data);
        listView.setAdapter(adapter);

        // The footer is inflated without a parent; its tv_info view becomes the group-count label.
        View footerView = LayoutInflater.from(this).inflate(R.layout.layout_groups_listview_footer, null);
        tvNums = (TextView) footerView.findViewById(R.id.tv_info);
        listView.addFooterView(footerView);

        // 设置滑动方向
        listView.setSwipeDirection(1);
        // 设置创建者
        listView.setMenuCreator(new MySwipeMenuCreator());

        // index is the button's place in the row's swipe menu; for the two-button layout built
        // below, 0 is the grey edit button and 1 the red delete button.
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
            {
                switch (index)
                {
                    case 0:
                        //修改群名称
                        showEditDialog(position);
                        break;
                    case 1:
                        //删除本地群
                        delete(position);
                        break;
                }

                return false;
            }
        });

        // item点击监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Null items and items with an empty name are ignored, so only named groups open
                // the member list.
                MyContactTagItem tagItem = (MyContactTagItem) parent.getItemAtPosition(position);
                if (tagItem != null && !TextUtils.isEmpty(tagItem.tagName))
                {
                    // 本地群列表
                    toActivity(LocalGroupListActivity.class, 0, "tagName", tagItem.tagName);
                }
            }
        });
    }

    /**
     * Deletes the tag row that matches both owner id and name with apostrophes doubled, and counts
     * it a success only when exactly one row is removed; a count of zero, or of more than one,
     * falls through to the failure toast. On success the entry is dropped from data and the footer
     * is recomputed from data.size(), e.g. 4 groups become 3, without querying again.
     */
    private void delete(int position)
    {
        try
        {
            if (data != null)
            {
                // position is used directly as an index into data, the same list the adapter
                // displays.
                MyContactTagItem tagItem = data.get(position);
                if (tagItem != null && mpContactTagDao != null)
                {
                    DeleteBuilder<MpContactTags, Integer> deleteBuilder = mpContactTagDao.deleteBuilder();
                    if (deleteBuilder != null)
                    {
                        deleteBuilder.where().eq("OWNER_USER_ID", userId).and().eq("TAG_NAME", tagItem.tagName.replaceAll("'", "''"));
                        int flag = deleteBuilder.delete();
                        if (flag == 1)
                        {
                            if (data != null && tvNums != null)
                            {
                                data.remove(position);
                                tvNums.setText(getString(R.string.num_local_group, data.size()));
                            }

                            if (adapter != null)
                            {
                                adapter.refreshData(data);
                                listView.setAdapter(adapter);
                            }

                            Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            }
            // Reached when data, the item, the DAO or the builder is null, or when the delete
            // count is not 1.
            Toast.makeText(this, R.string.delete_fail, Toast.LENGTH_SHORT).show();
        } catch (Exception e)
        {
            // A thrown exception also shows the failure toast, and it is printed.
            Toast.makeText(this, R.string.delete_fail, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void createCenterTitle()
    {
        // The activity title comes from the local_group string resource.
        super.createCenterTitle(getString(R.string.local_group));
    }

    @Override
    protected void registerRequestHandler()
    {

    }

    @Override
    public boolean handlePushMsg(List<MpMsgHis> msgs)
    {
        // Push messages are not handled here; false is returned for every batch.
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
            // The row's view type, supplied by the adapter, picks the layout: type 0 gets one red
            // delete button, and type 1 gets a grey edit button followed by a red delete button.
            switch (menu.getViewType())
            {
                case 0:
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
                    break;

                case 1:
                    // create "edit" item
                    SwipeMenuItem editNameItem = new SwipeMenuItem(
                            getApplicationContext());
                    // set item background
                    editNameItem.setBackground(new ColorDrawable(Color.parseColor("#cccccc")));
                    // set item width
                    editNameItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
                    // set a icon
                    editNameItem.setIcon(R.drawable.contact_edit);
                    // add to menu
                    menu.addMenuItem(editNameItem);

                    // create "delete" item
                    SwipeMenuItem delNItem = new SwipeMenuItem(
                            getApplicationContext());
                    // set item background
                    delNItem.setBackground(new ColorDrawable(Color.parseColor("#ff3b30")));
                    // set item width
                    delNItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
                    // set a icon
                    delNItem.setIcon(R.drawable.contact_delete);
                    // add to menu
                    menu.addMenuItem(delNItem);
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // menu_add supplies item_add, which onOptionsItemSelected maps to the add dialog.
        getMenuInflater().inflate(R.menu.menu_add, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.item_add)
        {
            showAddDialog();
        }

        // The default handling still runs after the add dialog is shown.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a rename dialog for the group at position; the current name is shown as the input
     * hint, and input is capped at 10 characters.
     */
    protected void showEditDialog(final int position)
    {
        if (data != null)
        {
            final MyContactTagItem item = data.get(position);
            if (item != null && !TextUtils.isEmpty(item.tagName))
            {
                final CommonDialog dialog = new CommonDialog(this);
                dialog.setTitle(getString(R.string.modify_group));
                dialog.setHint(getString(R.string.group_name_length_limit));
                dialog.setEtInputHint(item.tagName);
                dialog.setEtInputMaxLen(10);
                dialog.setEtInputVisible(true);

                dialog.setOnBtnClickListener(new CommonDialog.OnBtnClickListener()
                {
                    @Override
                    public void onLeftBtnClick(View view)
                    {
                        dialog.closeDialog();
                    }

                    @Override
                    public void onRightBtnClick(View view)
                    {
                        String newName = dialog.getEtInputText();
                        // An empty name and an unchanged name are both rejected with a toast, and
                        // the dialog stays open for another try.
                        if (TextUtils.isEmpty(newName))
                        {
                            Toast.makeText(LocalGroupActivity.this, R.string.group_name_no_empty, Toast.LENGTH_SHORT).show();
                        }
                        else if (newName.equals(item.tagName))
                        {
                            Toast.makeText(LocalGroupActivity.this, R.string.group_name_no_same_old, Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            // The dialog is closed before any database work, so later failures
                            // show only as a toast.
                            dialog.closeDialog();

                            try
                            {
                                if (mpContactTagDao != null)
                                {
                                    Map<String, Object> paramMap = new HashMap<String, Object>();
                                    paramMap.put("TAG_NAME", newName.replaceAll("'", "''"));
                                    paramMap.put("OWNER_USER_ID", userId);

                                    // Looks for an existing tag with the new name (apostrophes
                                    // doubled) for this owner, so names stay unique per user.
                                    List<MpContactTags> mpContactTagses = mpContactTagDao.queryForFieldValues(paramMap);
                                    if (mpContactTagses != null && mpContactTagses.size() > 0)
                                    { // 群名称已存在
                                        Toast.makeText(LocalGroupActivity.this, R.string.group_name_exist, Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        // The members' TAGS_NAME is rewritten before the tag row,
                                        // because members are matched to a group by name alone. If
                                        // this throws, the RuntimeException is caught below and
                                        // shows modify_fail.
                                        updateContactsTagName(item.tagName, newName);
                                        // A fresh object carrying the item's ids and the new name
                                        // is passed to update; which column identifies the row is
                                        // decided by the MpContactTags mapping.
                                        MpContactTags mpContactTags = new MpContactTags();
                                        mpContactTags.tagName = newName;
                                        mpContactTags.ownerUserId = item.ownerUserId;
                                        mpContactTags.tagId = item.tagId;
                                        mpContactTags.clientId = item.clientId;
                                        mpContactTagDao.update(mpContactTags);
                                        // Reloading rebuilds names and member counts from the
                                        // database.
                                        initData("");
                                        Toast.makeText(LocalGroupActivity.this, R.string.modify_success, Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else
                                {
                                    // With no DAO the rename is reported as failed, but the DAO is
                                    // fetched through the DAO manager so that a later attempt can
                                    // use it.
                                    mpContactTagDao = VPClient.getInstance().getDaoManager().getDao(MpContactTags.class);
                                    Toast.makeText(LocalGroupActivity.this, R.string.modify_fail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                Toast.makeText(LocalGroupActivity.this, R.string.modify_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                dialog.showDialog();
            }
        }
    }

    // 更改联系人中的tag名称
    protected void updateContactsTagName(String oldName, String newName)
    {
        try
        {
            Dao<MpContactsV, Integer> mpContactDao = VPClient.getDao(MpContactsV.class);
            if (mpContactDao != null)
            {
                List<MpContactsV> mpContacts = mpContactDao.queryBuilder()
                        .where()
                        .eq("CONTACT_TYPE", "USER")
                        .and()
                        .eq("CONTAT_STATUS", "A")
                        .and()
                        .eq("TAGS_NAME", oldName == null ? null : oldName.replace("'", "''"))
                        .query();
                if (mpContacts != null && mpContacts.size() > 0)
                {
                    for (MpContactsV mpContact : mpContacts)
                    {
                        mpContact.tagsName = newName;
                        mpContactDao.createOrUpdate(mpContact);
                    }
                }
            }

        } catch (SQLException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Same dialog as the rename, with a fixed hint; only emptiness is checked before the database
     * lookup for a duplicate name.
     */
    private void showAddDialog()
    {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle(getString(R.string.add_group));
        dialog.setHint(getString(R.string.group_name_length_limit));
        dialog.setEtInputHint(getString(R.string.input_group_name));
        dialog.setEtInputMaxLen(10);
        dialog.setEtInputVisible(true);

        dialog.setOnBtnClickListener(new CommonDialog.OnBtnClickListener()
        {
            @Override
            public void onLeftBtnClick(View view)
            {
                dialog.closeDialog();
            }

            @Override
            public void onRightBtnClick(View view)
            {
                String tagName = dialog.getEtInputText();
                if (TextUtils.isEmpty(tagName))
                {
                    Toast.makeText(LocalGroupActivity.this, R.string.group_name_no_empty, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Closed before the insert, so duplicate or failure results only reach the
                    // user as toasts.
                    dialog.closeDialog();

                    try
                    {
                        if (mpContactTagDao != null)
                        {
                            Map<String, Object> paramMap = new HashMap<String, Object>();
                            paramMap.put("TAG_NAME", tagName.replaceAll("'", "''"));
                            paramMap.put("OWNER_USER_ID", userId);

                            // Same duplicate check as the rename: tag name with apostrophes
                            // doubled plus the owner id.
                            List<MpContactTags> mpContactTagses = mpContactTagDao.queryForFieldValues(paramMap);
                            if (mpContactTagses != null && mpContactTagses.size() > 0)
                            { // 群名称已存在
                                Toast.makeText(LocalGroupActivity.this, R.string.group_name_exist, Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                MpContactTags tags = new MpContactTags();
                                // The name is stored as typed; only the lookup uses the doubled
                                // apostrophes.
                                tags.tagName = tagName;
                                tags.ownerUserId = userId;
                                // tagId is one above the highest TAG_ID stored, so it is free
                                // after deletes too.
                                tags.tagId = mpContactTagDao.queryRawValue("select max(TAG_ID) from MP_CONTACT_TAGS") + 1;
                                // Each new tag gets a random UUID string as its client id.
                                tags.clientId = UUID.randomUUID().toString();
                                mpContactTagDao.create(tags);
                                // Reloading makes the new group appear in the list with its member
                                // count.
                                initData("");
                            }
                        }
                        else
                        {
                            // As in the rename, a missing DAO is fetched again for the next
                            // attempt, and this attempt reports add_fail.
                            mpContactTagDao = VPClient.getInstance().getDaoManager().getDao(MpContactTags.class);
                            Toast.makeText(LocalGroupActivity.this, R.string.add_fail, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(LocalGroupActivity.this, R.string.add_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        dialog.showDialog();
    }

    /**
     * Code EVENT_BUS_CODE_lOCAL_GROUP_UPDATE is posted by LocalGroupListActivity.delete after a
     * member is removed. Reloading refreshes the member counts.
     */
    @Subscribe
    public void localGroupUpdate(ContactEvent event)
    {
        // Other event codes are ignored.
        if (event.getCode() == Constant.EVENT_BUS_CODE_lOCAL_GROUP_UPDATE)
        { // 本地群成员变动
            initData("");
        }
    }
}
