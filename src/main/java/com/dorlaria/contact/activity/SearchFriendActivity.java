package com.dorlaria.contact.activity;

import com.dorlaria.activity.SearchActivity;

/**
 * 通讯录顶部的搜索入口：全局搜索（联系人、群聊、公众号、聊天记录），即 SearchActivity
 */
public class SearchFriendActivity extends SearchActivity {
}
