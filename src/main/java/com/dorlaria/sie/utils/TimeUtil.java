/*
 * Formats dates for display using strings from the app's resources. getConversationDate counts
 * calendar days between a date and now. From that count it picks the time of day, a yesterday
 * label, a date with time, or a weekday name from getBeforeDayWeek.
 */
package com.dorlaria.sie.utils;

import com.dorlaria.app.VPClient;
import com.dorlaria.netdisc.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    public TimeUtil() {}

    public static String getConversationDate(Date date) {
        if (date == null) {
            return "";
        } else {
            String dateStr = "";
            Date today = new Date();
            int hour = date.getHours();
            // Both dates are cut to yyyy-MM-dd and parsed back to local midnights, so the
            // difference counts calendar days rather than 24-hour spans.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String ds1 = sdf.format(date);
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            String ds2 = sdf.format(today);

            try {
                Date d1 = sdf.parse(ds1);
                Date d2 = sdf.parse(ds2);
                // Rounding the division by 86400000 ms absorbs a 23- or 25-hour day at a
                // daylight-saving change. The absolute value makes future dates count like past
                // ones: 10 March against 12 March gives 2 either way.
                long distime = Math.abs(Math.round((d1.getTime() - d2.getTime()) / 86400000.0));
                if(distime > 1L) {
                    if(distime > 6L) {
                        // Dates 7 or more days away show only their own weekday name, since dayNum
                        // 0 moves the date by nothing.
                        dateStr = getBeforeDayWeek(date, 0);
                    } else {
                        // message_senddate is a format filled with yyyy, MM and dd to make a date
                        // pattern. This branch covers dates 2 to 6 days away, followed by HH:mm.
                        String formatStr = String.format(VPClient.getInstance().getApplicationContext().getString(R.string.message_senddate), new Object[]{"yyyy", "MM", "dd"});
                        sdf = new SimpleDateFormat(formatStr);
                        String temp = sdf.format(date);
                        sdf = new SimpleDateFormat("HH:mm");
                        dateStr = temp + " " + sdf.format(date);
                    }
                } else if(distime == 1L) {
                    dateStr = VPClient.getInstance().getApplicationContext().getString(R.string.message_senddate_yesterday);
                } else {
                    sdf = new SimpleDateFormat("HH:mm:ss");
                    dateStr = sdf.format(date);
                }
            } catch (ParseException e) {
                dateStr = "";
            }

            return dateStr;
        }
    }

    public static String getBeforeDayWeek(Date date, int dayNum) {
        String[] weekDatas = VPClient.getInstance().getApplicationContext().getResources().getStringArray(R.array.datetime_week);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date);
        int week_index = calendar1.get(Calendar.DAY_OF_WEEK) - 1;
        // Calendar.DATE is DAY_OF_MONTH, and DAY_OF_WEEK runs from 1 = Sunday to 7 = Saturday.
        // The index is therefore 0 to 6 for the day dayNum days before date; e.g. a Wednesday
        // with dayNum 8 gives Tuesday.
        calendar1.add(Calendar.DATE, -dayNum);
        week_index = calendar1.get(Calendar.DAY_OF_WEEK) - 1;
        if(week_index < 0) {
            week_index = 0;
        }

        return weekDatas[week_index];
    }
}
