/*
 * Callback that fills a new SwipeMenu for its row's view type.
 */
package com.dorlaria.contact.swipe;

/**
 * 为每种列表项类型创建侧滑菜单
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
