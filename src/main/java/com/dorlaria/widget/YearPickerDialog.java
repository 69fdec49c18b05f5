package com.dorlaria.widget;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * 只选年份的日期框（隐藏月、日）
 */
public class YearPickerDialog extends DatePickerDialog {

    public YearPickerDialog(Context context, int theme, OnDateSetListener listener, int year, int month, int day) {
        super(context, theme == 0 ? AlertDialog.THEME_HOLO_LIGHT : theme, listener, year, month, day);
        hideFields(getDatePicker(), "month", "day");
        setTitle(String.valueOf(year));
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        super.onDateChanged(view, year, month, day);
        setTitle(String.valueOf(year));
    }

    /**
     * 隐藏 DatePicker 里的年/月/日滚轮（spinner 模式）
     */
    static void hideFields(DatePicker picker, String... names) {
        picker.setCalendarViewShown(false);
        for (String name : names) {
            int id = Resources.getSystem().getIdentifier(name, "id", "android");
            View v = id == 0 ? null : picker.findViewById(id);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }
}
