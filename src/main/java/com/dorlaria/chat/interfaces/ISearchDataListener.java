package com.dorlaria.chat.interfaces;

/**
 * 搜索结果监听，由 SearchTypeManager 交给搜索实现
 */
public interface ISearchDataListener {
}
