/*
 * Shows each MyContactTagItem as its tag name and member count in a contact_local_group_item row.
 */
package com.dorlaria.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.contact.beans.MyContactTagItem;

import java.util.List;

/**
 * 本地群（联系人标签）列表。侧滑菜单按 view type 创建：类型 1 为"改名、删除"，与
 * LocalGroupActivity 的菜单序号（0 改名、1 删除）一致，所以每个标签都用类型 1
 */
public class LocalGroupAdapter extends ListDataAdapter<MyContactTagItem> {

    public LocalGroupAdapter(Context context, List<MyContactTagItem> data) {
        super(context, data);
    }

    @Override
    public int getViewTypeCount() {
        // Two types so that type 1 is a valid index; every row still reports 1 and type 0 goes
        // unused.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder: both text views are looked up on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_local_group_item, null);
        }
        MyContactTagItem item = data.get(position);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_group_name);
        TextView tvNum = (TextView) convertView.findViewById(R.id.tv_group_num);
        // A null or empty tag name shows as empty text.
        tvName.setText(TextUtils.isEmpty(item.tagName) ? "" : item.tagName);
        // The count is wrapped in parentheses, e.g. num 4 shows "(4)".
        tvNum.setText("(" + item.num + ")");
        return convertView;
    }
}
