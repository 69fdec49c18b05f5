/*
 * Binds each MpContactsV of one local group to a name and avatar row through bindPerson, so the
 * remark-name and default-avatar rules match the other contact lists.
 */
package com.dorlaria.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpContactsV;

import java.util.List;

/**
 * 某个本地群内的联系人列表
 */
public class LocalGroupListAdapter extends ListDataAdapter<MpContactsV> {

    public LocalGroupListAdapter(Context context, List<MpContactsV> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated once and rebound in place; there is no view holder, so both child
            // views are looked up on every bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_local_group_list_item, null);
        }
        MpContactsV contact = data.get(position);
        bindPerson((TextView) convertView.findViewById(R.id.tv_name), (ImageView) convertView.findViewById(R.id.img_avatar),
                contact.remarkName, contact.contactName, contact.contactAvatar);
        return convertView;
    }
}
