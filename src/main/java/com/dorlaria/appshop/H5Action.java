package com.dorlaria.appshop;

/**
 * A toolbar menu item of an H5 app (config "menus"). callback is the script run on a click;
 * without it the page gets onMenuClick(id).
 */
public class H5Action {
    public int id;
    public String title;
    /** name of a local drawable */
    public String icon;
    public String disableIcon;
    public String callback;
    /** MenuItem.SHOW_AS_ACTION_* ; 2 = always */
    public int showAsAction;
    public boolean enabled = true;
    public boolean visible = true;
    public boolean checkable;
    public boolean checked;
}
