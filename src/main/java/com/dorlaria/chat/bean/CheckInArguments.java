package com.dorlaria.chat.bean;

/**
 * 签到消息 summary 中的 arguments（Gson 解析）：活动 id、地点、签到起止时间。
 */
public class CheckInArguments {
    public long activityId;
    public String addressName;
    public String signStart;
    public String signEnd;
}
