/*
 * A row of seven day cells, starting today, each showing a weekday label above a two-digit day of
 * month; tapping a cell highlights it and reports that day's full date. On construction the three
 * static helpers build parallel seven-entry lists: getSevendate gives the day numbers shown,
 * get7week the weekday labels, and get7date the year-month-day strings kept in monthAndDay. Each
 * day cell carries its list index as a string tag, and onClick turns that tag back into an index
 * used both to restyle the cells and to pick the date string passed to the listener.
 */
package com.dorlaria.meeting.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * 会议时间选择View
 */
public class DateChocieView extends LinearLayout implements View.OnClickListener {
    private TextView one_week, two_week, three_week, four_week, five_week, six_week, seven_week;
    /**
     * Weekday label views and day cell views in left-to-right order; index i in each list matches
     * index i of the lists built by the static helpers.
     */
    private List<TextView> weekList;
    private List<TextView> dateList;
    private TextView one_date_time, two_date_time, three_date_time, four_date_time, five_date_time, six_date_time, seven_date_time;
    private List<String> weeks;
    private List<String> monthAndDay;
    private List<String> dates;
    private OnDateChoiceInterface onDateChoiceInterface;

    public DateChocieView(Context context) {
        this(context, null);
    }

    public DateChocieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated into this view before initView looks up its children.
        LayoutInflater.from(context).inflate(R.layout.one_week_choice_layout, this);
        initView();
    }

    private void initView() {
        weekList = new ArrayList<>();
        dateList = new ArrayList<>();
        one_week = (TextView) findViewById(R.id.one_week);
        two_week = (TextView) findViewById(R.id.two_week);
        three_week = (TextView) findViewById(R.id.three_week);
        four_week = (TextView) findViewById(R.id.four_week);
        five_week = (TextView) findViewById(R.id.five_week);
        six_week = (TextView) findViewById(R.id.six_week);
        seven_week = (TextView) findViewById(R.id.seven_week);
        weekList.add(one_week);
        weekList.add(two_week);
        weekList.add(three_week);
        weekList.add(four_week);
        weekList.add(five_week);
        weekList.add(six_week);
        weekList.add(seven_week);
        one_date_time = (TextView) findViewById(R.id.one_date_time);
        two_date_time = (TextView) findViewById(R.id.two_date_time);
        three_date_time = (TextView) findViewById(R.id.three_date_time);
        four_date_time = (TextView) findViewById(R.id.four_date_time);
        five_date_time = (TextView) findViewById(R.id.five_date_time);
        six_date_time = (TextView) findViewById(R.id.six_date_time);
        seven_date_time = (TextView) findViewById(R.id.seven_date_time);
        dateList.add(one_date_time);
        dateList.add(two_date_time);
        dateList.add(three_date_time);
        dateList.add(four_date_time);
        dateList.add(five_date_time);
        dateList.add(six_date_time);
        dateList.add(seven_date_time);
        //设置点击事件
        one_date_time.setOnClickListener(this);
        two_date_time.setOnClickListener(this);
        three_date_time.setOnClickListener(this);
        four_date_time.setOnClickListener(this);
        five_date_time.setOnClickListener(this);
        six_date_time.setOnClickListener(this);
        seven_date_time.setOnClickListener(this);
        setWeekAndDay();
    }

    private void setWeekAndDay() {
        dates = getSevendate();
        weeks = get7week();
        monthAndDay = get7date();
        for (int i = 0; i < dates.size(); i++) {
            dateList.get(i).setText(dates.get(i));
            // The tag is the cell's index as text, for example "3" for the fourth cell; onClick
            // and chanceChoiceBg depend on it to find which cell was tapped.
            dateList.get(i).setTag(i + "");
        }
        for (int i = 0; i < weeks.size(); i++) {
            weekList.get(i).setText(weeks.get(i));
        }
    }

    @Override
    public void onClick(View v) {
        // Only day cells have this listener, and each has an index tag from setWeekAndDay.
        chanceChoiceBg(v.getTag() + "");
    }

    /**
     * 更改日期时间选择的背景
     */
    private void chanceChoiceBg(String choiceTag) {

        if (!TextUtils.isEmpty(choiceTag)) {
            // Cell choice is drawn focused with white text and every other cell normal with black
            // text, so one cell looks selected; a tag of "2", for example, highlights the third
            // cell and reports the date two days from today.
            int choice = Integer.parseInt(choiceTag);
            for (int i = 0; i < dateList.size(); i++) {
                if (i == choice) {
                    dateList.get(i).setBackgroundResource(R.drawable.bg_date_focused);
                    dateList.get(i).setTextColor(Color.WHITE);
                } else {
                    dateList.get(i).setBackgroundResource(R.drawable.bg_date_normal);
                    dateList.get(i).setTextColor(Color.BLACK);
                }
            }
            // monthAndDay holds unpadded year-month-day strings, so the listener receives the form
            // built by get7date rather than the two-digit day shown in the cell.
            if (monthAndDay != null) {
                if (onDateChoiceInterface != null) {
                    onDateChoiceInterface.onDateChoice(monthAndDay.get(choice));
                }
            }
        }
    }

    /**
     * Maps a year-month-day string to a single Chinese character for its weekday, using
     * Calendar.DAY_OF_WEEK where 1 is Sunday (日) and 2 to 7 are Monday to Saturday (一 to 六). If
     * parsing fails the stack trace is printed and the calendar keeps the current time, so today's
     * weekday is returned.
     */
    public static String getWeek(String pTime) {

        String Week = "";


        // The pattern also accepts one-digit months and days such as those produced by get7date,
        // since for parsing the letter count only matters between adjacent number fields.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(pTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 1) {
            Week += "日";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 2) {
            Week += "一";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 3) {
            Week += "二";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 4) {
            Week += "三";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 5) {
            Week += "四";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 6) {
            Week += "五";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 7) {
            Week += "六";
        }
        return Week;
    }

    /**
     * 获取今天开始的七个日期
     */
    public static List<String> getSevendate() {
        List<String> dates = new ArrayList<String>();
        Calendar c = Calendar.getInstance();
        // Fields are read in GMT+8, so near midnight the first day can differ from the device's
        // local date.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        for (int i = 0; i < 7; i++) {
            // 按日历推移，月底时正确进入下个月
            Calendar dayCalendar = (Calendar) c.clone();
            dayCalendar.add(Calendar.DAY_OF_MONTH, i);
            int day = dayCalendar.get(Calendar.DAY_OF_MONTH);
            String mDay = "";
            // Days below 10 get a leading zero, so 5 becomes "05" while 12 stays "12".
            if (day < 10) {
                mDay = "0" + day;
            } else {
                mDay = day + "";
            }
            dates.add(mDay);
        }
        return dates;
    }

    /**
     * 获取今天开始的七个日期（年-月-日）
     */
    public static List<String> get7date() {
        List<String> dates = new ArrayList<String>();
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        for (int i = 0; i < 7; i++) {
            Calendar dayCalendar = (Calendar) c.clone();
            dayCalendar.add(Calendar.DAY_OF_MONTH, i);
            String mYear = String.valueOf(dayCalendar.get(Calendar.YEAR)); // 获取年份
            String mMonth = String.valueOf(dayCalendar.get(Calendar.MONTH) + 1);// 获取月份
            String mDay = String.valueOf(dayCalendar.get(Calendar.DAY_OF_MONTH));// 获取月份的日期号码
            // Month is 1-based after adding 1 to Calendar.MONTH, and neither month nor day is zero
            // padded.
            String date = mYear + "-" + mMonth + "-" + mDay;
            dates.add(date);
        }
        return dates;
    }

    /**
     * 获取这七天分别是星期几
     */
    public static List<String> get7week() {
        List<String> weeksList = new ArrayList<String>();
        // Each weekday is found by formatting the day as text in get7date and parsing it back
        // through getWeek, so the order matches get7date.
        List<String> dateList = get7date();
        for (String date : dateList) {
            String week = getWeek(date);
            weeksList.add(week);
        }
        return weeksList;
    }

    public OnDateChoiceInterface getOnDateChoiceInterface() {
        return onDateChoiceInterface;
    }

    public void setOnDateChoiceInterface(OnDateChoiceInterface onDateChoiceInterface) {
        this.onDateChoiceInterface = onDateChoiceInterface;
    }

    /**
     * Receives the year-month-day string of the tapped cell.
     */
    public interface OnDateChoiceInterface {
        void onDateChoice(String date);
    }
}
