package com.dorlaria.contact.interfaces;

import android.view.MenuItem;

/**
 * A toolbar item a portlet registers: menuId is the portlet's own id, _menuId the toolbar id the
 * portal assigns.
 */
public class PortalMenuItem {
    public int menuId;
    public int _menuId;
    public String title;
    public int iconRes;
    public boolean visible = true;
    public boolean enabled = true;
    public boolean checked;
    public boolean checkable;
    public int showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
    /** stays visible when another portlet becomes current */
    public boolean alwaysShow;
    /** is hidden for good when another portlet becomes current */
    public boolean autoHide;
}
