/*
 * Browses the signed-in user's contact tags from the local database and lets the user pick
 * contacts filed under one tag. The tag list shows each tag with a count of its contacts; tapping
 * a tag pushes it onto tabs and lists that tag's contacts, and a text search filters either the
 * tag names or, after a tag, its contacts by name. The tabs list is a trail of tag items and
 * search strings that onColumnClick and search read back to choose the query. Checking contacts
 * adds them to the shared selection map, and the right menu state is recomputed from data after
 * changes. No server requests are made and pull-to-refresh only stops the spinner.
 */
package com.dorlaria.contact.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.j256.ormlite.dao.Dao;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpContactTags;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.contact.beans.MyContactTagItem;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：查找群组中标签中好友
 */
public class TagLocalGroupFragment extends TagAbstractFragment implements AdapterView.OnItemClickListener {

    /**
     * Both DAOs are looked up only while still null, so later queries reuse the same instances.
     */
    private Dao<MpContactsV, Integer> mpContactsDao;
    private Dao<MpContactTags, Integer> mpContactTagDao;
    /**
     * Name of the tag last tapped in the list; search uses it to filter that tag's contacts.
     */
    private String tagName;	

    public static TagLocalGroupFragment getInstance() {
        TagLocalGroupFragment localGroupFragment = new TagLocalGroupFragment();
        return localGroupFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        scanTreeView.hidePanel();
        scanTreeView.setOnItemClickListener(this);
        scanTreeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // No data is reloaded here; a pull only ends the refresh indicator.
                onRefreshOrLoadCompelte();
            }
        });
        // 默认获取标签
        getContactTags("");
        showRightMenu(false, false);
        return view;
    }

    /**
     * 获得本地联系人标签
     */
    private void getContactTags(String token) {
        try {
            // 清空数据
            if(data != null){
                data.clear();
            }
            if (mpContactsDao == null) {
                mpContactsDao = VPClient.getDao(MpContactsV.class);
            }
            if (mpContactTagDao == null) {
                mpContactTagDao = VPClient.getDao(MpContactTags.class);
            }
            // 获得标签
            if (mpContactTagDao != null) {
                List<MpContactTags> contactTags = null;
                // An empty token lists every tag owned by the user; otherwise tag names are
                // matched as a substring, so "fam" finds "family".
                if (TextUtils.isEmpty(token)) {
                    contactTags = mpContactTagDao.queryForEq("OWNER_USER_ID", VPClient.getUserId());
                } else {
                    String searchToken = token.replaceAll("'", "''");
                    contactTags = mpContactTagDao.queryBuilder().where().eq("OWNER_USER_ID", VPClient.getUserId()).and().like("TAG_NAME", "%" + searchToken + "%").query();
                }
                if (contactTags != null && contactTags.size() > 0 && mpContactsDao != null) {
                    for (MpContactTags contactTag : contactTags) {
                        // Tags with an empty name are skipped. For each other tag, contacts with
                        // the same owner and an equal TAGS_NAME are fetched and only their number
                        // is kept as num, 0 when the query returns null.
                        if(! TextUtils.isEmpty(contactTag.tagName)){
                            Map<String, Object> paramMap = new HashMap<String, Object>();
                            paramMap.put("OWNER_ID", VPClient.getUserId());
                            paramMap.put("TAGS_NAME", contactTag.tagName.replaceAll("'", "''"));
                            List<MpContactsV> list = mpContactsDao.queryForFieldValues(paramMap);
                            MyContactTagItem tag = new MyContactTagItem();
                            tag.tagName = contactTag.tagName;
                            if(list == null){
                                tag.num = 0;
                            } else {
                                tag.num = list.size();
                            }
                            tag.clientId = contactTag.clientId;
                            tag.ownerUserId = contactTag.ownerUserId;
                            data.add(tag);                        
                        }
                    }
                }
            }
            // 刷新适配器
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        } catch (SQLException e) {
            // On a database error the trace is printed and data keeps whatever rows were added
            // before the failure.
            e.printStackTrace();
        }
    }

    @Override
    protected void registerRequestHandler() {

    }

    @Override
    public boolean handlePushMsg(List<MpMsgHis> mpS) {

        return false;
    }

    @Override
    protected void cancleSelectAll() {
        // Only MpContactsV rows are touched, so on the tag list this does nothing; each contact
        // present in the child map is removed and the UI is refreshed once after the loop.
        if (data != null && data.size() > 0) {
            for (Object obj : data) {
                if (obj != null && obj instanceof MpContactsV) {
                    MpContactsV contact = (MpContactsV) obj;
                    if (getChildMap() != null && getChildMap().containsKey(contact.contactSourceId)) {
                        removeSelectChildItem(contact.contactSourceId, contact, false);
                    }
                }
            }
            notifyRefreshUI();
        }
    }

    @Override
    protected void selectAll() {
        if (data != null && data.size() > 0) {
            for (Object obj : data) {
                if (obj != null && obj instanceof MpContactsV) {
                    MpContactsV contact = (MpContactsV) obj;
                    // A contact is added only if it is neither in the child map nor found by
                    // childIdExist among the selected ids, so repeating select-all adds no
                    // duplicates.
                    if (getChildMap() != null && !getChildMap().containsKey(contact.contactSourceId) && !childIdExist(contact.contactSourceId, null, getSelectedContact(), getChildMap())) {
                        addSelectChildItem(contact.contactSourceId, contact, false);
                    }
                }
            }
            notifyRefreshUI();
        }
    }

    @Override
    public List<Object> columnData() {
        return tabs;
    }

    @Override
    public String getColumnName(int index) {
        // Tag items show their tagName and search strings show as typed; any other entry, a null
        // entry or an empty tabs list gives an empty name.
        if (tabs != null && tabs.size() > 0) {
            Object obj = tabs.get(index);
            if(obj != null){
                if (obj instanceof MyContactTagItem) {
                    MyContactTagItem item = (MyContactTagItem) obj;
                    if(item != null){
                        if (TextUtils.isEmpty(item.tagName)) {
                            return "";
                        } else {
                            return item.tagName;
                        }
                    }
                } else if(obj instanceof String){
                    return String.valueOf(obj);
                }
            }
        }
        return "";
    }

    @Override
    public void onColumnClick(int positon, Object data) {
        // 根据点击的位置和条目信息,添加搜索词信息
        if (tabs != null && tabs.size() > 0) {
            // Example: with tabs [tag family, "ann"], clicking index 1 lists family contacts whose
            // name contains ann and clicking index 0 lists all family contacts; a string at index
            // 0 reruns the tag search with that text.
            Object object = tabs.get(positon);
            if (object instanceof String) {
                if(positon == 0){
                    getContactTags(String.valueOf(object));
                } else if(tabs.get(positon - 1) instanceof MyContactTagItem){
                    MyContactTagItem item = (MyContactTagItem) tabs.get(positon - 1);
                    getContactByTag(item.tagName, String.valueOf(object));
                }
            } else if(object instanceof MyContactTagItem){
                MyContactTagItem item = (MyContactTagItem) object;
                getContactByTag(item.tagName, "");
            }
        }
    }

    @Override
    public void deleteBtn() {
        // 清除所有的标签信息和搜索数据
        if(tabs != null){
            tabs.clear();
        }
        // Returns to the starting state: empty trail and search box, hidden panel and menu, and
        // the full tag list.
        clearEditSearch();
        scanTreeView.hidePanel();
        showRightMenu(false, false);
        // 刷新view
        getContactTags("");
    }

    @Override
    public void search(String text) {
        if (tabs != null) {
            // 显示搜索面板
            scanTreeView.showPanel();
            // A trailing search string is replaced rather than stacked, so at most one string
            // follows the last tag: searching "bo" after "ann" turns [family, "ann"] into [family,
            // "bo"].
            if (tabs.size() > 0) {
                Object obj = tabs.get(tabs.size() - 1);
                if (obj instanceof String) {
                    tabs.remove(tabs.size() - 1);
                }
                // TOKEN加进去
                tabs.add(text);
            } else {
                tabs.add(text);
            }
            // 刷新tab列。。。
            scanTreeView.initTabColumn();

            // A single tab means no tag is open, so the text filters tag names; a string right
            // after a tag filters that tag's contacts, using the tagName stored at the last tap.
            Object lastObj = tabs.get(tabs.size() - 1);
            // 查询标签
            if (tabs.size() == 1) {
                getContactTags(text);
            } else if (tabs.size() > 1) {
                Object lastSecondOjb = tabs.get(tabs.size() - 2);
                // 最后添加的是token,而且token的上一个是标签,责根据标签和最后的token搜索联系人
                if (lastObj instanceof String) {
                    if (lastSecondOjb instanceof MyContactTagItem) {
                        getContactByTag(tagName, text);
                    }
                } else if (lastObj instanceof MpContactTags){// 查询标签列表
                    getContactTags(text);
                }
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only tag rows respond to taps; contact rows are chosen through their check boxes.
        Object obj = parent.getItemAtPosition(position);
        if (obj != null) {
            if (obj instanceof MyContactTagItem) {                                                         // 点击标签查看其联系人
                MyContactTagItem tagItem = (MyContactTagItem) obj;
                if (tagItem != null) {
                    tabs.add(tagItem);
                    // 显示搜索条
                    if (scanTreeView != null) {
                        scanTreeView.showPanel();
                        scanTreeView.initTabColumn();
                    }
                    tagName = tagItem.tagName;
                    getContactByTag(tagItem.tagName, "");
                }
            }

        }
    }

    private void getContactByTag(String token, String searchToken) {
        try {
            // Both queries match TAGS_NAME exactly for the current owner; with search text,
            // CONTACT_NAME must also contain it.
            data.clear();
            if (mpContactsDao == null) {
                mpContactsDao = VPClient.getDao(MpContactsV.class);
            }
            List<MpContactsV> contacts = null;
            if (TextUtils.isEmpty(searchToken)) {
                contacts = mpContactsDao.queryBuilder().where().eq("OWNER_ID", VPClient.getUserId()).and().eq("TAGS_NAME", token.replaceAll("'", "''")).query();
            } else {
                contacts = mpContactsDao.queryBuilder().where().eq("OWNER_ID", VPClient.getUserId()).and().eq("TAGS_NAME", token.replaceAll("'", "''")).and().like("CONTACT_NAME", "%" + searchToken.replaceAll("'", "''") + "%").query();
            }
            if (contacts != null && contacts.size() > 0) {
                data.addAll(contacts);
            }
            // 刷新列表
            adapter.notifyDataSetChanged();
            // The right menu is recomputed for the new contact list after the adapter refresh.
            showRightMenu(needShowRightMenu(), isSelectAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCheckBoxClick(CheckBox checkBox) {
        Object obj = checkBox.getTag();
        if (obj != null && obj instanceof MpContactsV) {
            MpContactsV contact = (MpContactsV) obj;
            // Checking recomputes whether every row is now selected; unchecking always clears
            // select-all, since at least this row is no longer chosen.
            if (checkBox.isChecked()) {
                addSelectChildItem(contact.contactSourceId, contact, true);
                showRightMenu(true, isSelectAll());
            } else {
                removeSelectChildItem(contact.contactSourceId, contact, true);
                showRightMenu(true, false);
            }
        }
    }

    @Override
    protected boolean needShowRightMenu() {
        // 是标签列表,不显示
        if(data != null && data.size() > 0){
            // Returns true only for a contact list where nothing is selected yet or some contact
            // with a positive contactSourceId is not found by childIdExist among the selected ids;
            // a tag list or empty data gives false.
            Object obj = data.get(0);
            if(obj instanceof MpContactTags) {
                return false;
            } else if(obj instanceof MpContactsV){
                long[] ids = getSelectedContact();
                if(ids == null || ids.length == 0){
                    return true;
                }
                for (Object object : data) {
                    if (obj instanceof MpContactsV) {
                        MpContactsV contact = (MpContactsV) object;
                        if (contact != null && contact.contactSourceId > 0 && !childIdExist(contact.contactSourceId, null, ids, getChildMap())) {
                            return true;
                        }
                    }
                }
            }                     
        }
        return false;
    }

    @Override
    protected boolean isSelectAll() {
        // False on empty data; otherwise true unless some contact row is absent from both the
        // child map and the selected ids, so a list with no contact rows, such as the tag list,
        // counts as fully selected.
        if (data != null && data.size() > 0) {
            for (Object obj : data) {
                if (obj != null && obj instanceof MpContactsV) {
                    MpContactsV contact = (MpContactsV) obj;
                    if (getChildMap() != null && !getChildMap().containsKey(contact.contactSourceId) && !childIdExist(contact.contactSourceId, null, getSelectedContact(), getChildMap())) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }
}
