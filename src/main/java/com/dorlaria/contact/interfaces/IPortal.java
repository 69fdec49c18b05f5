package com.dorlaria.contact.interfaces;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import java.util.List;

/**
 * The main screen as its pages see it: toolbar items registered per portlet url, and the unread
 * count shown on a page's tab.
 */
public interface IPortal {
    void registerPortletMenus(String portletUrl, List<PortalMenuItem> menus, boolean rewrite);

    MenuItem getPortletMenuItem(String portletUrl, int menuId);

    void setMenuItemVisible(String portletUrl, int menuId, boolean visible);

    void setMenuItemEnable(String portletUrl, int menuId, boolean enabled);

    void setMenuItemTitle(String portletUrl, int menuId, String title);

    void setMenuItemChecked(String portletUrl, int menuId, boolean checked);

    void setMenuItemCheckable(String portletUrl, int menuId, boolean checkable);

    void setMenuItemIconRes(String portletUrl, int menuId, int iconRes);

    void setCurrentPortletMenu(String portletUrl);

    void showUnreadMsgCount(Fragment fragment, int count);
}
