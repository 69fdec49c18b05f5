/*
 * Adapts a list of LmRecordMw rows to a ListView, filling the four TextViews of an item_lm_record
 * row from the row's four strings. It keeps the caller's list object, so callers change that list
 * and then call notifyDataSetChanged.
 */
package com.dorlaria.lmgift.middlewares;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlaria.R;

import java.util.List;

/**
 * 记录列表（红包、赛元记录）：一行 item_lm_record，左侧主/副文字，右侧主/副文字
 */
public class LmRecordAdapter extends BaseAdapter {
    private final Context context;
    private final List<LmRecordMw> records;

    public LmRecordAdapter(Context context, List<LmRecordMw> records) {
        this.context = context;
        // Stores the given list itself rather than a copy, which is why later changes by the
        // activity become visible here.
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when no recycled view is passed in, and all four texts
            // are overwritten below so a reused row keeps none of its old text.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lm_record, parent, false);
        }
        LmRecordMw record = records.get(position);
        ((TextView) convertView.findViewById(R.id.tv_lm_record_main)).setText(record.mainText);
        ((TextView) convertView.findViewById(R.id.tv_lm_record_sub)).setText(record.subText);
        ((TextView) convertView.findViewById(R.id.tv_lm_record_right)).setText(record.rightText);
        ((TextView) convertView.findViewById(R.id.tv_lm_record_right_sub)).setText(record.rightSubText);
        return convertView;
    }
}
