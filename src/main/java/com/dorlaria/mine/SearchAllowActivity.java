package com.dorlaria.mine;

/**
 * 好友添加设置: the privacy settings, which hold who may find and add the user.
 */
public class SearchAllowActivity extends PrivacyActivity {
}
