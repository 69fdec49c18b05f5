package com.android.xiaoyu.bean;

/**
 * 会议室预定时间轴上的一段：起止刻度、绘制位置、时间文字和预定人及其电话。
 */
public class MeetingManaBean {
    public int begin;
    public int end;
    public int x;
    public long y;
    public String time;
    public String userName;
    public String userTel;
}
