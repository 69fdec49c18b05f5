/*
 * Shared constants for the contact module: JSON response field names and status letters, intent
 * extra keys, event bus codes, payload prefixes, fragment class names, group type values and one
 * mutable flag. Several keys share a value (for example "DEPT" is a selection type, an extra key
 * and a group type), so a string alone does not tell which set it came from.
 */
package com.dorlaria.contact.utils;

public class Constant {
    /***
     * 解析错误
     */
    public static final String ERROR_CODE = "errCode";
    /**
     * Keys read from a response body; ContactRequestUtil.getUserByAccount reads errMsg only when
     * errCode is present and is not HTTP_SUCCESS.
     */
    public static final String ERROR_MSG = "errMsg";
    /**
     * getUserByAccount treats an errCode equal to "S" as success and any other value as failure.
     */
    public static final String HTTP_SUCCESS = "S";
    public static final String HTTP_FAIL = "E";
    /**
     * Shortest time between two pull-to-refresh loads of the contact list, in milliseconds.
     */
    public static final int REFRESH_INTERVAL = 20000;
    /**
     * Paging values kept as int; PAGE_BEGIN is 0 and PAGE_LENGTH is 20.
     */
    public static final int PAGE_BEGIN = 0;
    public static final int PAGE_LENGTH = 20;
    /**
     * Kept as an int, unlike VALIDATE_CODE_COUNT_TIME, which is a long.
     */
    public static final int DOBULE_CLICK = 1500;//双击间隔
    /***
     * 选择联系人Activity选择的人员类型标识（人，部门，用户）
     */
    public static final String SELECT_CONTACT_TYPE_DEPT = "DEPT";
    /**
     * These type tags have the same values as the EXTRA_SELECTED_* keys below, so one string
     * serves as both tag and extra key.
     */
    public static final String SELECT_CONTACT_TYPE_EMP = "EMP";
    public static final String SELECT_CONTACT_TYPE_USER = "USER";
    public static final String SELECT_CONTACT_TYPE_CONVERSATION = "CONVERSATION";

    // 验证码发送次数限制时间
    public static final long VALIDATE_CODE_COUNT_TIME = 2 * 60 * 1000;
    /**用户信息页面传递，是否好友标志**/
    public static final String EXTRA_IS_FRIEND = "isFriend";
    /**是否由扫描进入**/
    public static final String EXTRA_IS_FROM_SCAN = "isFromScan";
    /**本人，用于组织架构展示自己**/
    public static final String EXTRA_IS_MINE = "isMine";
    /**组织架构或选择器展示tabPage的标志 "DEPT":组织架构，"PERSONAL":个人常用组，"ORG":企业常用组**/
    public static final String EXTRA_GROUP_TPYE = "groupType";
    /**传值 组织id orgId**/
    public static final String EXTRA_ORG_ID = "orgId";
    /**传值 多企业**/
    public static final String EXTRA_MULTI_ORGS = "multiOrgs";

    /***
     * 传递受邀人员Id targetUserId
     */
    public static final String EXTRA_TARGET_USER_ID = "targetUserId";
    public static final String EXTRA_SELECT_PARENT = "selectParent";
    /***
     * 传递limit参数的键
     */
    public static final String EXTRA_SELECT_NUMS_LIMIT = "selectNumsLimit";
    /***
     * 传递页面title参数的键
     */
    public static final String EXTRA_TITLE = "title";
    /***
     * 传递页面title参数的键
     */
    public static final String EXTRA_PAGE_TITLES = "pageTitle";
    /**
     * fragment 的全称
     */
    public static final String EXTRA_FRAGMENT_FULL_NAME = "fragmentFullName";
    /***
     * 接收选择人员的key
     */
    public static final String EXTRA_SELECTED_DEPT = "DEPT";
    /**
     * "EMP" and "USER" equal SELECT_CONTACT_TYPE_EMP and SELECT_CONTACT_TYPE_USER, and "DEPT"
     * above equals SELECT_CONTACT_TYPE_DEPT and GROUP_TYPE_DEPT.
     */
    public static final String EXTRA_SELECTED_EMP = "EMP";
    public static final String EXTRA_SELECTED_USER = "USER";
    /***
     * 选择人员时，是否添加自己、是否选择自己
     */
    public static final String EXTRA_ADD_MY_SELF = "addMySelf";
    /**
     * Two separate keys: one for adding yourself to a list, one for selecting yourself.
     */
    public static final String EXTRA_SELECT_MYSELF = "selectMyself";
    /***
     * 个人信息：signature
     */
    public static final String EXTRA_USER_NAME = "name";
    /**
     * Profile keys for name, avatar, gender and signature, not only the signature named in the
     * comment above.
     */
    public static final String EXTRA_USER_AVATAR = "avatar";
    public static final String EXTRA_USER_GENDER = "gender";
    public static final String EXTRA_USER_SIGNATURE = "signature";
    /***
     * eventBus code
     */
    // 联系人页面数据刷新
    public static final int EVENT_BUS_CODE_CONTACT_UPDATE = 0x1234;
    // 新建群聊-联系人界面数据刷新
    public static final int EVENT_BUS_CODE_lOCAL_GROUP_UPDATE = 0x1235;
    // 新建群聊-全选
    public static final int EVENT_BUS_CODE_SELECT_CONTACT_SELECT_ALL = 0x1236;
    // 新建群聊-取消全选
    public static final int EVENT_BUS_CODE_SELECT_CONTACT_CANCLE_ALL = 0x1237;
    // 新建群聊-联系人界面数据刷新
    public static final int EVENT_BUS_CODE_SELECT_CONTACT_UI_REFRESH = 0x1238;
    // 搜索联系人
    public static final int EVENT_BUS_CODE_SELECT_CONTACT_SEARCH = 0x1239;
    // 删除新的朋友消息推送
    public static final int EVENT_BUS_CODE_CLEAR_NEW_FRIEND = 0x1243;
    // 新的朋友消息推送
    public static final int EVENT_BUS_CODE_NEW_FRIEND = 0x1242;
    // 切换组织
    public static final int EVENT_BUS_CODE_CHANGE_ORG = 0x1244;
    // 更新用户信息
    public static final int EVENT_BUS_CODE_UPDATE_USER_INFO = 0x1240;
    // 更新手机号
    public static final int EVENT_BUS_CODE_UPDATE_PHONE = 0x1241;

    /***
     * 新的朋友消息playload type super.action（type:action）
     * */
    // 加群playload type
    public static final String ACTION_ADDTOGROUP = "X-ADDTOGROUP:";
    // 加单聊好友playload type
    public static final String ACTION_ADDFRIEND = "X-ADDFRIEND:";
    // 加入企业playload type
    public static final String ACTION_APPLYJOINORG = "X-APPLYJOINORG:";

    /***
     * 新的朋友消息类型，body data type ，PAYLOAD type
     */
    public static final String NEW_FRIEND_REQUEST_TYPE_JOINORG = "JOINORG";
    /**
     * These types match the ACTION_* prefixes with the "X-" and the trailing colon removed, for
     * example "X-ADDFRIEND:" against "ADDFRIEND".
     */
    public static final String NEW_FRIEND_REQUEST_TYPE_ADDFRIEND = "ADDFRIEND";
    /***
     * 新的朋友消息状态，P:等待，A，接受，R：拒绝
     */
    public static final String NEW_FRIEND_REQUEST_PENDING = "P";
    /**
     * Single-letter states, compared as strings.
     */
    public static final String NEW_FRIEND_REQUEST_ACCEPT = "A";
    public static final String NEW_FRIEND_REQUEST_REJECT = "R";

    /***
     * 组织架构页面Fragment的全称
     */
    public static String TAG_ORG_FRAGMENT_FULL_NAME = "com.dorlaria.contact.fragment.TagOrgFragment";
    /**
     * Unlike most fields here, the TAG_* names are not final, so code at run time can change which
     * fragment class name is passed.
     */
    public static String TAG_LOCAL_GROUP_FRAGMENT_FULL_NAME = "com.dorlaria.contact.fragment.TagLocalGroupFragment";
    public static String TAG_CONTACT_FRAGMENT_FULL_NAME = "com.dorlaria.contact.fragment.TagContactFragment";
    public static String TAG_CONVERSATION_HIS_FULL_NAME = "com.dorlaria.contact.fragment.TagConversationHisFragment";
    public static String TAG_FRIENDS_AND_GROUPS_FRAGMENT_FULL_NAME = "com.dorlaria.contact.fragment.TagFriendsAndGroupsFragment";
    /**
     * The one entry that names a class in the meeting package, not the contact fragment package.
     */
    public static String TAG_ORG_FRAGMENT_FULL_NAME_MEETING = "com.dorlaria.meeting.activity.MeetingTagOrgFragment";

    /***
     * 组织架构type类型
     */
    public static final String GROUP_TYPE_DEPT = "DEPT";// 组织
    /**
     * These are the values listed for the EXTRA_GROUP_TPYE extra.
     */
    public static final String GROUP_TYPE_ORG = "ORG"; // 企业
    public static final String GROUP_TYPE_PERSONAL = "PERSONAL"; // 个人

    /**
     * A mutable static, shared by every reader in the process; it starts false and keeps any
     * change until the process ends.
     */
    public static boolean isShowAllOrgs = false;



}
