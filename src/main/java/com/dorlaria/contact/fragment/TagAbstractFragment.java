/*
 * Builds a ScanTreeView backed by the data list through a TagScanTreeAdapter, sends checkbox
 * clicks to the subclass, and answers ContactEvent posts through the EventBus registration
 * inherited from BaseFragment. Subclasses supply the loading, search and select-all logic, while
 * the selection itself is read and changed through wrappers that forward to the hosting
 * SelectContactActivity. notifyRefreshUI lets any page ask all pages to repaint their checks after
 * the shared selection changes.
 */
package com.dorlaria.contact.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.dorlaria.R;
import com.dorlaria.contact.activity.SelectContactActivity;
import com.dorlaria.contact.adapter.TagScanTreeAdapter;
import com.dorlaria.contact.event.ContactEvent;
import com.dorlaria.contact.utils.Constant;
import com.dorlaria.contact.widget.ScanTreeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * SelectContactActivity 中各选择页（按部门、本地群、联系人……）的基类：一个带栏目表头的树形列表，
 * 选中状态保存在宿主 SelectContactActivity 中。
 * 事件：EVENT_BUS_CODE_SELECT_CONTACT_SELECT_ALL 全选、EVENT_BUS_CODE_SELECT_CONTACT_CANCLE_ALL 取消全选
 * （只由当前可见页处理）、EVENT_BUS_CODE_SELECT_CONTACT_UI_REFRESH 刷新列表、
 * EVENT_BUS_CODE_SELECT_CONTACT_SEARCH 搜索（对象为关键字）。
 */
public abstract class TagAbstractFragment extends BaseFragment implements ScanTreeView.ScanTreeListener<Object>, View.OnClickListener {
    /**
     * The same list object is handed to the adapter in initUI, and onRefreshOrLoadCompelte reads
     * it to decide on the empty image.
     */
    protected List<Object> data = new ArrayList<>();
    /** 表头栏目：组织、部门、标签或搜索词 */
    protected List<Object> tabs = new ArrayList<>();
    /**
     * These three stay null until onCreateView runs initUI; the refresh event, setUserVisibleHint
     * and onRefreshOrLoadCompelte check for that.
     */
    protected TagScanTreeAdapter adapter;
    protected ScanTreeView scanTreeView;
    protected ImageView imgNoData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the view itself.
        View view = inflater.inflate(R.layout.fragment_tag_scan_tree, container, false);
        initUI(view);
        return view;
    }

    protected void initUI(View view) {
        scanTreeView = (ScanTreeView) view.findViewById(R.id.view_scan_tree);
        // This fragment takes the tree callbacks and, through onClick, every view the adapter
        // wires to it.
        scanTreeView.setScanTreeListener(this);
        imgNoData = (ImageView) view.findViewById(R.id.img_no_data);
        adapter = new TagScanTreeAdapter(getActivity(), data);
        scanTreeView.setAdapter(adapter);
        adapter.setOnClickListener(this);
    }

    /** 搜索关键字 */
    public abstract void search(String text);

    /**
     * selectAll and cancleSelectAll run only on the visible page, through the matching events.
     */
    protected abstract void selectAll();

    protected abstract void cancleSelectAll();

    /**
     * These two feed showRightMenu each time the page becomes visible: whether the menu shows and
     * whether it reads as all selected.
     */
    protected abstract boolean isSelectAll();

    /** 当前列表中是否还有可选项（决定是否显示"全选"菜单） */
    protected abstract boolean needShowRightMenu();

    /**
     * Receives only CheckBox clicks; onClick ignores any other view the adapter wires here.
     */
    protected abstract void onCheckBoxClick(CheckBox checkBox);

    @Override
    public void onClick(View v) {
        if (v instanceof CheckBox) {
            onCheckBoxClick((CheckBox) v);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactEvent(ContactEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getCode()) {
            case Constant.EVENT_BUS_CODE_SELECT_CONTACT_SELECT_ALL:
                // Every created page gets the event; the visibility check keeps off-screen pages
                // from changing the shared selection.
                if (getUserVisibleHint()) {
                    selectAll();
                }
                break;
            case Constant.EVENT_BUS_CODE_SELECT_CONTACT_CANCLE_ALL:
                if (getUserVisibleHint()) {
                    cancleSelectAll();
                }
                break;
            case Constant.EVENT_BUS_CODE_SELECT_CONTACT_UI_REFRESH:
                // No visibility check here: selections live in the host, so every page repaints
                // its checks.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case Constant.EVENT_BUS_CODE_SELECT_CONTACT_SEARCH:
                // A null object is skipped; anything else is turned into text with String.valueOf.
                if (getUserVisibleHint() && event.getObject() != null) {
                    search(String.valueOf(event.getObject()));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 切换到本页时按本页数据重算"全选"菜单
        if (isVisibleToUser && adapter != null) {
            // adapter is null when the hint arrives before onCreateView, and then this menu update
            // is skipped.
            showRightMenu(needShowRightMenu(), isSelectAll());
        }
    }

    /**
     * 通知所有选择页刷新勾选状态
     */
    protected void notifyRefreshUI() {
        // The poster receives it too, so the current page repaints along with the rest.
        EventBus.getDefault().post(new ContactEvent(Constant.EVENT_BUS_CODE_SELECT_CONTACT_UI_REFRESH));
    }

    protected void onRefreshOrLoadCompelte() {
        if (scanTreeView != null) {
            // Ends both states, since the caller need not say which one was running.
            scanTreeView.onRefreshComplete();
            scanTreeView.onLoadComplete();
        }
        if (imgNoData != null) {
            // A null or empty data list shows the no-data image.
            imgNoData.setVisibility(data == null || data.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * id 在外部传入的已选部门或当前已选 map 中
     */
    protected boolean parentIdExist(long id, long[] selectedDept, Map<Long, Object> map) {
        // Example: selectedDept {3, 8} and id 8 give true without consulting the map; a null array
        // or map counts as no match.
        return contains(selectedDept, id) || (map != null && map.containsKey(id));
    }

    /**
     * id 在外部传入的已选员工、已选联系人或当前已选 map 中
     */
    protected boolean childIdExist(long id, long[] selectedEmp, long[] selectedContact, Map<Long, Object> map) {
        return contains(selectedEmp, id) || contains(selectedContact, id) || (map != null && map.containsKey(id));
    }

    /**
     * Linear scan; a null array holds nothing.
     */
    private static boolean contains(long[] ids, long id) {
        if (ids != null) {
            for (long i : ids) {
                if (i == id) {
                    return true;
                }
            }
        }
        return false;
    }

    protected SelectContactActivity getSelectHost() {
        // Null when the fragment is detached or hosted by another activity, which turns every
        // wrapper below into a no-op returning null, 0 or false.
        return getActivity() instanceof SelectContactActivity ? (SelectContactActivity) getActivity() : null;
    }

    protected Map<Long, Object> getChildMap() {
        return getSelectHost() == null ? null : getSelectHost().getChildMap();
    }

    protected Map<Long, Object> getParentMap() {
        return getSelectHost() == null ? null : getSelectHost().getParentMap();
    }

    /**
     * These four forward to the host's selection maps, passing the checkBox flag on as given.
     */
    protected void addSelectChildItem(long key, Object value, boolean checkBox) {
        if (getSelectHost() != null) {
            getSelectHost().addSelectChildItem(key, value, checkBox);
        }
    }

    protected void removeSelectChildItem(long key, Object value, boolean checkBox) {
        if (getSelectHost() != null) {
            getSelectHost().removeSelectChildItem(key, value, checkBox);
        }
    }

    protected void addSelectParentItem(long key, Object value, boolean checkBox) {
        if (getSelectHost() != null) {
            getSelectHost().addSelectParentItem(key, value, checkBox);
        }
    }

    protected void removeSelectParentItem(long key, Object value, boolean checkBox) {
        if (getSelectHost() != null) {
            getSelectHost().removeSelectParentItem(key, value, checkBox);
        }
    }

    protected boolean isSelectParent() {
        return getSelectHost() != null && getSelectHost().isSelectParent();
    }

    protected boolean isSelectMutilOrgs() {
        return getSelectHost() != null && getSelectHost().isSelectMutilOrgs();
    }

    protected int getHasSelectedNums() {
        return getSelectHost() == null ? 0 : getSelectHost().getHasSelectedNums();
    }

    protected void clearSelectedData() {
        if (getSelectHost() != null) {
            getSelectHost().clearSelectedData();
        }
    }

    protected void showRightMenu(boolean visible, boolean select) {
        if (getSelectHost() != null) {
            getSelectHost().showRightMenu(visible, select);
        }
    }

    protected void clearEditSearch() {
        if (getSelectHost() != null) {
            getSelectHost().clearEditSearch();
        }
    }

    protected void setOrgId(long orgId) {
        if (getSelectHost() != null) {
            getSelectHost().setOrgId(orgId);
        }
    }

    /**
     * Preselected id arrays kept by the host; null when there is no host.
     */
    protected long[] getSelectedContact() {
        return getSelectHost() == null ? null : getSelectHost().getContact();
    }

    protected long[] getSelectedEmp() {
        return getSelectHost() == null ? null : getSelectHost().getEmp();
    }

    protected long[] getSelectedDept() {
        return getSelectHost() == null ? null : getSelectHost().getDept();
    }
}
