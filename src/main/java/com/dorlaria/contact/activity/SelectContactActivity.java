/*
 * Runs a contact picker. It reads selection options and preselected id arrays from the launching
 * Intent and from saved state, then builds a ViewPager whose fragments are created by reflection
 * from class names. The current selection lives in two maps keyed by id: contacts and employees in
 * childMap, departments in parentMap. Each add or remove also updates horizontalData, the strip
 * shown at the bottom, and posts ContactEvent codes on the default EventBus so subscribers can
 * redraw; search keys and the select-all toggle travel the same way. The confirm button turns both
 * maps into a list of SelectedModel objects, returns it with RESULT_OK and finishes.
 */
package com.dorlaria.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.contact.adapter.HorizontalAdapter;
import com.dorlaria.contact.adapter.TitleFragmentPagerAdapter;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.contact.event.ContactEvent;
import com.dorlaria.contact.fragment.TagContactFragment;
import com.dorlaria.contact.fragment.TagOrgFragment;
import com.dorlaria.contact.utils.CommUtil;
import com.dorlaria.contact.utils.Constant;
import com.dorlaria.contact.widget.HorizontalListView;
import com.dorlaria.contact.widget.PagerSlidingTabStrip;
import com.dorlaria.contact.widget.PublicSearch;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 操作企业联系人基类
 */
public class SelectContactActivity extends BaseActivity implements View.OnClickListener {
    protected final String TAG = "SelectContactActivity";

    protected PublicSearch publicSearch;
    protected HorizontalListView horizontalListView;
    protected Button btnSure;
    protected LinearLayout llBottom;
    /**
     * Items shown in the bottom strip, in the order they were added; the adapter is given this
     * same list and refreshed after each in-place change.
     */
    protected List<Object> horizontalData = new ArrayList<>();
    protected HorizontalAdapter horizontalAdapter;
    protected PagerSlidingTabStrip pagerSlidingTabStrip;
    protected ViewPager viewpager;
    protected TitleFragmentPagerAdapter adapter;
    /**
     * Keyed by the id the caller passes; the strip's click handler removes contacts by
     * contactSourceId and employees by userId, so adds must use those same ids for a later removal
     * to find the entry.
     */
    protected Map<Long, Object> childMap = new HashMap<>();//接收员工信息
    protected Map<Long, Object> parentMap = new HashMap<>();//接收机构（部门）信息
    /**
     * Decides the menu title in onPrepareOptionsMenu; flipped by onOptionsItemSelected and set
     * directly by showRightMenu.
     */
    protected boolean selectAll;//全选的时候需要
    protected boolean menuVisible = true;
    protected boolean selectParent = false;   //是否同时添加父节点
    /**
     * Only the value 1 changes behaviour in this class: adding a child then confirms the selection
     * at once.
     */
    protected int selectNumsLimit = 0;//选择的数量，默认为0
    protected String groupType;//选择的组类型 利用extra传值
    protected boolean selectMyself = false;//是否选择自己
    protected boolean isXiaoyuMeetingt = false; //是否是小鱼会议
    protected String title;
    protected String[] pagerTitles;//联系人顶部切换的标题
    /**
     * Fully qualified class names, turned into Fragment instances by getFragments.
     */
    protected String[] fragments;//每个tap对应的Fragment
    protected long orgId;
    protected boolean selectMutilOrgs;//是否多选机构
    protected boolean addMySelf;//是否加入自己

    // 外部传入的已选中项
    protected long[] contact;
    /**
     * dept ids are matched by parentHasExistFromOutsideParams; the contact and emp arrays are both
     * matched by childHasExistFromOutsideParams.
     */
    protected long[] dept;
    protected long[] emp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_select_contact);

        initIntent();
        initUI();
    }

    /**
     * Missing extras leave the array and string fields null and the flags false; with a null
     * Intent every field keeps its declared default.
     */
    protected void initIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        selectParent = intent.getBooleanExtra("selectParent", false);
        selectNumsLimit = intent.getIntExtra("selectNumsLimit", 0);
        groupType = intent.getStringExtra("groupType");
        pagerTitles = intent.getStringArrayExtra("pageTitle");
        fragments = intent.getStringArrayExtra("fragmentFullName");

        contact = intent.getLongArrayExtra("USER");
        dept = intent.getLongArrayExtra("DEPT");
        emp = intent.getLongArrayExtra("EMP");

        selectMyself = intent.getBooleanExtra("selectMyself", false);
        title = intent.getStringExtra("title");
        orgId = intent.getLongExtra("orgId", 0);
        selectMutilOrgs = intent.getBooleanExtra("multiOrgs", false);
        addMySelf = intent.getBooleanExtra("addMySelf", false);
        isXiaoyuMeetingt = intent.getBooleanExtra("MEETING", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("selectParent", selectParent);
        outState.putInt("selectNumsLimit", selectNumsLimit);
        outState.putString("groupType", groupType);
        outState.putStringArray("pageTitle", pagerTitles);
        outState.putStringArray("fragmentFullName", fragments);

        outState.putLongArray("USER", contact);
        outState.putLongArray("DEPT", dept);
        outState.putLongArray("EMP", emp);
        outState.putBoolean("selectMyself", selectMyself);
        outState.putString("title", title);
        outState.putLong("orgId", orgId);
        outState.putBoolean("multiOrgs", selectMutilOrgs);
        outState.putBoolean("addMySelf", addMySelf);
        outState.putBoolean("MEETING", isXiaoyuMeetingt);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        selectParent = savedInstanceState.getBoolean("selectParent", false);
        selectNumsLimit = savedInstanceState.getInt("selectNumsLimit", 0);
        groupType = savedInstanceState.getString("groupType");
        pagerTitles = savedInstanceState.getStringArray("pageTitle");
        fragments = savedInstanceState.getStringArray("fragmentFullName");

        contact = savedInstanceState.getLongArray("USER");
        dept = savedInstanceState.getLongArray("DEPT");
        emp = savedInstanceState.getLongArray("EMP");
        selectMyself = savedInstanceState.getBoolean("selectMyself", false);
        title = savedInstanceState.getString("title");
        orgId = savedInstanceState.getLong("orgId", 0);
        selectMutilOrgs = savedInstanceState.getBoolean("multiOrgs", false);
        addMySelf = savedInstanceState.getBoolean("addMySelf", false);
        isXiaoyuMeetingt = savedInstanceState.getBoolean("MEETING", false);

    }

    protected void initUI() {
        publicSearch = (PublicSearch) findViewById(R.id.public_search);
        publicSearch.setOnPubicSearchListener(new PublicSearch.OnPubicSearchListener() {
            @Override
            public void onSearch(String key) {
                // An empty key is ignored; otherwise the keyboard is hidden before the search
                // event is posted.
                if (!TextUtils.isEmpty(key)) {
                    CommUtil.hideSoftInputFromWindow(SelectContactActivity.this);
                    EventBus.getDefault().post(new ContactEvent(Constant.EVENT_BUS_CODE_SELECT_CONTACT_SEARCH, key));
                }
            }

            @Override
            public void onClear() {

            }
        });

        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        horizontalListView = (HorizontalListView) findViewById(R.id.horizontalListView);

        btnSure = (Button) findViewById(R.id.btn_sure);
        btnSure.setOnClickListener(this);

        horizontalAdapter = new HorizontalAdapter(this, horizontalData);
        horizontalListView.setAdapter(horizontalAdapter);
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a strip item deselects it. Contacts leave childMap by contactSourceId,
                // departments leave parentMap by deptId, employees leave childMap by userId; items
                // of any other type stay in place.
                Object object = parent.getItemAtPosition(position);
                if (object instanceof MpContactsV) {
                    MpContactsV contactsV = (MpContactsV) object;
                    removeSelectChildItem(contactsV.contactSourceId, object, true);
                } else if (object instanceof MpDepartments) {
                    MpDepartments departments = (MpDepartments) object;
                    removeSelectParentItem(departments.deptId, object, true);
                } else if (object instanceof MpEmployeeUserV) {
                    MpEmployeeUserV employeeUserV = (MpEmployeeUserV) object;
                    removeSelectChildItem(employeeUserV.userId, object, true);
                }
                // After a removal the selection can no longer be complete, so the menu is shown
                // again with the "select all" title.
                showRightMenu(true, false);
                EventBus.getDefault().post(new ContactEvent(Constant.EVENT_BUS_CODE_SELECT_CONTACT_UI_REFRESH));
            }
        });

        pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_sliding_tab_strip);
        // The tab text size comes from the dimension resource converted with COMPLEX_UNIT_SP and
        // truncated to an int.
        final int pstsTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                getResources().getDimension(R.dimen.psts_textsize),
                getResources().getDisplayMetrics());
        pagerSlidingTabStrip.setTextSize(pstsTextSize);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        List<Fragment> fragments = getFragments();
        adapter = new TitleFragmentPagerAdapter(getSupportFragmentManager(), fragments, getTitles());
        // The tab strip is hidden only when exactly one fragment exists; with zero or two or more
        // it stays visible.
        if (fragments.size() == 1) {
            pagerSlidingTabStrip.setVisibility(View.GONE);
        } else {
            pagerSlidingTabStrip.setVisibility(View.VISIBLE);
        }
        viewpager.setAdapter(adapter);
        // Keeps every page alive. For example, 3 titles give a limit of 2, so all three fragments
        // stay created while swiping.
        if (getTitles() != null && getTitles().length > 0) {
            viewpager.setOffscreenPageLimit(getTitles().length - 1);
        }
        pagerSlidingTabStrip.setViewPager(viewpager);

        if (!TextUtils.isEmpty(title)) {
            createCenterTitle(title);
        }

    }

    protected String[] getTitles() {
        return pagerTitles;
    }

    /**
     * For each class name, every declared one-argument constructor is tried. A throwaway no-arg
     * instance decides the argument: TagOrgFragment gets orgId and TagContactFragment gets
     * addMySelf, while other types add nothing through that path. A class with no one-argument
     * constructor is created through its no-arg constructor. Any exception ends the loop, and the
     * fragments built so far are returned. A null or empty array gives an empty list.
     */
    protected List<Fragment> getFragments() {
        List<Fragment> list = new ArrayList<>();

        if (fragments != null && fragments.length > 0) {
            try {
                for (int i = 0; i < fragments.length; i++) {
                    Class<?> fragment = Class.forName(fragments[i]);
                    boolean isExist = false;
                    Constructor<?>[] fragmentConstructors = fragment.getDeclaredConstructors();
                    for (Constructor<?> constructor : fragmentConstructors) {
                        Class<?>[] types = constructor.getParameterTypes();
                        if (types.length == 1) {
                            isExist = true;
                            Object object = fragment.newInstance();
                            if (object instanceof TagOrgFragment) {
                                list.add((Fragment) constructor.newInstance(orgId));
                            } else if (object instanceof TagContactFragment) {
                                list.add((Fragment) constructor.newInstance(addMySelf));
                            }
                        }
                    }
                    if (!isExist) {
                        list.add((Fragment) fragment.newInstance());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_all, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The title shows "cancel" while selectAll is true and "select all" otherwise; when
        // menuVisible is false the item is hidden and its title is left as it was.
        MenuItem menuItem = menu.findItem(R.id.select_all);
        if (menuItem != null) {
            menuItem.setVisible(menuVisible);
            if (menuVisible) {
                if (selectAll) {
                    menuItem.setTitle(getString(R.string.cancle));
                } else {
                    menuItem.setTitle(getString(R.string.select_all));
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * invalidateOptionsMenu makes the system call onPrepareOptionsMenu again, which redraws the
     * item from these two fields.
     */
    public void showRightMenu(boolean visible, boolean select) {
        selectAll = select;
        menuVisible = visible;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clicks that CommUtil reports as too fast are rejected with a toast and change nothing.
        if (!CommUtil.isFastClick()) {
            int id = item.getItemId();

            if (id == R.id.select_all) {
                // The title and event follow the state before the flip. Example: with selectAll
                // false, SELECT_ALL is posted, the title becomes "cancel" and selectAll becomes
                // true.
                if (selectAll) {
                    item.setTitle(getString(R.string.select_all));
                    EventBus.getDefault().post(new ContactEvent(Constant.EVENT_BUS_CODE_SELECT_CONTACT_CANCLE_ALL, null));
                } else {
                    item.setTitle(getString(R.string.cancle));
                    EventBus.getDefault().post(new ContactEvent(Constant.EVENT_BUS_CODE_SELECT_CONTACT_SELECT_ALL, null));
                }
                selectAll = !selectAll;
            }
        } else {
            toast(getString(R.string.offten_click));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void createCenterTitle() {
        // Falls back to the select_contact string when no title extra was given.
        super.createCenterTitle(TextUtils.isEmpty(title) ? getString(R.string.select_contact) : title);
    }

    @Override
    protected void registerRequestHandler() {

    }

    @Override
    public boolean handlePushMsg(List<MpMsgHis> mpMsgHisList) {
        return false;
    }

    public Map<Long, Object> getChildMap() {
        return childMap;
    }

    public Map<Long, Object> getParentMap() {
        return parentMap;
    }

    /**
     * Keys of 0 or less and null values are ignored, and the map keeps one value per key. With a
     * limit of 1 the confirm button is clicked at once, so the strip is not updated and the result
     * holds everything already in both maps.
     */
    public void addSelectChildItem(long key, Object value, boolean checkBox) {
        if (key <= 0 || value == null) {
            return;
        }
        if (childMap != null) {
            childMap.put(key, value);
        }

        if (getSelectNumsLimit() == 1) {
            btnSure.performClick();
        } else {
            horizontalListViewAddData(value, checkBox);
        }
    }

    public void removeSelectChildItem(long key, Object value, boolean checkBox) {
        if (key <= 0 || value == null) {
            return;
        }
        if (childMap != null) {
            childMap.remove(key);
        }
        horizontalListViewRemoveData(value, checkBox);
    }

    /**
     * Department adds never trigger the automatic confirm, whatever the limit.
     */
    public void addSelectParentItem(long key, Object value, boolean checkBox) {
        if (key <= 0 || value == null) {
            return;
        }
        if (parentMap != null) {
            parentMap.put(key, value);
        }
        horizontalListViewAddData(value, checkBox);
    }


    public void removeSelectParentItem(long key, Object value, boolean checkBox) {
        if (key <= 0 || value == null) {
            return;
        }
        if (parentMap != null) {
            parentMap.remove(key);
        }
        horizontalListViewRemoveData(value, checkBox);
    }

    /**
     * refreshTree only decides whether the UI-refresh event is posted; the bottom bar is updated
     * either way.
     */
    protected void horizontalListViewAddData(Object value, boolean refreshTree) {
        if (value == null || horizontalData == null || horizontalAdapter == null) {
            return;
        }
        horizontalData.add(value);
        horizontalAdapter.refreshData(horizontalData);
        showBottomAndRefreshUI(refreshTree);
    }

    /**
     * Only the first matching strip item is removed. A contact value matches a strip contact with
     * the same contactId, or an employee whose userId equals the contact's contactSourceId. An
     * employee value matches an employee with the same userId, or a contact whose contactSourceId
     * equals that userId. Departments match on deptId. For example, removing a contact whose
     * contactSourceId is 42 drops an employee entry with userId 42. Values of other types remove
     * nothing, but the strip and bar are still refreshed.
     */
    protected void horizontalListViewRemoveData(Object value, boolean refreshTree) {
        if (value == null || horizontalData == null || horizontalAdapter == null) {
            return;
        }
        for (int i = 0; i < horizontalData.size(); i++) {
            if (value instanceof MpContactsV) {
                Object contentObject = horizontalData.get(i);
                // Null strip entries are skipped rather than compared.
                if(contentObject==null){
                    continue;
                }
                MpContactsV contactsV = (MpContactsV) value;
                if(contentObject instanceof MpContactsV){
                    MpContactsV mpContactsV = (MpContactsV) contentObject;
                    if (mpContactsV.contactId == contactsV.contactId) {
                        horizontalData.remove(i);
                        break;
                    }
                }else if(contentObject instanceof MpEmployeeUserV){
                    MpEmployeeUserV mpEmployeeUserV = (MpEmployeeUserV) contentObject;
                    if(mpEmployeeUserV.userId == contactsV.contactSourceId){
                        horizontalData.remove(i);
                        break;
                    }
                }
            } else if (value instanceof MpDepartments) {
                Object contentObject = horizontalData.get(i);
                if(contentObject==null){
                    continue;
                }
                if(contentObject instanceof MpDepartments){
                    MpDepartments departments = (MpDepartments) contentObject;
                    MpDepartments valueData = (MpDepartments) value;
                    if (departments.deptId == valueData.deptId) {
                        horizontalData.remove(i);
                        break;
                    }
                }
            } else if (value instanceof MpEmployeeUserV) {
                Object contentObject = horizontalData.get(i);
                if(contentObject==null){
                    continue;
                }
                MpEmployeeUserV valueData = (MpEmployeeUserV) value;
                if(contentObject instanceof MpEmployeeUserV){
                    MpEmployeeUserV userV = (MpEmployeeUserV) contentObject;
                    if (userV.userId == valueData.userId) {
                        horizontalData.remove(i);
                        break;
                    }
                }else if(contentObject instanceof MpContactsV){
                    MpContactsV contactsV = (MpContactsV) contentObject;
                    if(contactsV.contactSourceId == valueData.userId){
                        horizontalData.remove(i);
                        break;
                    }
                }
            }
        }

        horizontalAdapter.refreshData(horizontalData);
        showBottomAndRefreshUI(refreshTree);
    }

    /**
     * When the strip has items, the bar is shown and the button text is the btn_sure_num string
     * formatted with the count and parsed as HTML; 3 items put 3 into that string. When the strip
     * is empty, the bar is hidden.
     */
    protected void showBottomAndRefreshUI(boolean refreshTree) {
        if (llBottom != null) {
            if (horizontalData != null && horizontalData.size() > 0) {
                llBottom.setVisibility(View.VISIBLE);
                if (btnSure != null) {
                    btnSure.setText(Html.fromHtml(getString(R.string.btn_sure_num, horizontalData.size())));
                }
            } else {
                llBottom.setVisibility(View.GONE);
            }
        }
        if (refreshTree) {
            EventBus.getDefault().post(new ContactEvent(Constant.EVENT_BUS_CODE_SELECT_CONTACT_UI_REFRESH));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the confirm button is handled; clicks from other views do nothing.
        if (id == R.id.btn_sure) {//用户确定选取后  接收数据
            List<SelectedModel> contact = new ArrayList<>();
            Set<Map.Entry<Long, Object>> entries = getChildMap().entrySet();
            // Children map by type. For a contact, contactId is its contactSourceId, modelId is
            // contactId and type is contactType. For an employee, contactId is userId, modelId is
            // employeeId and type is "EMP". For an org, contactId is orgId, modelId is parentId
            // and type is "ORG". Other types are skipped. The order follows HashMap iteration, not
            // selection order.
            for (Map.Entry<Long, Object> entry : entries) {
                Object contentObj = entry.getValue();
                if (contentObj instanceof MpContactsV) {
                    MpContactsV contact2 = (MpContactsV) contentObj;
                    SelectedModel selectedModel = new SelectedModel();
                    selectedModel.setAvatar(contact2.contactAvatar);
                    selectedModel.setContactId(contact2.contactSourceId);
                    selectedModel.setType(contact2.contactType);
                    selectedModel.setName(contact2.contactName);
                    selectedModel.setModelId(contact2.contactId);
                    contact.add(selectedModel);
                } else if (contentObj instanceof MpEmployeeUserV) {
                    MpEmployeeUserV emp = (MpEmployeeUserV) contentObj;
                    SelectedModel selectedModel = new SelectedModel();
                    selectedModel.setAvatar(emp.avatar);
                    selectedModel.setContactId(emp.userId);
                    selectedModel.setType("EMP");
                    selectedModel.setModelId(emp.employeeId);
                    selectedModel.setName(emp.userName);
                    contact.add(selectedModel);
                } else if (contentObj instanceof MpOrgs) {
                    MpOrgs org = (MpOrgs) contentObj;
                    SelectedModel selectedModel = new SelectedModel();
                    selectedModel.setContactId(org.orgId);
                    selectedModel.setType("ORG");
                    selectedModel.setModelId(org.parentId);
                    selectedModel.setName(org.orgName);
                    contact.add(selectedModel);
                }
            }

            // Departments follow all children. They set modelId to deptId and type to "DEPT", with
            // no contactId or avatar; non-department values are skipped.
            Set<Map.Entry<Long, Object>> entries2 = getParentMap().entrySet();
            for (Map.Entry<Long, Object> entry : entries2) {
                Object contentObj = entry.getValue();
                if (contentObj instanceof MpDepartments) {
                    MpDepartments dept = (MpDepartments) contentObj;
                    SelectedModel selectedModel = new SelectedModel();
                    selectedModel.setModelId(dept.deptId);
                    selectedModel.setType("DEPT");
                    selectedModel.setName(dept.deptName);
                    contact.add(selectedModel);
                }
            }

            Intent intent = new Intent();
            // The cast works because ArrayList is Serializable. groupType is added only when
            // non-empty, while orgId is always returned.
            intent.putExtra("contact", (Serializable) contact);
            if (!TextUtils.isEmpty(groupType)) {
                intent.putExtra("groupType", groupType);
            }
            intent.putExtra("orgId", orgId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void clearEditSearch() {
        if (publicSearch != null) {
            publicSearch.clearEditSearch();
        }
    }

    public boolean isSelectParent() {
        return selectParent;
    }

    public int getSelectNumsLimit() {
        return selectNumsLimit;
    }

    public boolean isXiaoyuMeetingt() {
        return isXiaoyuMeetingt;
    }

    /**
     * Counts map entries, not strip items, so the two can differ when the strip holds entries
     * whose keys were replaced or removed separately.
     */
    public int getHasSelectedNums() {
        int len = 0;
        if (childMap != null) {
            len += childMap.size();
        }

        if (parentMap != null) {
            len += parentMap.size();
        }
        return len;
    }

    /**
     * Linear scans over both the contact and emp arrays, so an id found in either one counts; null
     * or empty arrays match nothing.
     */
    public boolean childHasExistFromOutsideParams(long id) {
        if (contact != null && contact.length > 0) {
            for (long id2 : contact) {
                if (id2 == id) {
                    return true;
                }
            }
        }
        if (emp != null && emp.length > 0) {
            for (long id2 : emp) {
                if (id2 == id) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean parentHasExistFromOutsideParams(long id) {
        if (dept != null && dept.length > 0) {
            for (long id2 : dept) {
                if (id2 == id) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isSelectMyself() {
        return selectMyself;
    }

    public boolean isSelectMutilOrgs() {
        return selectMutilOrgs;
    }

    /**
     * Clears the maps and the strip and hides the bar directly. Unlike the add and remove paths,
     * no refresh event is posted, so callers redraw their own views.
     */
    public void clearSelectedData() {
        if (childMap != null) {
            childMap.clear();
        }
        if (parentMap != null) {
            parentMap.clear();
        }
        if (horizontalData != null) {
            horizontalData.clear();
            horizontalAdapter.refreshData(horizontalData);
            llBottom.setVisibility(View.GONE);//如果清空数据  则变相过去隐藏掉底部显示条（参见 showBottomAndRefreshUI函数）
        }

    }

    public void clearByUserId(long userId) {

    }

    /**
     * Changes only the field. Fragments already built keep the orgId they were constructed with,
     * but the confirm result uses the new value.
     */
    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long[] getContact() {
        return contact;
    }

    public long[] getDept() {
        return dept;
    }

    public long[] getEmp() {
        return emp;
    }
}
