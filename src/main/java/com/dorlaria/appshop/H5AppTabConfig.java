package com.dorlaria.appshop;

/**
 * A tab of an H5 app (config "tabs"). callback is the script run on selection; without it the
 * page gets onTabSelected(id). remindCount > 0 shows a count, < 0 a dot.
 */
public class H5AppTabConfig {
    public int id;
    public String title;
    /** local drawable name or http/file url */
    public String icon;
    public String selectIcon;
    public boolean selected;
    public int remindCount;
    public String callback;
}
