/*
 * Runs a local search over contacts (MpContactsV), group chats (MpGroups), public-no entries
 * (MpAppHisV) and chat messages (SearchMsgBean), and shows each category as its own card holding a
 * nested list. Each edit of the search box goes through searchDataFromLocal, which clears the
 * shared data map and posts searchDataRunnable on the activity's Handler. The runnable fills the
 * map through SearchUtil and then sends SEARCH_DATA_FINISH, which hands the map to SearchAdapter.
 * When searchType is -1, each card shows at most SHOW_COUNT hits and a "see more" footer; a footer
 * click starts a new screen with searchType set to one category, which lists that category in
 * full. The child adapters read the outer searchType and SHOW_COUNT to place header and footer
 * rows by position, and item clicks reach the deal*ItemClick methods through the view tags set at
 * bind time.
 */
package com.dorlaria.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.SearchMsgBean;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.beans.gen.MpUserBaseIinfo;
import com.dorlaria.chat.keyboard.util.ITBUtils;
import com.dorlaria.chat.manager.UserBaseInfoManager;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.utils.CommUtil;
import com.dorlaria.mail.widget.PxConvertUtil;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.utils.GroupInfoManager;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.SearchUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity implements OnClickListener {

    protected EditText etSearch;
    protected TextView tvNoData;
    protected ImageView imgSearchClean;
    protected RecyclerView mainRecyclerView;
    /**
     * Created once in initUI around the same map object as data; it only sees a replaced map
     * (after sorting) when refreshData is called from the handler.
     */
    protected SearchAdapter searchAdapter;
    /**
     * These four values serve both as keys of data and as outer view types, so the ascending key
     * order after sorting (0 to 3) puts the cards in the order contacts, group chat, public no,
     * messages.
     */
    public static final int MAIN_ITEM_VIEW_TYPE_CONTACT = 0;
    public static final int MAIN_ITEM_VIEW_TYPE_GROUP_CHAT = 1;
    public static final int MAIN_ITEM_VIEW_TYPE_PUBLIC_NO = 2;
    public static final int MAIN_ITEM_VIEW_TYPE_MSGS = 3;
    /**
     * In global mode each category keeps at most this many hits; groups, public-no and contacts
     * are fetched with a limit one higher, so an extra result shows that more exist and a footer
     * is needed.
     */
    public final int SHOW_COUNT = 3;
    /**
     * Set from the launching intent; -1 searches every category with truncation, and a
     * MAIN_ITEM_VIEW_TYPE_* value searches only that category. The child adapters also read it to
     * decide whether a footer row can appear.
     */
    public int searchType = -1;
    /**
     * Overwritten by every search; the "see more" handlers pass it on so the follow-up screen
     * repeats the same query.
     */
    public String searchKey = "";

    /**
     * Maps a MAIN_ITEM_VIEW_TYPE_* key to that card's rows: an ITEM_VIEW_TYPE_HEAD marker at index
     * 0, then result beans, and in global mode possibly an ITEM_VIEW_TYPE_FOOT marker at the end.
     * Only categories with hits get a key, so an empty map means no results.
     */
    protected Map<Integer, List<Object>> data = new HashMap<>();

    /**
     * Row view types for the nested lists; the head and foot values are also stored as Integer
     * markers in the data lists, and the foot value is used as a click tag to tell a "see more"
     * tap from an item tap.
     */
    public static final int ITEM_VIEW_TYPE_HEAD = 291;    // head
    public static final int ITEM_VIEW_TYPE_NOR = 292;   // context
    public static final int ITEM_VIEW_TYPE_FOOT = 293;  // search more

    /**
     * The what value that tells the handler the data map is ready to show.
     */
    public final int SEARCH_DATA_FINISH = 4660;
    /**
     * Built with no Looper argument inside a field initializer, so it binds to the thread that
     * creates the activity, the main thread; both the search runnable and the finish message run
     * there, in posting order.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCH_DATA_FINISH:
                    // When nothing matched, only the visibility flips: the adapter keeps its
                    // previous map and the list is hidden behind the no-data text.
                    if (data.size() > 0) {
                        mainRecyclerView.setVisibility(View.VISIBLE);
                        tvNoData.setVisibility(View.GONE);
                        searchAdapter.refreshData(data);
                    } else {
                        mainRecyclerView.setVisibility(View.GONE);
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Fills data for the current searchKey and searchType and never clears it first; callers clear
     * the map before posting. Each category is added only when its query returns a non-null,
     * non-empty list, and the run always ends with SEARCH_DATA_FINISH, even if nothing was found.
     */
    public Runnable searchDataRunnable = new Runnable() {
        public void run() {
            if (searchType == -1) { //全局查询
                // Messages are fetched with a limit of 7 and trimmed by hand. With 7 hits the list
                // becomes HEAD, m0, m1, m2, FOOT (5 entries); with 2 hits it is HEAD, m0, m1 and
                // has no footer.
                List<SearchMsgBean> msgBeans = SearchUtil.searchMsgs(searchKey, 5 + 2);
                if (msgBeans != null && msgBeans.size() > 0) {
                    List<Object> list = new ArrayList<>();
                    list.add(ITEM_VIEW_TYPE_HEAD);
                    if (msgBeans.size() <= SHOW_COUNT) {
                        list.addAll(msgBeans);
                    } else {
                        for (int i = 0; i < SHOW_COUNT; i++) {
                            list.add(msgBeans.get(i));
                        }
                        list.add(ITEM_VIEW_TYPE_FOOT);
                    }
                    data.put(MAIN_ITEM_VIEW_TYPE_MSGS, list);
                }

                // Asks for SHOW_COUNT + 1 = 4 groups. If 4 come back, the list HEAD, g0..g3 drops
                // g3 and gets FOOT, giving 5 entries with the footer at index 4, which is the
                // position the child adapters treat as the footer.
                List<MpGroups> groups = SearchUtil.searchGroupsByToken(searchKey, SHOW_COUNT + 1);
                if (groups != null && groups.size() > 0) {
                    List<Object> list = new ArrayList<>();
                    list.add(ITEM_VIEW_TYPE_HEAD);
                    list.addAll(groups);
                    if (groups.size() >= SHOW_COUNT + 1) {
                        list.remove(list.size() - 1);
                        list.add(ITEM_VIEW_TYPE_FOOT);
                    }
                    data.put(MAIN_ITEM_VIEW_TYPE_GROUP_CHAT, list);
                }

                // Same fetch-one-extra and trim rule as the groups block, for public-no entries.
                List<MpAppHisV> apps = SearchUtil.searchPublicNoByToken(searchKey, SHOW_COUNT + 1);
                if (apps != null && apps.size() > 0) {
                    List<Object> list = new ArrayList<>();
                    list.add(ITEM_VIEW_TYPE_HEAD);
                    list.addAll(apps);
                    if (apps.size() >= SHOW_COUNT + 1) {
                        list.remove(list.size() - 1);
                        list.add(ITEM_VIEW_TYPE_FOOT);
                    }
                    data.put(MAIN_ITEM_VIEW_TYPE_PUBLIC_NO, list);
                }

                // Same fetch-one-extra and trim rule, for contacts.
                List<MpContactsV> colleagueBeans = SearchUtil.searchColleages(searchKey, SHOW_COUNT + 1);
                if (colleagueBeans != null && colleagueBeans.size() > 0) {
                    List<Object> list = new ArrayList<>();
                    list.add(ITEM_VIEW_TYPE_HEAD);
                    list.addAll(colleagueBeans);
                    if (colleagueBeans.size() >= SHOW_COUNT + 1) {
                        list.remove(list.size() - 1);
                        list.add(ITEM_VIEW_TYPE_FOOT);
                    }
                    data.put(MAIN_ITEM_VIEW_TYPE_CONTACT, list);
                }
                // A HashMap's iteration order is not by key, and SearchAdapter maps row positions
                // to keys by iteration order, so the map is replaced by a TreeMap copy to make the
                // cards appear in ascending key order.
                if (!data.isEmpty()) {
                    data = sortMapByKey(data);
                }
            } else if (searchType == MAIN_ITEM_VIEW_TYPE_CONTACT) {
                // Single-category mode passes -1 where global mode passes a count, and it adds no
                // footer, so the list is the header followed by every returned hit; with only one
                // key present, no sorting is needed.
                List<MpContactsV> colleagueBeans = SearchUtil.searchColleages(searchKey, -1);
                if (colleagueBeans != null && colleagueBeans.size() > 0) {
                    List<Object> list = new ArrayList<>();
                    list.add(ITEM_VIEW_TYPE_HEAD);
                    list.addAll(colleagueBeans);
                    data.put(MAIN_ITEM_VIEW_TYPE_CONTACT, list);
                }
            } else if (searchType == MAIN_ITEM_VIEW_TYPE_MSGS) {
                List<SearchMsgBean> msgBeans = SearchUtil.searchMsgs(searchKey, -1);
                if (msgBeans != null && msgBeans.size() > 0) {
                    List<Object> list = new ArrayList<>();
                    list.add(ITEM_VIEW_TYPE_HEAD);
                    list.addAll(msgBeans);
                    data.put(MAIN_ITEM_VIEW_TYPE_MSGS, list);
                }
            } else if (searchType == MAIN_ITEM_VIEW_TYPE_GROUP_CHAT) {
                List<MpGroups> groups = SearchUtil.searchGroupsByToken(searchKey, -1);
                if (groups != null && groups.size() > 0) {
                    List<Object> list = new ArrayList<>();
                    list.add(ITEM_VIEW_TYPE_HEAD);
                    list.addAll(groups);
                    data.put(MAIN_ITEM_VIEW_TYPE_GROUP_CHAT, list);
                }
            } else if (searchType == MAIN_ITEM_VIEW_TYPE_PUBLIC_NO) {
                List<MpAppHisV> apps = SearchUtil.searchPublicNoByToken(searchKey, -1);
                if (apps != null && apps.size() > 0) {
                    List<Object> list = new ArrayList<>();
                    list.add(ITEM_VIEW_TYPE_HEAD);
                    list.addAll(apps);
                    data.put(MAIN_ITEM_VIEW_TYPE_PUBLIC_NO, list);
                }
            }
            // Sent even when no branch added anything, so the handler can switch to the no-data
            // view.
            handler.sendEmptyMessage(SEARCH_DATA_FINISH);
        }
    };


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initIntent();
        setContentView();
        initUI();
    }

    /**
     * This screen registers no request handlers.
     */
    @Override
    protected void registerRequestHandler() {

    }

    /**
     * Reads the category and query that the "see more" handlers put in the intent; with no intent
     * the defaults of -1 and an empty string stay in place.
     */
    protected void initIntent() {
        final Intent intent = getIntent();
        if (intent != null) {
            // A missing extra falls back to -1, the global mode.
            searchType = intent.getIntExtra("searchType", -1);
            searchKey = intent.getStringExtra("searchKey");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("searchType", searchType);
            outState.putString("searchKey", searchKey);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            searchType = savedInstanceState.getInt("searchType", -1);
            searchKey = savedInstanceState.getString("searchKey", "");
        }
    }

    /**
     * Sets the layout, then takes the first child of the platform content frame so it can be
     * marked to fit system windows.
     */
    protected void setContentView() {
        setContentView(R.layout.activity_search_all);
        View child = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // setFitsSystemWindows exists only from API 14, hence the version check.
        if (child != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            child.setFitsSystemWindows(true);
        }
    }

    /**
     * Opens the soft keyboard through CommUtil 200 ms after the call, posted on the search box;
     * nothing happens if initUI has not yet set etSearch.
     */
    protected void checkSyncOrgStateState() {
        if (etSearch != null) {
            //延时弹出输入法
            etSearch.postDelayed(new Runnable() {
                public void run() {
                    CommUtil.toggleSoftInput(SearchActivity.this);
                }
            }, 200);
        }
    }

    /**
     * Binds the views, wires the text watcher that drives searching, and attaches SearchAdapter
     * with a vertical LinearLayoutManager.
     */
    protected void initUI() {
        tvNoData = ((TextView) findViewById(R.id.tv_no_data));
        findViewById(R.id.tv_cancle).setOnClickListener(this);
        imgSearchClean = ((ImageView) findViewById(R.id.img_search_clean));
        imgSearchClean.setVisibility(View.GONE);
        imgSearchClean.setOnClickListener(this);
        etSearch = (EditText) findViewById(R.id.edit_content);
        etSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Each finished edit clears the results, shows the clear icon only when there is text,
            // and starts a new search; an empty string leads to the no-data state instead of a
            // query.
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                data.clear();
                if (TextUtils.isEmpty(content)) {
                    imgSearchClean.setVisibility(View.GONE);
                } else {
                    imgSearchClean.setVisibility(View.VISIBLE);
                }
                searchDataFromLocal(content);
            }
        });
        mainRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mainRecyclerView.setHasFixedSize(true);
        // The adapter shares the same map instance, so clearing data also empties what the adapter
        // counts until the next refresh.
        searchAdapter = new SearchAdapter(this, data);
        mainRecyclerView.setAdapter(searchAdapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mainRecyclerView.setLayoutManager(layoutManager);
        mainRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // setText fires afterTextChanged, so a query passed in the intent is searched at once;
        // setSelection puts the cursor after the last character.
        if (!TextUtils.isEmpty(searchKey)) {
            etSearch.setText(searchKey);
            etSearch.setSelection(searchKey.length());
        }
    }

    /**
     * Entry point for every search: stores the query, empties the shared map, then either queues
     * the runnable or, for empty input, goes straight to the finish message.
     */
    protected void searchDataFromLocal(String searchContent) {
        this.searchKey = searchContent;
        data.clear();
        if (!TextUtils.isEmpty(searchContent)) {
            // Removing any runnable still queued before posting keeps a fast burst of edits down
            // to one pending search.
            handler.removeCallbacks(searchDataRunnable);
            handler.post(searchDataRunnable);
        } else {
            handler.sendEmptyMessage(SEARCH_DATA_FINISH);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<Integer, List<Object>> sortMapByKey(Map<Integer, List<Object>> oriMap) {
        if (oriMap == null || oriMap.isEmpty()) {
            return oriMap;
        }
        Map<Integer, List<Object>> sortedMap = new TreeMap<>(new MapKeyComparator());
        sortedMap.putAll(oriMap);
        return sortedMap;
    }

    /**
     * Outer adapter with one row per category in the map. Each row holds a nested RecyclerView
     * that is driven by one of four child adapters, and each child adapter is kept across binds.
     */
    class SearchAdapter extends RecyclerView.Adapter<SearchViewHolder> {
        private Context mContext;
        private Map<Integer, List<Object>> data;
        private LayoutInflater inflater;
        /**
         * Created on the first bind of their category and reused afterwards; later binds only swap
         * in the new list through refreshData.
         */
        private ContactAdapter contactAdapter;
        private MsgsAdapter msgsAdapter;
        private GroupsAdapter groupsAdapter;
        private PublicNoAdapter publicNoAdapter;

        public SearchAdapter(Context context, Map<Integer, List<Object>> data) {
            this.mContext = context;
            this.data = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // One row per category key, so the count is between 0 and 4.
            return data == null ? 0 : data.size();
        }

        @Override
        public SearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = null;

            if (viewType == MAIN_ITEM_VIEW_TYPE_CONTACT || viewType == MAIN_ITEM_VIEW_TYPE_MSGS
                    || viewType == MAIN_ITEM_VIEW_TYPE_GROUP_CHAT || viewType == MAIN_ITEM_VIEW_TYPE_PUBLIC_NO) {
                view = inflater.inflate(R.layout.item_search, null, false);
            }
            return new SearchViewHolder(view, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            int pos = 0;
            Set<Integer> sets = data.keySet();
            for (Integer type : sets) {
                if (pos == position) {
                    return type;
                }
                pos = pos + 1;
            }
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(SearchViewHolder viewHolder, int pos) {
            final int viewType = getItemViewType(pos); // pos为 0 1 2...
            if (viewType == MAIN_ITEM_VIEW_TYPE_CONTACT) {
                List<Object> list = data.get(viewType);
                if (list != null && list.size() > 0) {
                    if (contactAdapter == null) {
                        contactAdapter = new ContactAdapter(mContext, list);
                        contactAdapter.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dealColleagueItemClick(v, MAIN_ITEM_VIEW_TYPE_CONTACT);
                            }
                        });
                        viewHolder.contactRecyclerView.setAdapter(contactAdapter);
                        viewHolder.contactRecyclerView.setHasFixedSize(true);
                        viewHolder.contactRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                        viewHolder.contactRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    } else {
                        contactAdapter.refreshData(list);
                    }
                }
            } else if (viewType == MAIN_ITEM_VIEW_TYPE_MSGS) {
                List<Object> list = data.get(viewType);
                if (list != null && list.size() > 0) {
                    if (msgsAdapter == null) {
                        msgsAdapter = new MsgsAdapter(mContext, list);
                        msgsAdapter.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dealMsgItemClick(v);
                            }
                        });
                        viewHolder.msgRecyclerView.setAdapter(msgsAdapter);
                        viewHolder.msgRecyclerView.setHasFixedSize(true);
                        viewHolder.msgRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                        viewHolder.msgRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    } else {
                        msgsAdapter.refreshData(list);
                    }
                }
            } else if (viewType == MAIN_ITEM_VIEW_TYPE_GROUP_CHAT) {
                List<Object> list = data.get(viewType);
                if (list != null && list.size() > 0) {
                    if (groupsAdapter == null) {
                        groupsAdapter = new GroupsAdapter(mContext, list);
                        groupsAdapter.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dealGroupsItemClick(v);
                            }
                        });
                        viewHolder.groupsRecyclerView.setAdapter(groupsAdapter);
                        viewHolder.groupsRecyclerView.setHasFixedSize(true);
                        viewHolder.groupsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                        viewHolder.groupsRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    } else {
                        groupsAdapter.refreshData(list);
                    }
                }
            } else if (viewType == MAIN_ITEM_VIEW_TYPE_PUBLIC_NO) {
                List<Object> list = data.get(viewType);
                if (list != null && list.size() > 0) {
                    if (publicNoAdapter == null) {
                        publicNoAdapter = new PublicNoAdapter(mContext, list);
                        publicNoAdapter.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dealPublicNoItemClick(v);
                            }
                        });
                        viewHolder.publicNoRecyclerView.setAdapter(publicNoAdapter);
                        viewHolder.publicNoRecyclerView.setHasFixedSize(true);
                        viewHolder.publicNoRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                        viewHolder.publicNoRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    } else {
                        publicNoAdapter.refreshData(list);
                    }
                }
            }
        }

        /**
         * A tag holding the foot Integer opens a new SearchActivity limited to public-no entries;
         * an MpAppHisV tag opens the service-number screen through an implicit intent.
         */
        protected void dealPublicNoItemClick(View v) {
            if (v != null && v.getTag() != null) {
                Object obj = v.getTag();
                if (obj instanceof Integer) { //查看更多
                    if (Integer.parseInt(obj.toString()) == ITEM_VIEW_TYPE_FOOT) { //查看更多
                        // The current intent is reused, so any other extras it carries go along,
                        // while searchType and searchKey are overwritten.
                        Intent intent = getIntent();
                        if (intent == null) {
                            intent = new Intent();
                        }
                        intent.setClass(SearchActivity.this, SearchActivity.class);
                        intent.putExtra("searchType", MAIN_ITEM_VIEW_TYPE_PUBLIC_NO);
                        intent.putExtra("searchKey", searchKey);
                        startActivity(intent);
                    }
                } else if (obj instanceof MpAppHisV) {
                    MpAppHisV app = ((MpAppHisV) obj);
                    // The screen is opened only when both ids are positive and the name is not
                    // empty; otherwise the tap does nothing.
                    if (app.appId > 0 && app.appHisId > 0 && !TextUtils.isEmpty(app.appName)) {
                        final Intent serviceIntent = new Intent();
                        serviceIntent.setAction(ActionConstans.ACTION_SERVICENO);
                        serviceIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        serviceIntent.putExtra("id", app.appId);
                        serviceIntent.putExtra("appHisId", app.appHisId);
                        serviceIntent.putExtra("name", app.appName);
                        startActivity(serviceIntent);
                    }
                }
            }
        }

        /**
         * A foot tag opens SearchActivity limited to group chats; an MpGroups tag opens the group
         * chat screen for that group.
         */
        protected void dealGroupsItemClick(View v) {
            if (v != null) {
                Object obj = v.getTag();
                if (obj != null) {
                    if (obj instanceof Integer) { //查看更多
                        if (Integer.parseInt(obj.toString()) == ITEM_VIEW_TYPE_FOOT) { //查看更多
                            Intent intent = getIntent();
                            if (intent == null) {
                                intent = new Intent();
                            }
                            intent.setClass(SearchActivity.this, SearchActivity.class);
                            intent.putExtra("searchType", MAIN_ITEM_VIEW_TYPE_GROUP_CHAT);
                            intent.putExtra("searchKey", searchKey);
                            startActivity(intent);
                        }
                    } else if (obj instanceof MpGroups) {
                        MpGroups group = ((MpGroups) obj);
                        if (group.groupId > 0 && !TextUtils.isEmpty(group.groupName)) {
                            // The chat screen class is looked up by the "GROUP" module type, then
                            // opened with the group's id and name as extras.
                            Class<?> clz = VPIMClient.getInstance().getChatMouduleTypeManager().getActivity("GROUP");
                            toActivity(clz, 0, "id", group.groupId, "name", group.groupName);
                        }
                    }
                }
            }
        }

        /**
         * A foot tag opens SearchActivity limited to messages; a SearchMsgBean tag opens
         * SearchMsgListActivity with the query and the whole bean in a Bundle.
         */
        protected void dealMsgItemClick(View v) {
            if (v != null && v.getTag() != null) {
                Object obj = v.getTag();
                if (obj instanceof Integer) { //查看更多
                    if (Integer.parseInt(obj.toString()) == ITEM_VIEW_TYPE_FOOT) { //查看更多
                        // Goes through the BaseActivity helper with key/value extras rather than
                        // reusing the current intent as the other footer handlers do.
                        toActivity(SearchActivity.class, 0, "searchType", MAIN_ITEM_VIEW_TYPE_MSGS, "searchKey", searchKey);
                    }
                } else if (obj instanceof SearchMsgBean) {
                    SearchMsgBean searchMsgBean = ((SearchMsgBean) obj);
                    Intent intent = new Intent(SearchActivity.this, SearchMsgListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("searchKey", searchKey);
                    bundle.putSerializable("searchMsgBean", searchMsgBean);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }

        /**
         * A foot tag opens SearchContactActivity, passing the given searchType; an MpContactsV tag
         * stores the contact's name and avatar and then opens a single chat.
         */
        protected void dealColleagueItemClick(View v, int searchType) {
            if (v != null) {
                Object obj = v.getTag();
                if (obj != null) {
                    if (obj instanceof Integer) { //查看更多
                        if (Integer.parseInt(obj.toString()) == ITEM_VIEW_TYPE_FOOT) { //查看更多
                            Intent intent = getIntent();
                            if (intent == null) {
                                intent = new Intent();
                            }
                            // Contact "see more" goes to a separate activity, not back to
                            // SearchActivity.
                            intent.setClass(SearchActivity.this, SearchContactActivity.class);
                            intent.putExtra("searchType", searchType);
                            intent.putExtra("searchKey", searchKey);
                            startActivity(intent);
                        }
                    } else if (obj instanceof MpContactsV) {
                        MpContactsV colleageBean = ((MpContactsV) obj);
                        // The contact's base info is written before the id and name check, so this
                        // happens even when the chat is not opened.
                        updateUserBaseInfo(colleageBean);
                        if (colleageBean.contactSourceId > 0 && !TextUtils.isEmpty(colleageBean.contactName)) {
                            Class<?> clz = VPIMClient.getInstance().getChatMouduleTypeManager().getActivity("SINGLE");
                            toActivity(clz, 0, "id", colleageBean.contactSourceId, "name", colleageBean.contactName);
                        }
                    }
                }
            }
        }

        /**
         * Replaces the map reference and redraws every row; the handler calls this after the
         * runnable may have swapped data for a sorted copy.
         */
        public void refreshData(Map<Integer, List<Object>> data) {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Holder for a category row; only the field that matches its view type is set, and it points
     * at the row's single nested list.
     */
    class SearchViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView msgRecyclerView;
        public RecyclerView groupsRecyclerView;
        public RecyclerView contactRecyclerView;
        public RecyclerView tagRecyclerView;
        public RecyclerView publicNoRecyclerView;

        public SearchViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == MAIN_ITEM_VIEW_TYPE_CONTACT) {
                contactRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            } else if (viewType == MAIN_ITEM_VIEW_TYPE_MSGS) {
                msgRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            } else if (viewType == MAIN_ITEM_VIEW_TYPE_GROUP_CHAT) {
                groupsRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            } else if (viewType == MAIN_ITEM_VIEW_TYPE_PUBLIC_NO) {
                publicNoRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            }
        }
    }

    /**
     * Child adapter for message hits. It draws a header, rows showing the conversation partner or
     * group with a message count, and in global mode a footer.
     */
    class MsgsAdapter extends RecyclerView.Adapter<MsgsViewHolder> {
        private Context mContext;
        private List<Object> data;
        private LayoutInflater inflater;
        private OnClickListener onClickListener;
        /**
         * Used to turn user ids and group ids from each hit into a display name and avatar at bind
         * time.
         */
        private UserBaseInfoManager userBaseInfoManager;
        private GroupInfoManager groupInfoManager;

        public MsgsAdapter(Context context, List<Object> data) {
            this.mContext = context;
            this.data = data;
            inflater = LayoutInflater.from(context);
            userBaseInfoManager = VPClient.getInstance().getUserInfoManager();
            groupInfoManager = new GroupInfoManager();
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public MsgsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = null;
            if (viewType == ITEM_VIEW_TYPE_HEAD) {
                view = inflater.inflate(R.layout.item_search_item_head, null, false);
            } else if (viewType == ITEM_VIEW_TYPE_FOOT) {
                view = inflater.inflate(R.layout.item_search_item_foot, null, false);
            } else if (viewType == ITEM_VIEW_TYPE_NOR) {
                view = inflater.inflate(R.layout.item_search_item_msgs, null, false);
            }
            return new MsgsViewHolder(view, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            if (searchType == -1) {
                if (position == 0) {
                    return ITEM_VIEW_TYPE_HEAD;
                } else if (position == SHOW_COUNT + 1) {
                    return ITEM_VIEW_TYPE_FOOT;
                } else {
                    return ITEM_VIEW_TYPE_NOR;
                }
            } else if (searchType == MAIN_ITEM_VIEW_TYPE_MSGS) {
                if (position == 0) {
                    return ITEM_VIEW_TYPE_HEAD;
                } else {
                    return ITEM_VIEW_TYPE_NOR;
                }
            }
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(MsgsViewHolder viewHolder, int pos) {
            int viewType = getItemViewType(pos);
            if (viewType == ITEM_VIEW_TYPE_HEAD) {
                viewHolder.tvHead.setText(R.string.chat_msg);
            } else if (viewType == ITEM_VIEW_TYPE_FOOT) {
                viewHolder.rlFoot.setVisibility(View.VISIBLE);
                viewHolder.tvFoot.setText(R.string.see_more_chat_msgs);
                if (onClickListener != null) {
                    viewHolder.rlFoot.setTag(ITEM_VIEW_TYPE_FOOT);
                    viewHolder.rlFoot.setOnClickListener(onClickListener);
                }
            } else if (viewType == ITEM_VIEW_TYPE_NOR) {
                Object obj = data.get(pos);
                if (obj != null && obj instanceof SearchMsgBean) {
                    final SearchMsgBean item = (SearchMsgBean) obj;
                    // Single chats show the other side of the conversation; group hits show the
                    // group's name and avatar, falling back to the default group image.
                    if (item.moduleType.equalsIgnoreCase("SINGLE")) {
                        String name = "";
                        String avatar = "";
                        // If the current user sent the message, the name and avatar come from the
                        // receiver; otherwise they come from the sender.
                        if (item.fromId == VPClient.getUserId()) {
                            name = userBaseInfoManager.getName(item.toId);
                            avatar = userBaseInfoManager.getAvatar(item.toId);
                        } else {
                            name = userBaseInfoManager.getName(item.fromId);
                            avatar = userBaseInfoManager.getAvatar(item.fromId);
                        }
                        viewHolder.tvName.setText(TextUtils.isEmpty(name) ? "" : name);
                        if (!TextUtils.isEmpty(avatar)) {
                            ImageLoaderUtils.loadAvatar(mContext, viewHolder.imgAvatar, avatar);
                        } else {
                            viewHolder.imgAvatar.setImageResource(R.drawable.default_avatar);
                        }
                        viewHolder.tvMsgCount.setText(getString(R.string.msg_count, item.msgCount));
                    } else if (item.moduleType.equalsIgnoreCase("GROUP")) {
                        String name = groupInfoManager.getGroupName(item.groupId);
                        String avatar = groupInfoManager.getGroupAvatar(item.groupId);
                        viewHolder.tvName.setText(TextUtils.isEmpty(name) ? "" : name);
                        if (!TextUtils.isEmpty(avatar)) {
                            ImageLoaderUtils.loadImage(mContext, viewHolder.imgAvatar, avatar, R.drawable.default_group);
                        } else {
                            viewHolder.imgAvatar.setImageResource(R.drawable.default_group);
                        }
                        viewHolder.tvMsgCount.setText(getString(R.string.msg_count, item.msgCount));
                    }
                    // The click target is the info layout, not the whole row, and it carries the
                    // bean for dealMsgItemClick.
                    if (onClickListener != null) {
                        viewHolder.llInfo.setTag(item);
                        viewHolder.llInfo.setOnClickListener(onClickListener);
                    }
                }
            }
        }

        public void setOnClickListener(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        public void refreshData(List<Object> data) {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the views of one message-list row; which fields are set depends on the view type
     * passed in, and the rest stay null.
     */
    class MsgsViewHolder extends RecyclerView.ViewHolder {

        public TextView tvHead;
        public LinearLayout llInfo;
        public ImageView imgAvatar;
        public TextView tvName;
        public TextView tvMsgCount;
        public RelativeLayout rlFoot;
        public TextView tvFoot;

        public MsgsViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == ITEM_VIEW_TYPE_HEAD) {
                tvHead = (TextView) itemView.findViewById(R.id.tv_head);
            } else if (viewType == ITEM_VIEW_TYPE_NOR) {
                llInfo = (LinearLayout) itemView.findViewById(R.id.ll_info);
                imgAvatar = (ImageView) itemView.findViewById(R.id.img_avatar);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
                tvMsgCount = (TextView) itemView.findViewById(R.id.tv_msg_count);
            } else if (viewType == ITEM_VIEW_TYPE_FOOT) {
                rlFoot = ((RelativeLayout) itemView.findViewById(R.id.rl_foot));
                tvFoot = ((TextView) itemView.findViewById(R.id.tv_foot));
            }
        }
    }

    /**
     * Child adapter for group-chat hits: header, rows with the group name and avatar, and in
     * global mode a "see more" footer.
     */
    class GroupsAdapter extends RecyclerView.Adapter<RearchViewHolder> {
        private Context mContext;
        private List<Object> data;
        private LayoutInflater inflater;
        private OnClickListener onClickListener;

        public GroupsAdapter(Context context, List<Object> data) {
            this.mContext = context;
            this.data = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = null;
            if (viewType == ITEM_VIEW_TYPE_HEAD) {
                view = inflater.inflate(R.layout.item_search_item_head, null, false);
            } else if (viewType == ITEM_VIEW_TYPE_FOOT) {
                view = inflater.inflate(R.layout.item_search_item_foot, null, false);
            } else if (viewType == ITEM_VIEW_TYPE_NOR) {
                view = inflater.inflate(R.layout.item_search_item_content, null, false);
            }
            return new RearchViewHolder(view, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            if (searchType == -1) {
                if (position == 0) {
                    return ITEM_VIEW_TYPE_HEAD;
                } else if (position == SHOW_COUNT + 1) {
                    return ITEM_VIEW_TYPE_FOOT;
                } else {
                    return ITEM_VIEW_TYPE_NOR;
                }
            } else if (searchType == MAIN_ITEM_VIEW_TYPE_GROUP_CHAT) {
                if (position == 0) {
                    return ITEM_VIEW_TYPE_HEAD;
                } else {
                    return ITEM_VIEW_TYPE_NOR;
                }
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public void onBindViewHolder(RearchViewHolder viewHolder, int pos) {
            int viewType = getItemViewType(pos);
            if (viewType == ITEM_VIEW_TYPE_HEAD) {
                viewHolder.tvHead.setText(R.string.group_chat);
            } else if (viewType == ITEM_VIEW_TYPE_FOOT) {
                viewHolder.rlFoot.setVisibility(View.VISIBLE);
                viewHolder.tvFoot.setText(R.string.see_more_group_chat);
                if (onClickListener != null) {
                    viewHolder.rlFoot.setTag(ITEM_VIEW_TYPE_FOOT);
                    viewHolder.rlFoot.setOnClickListener(onClickListener);
                }
            } else if (viewType == ITEM_VIEW_TYPE_NOR) {
                Object obj = data.get(pos);
                if (obj != null && obj instanceof MpGroups) {
                    final MpGroups item = (MpGroups) obj;
                    viewHolder.tvName.setText(TextUtils.isEmpty(item.groupName) ? "" : item.groupName);
                    if (!TextUtils.isEmpty(item.groupAvatar)) {
                        ImageLoaderUtils.loadImage(mContext, viewHolder.imgAvatar, item.groupAvatar, R.drawable.default_group);
                    } else {
                        viewHolder.imgAvatar.setImageResource(R.drawable.default_group);
                    }
                    if (onClickListener != null) {
                        viewHolder.llInfo.setTag(item);
                        viewHolder.llInfo.setOnClickListener(onClickListener);
                    }
                }
            }
            // The last row first gets new params with a 200 px bottom margin, and the check that
            // follows at once replaces that with 20 dp, so 20 dp is the result. Other rows are
            // reset to 0 because a recycled holder may still carry the margin from when it was
            // last.
            if (pos == getItemCount() - 1) {

                ViewGroup.MarginLayoutParams l = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                l.setMargins(0, 0, 0, 200);
                viewHolder.itemView.setLayoutParams(l);

                if (viewHolder.itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) viewHolder.itemView.getLayoutParams();
                    p.setMargins(0, 0, 0, PxConvertUtil.dp2px(mContext, 20f));
                    viewHolder.itemView.requestLayout();
                }
            } else if (viewHolder.itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) viewHolder.itemView.getLayoutParams()).setMargins(0, 0, 0, 0);
                viewHolder.itemView.requestLayout();
            }
        }

        public void setOnClickListener(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        public void refreshData(List<Object> data) {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Child adapter for public-no hits: header, rows with the app name and logo, and in global
     * mode a "see more" footer.
     */
    class PublicNoAdapter extends RecyclerView.Adapter<RearchViewHolder> {
        private Context mContext;
        private List<Object> data;
        private LayoutInflater inflater;
        private OnClickListener onClickListener;

        public PublicNoAdapter(Context context, List<Object> data) {
            this.mContext = context;
            this.data = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = null;
            if (viewType == ITEM_VIEW_TYPE_HEAD) {
                view = inflater.inflate(R.layout.item_search_item_head, null, false);
            } else if (viewType == ITEM_VIEW_TYPE_FOOT) {
                view = inflater.inflate(R.layout.item_search_item_foot, null, false);
            } else if (viewType == ITEM_VIEW_TYPE_NOR) {
                view = inflater.inflate(R.layout.item_search_item_content, null, false);
            }
            return new RearchViewHolder(view, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            if (searchType == -1) {
                if (position == 0) {
                    return ITEM_VIEW_TYPE_HEAD;
                } else if (position == SHOW_COUNT + 1) {
                    return ITEM_VIEW_TYPE_FOOT;
                } else {
                    return ITEM_VIEW_TYPE_NOR;
                }
            } else if (searchType == MAIN_ITEM_VIEW_TYPE_PUBLIC_NO) {
                if (position == 0) {
                    return ITEM_VIEW_TYPE_HEAD;
                } else {
                    return ITEM_VIEW_TYPE_NOR;
                }
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public void onBindViewHolder(RearchViewHolder viewHolder, int pos) {
            int viewType = getItemViewType(pos);
            if (viewType == ITEM_VIEW_TYPE_HEAD) {
                viewHolder.tvHead.setText(R.string.cvte_public_no);
            } else if (viewType == ITEM_VIEW_TYPE_FOOT) {
                viewHolder.rlFoot.setVisibility(View.VISIBLE);
                viewHolder.tvFoot.setText(R.string.see_more_public_no);
                if (onClickListener != null) {
                    viewHolder.rlFoot.setTag(ITEM_VIEW_TYPE_FOOT);
                    viewHolder.rlFoot.setOnClickListener(onClickListener);
                }
            } else if (viewType == ITEM_VIEW_TYPE_NOR) {
                Object obj = data.get(pos);
                if (obj != null && obj instanceof MpAppHisV) {
                    final MpAppHisV item = (MpAppHisV) obj;
                    viewHolder.tvName.setText(TextUtils.isEmpty(item.appName) ? "" : item.appName);
                    if (!TextUtils.isEmpty(item.appLogo)) {
                        // The launcher icon is both the placeholder while the logo loads and the
                        // image used when no logo URL is set.
                        ImageLoaderUtils.loadImage(mContext, viewHolder.imgAvatar, item.appLogo, R.drawable.ic_launcher);
                    } else {
                        viewHolder.imgAvatar.setImageResource(R.drawable.ic_launcher);
                    }
                    if (onClickListener != null) {
                        viewHolder.llInfo.setTag(item);
                        viewHolder.llInfo.setOnClickListener(onClickListener);
                    }
                }
            }
        }

        public void setOnClickListener(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        public void refreshData(List<Object> data) {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Child adapter for contact hits: header, rows with the contact's name and avatar, and in
     * global mode a "see more" footer.
     */
    class ContactAdapter extends RecyclerView.Adapter<RearchViewHolder> {
        private Context mContext;
        private List<Object> data;
        private LayoutInflater inflater;
        private OnClickListener onClickListener;

        public ContactAdapter(Context context, List<Object> data) {
            this.mContext = context;
            this.data = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = null;
            if (viewType == ITEM_VIEW_TYPE_HEAD) {
                view = inflater.inflate(R.layout.item_search_item_head, null, false);
            } else if (viewType == ITEM_VIEW_TYPE_FOOT) {
                view = inflater.inflate(R.layout.item_search_item_foot, null, false);
            } else if (viewType == ITEM_VIEW_TYPE_NOR) {
                view = inflater.inflate(R.layout.item_search_item_content, null, false);
            }
            return new RearchViewHolder(view, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            if (searchType == -1) {
                if (position == 0) {
                    return ITEM_VIEW_TYPE_HEAD;
                } else if (position == SHOW_COUNT + 1) {
                    return ITEM_VIEW_TYPE_FOOT;
                } else {
                    return ITEM_VIEW_TYPE_NOR;
                }
            } else if (searchType == MAIN_ITEM_VIEW_TYPE_CONTACT) {
                if (position == 0) {
                    return ITEM_VIEW_TYPE_HEAD;
                } else {
                    return ITEM_VIEW_TYPE_NOR;
                }
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public void onBindViewHolder(RearchViewHolder viewHolder, int pos) {
            int viewType = getItemViewType(pos);
            if (viewType == ITEM_VIEW_TYPE_HEAD) {
                viewHolder.tvHead.setText(R.string.contact_tip);
            } else if (viewType == ITEM_VIEW_TYPE_FOOT) {
                viewHolder.rlFoot.setVisibility(View.VISIBLE);
                viewHolder.tvFoot.setText(R.string.see_more_contact);
                if (onClickListener != null) {
                    viewHolder.rlFoot.setTag(ITEM_VIEW_TYPE_FOOT);
                    viewHolder.rlFoot.setOnClickListener(onClickListener);
                }
            } else if (viewType == ITEM_VIEW_TYPE_NOR) {
                Object obj = data.get(pos);
                if (obj != null && obj instanceof MpContactsV) {
                    final MpContactsV item = (MpContactsV) obj;
                    viewHolder.tvName.setText(TextUtils.isEmpty(item.contactName) ? "" : item.contactName);
                    if (!TextUtils.isEmpty(item.contactAvatar)) {
                        ImageLoaderUtils.loadAvatar(mContext, viewHolder.imgAvatar, item.contactAvatar);
                    } else {
                        viewHolder.imgAvatar.setImageResource(R.drawable.default_avatar);
                    }
                    if (onClickListener != null) {
                        viewHolder.llInfo.setTag(item);
                        viewHolder.llInfo.setOnClickListener(onClickListener);
                    }
                }
            }

            // The spacer is a plain 200 px view found again by its string tag, so adding it twice
            // is avoided. It is removed from rows that are no longer last, because recycled
            // holders may still contain it.
            View lastEmptyView = viewHolder.itemView.findViewWithTag("lastEmptyView");
            if (pos == getItemCount() - 1) {
                if (lastEmptyView == null) {
                    lastEmptyView = new View(mContext);
                    lastEmptyView.setTag("lastEmptyView");
                    // Adding the spacer casts the item root to ViewGroup, so every layout bound
                    // here must have a ViewGroup root.
                    lastEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,200));
                    ((ViewGroup)viewHolder.itemView).addView(lastEmptyView);
                }
            } else if (lastEmptyView != null) {
                ((ViewGroup) viewHolder.itemView).removeView(lastEmptyView);
            }
        }

        public void setOnClickListener(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        public void refreshData(List<Object> data) {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Holder shared by the group, public-no and contact adapters; the view type decides which of
     * the header, item or footer widgets are looked up.
     */
    class RearchViewHolder extends RecyclerView.ViewHolder {

        public TextView tvHead;
        public LinearLayout llInfo;
        public ImageView imgAvatar;
        public ImageView imgPhone;
        public TextView tvName;
        public RelativeLayout rlFoot;
        public TextView tvFoot;

        public RearchViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == ITEM_VIEW_TYPE_HEAD) {
                tvHead = ((TextView) itemView.findViewById(R.id.tv_head));
            } else if (viewType == ITEM_VIEW_TYPE_NOR) {
                llInfo = (LinearLayout) itemView.findViewById(R.id.ll_info);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
                imgAvatar = (ImageView) itemView.findViewById(R.id.img_avatar);
                imgPhone = (ImageView) itemView.findViewById(R.id.img_phone);
            } else if (viewType == ITEM_VIEW_TYPE_FOOT) {
                rlFoot = ((RelativeLayout) itemView.findViewById(R.id.rl_foot));
                tvFoot = ((TextView) itemView.findViewById(R.id.tv_foot));
            }
        }
    }

    /**
     * Copies the contact's avatar, source id and name into a user info record and passes it to the
     * user info manager, so later name and avatar lookups by that id can find them.
     */
    protected void updateUserBaseInfo(MpContactsV colleageBean) {
        MpUserBaseIinfo userBaseInfo = new MpUserBaseIinfo();
        userBaseInfo.avatar = colleageBean.contactAvatar;
        userBaseInfo.userId = colleageBean.contactSourceId;
        userBaseInfo.userName = colleageBean.contactName;
        VPClient.getInstance().getUserInfoManager().updateUserBaseInfo(userBaseInfo);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancle) {
            ITBUtils.closeSoftKeyboard(this);
            // Finishing is delayed by 300 ms after the call to close the keyboard.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 300);
        } else if (v.getId() == R.id.img_search_clean) {
            // Clearing the text already runs the watcher, which starts the empty-search path; the
            // explicit clear and refresh that follow also empty the adapter, which the
            // empty-result branch of the handler does not do.
            etSearch.setText("");
            imgSearchClean.setVisibility(View.GONE);
            if (data != null) {
                data.clear();
            }
            searchAdapter.refreshData(data);
        }
    }

    /**
     * Makes the search box focusable and focused, and opens the keyboard on a delay only in global
     * mode.
     */
    private void toggleSoftInput() {
        if (etSearch != null) {
            etSearch.setFocusable(true);
            etSearch.setFocusableInTouchMode(true);
            etSearch.requestFocus();
        }
        if (searchType == -1) {
            checkSyncOrgStateState();
        }
    }

    /**
     * Orders integer keys ascending by natural order; the TreeMap in sortMapByKey uses it to fix
     * the card order.
     */
    class MapKeyComparator implements Comparator<Integer> {
        public int compare(Integer key1, Integer key2) {
            return key1.compareTo(key2);
        }
    }
}
