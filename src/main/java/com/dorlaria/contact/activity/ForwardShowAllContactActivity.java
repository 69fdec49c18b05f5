/*
 * Shows a "send to" picker in which the user chooses one target (a recent conversation, a contact
 * or a group) and returns it to the caller as a one-item SelectedModel list under the "contact"
 * extra with RESULT_OK. With no preset keyword, it lists recent conversations from ForwardUtil.
 * When the user submits a keyword, the screen first resolves the user's organisation through
 * request 69 if orgId is unset. It then fetches matching employees from the server and matching
 * groups locally into searchData, which ForwardAllContactSearchAdapter renders. In the mixed view
 * each section is capped at three rows plus a footer; a footer relaunches this activity for that
 * one section with the same key and orgId, and the child's pick is passed straight back up.
 */
package com.dorlaria.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.contact.adapter.ForwardAllContactSearchAdapter;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.contact.utils.CommUtil;
import com.dorlaria.contact.utils.ContactRequestUtil;
import com.dorlaria.contact.utils.ForwardUtil;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ForwardShowAllContactActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Row markers stored as boxed Integers inside each section list of searchData, next to entity
     * objects. HEAD begins a section, and FOOT replaces the last row when a section has more to
     * show.
     */
    public static final int ITEM_VIEW_TYPE_HEAD = 0X123;
    public static final int ITEM_VIEW_TYPE_NOR = 0X124;
    public static final int ITEM_VIEW_TYPE_FOOT = 0X125;

    /**
     * Keys of searchData and values of searchType: contacts use 0 and groups use 1, so sorting by
     * key puts contacts above groups. A negative searchType means the mixed view of both.
     */
    public static final int MAIN_ITEM_VIEW_TYPE_CONTACTS = 0;
    public static final int MAIN_ITEM_VIEW_TYPE_GROUPS = 1;

    /**
     * Number of employee rows kept in the mixed view by convertAndRefreshData. The server page
     * length of 4 is one more than this, which leaves room to decide whether a footer is needed.
     */
    public static final int SHOW_COUNT = 3;

    //顶部视图：最近会话
    public RecyclerView conversationRecyclerView;

    /**
     * Shared by reference with conversationAdapter and filled once by initConversationData, so
     * notifying the adapter is enough to show new entries.
     */
    public List<MpConversationHis> conversationList = new ArrayList<>();

    public ConversationAdapter conversationAdapter;

    protected boolean clear;

    /**
     * Request code for a child instance started by seeMore; only results carrying this code are
     * forwarded in onActivityResult.
     */
    public final int REQUEST_CODE_FORWARD = 18;

    //搜索
    public RecyclerView searchRecyclerView;
    /**
     * Current keyword, set from the intent, the saved state or the search box, and passed on to
     * child instances by seeMore.
     */
    public String searchKey;

    //搜索类型 -1-全部 0-USER 1-GROUP
    protected int searchType = -1;

    /**
     * Section lists keyed by MAIN_ITEM_VIEW_TYPE_*. It starts as a HashMap and is replaced by a
     * key-sorted TreeMap after a mixed search, so code must read the field afresh rather than hold
     * the old reference.
     */
    public Map<Integer, List<Object>> searchData = new HashMap<>();
    public ForwardAllContactSearchAdapter forwardSearchAdapter;

    public TextView tvNoData;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putString("searchKey", searchKey);
            outState.putInt("searchType", searchType);
            outState.putLong("orgId", orgId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            searchKey = savedInstanceState.getString("searchKey", "");
            searchType = savedInstanceState.getInt("searchType", -1);
            orgId = savedInstanceState.getLong("orgId", -1);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must exist before initUI looks up views, and initIntent
        // must set searchKey, searchType and orgId before initUI picks its mode. The adapter built
        // in initUI must also exist before initConversationData notifies it.
        super.onCreate(savedInstanceState);
        setContentView();
        initIntent();
        initUI();
        initConversationData();
    }

    protected void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            searchKey = intent.getStringExtra("searchKey");
            searchType = intent.getIntExtra("searchType", -1);
            orgId = intent.getLongExtra("orgId", -1);
        }
    }

    /**
     * 初始化最近会话数据
     */
    protected void initConversationData() {
        // Recent conversations are loaded only for the plain picker with no preset keyword; an
        // empty or null result goes straight to the no-data view.
        if (TextUtils.isEmpty(searchKey)) {
            List<MpConversationHis> list = ForwardUtil.getConversatoinList();
            if (list != null && list.size() > 0) {
                conversationList.addAll(list);
                conversationAdapter.notifyDataSetChanged();
            } else {
                showNoDataUI();
            }
        }
    }

    /**
     * 查询联系人和群
     *
     * @param key 关键字
     */
    protected void searchDataFromLocal(String key) {
        // Local-only search. An empty key returns to the conversation list; otherwise searchData
        // is rebuilt from scratch for the chosen type.
        if (!TextUtils.isEmpty(key)) {
            searchKey = key;
            searchData.clear();
            if (searchType < 0) {
                // The mixed view passes 4 as the second argument. Example: with four contacts
                // back, the list is HEAD plus four rows; the fourth is removed and FOOT appended,
                // giving HEAD, three contacts, FOOT. With three or fewer, no footer is added.
                List<MpContactsV> listUser = ForwardUtil.getContactList(key, 4);
                if (listUser != null && listUser.size() > 0) {
                    List<Object> list = new ArrayList<>();
                    list.add(ITEM_VIEW_TYPE_HEAD);
                    list.addAll(listUser);
                    if (listUser.size() >= 4) {
                        list.remove(list.size() - 1);
                        list.add(ITEM_VIEW_TYPE_FOOT);
                    }
                    searchData.put(MAIN_ITEM_VIEW_TYPE_CONTACTS, list);
                }
                // Groups follow the same rule under key 1: HEAD, at most three rows, then FOOT
                // when four or more matched.
                List<MpGroups> listGroup = ForwardUtil.getGroupsList(key, 4);
                if (listGroup != null && listGroup.size() > 0) {
                    List<Object> list = new ArrayList<>();
                    list.add(ITEM_VIEW_TYPE_HEAD);
                    list.addAll(listGroup);
                    if (listGroup.size() >= 4) {
                        list.remove(list.size() - 1);
                        list.add(ITEM_VIEW_TYPE_FOOT);
                    }
                    searchData.put(MAIN_ITEM_VIEW_TYPE_GROUPS, list);
                }
                if (!searchData.isEmpty()) {
                    // HashMap iteration order is unspecified, so the map is copied into a TreeMap
                    // to place contacts (0) before groups (1).
                    searchData = sortMapByKey(searchData);
                }
            } else if (searchType == MAIN_ITEM_VIEW_TYPE_CONTACTS) {
                // A single-section view passes -1 and keeps every row, with a header but no
                // footer.
                List<MpContactsV> listUser = ForwardUtil.getContactList(key, -1);
                if (listUser != null && listUser.size() > 0) {
                    List<Object> list = new ArrayList<>();
                    list.add(ITEM_VIEW_TYPE_HEAD);
                    list.addAll(listUser);
                    searchData.put(MAIN_ITEM_VIEW_TYPE_CONTACTS, list);
                }
            } else if (searchType == MAIN_ITEM_VIEW_TYPE_GROUPS) {
                List<MpGroups> listGroup = ForwardUtil.getGroupsList(key, -1);
                if (listGroup != null && listGroup.size() > 0) {
                    List<Object> list = new ArrayList<>();
                    list.add(ITEM_VIEW_TYPE_HEAD);
                    list.addAll(listGroup);
                    searchData.put(MAIN_ITEM_VIEW_TYPE_GROUPS, list);
                }
            }
            // An empty map means neither section matched, so the no-data text replaces both lists.
            if (searchData.size() > 0) {
                showSearchUI();
                forwardSearchAdapter.refreshData(searchData);
            } else {
                showNoDataUI();
            }
        } else {
            showConversationUI();
        }
    }

    /**
     * 对搜索结果按key进行排序
     *
     * @param map
     * @return
     */
    protected Map<Integer, List<Object>> sortMapByKey(Map<Integer, List<Object>> map) {
        // Null or empty input is returned unchanged instead of building an empty TreeMap.
        if (map == null || map.isEmpty()) {
            return map;
        }
        // MapKeyComparator gives plain ascending integer order, so iteration follows key order.
        Map<Integer, List<Object>> sortedMap = new TreeMap<>(new MapKeyComparator());
        sortedMap.putAll(map);
        return sortedMap;
    }

    /**
     * Ascending comparison of boxed keys; in this class searchData only ever holds the keys 0 and
     * 1.
     */
    class MapKeyComparator implements Comparator<Integer> {
        @Override
        public int compare(Integer key1, Integer key2) {
            return key1.compareTo(key2);
        }
    }

    /**
     * 无数据
     */
    protected void showNoDataUI() {
        // Each show method leaves exactly one of the three views visible; this one hides both
        // lists.
        conversationRecyclerView.setVisibility(View.GONE);
        searchRecyclerView.setVisibility(View.GONE);
        tvNoData.setVisibility(View.VISIBLE);
    }

    /**
     * 最近会话界面
     */
    protected void showConversationUI() {
        conversationRecyclerView.setVisibility(View.VISIBLE);
        searchRecyclerView.setVisibility(View.GONE);
        tvNoData.setVisibility(View.GONE);
    }

    /**
     * 搜索界面
     */
    protected void showSearchUI() {
        conversationRecyclerView.setVisibility(View.GONE);
        searchRecyclerView.setVisibility(View.VISIBLE);
        tvNoData.setVisibility(View.GONE);
    }
    
    /**
     * Builds both lists, then picks a mode. With no preset key, or in the mixed type, the search
     * box is wired up and waits for input. Otherwise this is a child instance for one section, so
     * the box is hidden and the search starts right away.
     */
    protected void initUI() {
        //最近会话
        conversationRecyclerView = (RecyclerView) findViewById(R.id.conversation_recycler_view);
        conversationRecyclerView.setHasFixedSize(true);
        LinearLayoutManager conversationLinearLayoutManager = new LinearLayoutManager(this);
        conversationRecyclerView.setLayoutManager(conversationLinearLayoutManager);
        conversationRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter holds the same list object that initConversationData fills later.
        conversationAdapter = new ConversationAdapter(this, conversationList);
        conversationAdapter.setOnClickListener(this);
        conversationRecyclerView.setAdapter(conversationAdapter);

        //搜索结果
        searchRecyclerView = (RecyclerView) findViewById(R.id.search_recycler_view);
        searchRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        searchRecyclerView.setLayoutManager(linearLayoutManager);
        searchRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The search adapter receives the current searchData map; each finished search hands the
        // rebuilt map over through refreshData.
        initSearchAdapter();

        tvNoData = (TextView) findViewById(R.id.tv_no_data);

        // Both a missing keyword and a negative type lead to the interactive search box.
        if (TextUtils.isEmpty(searchKey) || searchType < 0) {
            //搜索输入框
            final EditText etSearch = (EditText) findViewById(R.id.et_search);
            //隐藏虚拟键盘
            CommUtil.hideSoftInputFromWindow(this);

            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Typing does not trigger a search; only clearing the box acts, bringing back
                    // the conversation list.
                    String s1 = s.toString();
                    if (TextUtils.isEmpty(s1)) {
                        showConversationUI();
                    }
                }
            });

            etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Accepts the keyboard's send, done or search action, or a hardware Enter on
                    // key down only, so the up event of the same press does not run the search a
                    // second time.
                    if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                        String key = etSearch.getText().toString().trim();
                        if (TextUtils.isEmpty(key)) {
                            showConversationUI();
                        } else {
                            searchKey = key;
                            // Without a resolved organisation the search waits for the
                            // organisation request; dealOrgs then starts it with the stored
                            // searchKey.
                            if (orgId < 0) {
                                queryUserOrgs();
                            } else {
                                searchDataFromServerAndLocal(searchKey);
                            }
                        }

                        // Every matched action is marked handled, including an empty key that only
                        // switches back to conversations.
                        handled = true;
                    }
                    return handled;
                }
            });
        } else {
            // Child instance from seeMore: the box is hidden, and the preset key and type drive
            // the search immediately.
            findViewById(R.id.rl_search).setVisibility(View.GONE);
            if (orgId < 0) {
                queryUserOrgs();
            } else {
                searchDataFromServerAndLocal(searchKey);
            }
        }
    }

    //初始化搜索adapter
    protected void initSearchAdapter() {
        forwardSearchAdapter = new ForwardAllContactSearchAdapter(this, searchData);
        forwardSearchAdapter.setOnClickListener(this);
        searchRecyclerView.setAdapter(forwardSearchAdapter);
    }

    protected void setContentView() {
        setContentView(R.layout.activity_forward_all_contact);
    }

    @Override
    protected void createCenterTitle() {
        super.createCenterTitle(getString(R.string.send_to));
    }

    @Override
    public void onClick(View v) {
        // This activity is the click listener of both adapters: a row's tag is handed to dealData
        // and a footer's tag to seeMore, and a null tag is ignored.
        if (v.getId() == R.id.ll_item) {
            Object object = v.getTag();
            if (object != null) {
                dealData(object);
            }
        } else if (v.getId() == R.id.rl_foot) {
            Object object = v.getTag();
            if (object != null) {
                seeMore(object);
            }
        }
    }

    //查看更多搜索结果
    protected void seeMore(Object object) {
        // Only an Integer tag is accepted. Its value becomes the child's searchType, so it must be
        // 0 or 1 to reach a single-section branch there. Key and orgId go along, so the child
        // skips the organisation request when orgId is set.
        if (object != null && object instanceof Integer) {
            int type = Integer.parseInt(object.toString());
            Intent intent = new Intent(this, ForwardShowAllContactActivity.class);
            intent.putExtra("searchType", type);
            intent.putExtra("searchKey", searchKey);
            intent.putExtra("orgId", orgId);
            startActivityForResult(intent, REQUEST_CODE_FORWARD);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes a child's selection up unchanged and closes this screen too, so a pick made after
        // a footer tap reaches the original caller in one step. A cancelled child leaves this
        // screen open.
        if (requestCode == REQUEST_CODE_FORWARD && resultCode == RESULT_OK && data != null && data.hasExtra("contact")) {
            List<SelectedModel> selectedModelList = (List<SelectedModel>) data.getSerializableExtra("contact");
            Intent intent = new Intent();
            intent.putExtra("contact", (Serializable) selectedModelList);
            setResult(RESULT_OK, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void dealData(Object object) {
        // Turns a tapped row into a one-item result. Conversation rows take the id and type from
        // the history entry, contact rows use contactSourceId, and group rows are always typed
        // GROUP. Only conversations with a group are checked for an active group; a failed check
        // shows a toast and keeps the screen open.
        if (object != null) {
            List<SelectedModel> selectedModelList = new ArrayList<>();
            SelectedModel selectedModel = new SelectedModel();
            if (object instanceof MpConversationHis) {
                MpConversationHis chat = (MpConversationHis) object;
                selectedModel.setContactId(chat.contactId);
                selectedModel.setType(chat.contactType);
                if (chat.contactType.equalsIgnoreCase("GROUP")) {
                    boolean status = getGroupStatusById(chat.contactId);
                    if (!status) {
                        Toast.makeText(this, R.string.no_group_merber, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            } else if (object instanceof MpContactsV) {
                MpContactsV mpContactsV = (MpContactsV) object;
                selectedModel.setContactId(mpContactsV.contactSourceId);
                selectedModel.setType(mpContactsV.contactType);
            } else if (object instanceof MpGroups) {
                MpGroups mpGroups = (MpGroups) object;
                selectedModel.setContactId(mpGroups.groupId);
                selectedModel.setType("GROUP");
            }
            selectedModelList.add(selectedModel);
            Intent intent = new Intent();
            intent.putExtra("contact", (Serializable) selectedModelList);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 获取群的状态
     */
    protected boolean getGroupStatusById(long groupId) {
        // Reads the group from the local database by id. A missing row, or any status other than A
        // compared without case, counts as inactive.
        boolean isValid = false;
        MpGroups group = (MpGroups) DAOUtils.getEntity(MpGroups.class, groupId);
        if (group != null && "A".equalsIgnoreCase(group.groupStatus)) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Exposes the current mode: -1 for mixed, 0 for contacts only, 1 for groups only.
     */
    public int getSearchType() {
        return searchType;
    }

    // 根据组织架构获取用户
    protected long orgId = -1;
    /**
     * Organisations of type ORG from the last reply to request 69. orgId stays -1 until dealOrgs
     * resolves one from this list.
     */
    protected List<MpOrgs> orgs = new ArrayList<>();

    /**
     * Main search path. Each call clears data and searchData and resets both page objects before
     * requesting, so results never mix with an earlier keyword. An empty key or missing network
     * only hides the mask (the empty key also returns to conversations); otherwise the mask shown
     * below is hidden in each callback.
     */
    private void searchDataFromServerAndLocal(String key) {
        if (TextUtils.isEmpty(key)) {
            hideMask();
            showConversationUI();
        } else if (!NetworkUtils.checkNetAndTip(this, "")) {
            hideMask();
        } else {
            data.clear();
            searchData.clear();
            // The user page starts at zero with length 4, one more than SHOW_COUNT, so
            // convertAndRefreshData can tell whether a footer is needed; no total count is
            // requested.
            page.setBegin(0);
            page.setCurrentPage(0);
            page.setLength(4);
            page.setCount(false);

            // Department paging is sent with the same request, with its own length of 20.
            deptPage.setBegin(0);
            deptPage.setLength(20);
            deptPage.setCount(false);
            showMask();
            if (searchType < 0) {
                // Mixed view: employees come from the server, and groups are added from the local
                // store by settingMpGroupsShowAll.
                ContactRequestUtil.seachDeptAndEmployeeByToken(this, VPClient.getUserId(), orgId, searchKey, page, deptPage, "seachDeptAndEmployeeByToken", new ContactRequestUtil.OnSeachDeptAndEmpListener() {
                    @Override
                    public void onSuccess(List<MpDepartments> depts, List<MpEmployeeUserV> users, Page userPage,
                                          Page deptPage) {
                        // data collects the employee objects, and convertAndRefreshData builds the
                        // contacts section from them. Example: four users back give HEAD, three
                        // contacts, FOOT; two users back give HEAD and two contacts.
                        if (users != null && users.size() > 0) {
                            data.addAll(users);
                        }
                        convertAndRefreshData(data, false);
                        settingMpGroupsShowAll();
                        // Two sections may now be present in HashMap order, so they are sorted to
                        // keep contacts first.
                        if (!searchData.isEmpty()) {
                            searchData = sortMapByKey(searchData);
                        }
                        hideMask();
                        finishUiShow();
                    }

                    @Override
                    public void onFail(String errMsg) {
                        hideMask();
                        // On failure the contacts section is left out, but local groups are still
                        // added, so a network error can still show group matches.
                        if (data != null) {
                            data.clear();
                            settingMpGroupsShowAll();
                            finishUiShow();
                        }
                    }
                });
            } else if (searchType == MAIN_ITEM_VIEW_TYPE_CONTACTS) {
                // A contacts-only view asks for up to 10000 users in one page and keeps all of
                // them, without a footer.
                page.setLength(10000);
                ContactRequestUtil.seachDeptAndEmployeeByToken(this, VPClient.getUserId(), orgId, searchKey, page, deptPage, "seachDeptAndEmployeeByToken", new ContactRequestUtil.OnSeachDeptAndEmpListener() {
                    @Override
                    public void onSuccess(List<MpDepartments> depts, List<MpEmployeeUserV> users, Page userPage, Page deptPage) {
                        if (users != null && users.size() > 0) {
                            data.addAll(users);
                        }
                        convertAndRefreshData(data, true);
                        if (!searchData.isEmpty()) {
                            searchData = sortMapByKey(searchData);
                        }
                        hideMask();
                        finishUiShow();
                    }

                    @Override
                    public void onFail(String errMsg) {
                        // No groups are added on this path, and searchData was cleared earlier, so
                        // a failed request ends in the no-data view.
                        hideMask();
                        if (data != null) {
                            data.clear();
                            finishUiShow();
                        }

                    }
                });
            } else if (searchType == MAIN_ITEM_VIEW_TYPE_GROUPS) {
                // Groups need no server call, so the list is built from the local store at once,
                // with a header and no footer.
                List<MpGroups> listGroup = ForwardUtil.getGroupsList(key, -1);
                if (listGroup != null && listGroup.size() > 0) {
                    List<Object> list = new ArrayList<>();
                    list.add(ITEM_VIEW_TYPE_HEAD);
                    list.addAll(listGroup);
                    searchData.put(MAIN_ITEM_VIEW_TYPE_GROUPS, list);
                }
                hideMask();
                finishUiShow();
            }
        }
    }

    /**
     * Last step of every search path: it shows the results and hands the current map to the
     * adapter, or shows the no-data text if no section was added.
     */
    private void finishUiShow() {
        if (searchData.size() > 0) {
            showSearchUI();
            forwardSearchAdapter.refreshData(searchData);
        } else {
            showNoDataUI();
        }
    }

    private void settingMpGroupsShowAll() {
        // Adds the groups section for the mixed view with the same cap as searchDataFromLocal:
        // four or more matches give HEAD, three groups, FOOT.
        List<MpGroups> listGroup = ForwardUtil.getGroupsList(searchKey, 4);
        if (listGroup != null && listGroup.size() > 0) {
            List<Object> list = new ArrayList<>();
            list.add(ITEM_VIEW_TYPE_HEAD);
            list.addAll(listGroup);
            if (listGroup.size() >= 4) {
                list.remove(list.size() - 1);
                list.add(ITEM_VIEW_TYPE_FOOT);
            }
            searchData.put(MAIN_ITEM_VIEW_TYPE_GROUPS, list);
        }
    }

    /**
     * Converts server employees into MpContactsV rows, the type the local contact search yields,
     * so the adapter and dealData treat both alike. userId fills both contactId and
     * contactSourceId, and the department name goes into remarkName.
     */
    private void convertAndRefreshData(List<Object> user, boolean showAll) {
        List<Object> listEmployee = new ArrayList<>();
        if (user != null && user.size() > 0) {
            listEmployee.add(ITEM_VIEW_TYPE_HEAD);
            // With showAll false the loop stops at index SHOW_COUNT, so at most three entries are
            // examined; an entry that is not an MpEmployeeUserV is skipped but still counts toward
            // that limit.
            for (int i = 0, size = user.size(); i < size && (showAll || i < SHOW_COUNT); i++) {
                Object object = user.get(i);
                if (object instanceof MpEmployeeUserV) {
                    MpContactsV mpContactsV = new MpContactsV();
                    mpContactsV.contactName = ((MpEmployeeUserV) object).userName;
                    mpContactsV.contactId = ((MpEmployeeUserV) object).userId;
                    mpContactsV.contactType = "USER";
                    mpContactsV.contactSourceId = ((MpEmployeeUserV) object).userId;
                    mpContactsV.remarkName = ((MpEmployeeUserV) object).deptName;
                    mpContactsV.contactAvatar = ((MpEmployeeUserV) object).avatar;

                    listEmployee.add(mpContactsV);
                }

            }
            // The footer test uses the raw size, not the number kept: four or more users mean more
            // exist than the three shown.
            if (!showAll && user.size() >= 4) {
                listEmployee.add(ITEM_VIEW_TYPE_FOOT);
            }
            // A section is stored only when users exist, so an empty reply leaves no contacts key
            // at all.
            searchData.put(MAIN_ITEM_VIEW_TYPE_CONTACTS, listEmployee);
        }
    }

    /**
     * Raw employee objects of the current search; cleared at the start of each one.
     */
    protected List<Object> data = new ArrayList<>();
    /**
     * Paging for the employee part of the request; the length is reset to 4 on every search and
     * raised to 10000 for the contacts-only view.
     */
    protected Page page = new Page();
    protected Page deptPage = new Page();


    /****  请求用户组织  *****/
    protected void queryUserOrgs() {
        // Sends request 69 with the current user id. Without network nothing is sent and no mask
        // is shown; the reply comes back through the handlers set in registerRequestHandler.
        if (NetworkUtils.checkNetAndTip(this, "")) {
            showMask();
            VPClient.sendRequest(69,
                    new Object[]{"userId", VPClient.getUserId()});
        }
    }

    public void queryUserOrgsSuccess(HashMap<String, Object> data) {
        // Only a reply with an orgs entry moves on to dealOrgs.
        if (data != null && data.containsKey("orgs")) {
            List<MpOrgs> mpOrgs = (List<MpOrgs>) data.get("orgs");
            dealOrgs(mpOrgs, false);
        }
    }

    public void queryUserOrgsFail(RequestErrorEvent event) {
        hideMask();
        // The server's message is preferred; a null event or empty message falls back to a generic
        // text.
        if (event != null && !TextUtils.isEmpty(event.errMsg)) {
            Toast.makeText(this, event.errMsg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.get_org_fail, Toast.LENGTH_SHORT).show();
        }
    }

    protected void dealOrgs(List<MpOrgs> mpOrgs, boolean isLocal) {
        // Only entries of type ORG, in any case, are kept. With one, its id is used; with several,
        // the current user's org id from VPClient is used; with none, a toast is shown, the mask
        // is hidden and no search runs.
        orgs.clear();
        if (mpOrgs != null && mpOrgs.size() > 0) {
            for (MpOrgs org : mpOrgs) {
                if ("ORG".equalsIgnoreCase(org.orgType)) {
                    orgs.add(org);
                }
            }
        }
        if (orgs == null || orgs.size() <= 0) {
            Toast.makeText(this, R.string.get_org_no_data, Toast.LENGTH_SHORT).show();
            hideMask();
        } else {
            if (orgs.size() == 1) {
                MpOrgs org = orgs.get(0);
                if (org != null) {
                    orgId = org.orgId;
                    searchDataFromServerAndLocal(searchKey);
                }
            } else {
                //如果存在多组织，默认为当前用户所在组织的联系人
                orgId = VPClient.getInstance().getCurrentUserOrgId();
                searchDataFromServerAndLocal(searchKey);
            }
        }
    }

    @Override
    protected void registerRequestHandler() {
        // Maps request id 69, the one queryUserOrgs sends, to the success and failure handlers by
        // name; these strings must stay in step with the public method names above.
        requestCompleteListener.put(69, "queryUserOrgsSuccess");
        requestErrorListener.put(69, "queryUserOrgsFail");
    }

    /**
     * Recent-conversation adapter: position 0 is a fixed "recent chat" label, and position n shows
     * data.get(n - 1).
     */
    class ConversationAdapter extends RecyclerView.Adapter {

        /**
         * These shadow the outer class's constants of the same name inside this adapter and only
         * tell the label row from conversation rows.
         */
        public final static int ITEM_VIEW_TYPE_HEAD = 1;
        public final static int ITEM_VIEW_TYPE_CONTENT = 2;

        private View.OnClickListener onClickListener;

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        private Context context;
        private List<MpConversationHis> data;

        public ConversationAdapter(Context context, List<MpConversationHis> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            if (viewType == ITEM_VIEW_TYPE_HEAD) {
                view = LayoutInflater.from(context).inflate(R.layout.item_forward_label, parent, false);
            } else if (viewType == ITEM_VIEW_TYPE_CONTENT) {
                view = LayoutInflater.from(context).inflate(R.layout.item_forward_conversation, null, false);
            }
            return new ConversationViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder != null && holder instanceof ConversationViewHolder) {
                ConversationViewHolder conversationViewHolder = (ConversationViewHolder) holder;
                if (getItemViewType(position) == ITEM_VIEW_TYPE_HEAD) {
                    conversationViewHolder.tvLabelName.setText(R.string.recent_chat);
                } else if (getItemViewType(position) == ITEM_VIEW_TYPE_CONTENT) {
                    // Shift by one to skip the label row.
                    MpConversationHis chat = data.get(position - 1);
                    if (chat != null) {
                        String name = TextUtils.isEmpty(chat.contactName) ? "" : chat.contactName;
                        conversationViewHolder.tvName.setText(name);
                        // GROUP and USER each get their own placeholder, used both while the image
                        // loads and when no avatar URL exists.
                        if ("GROUP".equalsIgnoreCase(chat.contactType)) {
                            if (!TextUtils.isEmpty(chat.contactAvatar)) {
                                ImageLoaderUtils.loadImage(context, conversationViewHolder.imgAvatar, chat.contactAvatar, R.drawable.default_group);
                            } else {
                                conversationViewHolder.imgAvatar.setImageResource(R.drawable.default_group);
                            }
                        } else if ("USER".equalsIgnoreCase(chat.contactType)) {
                            if (!TextUtils.isEmpty(chat.contactAvatar)) {
                                ImageLoaderUtils.loadImage(context, conversationViewHolder.imgAvatar, chat.contactAvatar, R.drawable.default_avatar);
                            } else {
                                conversationViewHolder.imgAvatar.setImageResource(R.drawable.default_avatar);
                            }
                        }
                        if (onClickListener != null) {
                            // The tag carries the whole history entry, which onClick passes to
                            // dealData.
                            conversationViewHolder.llItem.setTag(chat);
                            conversationViewHolder.llItem.setOnClickListener(onClickListener);
                        }
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? ITEM_VIEW_TYPE_HEAD : ITEM_VIEW_TYPE_CONTENT;
        }

        @Override
        public int getItemCount() {
            // Null data gives zero rows; an empty list still yields one row, the label.
            if (data == null) {
                return 0;
            } else {
                return data.size() + 1;
            }
        }

        /**
         * Each holder looks up only the views of its own row type and leaves the others null, so
         * binding code must check the type first.
         */
        class ConversationViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout llItem;

            public ImageView imgAvatar;

            public TextView tvName;

            public TextView tvLabelName;

            public ConversationViewHolder(View itemView, int viewType) {
                super(itemView);
                if (viewType == ITEM_VIEW_TYPE_HEAD) {
                    tvLabelName = (TextView) itemView.findViewById(R.id.tv_label_name);
                } else if (viewType == ITEM_VIEW_TYPE_CONTENT) {
                    llItem = (LinearLayout) itemView.findViewById(R.id.ll_item);
                    imgAvatar = (ImageView) itemView.findViewById(R.id.img_avatar);
                    tvName = (TextView) itemView.findViewById(R.id.tv_name);
                }

            }
        }
    }

}
