package com.dorlaria.widget.datetimepicker.datetimepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 日期 + 时间选择框。显示时隐藏页面底栏（footer），关闭后恢复。
 * 回调的 month 从 0 开始，week 为 0（周日）~6。
 */
public class DateTimePicker {

    public interface OnDateTimeSetListener {
        void onDateTimeSet(int year, int month, int day, int week, String strWeek, int hour, int min);
    }

    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private final Activity activity;
    private final View footer;
    private OnDateTimeSetListener listener;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private AlertDialog dialog;

    private DateTimePicker(Activity activity, OnDateTimeSetListener listener, View footer) {
        this.activity = activity;
        this.listener = listener;
        this.footer = footer;
        datePicker = (DatePicker) View.inflate(activity, com.dorlaria.R.layout.c_date_picker, null);
        timePicker = (TimePicker) View.inflate(activity, com.dorlaria.R.layout.c_time_picker, null);
        timePicker.setIs24HourView(true);
    }

    public static DateTimePicker newInstance(Activity activity, OnDateTimeSetListener listener, View footer) {
        return new DateTimePicker(activity, listener, footer);
    }

    public void setOnDateTiemSetListener(OnDateTimeSetListener listener) {
        this.listener = listener;
    }

    /**
     * @param month 1~12
     */
    public void setDate(int year, int month, int day) {
        datePicker.updateDate(year, month - 1, day);
    }

    public void setTime(int hour, int minute) {
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    public void show() {
        if (dialog == null) {
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(datePicker);
            root.addView(timePicker);
            dialog = new AlertDialog.Builder(activity)
                    .setView(root)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            onSet();
                        }
                    })
                    .create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (footer != null) {
                        footer.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        if (footer != null) {
            footer.setVisibility(View.GONE);
        }
        dialog.show();
    }

    private void onSet() {
        if (listener == null) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
        listener.onDateTimeSet(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), week, WEEKS[week],
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
    }
}
