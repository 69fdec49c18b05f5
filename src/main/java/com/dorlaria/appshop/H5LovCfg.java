package com.dorlaria.appshop;

import com.dorlaria.widget.AbstractLovWidget;

/**
 * A list of values shown by an H5 page, kept by its id so the page can show it again.
 */
public class H5LovCfg {
    public int lovId;
    public String[] texts;
    public transient AbstractLovWidget widget;
}
