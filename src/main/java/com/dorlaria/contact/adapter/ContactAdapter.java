/*
 * Binds SortModel rows into contact_item views, showing a letter header only on the first row of
 * each initial-letter section and handing name and avatar to ListDataAdapter.bindPerson. Sections
 * are char codes computed on the fly from sortLetters, so the data must be sorted by letter for
 * each section to form one block.
 */
package com.dorlaria.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.contact.beans.SortModel;

import java.util.List;

/**
 * 通讯录列表：按首字母分组，每组第一项显示字母标题；点击头像回调 onClickListener（tag 为 SortModel）
 */
public class ContactAdapter extends ListDataAdapter<SortModel> {
    private View.OnClickListener onClickListener;

    public ContactAdapter(Context context, List<SortModel> data) {
        super(context, data);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_item, null);
            holder = new ViewHolder();
            holder.tvLetter = (TextView) convertView.findViewById(R.id.tv_contact_item_letter);
            holder.imgHead = (ImageView) convertView.findViewById(R.id.img_contact_item_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_contact_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortModel model = data.get(position);
        // 该项是其字母组的第一项时显示字母标题
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(model.getSortLetters());
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }
        bindPerson(holder.tvName, holder.imgHead, model.getRemarkName(), model.getName(), model.getAvatar());
        // Tag and listener are set again on every bind because a recycled view still carries the
        // previous row's model.
        holder.imgHead.setTag(model);
        holder.imgHead.setOnClickListener(onClickListener);
        return convertView;
    }

    /**
     * 该位置所在字母组的首字母
     */
    public int getSectionForPosition(int position) {
        String letters = data.get(position).getSortLetters();
        // Returns the uppercased first char as an int, or '#' for empty letters; "b" gives 'B',
        // which is 66.
        return TextUtils.isEmpty(letters) ? '#' : Character.toUpperCase(letters.charAt(0));
    }

    /**
     * 首字母为 section 的第一项的位置，没有则为 -1
     */
    public int getPositionForSection(int section) {
        // Linear scan from the top, so each getView costs a pass over the list up to the start of
        // its section.
        for (int i = 0; i < getCount(); i++) {
            String letters = data.get(i).getSortLetters();
            // Applies the same empty-to-'#' and uppercase rule as getSectionForPosition, so the
            // two always agree.
            if (TextUtils.isEmpty(letters) ? section == '#' : Character.toUpperCase(letters.charAt(0)) == section) {
                return i;
            }
        }
        return -1;
    }

    static class ViewHolder {
        TextView tvLetter;
        ImageView imgHead;
        TextView tvName;
    }
}
