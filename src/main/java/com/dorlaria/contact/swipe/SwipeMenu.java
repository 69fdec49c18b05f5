/*
 * Holds the swipe buttons for one list row, built per row view type. Items keep insertion order,
 * and getMenuItems returns the live list.
 */
package com.dorlaria.contact.swipe;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个列表项的侧滑菜单，按列表项的 view type 分别创建
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> menuItems = new ArrayList<>();
    private final int viewType;

    public SwipeMenu(int viewType) {
        this.viewType = viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }

    public int getViewType() {
        return viewType;
    }
}
