/*
 * Shared chat constants, grouped by a feature prefix on each name (send state, module type,
 * message type, circle type, push send type, group and member state, notices, upload source,
 * special flags). Most values are strings and are compared as strings, for example CheckInUtil
 * matches a message's msgType against ChatMsgType_ACTIVITYSIGN ignoring case. Several groups reuse
 * the same string (GROUP, IMAGE, PENDING, A, I, USER, DEPT), so a bare value does not say which
 * group it belongs to; the field it was read from decides that. The push send types and the
 * special flags are long numbers, not strings.
 */
package com.dorlaria.utils;

/**
 * 常量说明。
 * 规则：
 *      以功能作为分类前缀
 */
public class ChatConstance {
    /**
     * Send-state values; ChatSendState_PENDING holds the same string as
     * ChatInvitationStatus_Pending, so the two are told apart only by the field they are stored
     * in.
     */
    public static final String ChatSendState_NORMAL = "NORMAL";
    public static final String ChatSendState_PENDING = "PENDING";   //待发送
    public static final String ChatSendState_ERROR = "ERROR";

    /**
     * Module types; GROUP and PUBLICNO are the same strings as ChatToType_GROUP and
     * ChatToType_PUBLICNO below.
     */
    public static final String ChatModuleType_SINGLE = "SINGLE";
    public static final String ChatModuleType_MAIL = "MAIL";
    public static final String ChatModuleType_GROUP = "GROUP";
    public static final String ChatModuleType_PUBLICNO = "PUBLICNO";
    public static final String ChatModuleType_WORKCIRCLE = "WORKCIRCLE";


    public static final String ChatToType_USER = "USER";
    public static final String ChatToType_GROUP = "GROUP";
    public static final String ChatToType_PUBLICNO = "PUBLICNO";


    public static final String ORDER_MSG_NEWFRIEND = "NEWFRIEND";


    /**
     * The prefix is spelled ChatServiceMenusActionTpe and must be used exactly as written.
     */
    public static final String ChatServiceMenusActionTpe_MESSAGE = "MESSAGE";
    public static final String ChatServiceMenusActionTpe_WEB = "WEB";



    //消息回调状态
   public static final String ChatMsgCallBack_S = "S";
   /**
    * Several callback values differ from their constant names: ChatMsgCallBack_S_MEETING holds
    * "MS", and the MEETING_DELETE pair hold "DELECTMEMBER" and "DELECTMEMBERVIDEO" as spelled.
    */
   public static final String ChatMsgCallBack_S_MEETING = "MS";
   public static final String ChatMsgCallBack_E = "E";
    public static final String ChatMsgCallBack_MEETING_S = "MEETING";
    public static final String ChatMsgCallBack_MEETING_DELETE_S = "DELECTMEMBER";
    public static final String ChatMsgCallBack_MEETING_DELETE_S_VIDEO = "DELECTMEMBERVIDEO";


    /*消息类型 ChatMessages.MsgType 规则
    * 后缀“S" 表示 Send--发送消息; 后缀“R" 表示 Receive--接收消息;
    * 一个功能既有发送消息，也有接收消息，则使用一个常量标识
    * 一个功能只有发送或接收消息，则单独添加消息类型
    * eg. ChatMsgType_SMS
    * */
    public static final String ChatMsgType_DEFAULT = "DEFAULT"; //输入框
    public static final String ChatMsgType_TEXT = "TEXT";
    public static final String ChatMsgType_VOICE = "VOICE";
    public static final String ChatMsgType_FILE = "FILE"; //文件
    public static final String ChatMsgType_WP_FILE = "WP_FILE"; //协作文档类型文件
    public static final String ChatMsgType_IMAGE = "IMAGE";
    /**
     * Here the stored value is not the constant's suffix: PHONECALL holds "APC_PHONE_CALL" and
     * PHONERESPOND holds "APC_PHONE_RESPOND". Compare against the constant rather than a string
     * rebuilt from its name.
     */
    public static final String ChatMsgType_PHONECALL = "APC_PHONE_CALL";
    public static final String ChatMsgType_PHONERESPOND = "APC_PHONE_RESPOND";
    public static final String ChatMsgType_SMS = "SMS";
    public static final String ChatMsgType_MEETINGCALL = "MEETINGCALL";
    public static final String ChatMsgType_MEETINGNOTICE = "MEETINGNOTICE";
    /**
     * The name ends in RESPONE but the value is "MEETINGRESPOND".
     */
    public static final String ChatMsgType_MEETINGRESPONE = "MEETINGRESPOND";
    public static final String ChatMsgType_LOCATION= "LOCATION";
    public static final String ChatMsgType_VIDEO= "VIDEO";
    public static final String ChatMsgType_APPCARD= "APPCARD";
    public static final String ChatMsgType_WEB= "WEB";
    public static final String ChatMsgType_LINK = "LINK";
    public static final String ChatMsgType_CARD = "CARD";
    public static final String ChatMsgType_TOPIC="TOPIC";
    public static final String ChatMsgType_NOTICE="NOTICE";
    public static final String ChatMsgType_APPFORWARD= "APPFORWARD";
    public static final String ChatMsgType_SINGLEWEB= "SINGLEWEB";
    public static final String ChatMsgType_SERVFORWARD = "SERVFORWARD";
    public static final String ChatMsgType_BIRTHDAY="BIRTHDAY";
    public static final String ChatMsgType_WITHDRAWAL="WITHDRAWAL";
    public static final String ChatMsgType_DEVICECHANGE="DEVICECHANGE";
    public static final String ChatMsgType_GIFT="GIFT";
    public static final String ChatMsgType_MEETINGCMD ="MEETINGCMD";
    public static final String ChatMsgType_LUCKYMONEY ="LUCKYMONEY";
    /**
     * CheckInUtil.showCheckInDialog opens a check-in dialog only for messages whose type equals
     * this value, ignoring case.
     */
    public static final String ChatMsgType_ACTIVITYSIGN ="ACTIVITYSIGN";

    /**
     * A separate value from ChatMsgType_LUCKYMONEY above ("LUCKMONEY" against "LUCKYMONEY"), so a
     * check for one does not match the other.
     */
    public static final String ChatMsgType_LUCKMONEY ="LUCKMONEY";

    // 震动
    public static final String ChatMsgType_VIBRATION ="VIBRATION";



    //朋友圈消息类型amoeba db-table CTrend（状态）字段 messageType
    public static final String CircleMsgType_PROMOTION= "PROMOTION";
    /**
     * IMAGE, VIDEO, LINK and TEXT hold the same strings as the chat message types of the same
     * names.
     */
    public static final String CircleMsgType_IMAGE= "IMAGE";
    public static final String CircleMsgType_VIDEO= "VIDEO";
    public static final String CircleMsgType_LINK= "LINK";
    public static final String CircleMsgType_PRAISE= "PRAISE";
    public static final String CircleMsgType_TEXT= "TEXT";
    public static final String CircleMsgType_REVIEW= "REVIEW";


    //推送发送的类型
    public static final long ChatSendType_PUSH_MOBLICE = 1;
    /**
     * Push send types are long numbers compared with ==. PUSH (3) is numerically PUSH_MOBLICE (1)
     * | PUSH_PC (2).
     */
    public static final long ChatSendType_PUSH_PC = 2;
    public static final long ChatSendType_PUSH = 3;
    public static final long ChatSendType_SMS = 7;
    public static final long ChatSendType_EMAIL = 8;

    //集团圈类型
    public static final String ChatGroupType_ORG="ORG";
    /**
     * ChatGroupType_MEETING_PERSONAL holds "MEETING", the same string as
     * ChatMsgCallBack_MEETING_S.
     */
    public static final String ChatGroupType_DEPT="DEPT";
    public static final String ChatGroupType_PERSONAL="PERSONAL";
    public static final String ChatGroupType_MEETING_PERSONAL = "MEETING"; //会议时群消息

    //集团圈当前状态
    public static final String ChatGroupStatus_A="A";
    /**
     * Group status and member status share "A" and "I"; only members also have "N".
     */
    public static final String ChatGroupStatus_I="I";

    //集团圈成员的状态
    public static final String ChatGroupMemberStatus_N="N";  //未审核
    public static final String ChatGroupMemberStatus_A="A";  //已审核
    public static final String ChatGroupMemberStatus_I="I";  //拒绝或后从群退后

    //集团圈成员的来源
    public static final String ChatGroupMemberSourceCode_USER="USER";
    /**
     * USER and DEPT repeat strings used by the ToType and GroupType groups.
     */
    public static final String ChatGroupMemberSourceCode_DEPT="DEPT";
    public static final String ChatGroupMemberSourceCode_POSITION="POSITION";
    public static final String ChatGroupMemberSourceCode_ROLE="ROLE";

    //群成员邀请权限
    public static final String ChatGroupMemberPolicy_ALL="ALL";          //所有人
    public static final String ChatGroupMemberPolicy_MASTER="MASTER";    //管理员

    //群邀方式
    public static final String ChatInvitationType_INVITATION = "INVITATION";
    public static final String ChatInvitationType_APPLY = "APPLY";

    //邀请状态
    public static final String ChatInvitationStatus_Pending="PENDING";//等待邀请对方同意/等待管理员同意
    public static final String ChatInvitationStatus_Reject="REJECT";//拒绝
    public static final String ChatInvitationStatus_Accept="ACCEPT";//同意/通过

    //群偏好设置bit位
    public static final String ChatGroupPreferences_SHOW_PRVIEW="SHOW_PRVIEW"; //0不显示预览,1显示预览
    /**
     * Each value names a preference bit rather than holding the bit. SHOW_PRVIEW and SAVETO_COTACT
     * are stored spelled as written.
     */
    public static final String ChatGroupPreferences_IS_SILENCE="IS_SILENCE";   //0消息提醒,1消息免打扰
    public static final String ChatGroupPreferences_IS_TOPIC="IS_TOPIC";            //0仍不是预制话题,1是预制话题
    public static final String ChatGroupPreferences_SAVETO_COTACT = "SAVETO_COTACT"; //保存到通讯录

 //服务端转发
    public static final String ChatServForward_GROUPCFGCHANGE="GROUPCFGCHANGE"; //群配置变更
    public static final String ChatServForward_GROUPJOINREJECT="GROUPJOINREJECT"; //群成拒绝入群通知

    //聊天消息通知(服务端->服务端消息通知)
    //注意，当前通知只是用于提示，具体通知了些什么，需要通过其他接口获取详细信息
    public static final String ChatMsgNotice_CHANGENAME = "CHANGENAME"; //群名称变更
    public static final String ChatMsgNotice_REMOVEFROMGROUP = "REMOVEFROMGROUP"; //从群中移除
    public static final String ChatMsgNotice_MASTERCHANGE = "MASTERCHANGE"; //群主变更
    public static final String ChatMsgNotice_DISBANDGROUP = "DISBANDGROUP";  //群解散通知
    public static final String ChatMsgNotice_GROUPJOINAPPLY = "GROUPJOINAPPLY";  //申请加入群
    /**
     * Holds the same string as ChatServForward_GROUPCFGCHANGE, so a server-forward and a notice of
     * group config change carry an identical value.
     */
    public static final String ChatMsgNotice_GROUPCFGCHANGE = "GROUPCFGCHANGE";  //群配置变更通知
    public static final String ChatMsgNotice_NEWMEMBER = "NEWMEMBER";  //有新成员加入
    public static final String ChatMsgNotice_GROUPCANCELTOPIC = "GROUPCANCELTOPIC";  //群与预制话题解绑通知

    //消息附件 发送区分  先发表情和消息 然后异步发送附件  例如语音或者图片，文件
    public static final String  ChatUploadFileSourceCode_CHAT = "CHAT";
    public static final String ChatUploadFileSourceCode_CLEANUNREADMSG="CLEANUNREADMSG";
    /**
     * VIDEO_THUMBNAIL holds "VIDEOTHUMBNAIL" with no underscore, and the location id is spelled
     * LOCTION in both name and value.
     */
    public static final String ChatUploadFileSourceId_IMAGE="IMAGE";
    public static final String ChatUploadFileSourceId_FILE="FILE";
    public static final String ChatUploadFileSourceId_VIDEO="VIDEO";
    public static final String ChatUploadFileSourceId_VIDEO_THUMBNAIL="VIDEOTHUMBNAIL";
    public static final String ChatUploadFileSourceId_VOICE="VOICE";
    public static final String ChatUploadFileSourceId_LOCTION="LOCTION";


    //消息中的特殊标志位
    public static final long ChatSpecialFlag_NULL = 0;
    /**
     * Single-bit flags meant to be ORed: AT is 1, EMOJI is 1<<1 = 2, so EMOJI_AT is 1|2 = 3, and
     * NULL (0) has no bit set.
     */
    public static final long ChatSpecialFlag_AT = 1;
    public static final long ChatSpecialFlag_EMOJI = 1<<1;
    public static final long ChatSpecialFlag_EMOJI_AT = ChatSpecialFlag_AT|ChatSpecialFlag_EMOJI;
    /**
     * Unlike the entries above, 5 is binary 101, not one bit or a named OR. 5 & ChatSpecialFlag_AT
     * is 1, so a mask test for AT also matches it.
     */
    public static final long ChatSpecialFlag_GROUPNOTICE = 5;

}
