package com.dorlaria.meeting.activity;

import com.dorlaria.contact.activity.SelectContactActivity;

/**
 * 会议选人：与 SelectContactActivity 相同的页面、参数和返回结果（extra "MEETING" 标记会议场景）
 */
public class MeetingSelectContactActivity extends SelectContactActivity {
}
