package com.dorlaria.widget;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * 选年月的日期框（隐藏日）
 */
public class YMPickerDialog extends DatePickerDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth);
    }

    public YMPickerDialog(Context context, int theme, final OnDateSetListener listener, int year, int month, int day) {
        super(context, theme == 0 ? AlertDialog.THEME_HOLO_LIGHT : theme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                if (listener != null) {
                    listener.onDateSet(view, y, m, d);
                }
            }
        }, year, month, day);
        YearPickerDialog.hideFields(getDatePicker(), "day");
        setTitle(year + "-" + (month + 1));
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        super.onDateChanged(view, year, month, day);
        setTitle(year + "-" + (month + 1));
    }
}
