/*
 * Shows the current user's active USER-type contacts from the local ORMLite database as a
 * checkable list, optionally with the user at the top. Each checked row is stored in the host's
 * child map under its contactSourceId. The base class's search and delete-button callbacks set or
 * clear one search term in tabs and re-run getContacts. Pull-to-refresh re-runs it with the same
 * term. After each load it refreshes the adapter and the empty-state image, and also the right
 * menu when the page is visible.
 */
package com.dorlaria.contact.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.contact.utils.CharacterParser;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 从好友（本地联系人）中选择。选中项以 contactSourceId（用户 id）为键放入宿主的 childMap
 */
public class TagContactFragment extends TagAbstractFragment {

    public TagContactFragment() {
    }

    /**
     * @param addMySelf 列表中是否加入当前用户自己
     */
    public TagContactFragment(boolean addMySelf) {
        // The flag goes in the arguments Bundle, so it survives the framework recreating the
        // fragment through the no-arg constructor. getContacts reads it back with a default of
        // false.
        Bundle bundle = new Bundle();
        bundle.putBoolean("addMySelf", addMySelf);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The search panel stays hidden until search() shows it; deleteBtn hides it again.
        scanTreeView.hidePanel();
        // 数据都在本地，下拉只重新读取
        scanTreeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // search() stores the current term as the only entry of tabs, so empty tabs means
                // no filter.
                getContacts(tabs.isEmpty() ? "" : String.valueOf(tabs.get(0)));
                // The query above runs synchronously, so completion is signalled right after it.
                onRefreshOrLoadCompelte();
            }
        });
        getContacts("");
        return view;
    }

    /**
     * 读取当前用户的有效好友，token 非空时按名称模糊匹配
     */
    protected void getContacts(String token) {
        // Because data is cleared first, a failure partway through leaves only the rows added
        // before it, and the empty-state image reflects that.
        data.clear();
        try {
            long userId = VPClient.getUserId();
            Dao<MpContactsV, Integer> dao = VPClient.getDao(MpContactsV.class);
            Where<MpContactsV, Integer> where = dao.queryBuilder().where()
                    .eq("OWNER_ID", userId).and().eq("CONTACT_TYPE", "USER").and().eq("CONTAT_STATUS", "A");
            // SelectArg binds the pattern as a query parameter; the token "li" becomes "%li%".
            if (!TextUtils.isEmpty(token)) {
                where.and().like("CONTACT_NAME", new SelectArg("%" + token + "%"));
            }
            List<MpContactsV> contacts = where.query();
            // Sorting happens before the self row and de-duplication. The self row therefore
            // always comes first, and among rows sharing a source id the first in pinyin order is
            // kept.
            sortByPinyin(contacts);
            boolean addMySelf = getArguments() != null && getArguments().getBoolean("addMySelf", false);
            MpUsers me = VPClient.getInstance().getCurrentUser();
            // The self row needs the flag, a current user, and either no filter or a userName
            // containing the token as a plain substring.
            if (addMySelf && me != null && (TextUtils.isEmpty(token) || (me.userName != null && me.userName.contains(token)))) {
                // contactId and contactSourceId are both set to the user id, so selection keys
                // this row the same way as real contacts.
                MpContactsV self = new MpContactsV();
                self.contactId = me.userId;
                self.contactSourceId = me.userId;
                self.contactName = me.userName;
                self.contactAvatar = me.avatar;
                self.contactType = "USER";
                data.add(self);
            }
            // 同一用户可能有多行（不同标签），只保留一行
            Set<Long> ids = new HashSet<>();
            if (contacts != null) {
                for (MpContactsV c : contacts) {
                    // Non-positive ids and the user's own id are skipped, so the user appears only
                    // through the synthetic row. HashSet.add returns false for a repeat, which
                    // drops a second row for the same user under another tag.
                    if (c.contactSourceId > 0 && c.contactSourceId != userId && ids.add(c.contactSourceId)) {
                        data.add(c);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both views are null-checked, so a load does not fail when they have not been set up.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (imgNoData != null) {
            imgNoData.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
        }
        // Only the page the user sees updates the right menu.
        if (getUserVisibleHint()) {
            showRightMenu(needShowRightMenu(), isSelectAll());
        }
    }

    /**
     * 按名称拼音排序
     */
    private void sortByPinyin(List<MpContactsV> contacts) {
        if (contacts == null) {
            return;
        }
        // The comparator converts both names on every comparison, so the cost scales with
        // comparisons times name length. A null name converts to "" and sorts first.
        final CharacterParser parser = new CharacterParser();
        Collections.sort(contacts, new Comparator<MpContactsV>() {
            @Override
            public int compare(MpContactsV o1, MpContactsV o2) {
                // Names compare by spelling; for example "li" < "wang" < "zhang".
                return parser.getSelling(o1.contactName).compareTo(parser.getSelling(o2.contactName));
            }
        });
    }

    @Override
    public void search(String text) {
        // tabs holds at most one term, so a new search replaces the previous one.
        tabs.clear();
        tabs.add(text);
        scanTreeView.showPanel();
        scanTreeView.initTabColumn();
        getContacts(text);
    }

    @Override
    public void deleteBtn() {
        tabs.clear();
        scanTreeView.hidePanel();
        // Clearing the search box and querying with "" restores the full list.
        clearEditSearch();
        getContacts("");
    }

    @Override
    public List<Object> columnData() {
        return tabs;
    }

    @Override
    public String getColumnName(int index) {
        // A null tabs list or an index past the end yields "" instead of throwing.
        return tabs == null || index >= tabs.size() ? "" : String.valueOf(tabs.get(index));
    }

    @Override
    public void onColumnClick(int position, Object v) {
    }

    @Override
    protected void selectAll() {
        // Selects each listed contact, passing false for every item, then calls notifyRefreshUI
        // once at the end.
        for (Object obj : data) {
            if (obj instanceof MpContactsV) {
                MpContactsV contact = (MpContactsV) obj;
                // childIdExist also checks the selected employees and contacts, so a user already
                // picked through another source is not added again.
                if (getChildMap() != null && !childIdExist(contact.contactSourceId, getSelectedEmp(), getSelectedContact(), getChildMap())) {
                    addSelectChildItem(contact.contactSourceId, contact, false);
                }
            }
        }
        notifyRefreshUI();
    }

    @Override
    protected void cancleSelectAll() {
        for (Object obj : data) {
            if (obj instanceof MpContactsV) {
                MpContactsV contact = (MpContactsV) obj;
                // Only entries in the child map are removed; selections held by getSelectedEmp or
                // getSelectedContact stay.
                if (getChildMap() != null && getChildMap().containsKey(contact.contactSourceId)) {
                    removeSelectChildItem(contact.contactSourceId, contact, false);
                }
            }
        }
        notifyRefreshUI();
    }

    @Override
    protected boolean isSelectAll() {
        // An empty list never counts as all selected.
        if (data.isEmpty()) {
            return false;
        }
        for (Object obj : data) {
            if (obj instanceof MpContactsV
                    && !childIdExist(((MpContactsV) obj).contactSourceId, getSelectedEmp(), getSelectedContact(), getChildMap())) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected boolean needShowRightMenu() {
        for (Object obj : data) {
            if (obj instanceof MpContactsV
                    && !childIdExist(((MpContactsV) obj).contactSourceId, getSelectedEmp(), getSelectedContact(), null)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCheckBoxClick(CheckBox checkBox) {
        Object obj = checkBox.getTag();
        if (obj instanceof MpContactsV) {
            MpContactsV contact = (MpContactsV) obj;
            if (checkBox.isChecked()) {
                addSelectChildItem(contact.contactSourceId, contact, true);
                // After a check, select-all is recomputed; after an uncheck it is necessarily
                // false.
                showRightMenu(true, isSelectAll());
            } else {
                removeSelectChildItem(contact.contactSourceId, contact, true);
                showRightMenu(true, false);
            }
        }
    }

    @Override
    protected void registerRequestHandler() {
    }

    /**
     * Push messages are not handled here; returning false reports that.
     */
    @Override
    public boolean handlePushMsg(List<MpMsgHis> msg) {
        return false;
    }
}
