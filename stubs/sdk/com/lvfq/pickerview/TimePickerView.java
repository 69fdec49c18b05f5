// Stand-in for the lvfq pickerview library's time picker, for local runs and tests: a dialog of
// number wheels (month, day, hour, minute; the year is the one of the start time) that calls
// back the chosen time.
package com.lvfq.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Builds a fresh dialog of wheels from the shared time on each show. On OK it writes the choice
 * back into that time and passes it to the listener.
 */
public class TimePickerView {
    public enum Type { MONTH_DAY_HOUR_MIN }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Context context;
    private final Calendar time = Calendar.getInstance();
    private OnTimeSelectListener listener;
    private AlertDialog dialog;
    private boolean cyclic;

    public TimePickerView(Context context, Type type) {
        this.context = context;
    }

    public void setTime(Date date) {
        time.setTime(date);
    }

    /** Whether each wheel runs on past its last value back to its first. */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        final NumberPicker month = wheel(row, 1, 12, time.get(Calendar.MONTH) + 1);
        final NumberPicker day = wheel(row, 1, time.getActualMaximum(Calendar.DAY_OF_MONTH), time.get(Calendar.DAY_OF_MONTH));
        final NumberPicker hour = wheel(row, 0, 23, time.get(Calendar.HOUR_OF_DAY));
        final NumberPicker minute = wheel(row, 0, 59, time.get(Calendar.MINUTE));
        month.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar c = Calendar.getInstance();
                c.set(time.get(Calendar.YEAR), newVal - 1, 1);
                // Keeps the day range to the chosen month in the start year, so picking February
                // in 2023 caps the day at 28, and NumberPicker lowers a larger current day.
                day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        });
        dialog = new AlertDialog.Builder(context)
                .setView(row)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        time.set(time.get(Calendar.YEAR), month.getValue() - 1, day.getValue(),
                                hour.getValue(), minute.getValue(), 0);
                        time.set(Calendar.MILLISECOND, 0);
                        if (listener != null) {
                            listener.onTimeSelect(time.getTime());
                        }
                    }
                })
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private NumberPicker wheel(LinearLayout row, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(cyclic);
        row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }
}
