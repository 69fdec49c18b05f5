/*
 * Abstract host screen that handles app-level startup and owns a per-portlet toolbar menu
 * registry. On creation it registers a screen on/off receiver, reads its launch flags from the
 * intent, and runs the app and gesture lock checks for the current user. It can also register the
 * call manager, schedule a delayed upgrade check and query wifi info. registerPortletMenus stores
 * PortalMenuItem configs in menuItems under the portlet URL and gives each a unique toolbar id.
 * The setters change both the live MenuItem and the stored config, setCurrentPortletMenu swaps
 * which portlet's items are visible, and onMenuItemClick maps a clicked id back to its portlet and
 * config before passing it to the subclass.
 */
package com.dorlaria.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dorlaria.app.AppConfigConstance;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.interfaces.IPortal;
import com.dorlaria.contact.interfaces.PortalMenuItem;
import com.dorlaria.manager.AppLockManager;
import com.dorlaria.manager.CallManager;
import com.dorlaria.utils.AppUpgradeUtils;
import com.dorlaria.utils.GestureLockUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class PortalActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, IPortal {
    /**
     * Maps portlet URL to the caller's config list; this class changes those objects in place
     * (_menuId, visible, enabled, and so on).
     */
    protected HashMap<String, List<PortalMenuItem>> menuItems = new HashMap<String, List<PortalMenuItem>>();
    /**
     * Next toolbar item id. It only increases, so ids stay unique across portlets and rewrites.
     * For example, registering three items uses 1000, 1001 and 1002, and the next item gets 1003.
     */
    protected int baseMenuId = 1000;
    protected boolean isLoginEnter = false;
    protected boolean isUnlockGesture = false;
    protected boolean isCheckUpdate = true;
    /**
     * URL of the portlet whose menu is shown now; stays null until the first setCurrentPortletMenu
     * call.
     */
    protected String currentPortletId;
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }



    protected void init() {        
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(mActionScreenReceive, intentFilter);

        // isCheckUpdate defaults to true, so a plain launch without extras checks for updates.
        isUnlockGesture = getIntent().getBooleanExtra("isUnlockGesture", false);
        isLoginEnter = getIntent().getBooleanExtra("isLoginEnter", false);
        isCheckUpdate = getIntent().getBooleanExtra("isCheckUpdate", true);

        MpUsers user = VPClient.getInstance().getCurrentUser();
        if (user != null) {
            // An unlock launch clears the lock; a launch from login neither clears nor checks it.
            if (isUnlockGesture) {
                AppLockManager.getInstance().clearLock(user.userCode);
            } else if (!isLoginEnter) {
                AppLockManager.getInstance().checkLock2Activity(this, user.userCode);
            }
        }

        // Registered only under this flag, and onDestroy releases it under the same flag.
        if(AppConfigConstance.isIncomingToast) {
            CallManager.getInstance().register(this);
        }

        checkFirstSetGestureLock();

        if(isCheckUpdate) checkNewVersion();

        //获取所有的wifi信息
        if (AppConfigConstance.isWifiAutoConnent) {
            VPClient.getInstance().getWifiAutoConnectManager().queryAllWifiInfo();
        }
    }

    /**
     * The first-time gesture setup check runs for any logged-in user; the gesture lock check is
     * skipped when the screen was entered from login.
     */
    protected void checkFirstSetGestureLock() {
        if (VPClient.getInstance().getCurrentUser() != null) {
            GestureLockUtil.getInstance().checkFirstSetGestureLock(this, VPClient.getInstance().getCurrentUser().userCode);
            if(!isLoginEnter) {
                GestureLockUtil.getInstance().checkLock2Activity(this, VPClient.getInstance().getCurrentUser().userCode);
            }
        }
    }

    /**
     * On the first call for a URL, stores the list and creates its items. On a repeat call with
     * rewrite false nothing happens and the new list is dropped. With rewrite true, the old items
     * are removed by _menuId, the list is replaced and new items are created with fresh ids.
     */
    @Override
    public void registerPortletMenus(String portletUrl, List<PortalMenuItem> menus, boolean rewrite) {
        Menu menu = headerToolbar.getMenu();
        // Rebuilds the map if onDestroy has already set it to null.
        if (menuItems == null) {
            menuItems = new HashMap<String, List<PortalMenuItem>>();
            menu = headerToolbar.getMenu();
        }
        headerToolbar.setOnMenuItemClickListener(this);

        List<PortalMenuItem> oldItems = menuItems.get(portletUrl);
        boolean needCreate = false;
        if (oldItems != null) {
            if (rewrite) {
                needCreate = true;
                for (PortalMenuItem it : oldItems) {
                    menu.removeItem(it._menuId);
                }
                menuItems.put(portletUrl, menus);
            }
        } else {
            menuItems.put(portletUrl, menus);
            needCreate = true;
        }

        if (needCreate) {
            for (PortalMenuItem it : menus) {
                // _menuId is the real toolbar id, while menuId is the caller's own key that the
                // setters look up by; every item goes in group 1 with order 1.
                it._menuId = baseMenuId++;
                MenuItem item = menu.add(1, it._menuId, 1, it.title);
                item.setIcon(it.iconRes);
                item.setVisible(it.visible);
                item.setEnabled(it.enabled);
                item.setChecked(it.checked);
                item.setCheckable(it.checkable);
                item.setShowAsAction(it.showAsAction);
            }
        }
    }

    /**
     * Turns the caller's menuId into the toolbar item. It returns null if the menu, the portlet or
     * the id is missing, and the first config with a matching menuId wins.
     */
    @Override
    public MenuItem getPortletMenuItem(String portletUrl, int menuId) {
        MenuItem item = null;
        Menu menu = headerToolbar.getMenu();
        if (menu != null) {
            List<PortalMenuItem> items = menuItems.get(portletUrl);
            if (items != null && items.size() > 0) {
                for (PortalMenuItem it : items) {
                    if (it.menuId == menuId) {
                        item = menu.findItem(it._menuId);
                        break;
                    }
                }
            }
        }
        return item;
    }

    @Override
    public void setMenuItemVisible(String portletUrl, int menuId, boolean visible) {
        // Each setter updates both the live item and the stored config, because
        // setCurrentPortletMenu reapplies the stored visible flag when a portlet is shown again.
        MenuItem it = getPortletMenuItem(portletUrl, menuId);
        if (it != null) {
            it.setVisible(visible);
        }
        PortalMenuItem m = getPortalMenuItemCfg(portletUrl, menuId);
        if (m != null) {
            m.visible = visible;
        }
    }

    private PortalMenuItem getPortalMenuItemCfg(String portletUrl, int menuId) {
        List<PortalMenuItem> items = menuItems.get(portletUrl);
        if (items != null && items.size() > 0) {
            for (PortalMenuItem it : items) {
                if (it.menuId == menuId) {
                    return it;
                }
            }
        }
        return null;
    }

    @Override
    public void setMenuItemEnable(String portletUrl, int menuId, boolean enabled) {
        MenuItem it = getPortletMenuItem(portletUrl, menuId);
        if (it != null) {
            it.setEnabled(enabled);
        }
        PortalMenuItem m = getPortalMenuItemCfg(portletUrl, menuId);
        if (m != null) {
            m.enabled = enabled;
        }
    }

    @Override
    public void setMenuItemTitle(String portletUrl, int menuId, String title) {
        MenuItem it = getPortletMenuItem(portletUrl, menuId);
        if (it != null) {
            it.setTitle(title);
        }
        PortalMenuItem m = getPortalMenuItemCfg(portletUrl, menuId);
        if (m != null) {
            m.title = title;
        }
    }

    @Override
    public void setMenuItemChecked(String portletUrl, int menuId, boolean checked) {
        // Checking an item also makes it checkable; unchecking leaves checkable as it was.
        MenuItem it = getPortletMenuItem(portletUrl, menuId);
        if (it != null) {
            if(checked) it.setCheckable(true);
            it.setChecked(checked);
        }
        PortalMenuItem m = getPortalMenuItemCfg(portletUrl, menuId);
        if (m != null) {
            if(checked) m.checkable = true;
            m.checked = checked;
        }
    }

    @Override
    public void setMenuItemCheckable(String portletUrl, int menuId, boolean checkable) {
        MenuItem it = getPortletMenuItem(portletUrl, menuId);
        if (it != null) {
            it.setCheckable(checkable);
        }
        PortalMenuItem m = getPortalMenuItemCfg(portletUrl, menuId);
        if (m != null) {
            m.checkable = checkable;
        }
    }

    @Override
    public void setMenuItemIconRes(String portletUrl, int menuId, int iconRes) {
        MenuItem it = getPortletMenuItem(portletUrl, menuId);
        if (it != null) {
            it.setIcon(iconRes);
        }
        PortalMenuItem m = getPortalMenuItemCfg(portletUrl, menuId);
        if (m != null) {
            m.iconRes = iconRes;
        }
    }

    @Override
    public void setCurrentPortletMenu(String portletUrl) {
        // portletUrl must not be null, since it is the receiver of equalsIgnoreCase; the same URL,
        // ignoring case, does nothing.
        if (!portletUrl.equalsIgnoreCase(currentPortletId)) {
            if (currentPortletId != null) {
                List<PortalMenuItem> items = menuItems.get(currentPortletId);
                if (items != null && items.size() > 0) {
                    for (PortalMenuItem it : items) {
                        MenuItem m = getPortletMenuItem(currentPortletId, it.menuId);
                        if (m != null) {
                            // Items that are not alwaysShow are hidden. autoHide also clears the
                            // stored flag, so those items stay hidden when this portlet comes
                            // back, while the others get their old visibility restored.
                            if (!it.alwaysShow) {
                                m.setVisible(false);
                                if (it.autoHide) {
                                    it.visible = false;
                                }
                            }
                        }
                    }
                }
            }
            currentPortletId = portletUrl;

            if (currentPortletId != null && menuItems != null) {
                List<PortalMenuItem> items = menuItems.get(currentPortletId);
                if (items != null && items.size() > 0) {
                    for (PortalMenuItem it : items) {
                        MenuItem m = getPortletMenuItem(currentPortletId, it.menuId);
                        if (m != null) {
                            // Incoming items follow their stored flag, and alwaysShow items of the
                            // previous portlet stay visible beside them.
                            m.setVisible(it.visible);
                        }
                    }
                }
            }
            cancelToast(headerToolbar);
        }
    }

    /**
     * Posted so it runs after the toolbar has built its action views. It removes long-click
     * listeners from the children of the first ActionMenuView found, and a toolbar without one is
     * left untouched.
     */
    protected void cancelToast(final Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < toolbar.getChildCount(); i++) {
                        View view = toolbar.getChildAt(i);
                        if (view instanceof ActionMenuView) {
                            ActionMenuView actionMenuView = (ActionMenuView) view;
                            for (int c = 0; c < actionMenuView.getChildCount(); c++) {
                                actionMenuView.getChildAt(c).setOnLongClickListener(null);
                            }
                            break;
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // break only leaves the inner loop, so every portlet is scanned; because ids are unique,
        // at most one item matches, and the click is never marked as consumed.
        Iterator<Map.Entry<String, List<PortalMenuItem>>> iter = menuItems.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = entry.getKey().toString();
            List<PortalMenuItem> items = (List<PortalMenuItem>) entry.getValue();
            for (PortalMenuItem it : items) {
                if (it._menuId == item.getItemId()) {
                    onPortletMenuItemClick(item, key, it);
                    break;
                }
            }
        }
        return false;
    }

    protected abstract void onPortletMenuItemClick(MenuItem item, String portletUrl, PortalMenuItem portalMenuItem);
    
    @Override
    protected void onDestroy() {
        
        // Once the map is set to null here, menu lookups that call menuItems.get need
        // registerPortletMenus to rebuild the map first.
        if (menuItems != null) {
            menuItems.clear();
            menuItems = null;
        }

        // Any exception from unregistering is printed and ignored, so teardown goes on.
        try {
            if (mActionScreenReceive != null) {
                unregisterReceiver(mActionScreenReceive);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(AppConfigConstance.isIncomingToast) {
            CallManager.getInstance().release();
        }
        super.onDestroy();
    }
    
    public abstract int getPortalOptionMenuResId();

    /**
     * The Handler binds to the calling thread's looper and runs the silent upgrade check 1000 ms
     * later.
     */
    public void checkNewVersion() {
        //版本检测更新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new AppUpgradeUtils(PortalActivity.this).setShowToast(false).checkUpgradeApp();
            }
        }, 1000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This local shadows the field, so the field keeps its launch value; isLoginEnter still
        // comes from the original launch.
        boolean isUnlockGesture = intent.getBooleanExtra("isUnlockGesture", false);
        MpUsers user = VPClient.getInstance().getCurrentUser();
        if (user != null) {
            if (isUnlockGesture) {
                AppLockManager.getInstance().clearLock(user.userCode);
            } else if (!isLoginEnter) {
                AppLockManager.getInstance().checkLock2Activity(this, user.userCode);
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("isLoginEnter", isLoginEnter);
        savedInstanceState.putBoolean("isUnlockGesture", isUnlockGesture);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The flags are read back from the launching intent, not from the bundle.
        if (savedInstanceState != null) {
            isUnlockGesture = getIntent().getBooleanExtra("isUnlockGesture", false);
            isLoginEnter = getIntent().getBooleanExtra("isLoginEnter", false);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void notifyNetworkChanged(boolean hasNetwork) {
        super.notifyNetworkChanged(hasNetwork);
        // Unread messages are synced on every change, whether the network was gained or lost.
        VPIMClient.getInstance().syncUnreadMessage();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the flag from the launch or restore counts here; an unlock flag that arrives
        // through onNewIntent does not set it.
        if (isUnlockGesture) {//如果是解锁页面，停止后直接关闭
            finish();
        }
    }
}
