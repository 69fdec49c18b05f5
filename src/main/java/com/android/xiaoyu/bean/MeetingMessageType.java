package com.android.xiaoyu.bean;

/**
 * 会议通话状态与会中成员菜单类型。MEETING_MSG_CALL_STATE 为当前通话状态，不在通话中时为 DISCONNECTED。
 */
public class MeetingMessageType {
    public static final String MEETING_MSG_CALL_STATE_PROCESSING = "PROCESSING";
    public static final String MEETING_MSG_CALL_STATE_CONNECTED = "CONNECTED";
    public static final String MEETING_MSG_CALL_STATE_DISCONNECTED = "DISCONNECTED";

    public static String MEETING_MSG_CALL_STATE = MEETING_MSG_CALL_STATE_DISCONNECTED;

    /** 会中成员弹窗：提醒、移除、查看成员 */
    public static final String MEETING_VIDEO_WARN_MEMBER_MENU = "WARN_MEMBER";
    public static final String MEETING_VIDEO_REMOVE_MEMBER_MENU = "REMOVE_MEMBER";
    public static final String MEETING_VIDEO_MEMBER_MENU = "MEMBER";
}
