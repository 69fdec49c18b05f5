package com.android.xiaoyu.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;

import com.android.xiaoyu.bean.TypeBean;
import com.lvfq.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 会议里的两个底部选择框：滚轮单选与时间选择。
 */
public class Util {

    public interface OnWheelViewClick {
        void onClick(View view, int postion);
    }

    public interface TimerPickerCallBack {
        void onTimeSelect(String date, long time);
    }

    /**
     * 滚轮选择一项，打开时停在 select 上，确定后回调所选序号。
     */
    public static void alertBottomWheelOption(Activity activity, ArrayList<TypeBean> list, int select, final OnWheelViewClick listener) {
        if (list == null || list.isEmpty()) {
            return;
        }
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).getPickerViewText();
        }
        final NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setWrapSelectorWheel(false);
        picker.setValue(Math.max(0, Math.min(select, names.length - 1)));
        new AlertDialog.Builder(activity)
                .setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(picker, picker.getValue());
                        }
                    }
                })
                .show();
    }

    /**
     * 时间选择，打开时停在 time 上（0 为现在）；回调按 format 格式化的文字与毫秒数。
     */
    public static void alertTimerPicker(Activity activity, TimePickerView.Type type, final String format,
                                        final TimerPickerCallBack callBack, boolean isCyclic, long time) {
        TimePickerView pickerView = new TimePickerView(activity, type);
        pickerView.setTime(new Date(time > 0 ? time : System.currentTimeMillis()));
        pickerView.setCyclic(isCyclic);
        pickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                if (callBack != null) {
                    callBack.onTimeSelect(new SimpleDateFormat(format, Locale.getDefault()).format(date), date.getTime());
                }
            }
        });
        pickerView.show();
    }
}
