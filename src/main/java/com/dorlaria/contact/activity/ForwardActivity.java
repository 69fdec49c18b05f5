package com.dorlaria.contact.activity;

/**
 * 转发/分享选择界面：最近会话与联系人、群搜索，返回一个 SelectedModel（extra "contact"），
 * 即 ForwardShowAllContactActivity
 */
public class ForwardActivity extends ForwardShowAllContactActivity {
}
