package com.android.xiaoyu.bean;

import java.io.Serializable;

/**
 * 会议推送消息（MEETINGCALL / MEETINGRESPOND / MEETINGNOTICE / MEETINGCMD）的 messageContent，Gson 解析。
 * beginDate 为开始时间（毫秒），duration 为时长（分钟）。
 */
public class MessageContent implements Serializable {
    public long meetingId;
    public String sourceMeetingId;
    public String sourceMeetingPwd;
    public String meetingSubject;
    public String meetingAddress;
    public String meetingRemark;
    public String meetingTags;
    public String meetingStatus;
    public String creationType;
    public String creationDate;
    public long beginDate;
    public long duration;
    public long meetingOwner;
    public String ownerName;
    public String ownerAvatar;
    public String members;
    public String info;
    public String response;
    public long responeUserId;
    public long roomId;
    public long groupId;
    public String groupName;
}
