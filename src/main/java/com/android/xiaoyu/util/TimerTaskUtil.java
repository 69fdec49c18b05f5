/*
 * Schedules a wall-clock wake-up alarm that broadcasts a fixed action, and converts a timestamp
 * into a five-minute slot index counted from 08:00. Hour and minute are read in the device's
 * default time zone through Calendar, so the slot depends on local time.
 */
package com.android.xiaoyu.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Date;

public class TimerTaskUtil {
    //闹钟启动时间
    public static final int startTime = 8;

    /**
     * Slots per hour: 60 minutes divided into minutePre-minute slots gives 12.
     */
    public static final int hourPre = 12;

    public static final int minutePre = 5;
    public static final String T_ACTION = "com.dorlaria.meeting.reciver.timer";
    /**
     * 10 * 1000 ms, that is ten seconds.
     */
    public static final long T_TIMEATMILLIS = 10 * 1000;
    // 开启定时器

    public static void startTimer(Context context, long time) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(T_ACTION);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        am.set(AlarmManager.RTC_WAKEUP, time, sender);

    }

    /**
     * 获取当前时间是哪个小时
     *
     * @param timer1
     * @return
     */
    public static int getHourByLong(long timer1) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timer1));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour;
    }

    /**
     * 获取当前时间是哪个分钟
     *
     * @param timer1
     * @return
     */
    public static int getMinuteByLong(long timer1) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timer1));
        int minute = calendar.get(Calendar.MINUTE);
        return minute;
    }

    /**
     * 从 startTime 点开始计数, 每小时 12 格, 每五分钟一格
     */
    public static int getTimebookInterger(long timer1) {
        int hour = getHourByLong(timer1);
        int minute = getMinuteByLong(timer1);
        int size = (hour - startTime) * hourPre + (minute / minutePre);
        return size;
    }


}
