/*
 * Shows the signed-in user's friends as an alphabetically indexed list and keeps that list in step
 * with the server. A refresh reads contacts from the local database into `contacts` and builds the
 * sorted `SortModel` rows in `data`. It then sends request 1 for one page of 20 rows. Each
 * successful page is written to the database, and then either the next page is requested or the
 * list is reloaded locally without syncing. The `page` and `lastSyncTime` fields carry the paging
 * state across these round trips. Tapping an avatar opens a five-entry menu: chat, details, dial
 * through request 67, add to a local group, or delete through request 321.
 */
package com.dorlaria.contact.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.ServiceNoListActivity;
import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.MpContactTags;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.beans.gen.MpUserBaseIinfo;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.activity.ContactGroupChatActivity;
import com.dorlaria.contact.activity.LocalGroupActivity;
import com.dorlaria.contact.activity.NewFriendActivity;
import com.dorlaria.contact.activity.OrgActivity;
import com.dorlaria.contact.activity.SearchFriendActivity;
import com.dorlaria.contact.adapter.ContactAdapter;
import com.dorlaria.contact.beans.SortModel;
import com.dorlaria.contact.event.ContactEvent;
import com.dorlaria.contact.interfaces.IMainFragmentPage;
import com.dorlaria.contact.utils.CharacterParser;
import com.dorlaria.contact.utils.CommUtil;
import com.dorlaria.contact.utils.Constant;
import com.dorlaria.contact.utils.PinyinComparator;
import com.dorlaria.contact.widget.PathMenuWindow;
import com.dorlaria.contact.widget.SideBar;
import com.dorlaria.contact.widget.SwpipeListViewOnScrollListener;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.NetworkUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactFragment extends BaseMainFragment implements View.OnClickListener, AdapterView.OnItemClickListener, IMainFragmentPage {
    protected static final String TAG = "ContactFragment";
    protected Handler handler = new Handler();
    protected TextView contactLetter;
    protected SwipeRefreshLayout contactSwipeRefresh;
    protected ListView contactList;
    protected SideBar contactSideBar;
    protected ContactAdapter contactAdapter;
    protected CharacterParser characterParser;
    protected PinyinComparator pinyinComparator;
    protected long userId;
    protected Page page;
    protected long lastSyncTime;
    /**
     * Menu icons in display order. The index of each icon is the `itemPos` that initMenuItemClick
     * switches on, so the order here and the cases there must stay in step.
     */
    protected int res[] = {R.drawable.contact_circle_menu_single_chat,
            R.drawable.contact_circle_menu_userinfo_detail,
            R.drawable.contact_circle_menu_dial_phone,
            R.drawable.contact_circle_menu_move_local_group,
            R.drawable.contact_circle_menu_delete};
    protected PathMenuWindow wnd;
    protected Dao<MpUsers, Integer> userDao;
    protected Dao<MpContactsV, Integer> contactDao;
    /**
     * Display rows built from `contacts`, sorted by pinyin. The adapter is constructed on this
     * same list instance, so the list is cleared and refilled in place rather than replaced.
     */
    protected List<SortModel> data = new ArrayList<>();
    protected Dao<MpContactTags, Integer> contactTagDao;
    /**
     * Raw contact rows from the last local load. getContactSourceId searches this list to map a
     * list row's contact id to the friend's user id.
     */
    protected List<MpContactsV> contacts = new ArrayList<>();
    protected TextView tvTotal;
    /**
     * User id captured when a delete request is sent, because the success handler receives only
     * the server response and needs to know which contact to remove.
     */
    protected long deleteUserId;
    /**
     * Time in milliseconds of the last accepted refresh, used by refreshListener to throttle.
     */
    protected long lastRefreshTime;
    protected View view;
    /**
     * Set only by getUserDetail, so detail responses (67) are acted on only while this fragment is
     * waiting for one.
     */
    protected boolean isCurrentRequest = false;

    public static BaseMainFragment getInstance() {
        ContactFragment fragment = new ContactFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = VPClient.getUserId();
        // Paging starts at row 0 with pages of 20. syncContactListSuccess advances `begin` by the
        // same 20 and treats a page smaller than 20 as the last one.
        page = new Page();
        page.setBegin(0);
        page.setLength(20);
        // The activity's content root is kept as the parent view that PathMenuWindow receives when
        // the avatar menu is built.
        view = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        // Runs on every creation of the fragment, so the default local groups exist before the
        // group dialog can read them.
        initExistForeverGroup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        initUI(view);
        return view;
    }

    protected void initUI(View view) {
        View topview = LayoutInflater.from(getActivity()).inflate(R.layout.contact_topview, null);
        topview.findViewById(R.id.rl_search).setOnClickListener(this);
        topview.findViewById(R.id.rl_contact_new_friend).setOnClickListener(this);
        topview.findViewById(R.id.rl_contact_group_chat).setOnClickListener(this);
        topview.findViewById(R.id.rl_contact_org).setOnClickListener(this);
        topview.findViewById(R.id.rl_contact_public_account).setOnClickListener(this);
        topview.findViewById(R.id.rl_contact_local_group).setOnClickListener(this);
        View footview = LayoutInflater.from(getActivity()).inflate(R.layout.contact_footview, null);
        tvTotal = (TextView) footview.findViewById(R.id.tv_total);
        tvTotal.setText(getString(R.string.total_contacts, 0));
        contactSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh_contact);
        contactSwipeRefresh.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        contactSwipeRefresh.setOnRefreshListener(refreshListener);
        contactList = (ListView) view.findViewById(R.id.list_contact);
        // The header takes list position 0. Because of that, adapter positions are shifted by one
        // when the side bar selects a row, and the header's own items are handled in onClick.
        contactList.addHeaderView(topview);
        contactList.addFooterView(footview);
        // The scroll listener is given the swipe layout so that scrolling and pull-to-refresh can
        // be coordinated.
        contactList.setOnScrollListener(new SwpipeListViewOnScrollListener(contactSwipeRefresh));
        contactAdapter = new ContactAdapter(getActivity(), data);
        contactAdapter.setOnClickListener(this);
        contactList.setAdapter(contactAdapter);
        contactList.setOnItemClickListener(this);
        contactLetter = (TextView) view.findViewById(R.id.tv_contact_letter);
        contactSideBar = (SideBar) view.findViewById(R.id.sidrbar_contact);
        contactSideBar.setTextView(contactLetter);
        contactSideBar.setmSwipeRefreshLayout(contactSwipeRefresh);
        contactSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s, int section) {
                // The arrow entry jumps to the header at the top. Any other entry jumps to the
                // first row whose sort letter matches.
                if (s.equals("↑")) {
                    contactList.setSelection(0);
                } else {
                    //该字母首次出现的位置
                    int position = contactAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        // Plus one skips the header view. For example, if the first "M" row is at
                        // adapter position 5, it is at list position 6.
                        contactList.setSelection(position + 1);
                    }
                }
            }
        });
        // The parser and the comparator must exist before the onRefresh call below, because
        // getLocalContact uses both of them.
        characterParser = new CharacterParser();
        pinyinComparator = new PinyinComparator();
        // Triggers the first load. Because `lastRefreshTime` is still 0, the throttle does not
        // block it.
        refreshListener.onRefresh();
        showNewFriendRemind(CommUtil.getNewFriendState());
    }

    @Override
    protected void createCenterTitle() {
        super.createCenterTitle(getActivity().getString(R.string.contact));
    }

    /**
     * Reloads `contacts` and `data` from the database. When `syncContact` is true it also requests
     * the current `page` from the server. With local rows it does an incremental sync from the
     * newest stored update time. With no local rows it does a full sync (time 0). Any exception,
     * including a failed Long.parseLong on a malformed id, ends in the catch, which stops the
     * refresh spinner.
     */
    protected void getLocalContact(boolean syncContact) {
        try {
            contactDao = VPClient.getDao(MpContactsV.class);
            if (contacts == null) {
                contacts = new ArrayList<>();
            } else {
                contacts.clear();
            }
            data.clear();
            // Selects active user contacts of the current owner, one row per contact_source_id.
            // The column order fixes the indices used below: 0 source id, 1 contact id, 2 name, 3
            // remark, 4 avatar.
            String sql = "select contact_source_id,contact_id,contact_name,remark_name,contact_avatar from mp_contacts_v where contact_type='USER' and contat_status='A' and owner_id=" + userId + " group by contact_source_id having count(*)=1 or count(*)>1";
            GenericRawResults<String[]> results = contactDao.queryRaw(sql);
            if (results != null) {
                List<String[]> list = results.getResults();
                if (list != null && list.size() > 0) {
                    for (String[] row : list) {
                        // Rows missing a name, a source id or a contact id are skipped. Remark and
                        // avatar may be empty.
                        if (row != null && !TextUtils.isEmpty(row[2]) && !TextUtils.isEmpty(row[0]) && !TextUtils.isEmpty(row[1])) {
                            MpContactsV contact = new MpContactsV();
                            contact.contactSourceId = Long.parseLong(row[0]);
                            contact.contactId = Long.parseLong(row[1]);
                            contact.contactName = row[2];
                            contact.remarkName = row[3];
                            contact.contactAvatar = row[4];
                            contacts.add(contact);
                        }
                    }
                }
            }
            if (contacts != null && contacts.size() > 0) {
                String sortString;
                for (MpContactsV c : contacts) {
                    if (c != null && !TextUtils.isEmpty(c.contactName)) {
                        SortModel model = new SortModel();
                        model.setId(c.contactId);
                        model.setAvatar(c.contactAvatar);
                        model.setName(c.contactName);
                        model.setRemarkName(c.remarkName);
                        // Each name is converted to pinyin, and the first letter becomes the
                        // section key. For example, pinyin "zhang" gives "Z", while a name whose
                        // pinyin starts with a digit or symbol gets "#". Names whose pinyin is
                        // empty are left out of `data`.
                        String pinyin = characterParser.getSelling(c.contactName);
                        if (!TextUtils.isEmpty(pinyin)) {
                            sortString = pinyin.substring(0, 1).toUpperCase();
                            // 正则表达式，判断首字母是否是英文字母
                            if (sortString.matches("[A-Z]")) {
                                model.setSortLetters(sortString);
                            } else {
                                model.setSortLetters("#");
                            }
                            data.add(model);
                        }
                    }
                }
                // Sorting must finish before the adapter refresh, because the side bar's section
                // lookup relies on the adapter order.
                Collections.sort(data, pinyinComparator);
                if (contactAdapter != null) {
                    contactAdapter.refreshData(data);
                }
                if (syncContact) {
                    // The incremental sync time is read from the database when a sync starts (page
                    // begin 0) and then kept in the field. Later pages of the same sync reuse it,
                    // even after rows from earlier pages have raised the maximum LAST_UPDATE_DATE.
                    if (page.getBegin() == 0) {
                        lastSyncTime = getLastSyncTime();
                    }
                    syncContactList(lastSyncTime);
                }
            } else {
                // No local contacts and a sync requested means a full download. Here the adapter
                // is not refreshed until the sync response triggers another load.
                if (syncContact) {
                    syncContactList(0);
                } else {
                    if (contactAdapter != null) {
                        contactAdapter.refreshData(data);
                    }
                }
            }
            // The footer total counts displayed rows, which can be fewer than `contacts` when
            // pinyin conversion drops a name.
            if (data != null && tvTotal != null) {
                tvTotal.setText(getString(R.string.total_contacts, data.size()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (contactSwipeRefresh != null) {
                contactSwipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * 返回联系人数据表最大的最后更新时间
     */
    protected long getLastSyncTime() {
        // Returns the newest LAST_UPDATE_DATE among this owner's active contacts, in epoch
        // milliseconds. The value is parsed as "yyyy-MM-dd HH:mm:ss" in the device's default time
        // zone. It returns 0 when there are no rows, the value is empty, or parsing fails, and
        // syncContactList treats 0 as a request for a full sync.
        long syncTime = 0;
        try {
            if (contactDao == null) {
                contactDao = VPClient.getDao(MpContactsV.class);
            }
            String sql = "select LAST_UPDATE_DATE from MP_CONTACTS_V where OWNER_ID = " + userId + " and CONTAT_STATUS='A' order by LAST_UPDATE_DATE desc limit 0,1";
            GenericRawResults<String[]> rawResult = contactDao.queryRaw(sql);
            List<String[]> list = rawResult.getResults();
            if (list != null && list.size() == 1) {
                String strs[] = list.get(0);
                if (strs != null && strs.length > 0) {
                    String time = strs[0];
                    LogUtils.e(TAG, "------------getLastSyncTime----------" + time);
                    if (!TextUtils.isEmpty(time)) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = sdf.parse(time);
                        syncTime = date.getTime();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return syncTime;
    }

    /**
     * Does nothing when there is no signed-in user (userId 0 or less). When there is, the
     * `lastSyncTime` parameter, not the field, decides whether the request is incremental.
     */
    protected void syncContactList(long lastSyncTime) {
        if (userId > 0) {
            // The spinner is cleared 20 ms after the request is sent rather than when it
            // completes, so a long sync shows no progress indicator.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (contactSwipeRefresh != null) {
                        contactSwipeRefresh.setRefreshing(false);
                    }
                }
            }, 20);
            // Only a positive time adds the lastSyncTime parameter. Without it the server is asked
            // for the full page.
            if (lastSyncTime > 0) {
                VPClient.sendRequest(1, new Object[]{"userId", userId, "page", page, "lastSyncTime", lastSyncTime});
            } else {
                VPClient.sendRequest(1, new Object[]{"userId", userId, "page", page});
            }
        }
    }

    /**
     * Handler for request 1, registered by name. Each returned contact first updates the shared
     * user-info cache and is then saved locally. The returned `page` replaces the field. With a
     * full page of 20, for example begin 0 and size 20, begin moves to 20 and
     * getLocalContact(true) requests the next page. With a shorter page the list is reloaded
     * without syncing, which ends the chain.
     */
    public void syncContactListSuccess(HashMap<String, Object> response) {
        LogUtils.e(TAG, "-----syncContactListSuccess-----" + String.valueOf(response));
        if (contactSwipeRefresh != null) {
            contactSwipeRefresh.setRefreshing(false);
        }
        if (response != null) {
            if (response.containsKey("contacts")) {
                List<MpContactsV> list = (List<MpContactsV>) response.get("contacts");
                if (list != null && list.size() > 0) {
                    for (MpContactsV mpContactsV : list) {
                        updateUserInfo(mpContactsV);
                        updateLocalData(mpContactsV);
                    }
                }
            }
            if (response.containsKey("page")) {
                page = (Page) response.get("page");
                if (page.getSize() < 20) {
                    getLocalContact(false);
                } else {
                    int begin = page.getBegin();
                    page.setBegin(begin + 20);
                    getLocalContact(true);
                }
            }
        }
    }

    /**
     * Upserts one server contact by CONTACT_ID. Before the write, the tag name already stored
     * locally is copied onto the server object, so the local group assignment is kept over
     * whatever the server copy carries. Failures are only logged, so a contact that fails to save
     * is skipped without stopping the rest of the page.
     */
    private void updateLocalData(MpContactsV mpContactsV) {
        try {
            if (contactDao == null) {
                contactDao = VPClient.getDao(MpContactsV.class);
            }
            List<MpContactsV> lists = contactDao.queryBuilder().where().eq("CONTACT_ID", mpContactsV.contactId).query();
            if (lists != null && lists.size() > 0) {
                MpContactsV localMpContact = lists.get(0);
                if (localMpContact != null) {
                    mpContactsV.tagsName = localMpContact.tagsName;
                }
            }
            contactDao.createOrUpdate(mpContactsV);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The only action on a failed sync is stopping the spinner. Paging stays where it was, so the
     * next refresh restarts from page 0.
     */
    public void syncContactListFail(RequestErrorEvent event) {
        LogUtils.e(TAG, "--------syncContactListFail--------");
        if (contactSwipeRefresh != null) {
            contactSwipeRefresh.setRefreshing(false);
        }
    }

    @Override
    protected void registerRequestHandler() {
        // The strings match the public handler method names in this class, so renaming a handler
        // requires changing its string here. Request 69 has no error handler registered.
        requestCompleteListener.put(321, "deleteContactSuccess");
        requestErrorListener.put(321, "deleteContactFail");
        requestCompleteListener.put(1, "syncContactListSuccess");
        requestErrorListener.put(1, "syncContactListFail");
        requestCompleteListener.put(67, "getUserDetailSuccess");
        requestErrorListener.put(67, "getUserDetailFail");
        requestCompleteListener.put(69, "queryUserOrgsSuccess");
    }

    /**
     * The user's organisations (69), whichever screen asked for them, replace the stored ones
     * that the organisation screens and the Mine tab read.
     */
    public void queryUserOrgsSuccess(HashMap<String, Object> response) {
        if (response != null) {
            DBSyncHandler.push(32, response.get("orgs"));
        }
    }

    /**
     * Handles detail responses only while `isCurrentRequest` is set. The mask is hidden only if
     * the activity is a BaseActivity that is still running. A user record with a phone number
     * starts dialing. Otherwise the method falls through to the "no phone" toast.
     */
    public void getUserDetailSuccess(HashMap<String, Object> response) {
        if (isCurrentRequest) {
            isCurrentRequest = false;
            if (getActivity() != null && getActivity() instanceof BaseActivity && !getActivity().isFinishing()) {
                ((BaseActivity) getActivity()).hideMask();
            }
            if (response != null && response.size() > 0) {
                MpUsers user = (MpUsers) response.get("userInfo");
                if (user != null && !TextUtils.isEmpty(user.telNo)) {
                    CommUtil.dialPhone(getActivity(), user.telNo);
                    return;
                }
            }
            Toast.makeText(getActivity(), R.string.no_find_phone, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the pending flag and the mask as the success path does, then reports a network error.
     */
    public void getUserDetailFail(RequestErrorEvent event) {
        if (isCurrentRequest) {
            isCurrentRequest = false;
            if (getActivity() != null && getActivity() instanceof BaseActivity && !getActivity().isFinishing()) {
                ((BaseActivity) getActivity()).hideMask();
            }
            Toast.makeText(getActivity(), getString(R.string.request_nonetwork), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The flag must be set before sending so that the response handlers accept the reply. The mask
     * stays up until one of them runs.
     */
    protected void getUserDetail(long targetUserId) {
        isCurrentRequest = true;
        if (getActivity() != null && getActivity() instanceof BaseActivity && !getActivity().isFinishing()) {
            ((BaseActivity) getActivity()).showMask();
        }
        VPClient.sendRequest(67, new Object[]{"targetUserId", targetUserId, "userId", userId});
    }

    @Override
    public boolean handlePushMsg(List<MpMsgHis> msg) {
        return false;
    }

    /**
     * Linear search of the last loaded `contacts` for a list row's contact id. Returns 0 when the
     * row is not found, and callers treat any value that is not positive as "no relation data".
     */
    protected long getContactSourceId(long contactId) {
        if (contacts != null && contacts.size() > 0) {
            for (MpContactsV mpContactsV : contacts) {
                if (mpContactsV.contactId == contactId) {
                    return mpContactsV.contactSourceId;
                }
            }
        }
        return 0l;
    }

    /**
     * Loads the stored contact by its id through DAOUtils. The result may be null.
     */
    protected MpContactsV getContact(long contactId) {
        return (MpContactsV) DAOUtils.getEntity(MpContactsV.class, contactId);
    }

    /**
     * Returns the first stored user with this USER_ID, or null when none exists or the query
     * fails.
     */
    protected MpUsers getMpUsers(long contactSourceId) {
        try {
            if (userDao == null) {
                userDao = VPClient.getDao(MpUsers.class);
            }
            List<MpUsers> users = userDao.queryForEq("USER_ID", contactSourceId);
            return users != null && users.size() > 0 ? users.get(0) : null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Avatar taps carry their SortModel in the view tag and open the path menu anchored to
        // that avatar. Other ids come from the header's entry rows.
        if (v.getId() == R.id.img_contact_item_head) {
            final SortModel sortModel = (SortModel) v.getTag();
            if (sortModel != null) {
                LogUtils.e(TAG, "--onClick imgHead--getId:" + sortModel.getId() + "--getName:" + sortModel.getName());
                // The menu item size is 35 dp converted to pixels and rounded. For example,
                // density 2.0 gives 70.5, which truncates to 70.
                wnd = new PathMenuWindow(getActivity(), (int) (35 * getResources().getDisplayMetrics().density + 0.5f), null, res,
                        new PathMenuWindow.OnMenuItemEvent() {

                            @Override
                            public void afterMenuItemClick(int itemPos) {
                                // The menu closes before the action runs, so any dialog or
                                // activity opened by the action is not covered by it.
                                if (wnd != null) {
                                    wnd.dismiss();
                                }
                                initMenuItemClick(itemPos, sortModel);
                            }
                        }, view);
                wnd.attachTo(v);
            }
        } else if (v.getId() == R.id.rl_contact_new_friend) {
            Intent intent = new Intent(getActivity(), NewFriendActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.rl_contact_group_chat) {
            Intent intent = new Intent(getActivity(), ContactGroupChatActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.rl_contact_org) {
            toOrg();
        } else if (v.getId() == R.id.rl_contact_public_account) {
            Intent intent = new Intent(getActivity(), ServiceNoListActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.rl_contact_local_group) {
            Intent intent = new Intent(getActivity(), LocalGroupActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.rl_search) {
            Intent intent = new Intent(getActivity(), SearchFriendActivity.class);
            startActivity(intent);
        }
    }

    protected void toOrg() {
        Intent intent = new Intent(getActivity(), OrgActivity.class);
        startActivity(intent);
    }

    /**
     * Dispatches on the tapped menu index. The chat and details entries resolve the contact from
     * the database. The dial and delete entries map the row to the friend's user id through
     * `contacts` and show a toast when that id is not found.
     */
    protected void initMenuItemClick(int itemIndex, SortModel sortModel) {
        switch (itemIndex) {
            case 0: {
                MpContactsV contact = getContact(sortModel.getId());
                // A chat is opened only for a contact with a positive source id and a name, and
                // only from a BaseActivity host. Otherwise the tap does nothing.
                if (contact != null && contact.contactSourceId > 0 && !TextUtils.isEmpty(contact.contactName) && getActivity() != null && getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).toActivity(VPIMClient.getInstance().getChatMouduleTypeManager().getActivity("SINGLE"), 0, "id", contact.contactSourceId, "name", contact.contactName);
                }
            }
            break;
            case 1: {
                toUserDetailActivity(sortModel);
            }
            break;
            case 2: {
                long contactSourceId = getContactSourceId(sortModel.getId());
                if (contactSourceId > 0) {
                    getUserDetail(contactSourceId);
                } else {
                    Toast.makeText(getActivity(), R.string.no_get_relation_data, Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 3: {
                showAddLocalGroupDailog(sortModel.getId());
            }
            break;
            case 4: {
                long userId = getContactSourceId(sortModel.getId());
                if (userId > 0) {
                    showDeleteContactDailog(userId);
                } else {
                    Toast.makeText(getActivity(), R.string.no_get_relation_data, Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * The confirm button checks the network before deleting, and the check shows its own tip when
     * offline. Cancelling, tapping outside or pressing back only closes the dialog.
     */
    protected void showDeleteContactDailog(final long userId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.make_sure_delete);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getActivity() != null && NetworkUtils.checkNetAndTip(getActivity(), null)) {
                    deleteContact(userId);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Ids that are not positive are ignored. `deleteUserId` is stored before the request so that
     * the success handler can find the row to remove.
     */
    protected void deleteContact(long targetId) {
        if (targetId > 0) {
            deleteUserId = targetId;
            showMask(getString(R.string.app_name), getString(R.string.deleting_contact));
            VPClient.sendRequest(321, new Object[]{"fromId", VPClient.getUserId(), "toId", targetId});
        }
    }

    public void deleteContactSuccess(HashMap<String, Object> response) {
        hideMask();
        dealDeleteContactSuccess(response, contactAdapter);
    }

    /**
     * An errCode of "S" (any case) means success. The contact is then removed from the IM client,
     * from the database by CONTACT_ID, and from `data`. Only the first row mapping to
     * `deleteUserId` is removed, and the loop stops right after the removal. Any other code shows
     * the server's errMsg. A missing errMsg becomes the string "null" through String.valueOf, so
     * that value also falls back to the generic failure text.
     */
    protected void dealDeleteContactSuccess(HashMap<String, Object> response, ContactAdapter adapter) {
        if (response != null) {
            if ("S".equalsIgnoreCase(String.valueOf(response.get("errCode")))) {
                VPIMClient.getInstance().deleteContact(deleteUserId);
                if (data != null && data.size() > 0) {
                    if (contactDao != null) {
                        DeleteBuilder<MpContactsV, Integer> deleteBuilder = contactDao.deleteBuilder();
                        try {
                            for (SortModel sortModel : data) {
                                long userId = getContactSourceId(sortModel.getId());
                                if (userId == deleteUserId) {
                                    deleteBuilder.where().eq("CONTACT_ID", sortModel.getId());
                                    deleteBuilder.delete();
                                    data.remove(sortModel);
                                    break;
                                }
                            }
                            if (adapter != null) {
                                adapter.refreshData(data);
                            }
                            // The footer total is refreshed from the shortened list so that it
                            // matches the rows shown.
                            tvTotal.setText(getString(R.string.total_contacts, data.size()));
                            Toast.makeText(getActivity(), R.string.delete_contact_success, Toast.LENGTH_SHORT).show();
                        } catch (SQLException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), R.string.delete_contact_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                String errMsg = String.valueOf(response.get("errMsg"));
                if (!TextUtils.isEmpty(errMsg) && !errMsg.equalsIgnoreCase("null")) {
                    Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.delete_contact_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Shows the error message carried by the event. An empty message or the literal "null" falls
     * back to the generic delete-failure text.
     */
    public void deleteContactFail(RequestErrorEvent errorEvent) {
        hideMask();
        if (!TextUtils.isEmpty(errorEvent.errMsg) && !errorEvent.errMsg.equalsIgnoreCase("null")) {
            Toast.makeText(getActivity(), errorEvent.errMsg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.delete_contact_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lists this owner's local groups by name. The tapped index selects the matching entry in
     * `tags`, and that name is written into the contact's tagsName. The contact is saved only when
     * no row already has both that tag name and that contact id; otherwise a toast says it is
     * already in the group. When the owner has no groups, no dialog is shown.
     */
    protected void showAddLocalGroupDailog(final long contactId) {
        try {
            if (contactTagDao == null) {
                contactTagDao = VPClient.getDao(MpContactTags.class);
            }
            List<MpContactTags> contactTags = contactTagDao.queryForEq("OWNER_USER_ID", userId);
            if (contactTags != null && contactTags.size() > 0) {
                final String tags[] = new String[contactTags.size()];
                for (int i = 0; i < tags.length; i++) {
                    tags[i] = contactTags.get(i).tagName;
                }
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.local_group));
                builder.setItems(tags, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            MpContactsV contact = (MpContactsV) DAOUtils.getEntity(MpContactsV.class, contactId);
                            if (contact != null) {
                                contact.tagsName = tags[which];
                                contactDao = VPClient.getDao(MpContactsV.class);
                                List<MpContactsV> list = contactDao.queryBuilder().where().eq("TAGS_NAME", contact.tagsName.replaceAll("'", "''")).and().eq("CONTACT_ID", contact.contactId).query();
                                if (list != null && list.size() > 0) {
                                    Toast.makeText(getActivity(), getString(R.string.contact_exist_local_group, contact.contactName, contact.tagsName), Toast.LENGTH_SHORT).show();
                                } else {
                                    contactDao.createOrUpdate(contact);
                                    contactDao.queryForAll();
                                    Toast.makeText(getActivity(), R.string.add_success, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), R.string.add_fail, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), R.string.add_fail, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
                android.support.v7.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The tab and title callbacks from IMainFragmentPage have no action on this page.
     */
    @Override
    public void singleTabClick() {

    }

    @Override
    public void doubleTabClick() {

    }

    @Override
    public void doubleTitleClick() {

    }

    @Override
    public void titleRightBtnClick() {

    }

    /**
     * Becoming visible hides any letter overlay left over from a side-bar touch.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            hideContactLetter();
        }
    }

    @Subscribe
    public void contactRefreshEvent(ContactEvent event) {
        // Code EVENT_BUS_CODE_CONTACT_UPDATE reloads from the local database and syncs from the
        // first page, so a friend accepted on another screen is fetched.
        if (event.getCode() == Constant.EVENT_BUS_CODE_CONTACT_UPDATE) {
            page.setBegin(0);
            getLocalContact(true);
        }
    }

    /**
     * When this owner has fewer than three local groups, three default groups with fixed tag ids
     * and localized names are written through createOrUpdate. Each gets a new random clientId on
     * every write. Without a signed-in user, nothing is done.
     */
    protected void initExistForeverGroup() {
        if (userId > 0) {
            try {
                contactTagDao = VPClient.getDao(MpContactTags.class);
                if (contactTagDao != null) {
                    List<MpContactTags> mpContactTags = contactTagDao.queryForEq("OWNER_USER_ID", userId);
                    if (mpContactTags == null || mpContactTags.size() < 3) {
                        MpContactTags contactTags = new MpContactTags();
                        contactTags.ownerUserId = userId;
                        contactTags.tagId = 88888888L;
                        contactTags.tagName = getString(R.string.frequent_contact);
                        contactTags.clientId = UUID.randomUUID().toString();
                        contactTagDao.createOrUpdate(contactTags);
                        MpContactTags colleagesTags = new MpContactTags();
                        colleagesTags.ownerUserId = userId;
                        colleagesTags.tagId = 88888887L;
                        colleagesTags.tagName = getString(R.string.search_contact);
                        colleagesTags.clientId = UUID.randomUUID().toString();
                        contactTagDao.createOrUpdate(colleagesTags);
                        MpContactTags customerTags = new MpContactTags();
                        customerTags.ownerUserId = userId;
                        customerTags.tagId = 88888886L;
                        customerTags.tagName = getString(R.string.customer);
                        customerTags.clientId = UUID.randomUUID().toString();
                        contactTagDao.createOrUpdate(customerTags);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            long currentTime = System.currentTimeMillis();
            // Refreshes are throttled to one every REFRESH_INTERVAL ms. lastRefreshTime starts at 0,
            // so the first call from initUI always goes through.
            if (currentTime - lastRefreshTime < Constant.REFRESH_INTERVAL) {
                if (contactSwipeRefresh != null) {
                    contactSwipeRefresh.setRefreshing(false);
                }
            } else {
                lastRefreshTime = currentTime;
                if (contactList != null) {
                    contactList.setSelection(0);
                }
                hideContactLetter();
                // Each accepted refresh restarts paging from the first page, after scrolling to
                // the top and hiding the letter overlay.
                page.setBegin(0);
                getLocalContact(true);
            }
        }
    };

    /**
     * Header and footer rows yield a null model, which toUserDetailActivity ignores.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SortModel model = (SortModel) parent.getItemAtPosition(position);
        toUserDetailActivity(model);
    }

    /**
     * Opens the profile only when the host is a BaseActivity, the row id is positive, and the
     * stored contact has a positive source id. The list is only opened from the friend list, so
     * isFriend is passed as "Y".
     */
    protected void toUserDetailActivity(SortModel model) {
        if (getActivity() != null && getActivity() instanceof BaseActivity && model != null && model.getId() > 0) {
            MpContactsV contact = getContact(model.getId());
            if (contact != null && contact.contactSourceId > 0) {
                VPClient.getInstance().toUserDetailActivity(getActivity(), "targetUserId", contact.contactSourceId,
                        "name", contact.contactName, "avatar", contact.contactAvatar, "isFriend", "Y");
            }
        }
    }

    /**
     * Pushes the contact's name and avatar into the shared user-info cache, keyed by the friend's
     * user id (the source id), not by the contact id.
     */
    protected void updateUserInfo(MpContactsV c) {
        MpUserBaseIinfo info = new MpUserBaseIinfo();
        info.avatar = c.contactAvatar;
        info.userId = c.contactSourceId;
        info.userName = c.contactName;
        VPClient.getInstance().getUserInfoManager().updateUserBaseInfo(info);
    }

    /**
     * Any paging of the host pager hides the floating side-bar letter so that it does not stay on
     * screen over another tab.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        hideContactLetter();
    }

    @Override
    public void onPageSelected(int position) {
        hideContactLetter();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        hideContactLetter();
    }

    protected void hideContactLetter() {
        if (contactLetter != null) {
            contactLetter.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main thread because it changes view visibility. The same event type also reaches
     * contactRefreshEvent, which acts on its own code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewFriendRemind(ContactEvent event) {
        // Codes EVENT_BUS_CODE_NEW_FRIEND and EVENT_BUS_CODE_CLEAR_NEW_FRIEND show and hide the
        // new-friend badge. Other codes are ignored here.
        if (event.getCode() == Constant.EVENT_BUS_CODE_NEW_FRIEND) {
            showNewFriendRemind(true);
        } else if (event.getCode() == Constant.EVENT_BUS_CODE_CLEAR_NEW_FRIEND) {
            showNewFriendRemind(false);
        }
    }

    /**
     * Looks up the badge inside the list, where the header view lives. Before the list exists, or
     * when the badge is not found, the call does nothing.
     */
    public void showNewFriendRemind(boolean show) {
        if (contactList != null) {
            ImageView imageView = (ImageView) contactList.findViewById(R.id.img_contact_have_new_friend);
            if (imageView != null) {
                if (show) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }
    }

}
