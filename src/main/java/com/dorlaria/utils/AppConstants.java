/*
 * Declares shared string constants: identifiers for push actions and categories, keys for
 * preferences and login state, language selectors, theme and layout keys, gesture-lock keys,
 * certificate settings and two session field names. It holds no logic; each value matters only
 * where other code compares against it or stores data under it.
 */
package com.dorlaria.utils;

public class AppConstants {
	/**
	 * Static final fields with literal values are compile-time constants, so Java copies their
	 * values into each class that uses them; after changing one, those classes must be recompiled
	 * to see the new value.
	 */
	public static final String PUSH_ACTION_ID_MSG = "MSG";
	public static final String PUSH_ACTION_ID_CLEAN = "CLEAN";
	
	public static final String PUSH_ACTION_CATEGORY_RECEIPT = "receipt";
	public static final String PUSH_ACTION_CATEGORY_CLEAN = "CLEAN_DATA";
	
	public static final String PREFERENCE_KEY_LAST_LOGIN_USER_ID = "last_user_id";
	public static final String PREFERENCE_KEY_LAST_DB_VERSION = "last_db_version";
	public static final String PREFERENCE_KEY_PORTAL_CHANNEL_POSITION = "PORTAL_CHANNEL_POSITION";

	public static final String LANGUAGE_DEFAULT= "LANGUAGE_DEFAULT";//default
	public static final String LANGUAGE_CHINESE = "LANGUAGE_CHINESE";//chinese
	public static final String LANGUAGE_ENGLISH = "LANGUAGE_ENGLISH";//english

	/**
	 * Unlike the fields above, these are not final, so any code can reassign them at runtime, and
	 * readers always get the current value rather than a copied one.
	 */
	public static String SR_MP_ISFIRST_LOGIN = "EMP_ISFIRST_LOGIN";
	public static String SR_MP_USER = "SR_MP_USER";
	public static String SR_MP_USERID = "SR_MP_USERID";
	public static String SR_MP_PASSWORD = "SR_MP_PASSWORD";
	public static String SR_MP_AVATAR = "SR_MP_AVATAR";
	public static String SR_MP_ISSAVEPASSWORD = "SR_MP_ISSAVEPASSWORD";//是否记住了密码
	public static String SR_MP_ISAUTOLOGIN = "SR_MP_ISAUTOLOGIN";//自动登录
	public static String SR_EMP_ISLOGGED = "EMP_ISLOGGED";//已经登录
	public static String SR_EMP_LOGINUSER = "EMP_LOGINUSER";//当前登录的用户
	public static String SR_EMP_CURRENT_PUSH_USERID = "EMP_CURRENT_PUSH_USERID";//正在PUSH消息时的用户UserID
	public static String SR_EMP_CURRENT_PUSH_CHANNELID = "EMP_CURRENT_PUSH_CHANNELID";//正在PUSH消息时的ChannelId
	public static String SR_EMP_POSINAME = "SR_EMP_POSINAME";
	public static String MAIN_THEME_ID = "MAIN_THEME_ID";//记录使用的主题ID
	public static String MAIN_THEME_TEXTCOLOR = "MAIN_THEME_TEXTCOLOR_";//记录使用的字体颜色
	public static String MAIN_LAYOUT_FLG = "MAIN_LAYOUT_FLG";

	/**
	 * 手势解锁
	 */
	public static String SR_LOCK_PASSWORD = "SR_LOCK_PASSWORD";
	public static String SR_LOGIN_ISFIRST = "SR_LOIN_ISFIRST";



	/**CA证书参数*/
	public static String CERE_NAME_FILE = "";
	public static String CERE_PWD_FILE = "";
	public static String CERE_KEYSTORETYPE_FILE = "";
	public static String CERE_NAME_PROTOCOL = "";
	public static String CERE_PWD_PROTOCOL = "";
	public static String CERE_KEYSTORETYPE_PROTOCOL = "";
	public final static String vsessionid = "vsessionid";
	public final static String vexpire = "vexpire";

}
