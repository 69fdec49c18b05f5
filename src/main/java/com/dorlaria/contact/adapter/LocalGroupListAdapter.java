package com.dorlaria.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 某个本地群内的联系人列表
 */
public class LocalGroupListAdapter extends BaseAdapter {
    private final Context context;
    private List<MpContactsV> data;

    public LocalGroupListAdapter(Context context, List<MpContactsV> data) {
        this.context = context;
        this.data = data;
    }

    public void refreshData(List<MpContactsV> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_local_group_list_item, null);
        }
        MpContactsV contact = data.get(position);
        ImageView imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        tvName.setText(!TextUtils.isEmpty(contact.remarkName) ? contact.remarkName
                : (TextUtils.isEmpty(contact.contactName) ? "" : contact.contactName));
        if (!TextUtils.isEmpty(contact.contactAvatar)) {
            ImageLoaderUtils.loadImage(context, imgAvatar, contact.contactAvatar, R.drawable.default_avatar);
        } else {
            imgAvatar.setImageResource(R.drawable.default_avatar);
        }
        return convertView;
    }
}
